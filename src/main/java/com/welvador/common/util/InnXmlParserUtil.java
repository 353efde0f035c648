/*
 * Parses XML with a SAX parser as soon as an instance is constructed, feeding every event to the
 * given DefaultHandler. The four constructors differ only in the source: an InputSource, an
 * InputStream, a URL or an XML string. Each creates a new factory and parser, turns off external
 * entities on the reader, sets the handler and then parses. Results are read from the handler
 * afterwards, and parse errors leave the constructor as exceptions.
 */
package com.welvador.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class InnXmlParserUtil {
    private static final String TAG = "inno";
    private static String CLASS = "InnXmlParserUtil";
    private static boolean D = false;



    private final SAXParserFactory mSpf;
    private final SAXParser mSp;
    
    
	public InnXmlParserUtil(DefaultHandler handler, InputSource is) throws ParserConfigurationException, SAXException, IOException {
		mSpf = SAXParserFactory.newInstance();
		mSp = mSpf.newSAXParser();
        XMLReader xr = mSp.getXMLReader();
        disableExternalEntities(xr);
        
        xr.setContentHandler(handler);
        xr.parse(is);
	}
	
	public InnXmlParserUtil(DefaultHandler handler, InputStream is) throws ParserConfigurationException, SAXException, IOException {
		mSpf = SAXParserFactory.newInstance();
		mSp = mSpf.newSAXParser();
        XMLReader xr = mSp.getXMLReader();
        disableExternalEntities(xr);
        
        xr.setContentHandler(handler);
        xr.parse(new InputSource(is));
	}
	
	public InnXmlParserUtil(DefaultHandler handler, URL url) throws ParserConfigurationException, SAXException, IOException {
		mSpf = SAXParserFactory.newInstance();
		mSp = mSpf.newSAXParser();
        XMLReader xr = mSp.getXMLReader();
        disableExternalEntities(xr);
        
        xr.setContentHandler(handler);
        // This constructor opens and closes its own stream; the InputStream and InputSource
        // constructors leave closing to the caller.
        InputStream in = url.openStream();
        try {
            xr.parse(new InputSource(in));
        } finally {
            in.close();
        }
	}

	public InnXmlParserUtil(DefaultHandler handler, String xml) throws ParserConfigurationException, SAXException, IOException {
		mSpf = SAXParserFactory.newInstance();
		mSp = mSpf.newSAXParser();
        XMLReader xr = mSp.getXMLReader();
        disableExternalEntities(xr);
        
        xr.setContentHandler(handler);
        
        InputSource is = new InputSource();
        // Parsing from a character stream means an encoding declaration inside the string is not
        // used for decoding.
        is.setCharacterStream(new StringReader(xml));
        xr.parse(is);
	}

	// 외부 엔티티를 읽지 않도록 설정 (지원하지 않는 파서는 기본 설정 유지)
	private static void disableExternalEntities(XMLReader xr) {
		try {
			// Both features are set before the handler is attached and parsing starts; a reader
			// that rejects either throws a SAXException subclass, which is caught here.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
	}
}
