/*
 * Names the standard files of an EPUB container (mimetype and the META-INF XML files) and keeps a
 * plain list of path strings. The list offers bounds-checked index access and a substring search.
 */
package com.welvador.common.epub;

import java.util.ArrayList;
import java.util.List;

public class InnEpubFileList {
    public static final String FILE_MIMETYPE 			= "mimetype";
    public final static String META_INF 				= "META-INF";
    public final static String XML_CONTAINER 			= "container.xml";
    public final static String XML_METADATA 			= "metadata.xml";
    public final static String XML_MANIFEST 			= "manifest.xml";
    public final static String XML_RIGHTS 				= "rights.xml";
    public final static String XML_SIGNATURES			= "signatures.xml";
    public final static String XML_ENCRYPTION			= "encryption.xml";
	
	private List<String> files 					= new ArrayList<String>();
	
	public InnEpubFileList(){
		files.clear();
	}
	
	public void clear()
	{
		files.clear();
		// Sets the list to null, so any later call on this instance throws NullPointerException.
		files = null;
	}
	
	public String GetItem(int index) 
	{
		// An out-of-range index returns null instead of throwing.
		if( index >= 0 && index < files.size() )
			return files.get(index);
		
		return null;
	}
	
	public void AddItem(String v)  
	{
		files.add( v );
	}
	
	public int GetLength() {
		return files.size();
	}
	
	/**
	 * Returns the index of the first entry that contains Key as a substring, or -1. For example,
	 * ["OEBPS/a.html","META-INF/container.xml"] with "container" gives 1.
	 */
	public int GetContains(String Key)
	{
		int Contain = -1;
		int itemLength = files.size();
		
        String strsub = Key;
        
		for( int i=0; i<itemLength; i++ ) {
			
			String item = files.get(i);
			if( item.indexOf(strsub) > -1 )
			{
				Contain = i;
				break;
			}
		}
		
		return Contain;
	}
}
