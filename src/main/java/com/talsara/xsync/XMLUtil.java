package com.talsara.xsync;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLUtil {

	/** Parses the decoded licence (its declaration names the encoding). */
	public static Document generateLicenseDoc(byte[] xml) throws XSyncException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		} catch (Exception e) {
			throw new XSyncException(2147500037L, "license xml parsing error.", e);
		}
	}

	/** Text of the first element named tag below parent, or null when there is none. */
	public static String getElementValue(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return null;
		return list.item(0).getTextContent();
	}
}
