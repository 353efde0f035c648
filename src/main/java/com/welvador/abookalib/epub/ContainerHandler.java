/*
 * Parses an EPUB container XML string with SAX and writes what it finds into the EpubMeta passed
 * to the constructor. parse reads the file through the accessor, sets up a namespace-aware reader
 * with this object as its content handler, and runs it. startElement then stores the container
 * version on book.container and appends one RootFile per rootfile element to
 * book.container.rootFiles, in document order. The EpubMeta and its container must exist before
 * parse is called.
 */
package com.welvador.abookalib.epub;

import android.content.Context;
import android.util.Log;

import com.welvador.abookalib.log.ExceptionLogger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class ContainerHandler extends BaseSaxHandler {
	private static String TAG = "InnEpubMeta_ContainerFile_SAXHandler";
	private static boolean debugFlag = false;

	private boolean inElement = false;
	private String currentElement = "";

	private EpubMeta book = null;


	public ContainerHandler(EpubMeta epub) {
		book = epub;
	}


	/**
	 * Returns true only after a complete parse; every failure is logged through ExceptionLogger
	 * and rethrown unchanged, so it never returns false.
	 */
	public final boolean parse(Context context, InnEpub_FileAccessor innEpub_FileAccessor, String path) throws Exception {
		try {
			String s = innEpub_FileAccessor.getReadFile(context,path);
			
			// Namespace-aware, so localName is the bare element name on every SAX implementation.
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			
			factory.setNamespaceAware(true);
			
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// Turning off external entities keeps the parser from loading outside content; parsers
			// that reject these features throw SAXException here, and parsing continues with their
			// defaults.
			try {
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(SAXException ignored) {
				// 지원하지 않는 파서는 그대로 진행한다.
			}
			reader.setContentHandler(this);
			reader.parse(new InputSource(new StringReader(s)));

			return true;
		}catch(ParserConfigurationException pce) {
			// XML 파서 설정 에러
			ExceptionLogger.logException(pce);
			throw pce;
		}catch(SAXException se) {
			// SAX 파싱 에러
			ExceptionLogger.logException(se);
			throw se;
		}catch(IOException ioe) {
			// IO 에러
			ExceptionLogger.logException(ioe);
			throw ioe;
		}catch(Exception e) {
			// etc. exceptions
			ExceptionLogger.logException(e);
			throw e;
		}
	}


	@Override
	public final void startDocument() throws SAXException {
		;
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if(localName.equalsIgnoreCase("container")) {
			inElement = true;
			currentElement = localName;

			String version = atts.getValue("version");
			if(debugFlag) Log.v("inno", TAG + ", startElement: [" + localName + "," + version + "]");
			// getValue returns null when the attribute is missing, so version may become null
			// rather than keep its empty default.
			book.container.version = version;
		}else if(localName.equalsIgnoreCase("rootfiles")) {
			inElement = true;
			currentElement = localName;

			if(debugFlag) Log.v("inno", TAG + ", rootfiles : [" + localName + "]");
		}else if(localName.equalsIgnoreCase("rootfile")) {
			inElement = true;
			currentElement = localName;

			RootFile rootfile = new RootFile();
			rootfile.fullPath = atts.getValue("full-path");
			rootfile.mediaType = atts.getValue("media-type");
			// Each rootfile is added even when full-path or media-type is missing, in which case
			// those fields are null.
			book.container.rootFiles.addItem(rootfile);

			if(debugFlag) Log.v("inno", TAG + ", rootfile : [" + rootfile.fullPath + "," + rootfile.mediaType + "]");
		}
	}

	@Override
	public final void characters(char[] ch, int start, int length) throws SAXException {
		// Any character data, including whitespace between elements, clears the current-element
		// state.
		inElement = false;
		currentElement = "";
	}

	@Override
	public final void endElement(String uri, String localName, String qName) throws SAXException {
	}
}
