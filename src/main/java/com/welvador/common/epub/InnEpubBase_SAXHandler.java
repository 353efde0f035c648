/*
 * Declares an abstract SAX handler. Subclasses must implement the document-start, character-data
 * and element start and end callbacks, because every override here is abstract.
 */
package com.welvador.common.epub;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class InnEpubBase_SAXHandler extends DefaultHandler {

	@Override
	public abstract void startDocument() throws SAXException;
	
	@Override
	public abstract void characters(char[] ch, int start, int length)throws SAXException;

	@Override
	public abstract void endElement(String namespaceURI, String localName,String qName) throws SAXException;
	
	@Override
	public abstract void startElement(String namespaceURI, String localName,String qName, Attributes atts) throws SAXException;
}
