/*
 * Holds one rootfile entry's full-path and media-type attribute values.
 */
package com.welvador.common.epub;

public class InnEpubMeta_ContainerFile_RootFileItem { 
	String FullPath; 
	String MediaType;
    
    public InnEpubMeta_ContainerFile_RootFileItem()
    {
    	FullPath 							= "";
    	MediaType 							= "";
    }
}
