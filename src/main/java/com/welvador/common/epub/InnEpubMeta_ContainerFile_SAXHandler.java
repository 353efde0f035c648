/*
 * Parses container.xml into epubMeta.ContainerFile. Parse reads the whole file as a string through
 * the file accessor and runs a namespace-aware SAX parser with this object as the content handler.
 * startElement matches local names case-insensitively; it stores the container version and appends
 * one root-file item per rootfile element. Parse either returns true or rethrows the failure, so
 * it never returns false.
 */
package com.welvador.common.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @class InnEpubMeta_ContainerFile_SAXHandler
 * @brief  Container.xml data를 parsing하여 Data Class에 저장한다.
 */
public class InnEpubMeta_ContainerFile_SAXHandler extends InnEpubBase_SAXHandler {

    private final static String XML_CONTAINER_TAG 		= "container";
    private final static String XML_ROOT_FILES_TAG 		= "rootfiles";
    private final static String XML_ROOT_FILE_TAG 		= "rootfile";
	
	private final static String XML_CONTAINER_ATTR_VERSION 	    = "version";
	private final static String XML_ROOT_FILE_ATTR_FULL_PATH 	= "full-path";
	private final static String XML_ROOT_FILE_ATTR_MEDIA_TYPE 	= "media-type";
	
	private static final String TAG							= "inno";
	private static String CLASS								= "InnEpubMeta_ContainerFile_SAXHandler";
	private static boolean D								= false;

	private boolean bFindText								= false;

	private String sCurrentTAG								= "";
	
	private InnEpubMeta epubMeta 							= null;
	
	public InnEpubMeta_ContainerFile_SAXHandler( InnEpubMeta info ) {
		super();
		this.epubMeta = info;
	}
	
	// ====================================================================
	/**
	 * @fun Parse					: 
	 * 								  - parser start
	 * @param context
	 * @param fileAccessor
	 * @param path
	 * @return parse 성공/실패 여부.
	 */	
	public boolean Parse(Context context, 
							InnEpub_FileAccessor fileAccessor, 
							String path) throws Exception {
		try {
			String xml = fileAccessor.getReadFile(context, path);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// localName을 쓰므로 namespace 처리 (Android 기본값과 같게)
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			
			// 외부 entity는 읽지 않는다.
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			
			xr.setContentHandler(this);
			xr.parse(new InputSource(new StringReader(xml)));

			return true;
		} catch (ParserConfigurationException e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} catch (SAXException e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} catch (IOException e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
			throw e;
		}
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		bFindText = false;
		sCurrentTAG = "";
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (localName.equalsIgnoreCase(XML_CONTAINER_TAG)) {
			bFindText = true;
			sCurrentTAG = localName;

			String sValue = attributes.getValue(XML_CONTAINER_ATTR_VERSION);

			if( D )Log.v(TAG, CLASS + ", " + "startElement: [" + localName +","+sValue+"]");

			// A missing version attribute stores null, replacing the initial empty string.
			epubMeta.ContainerFile.Version = sValue;
		} else if (localName.equalsIgnoreCase(XML_ROOT_FILES_TAG)) {
			bFindText = true;
			sCurrentTAG = localName;
			if( D )Log.v(TAG, CLASS + ", " + XML_ROOT_FILES_TAG + " : [" + localName + "]");
		} else if (localName.equalsIgnoreCase(XML_ROOT_FILE_TAG)) {
			bFindText = true;
			sCurrentTAG = localName;

			InnEpubMeta_ContainerFile_RootFileItem val = new InnEpubMeta_ContainerFile_RootFileItem();
			// Missing attributes leave null fields; a null FullPath becomes a null key in the
			// list's map.
			val.FullPath = attributes.getValue(XML_ROOT_FILE_ATTR_FULL_PATH);
			val.MediaType = attributes.getValue(XML_ROOT_FILE_ATTR_MEDIA_TYPE);

			// Entries are appended in document order; ParseXml later rejects any count other than
			// one.
			epubMeta.ContainerFile.RootFiles.SetItem(val);
			if( D )Log.v(TAG, CLASS + ", " + XML_ROOT_FILE_TAG + " : [" + val.FullPath +","+ val.MediaType + "]");
			
		}
	}
}
