package com.talsara.xsync.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the permission part of the XSync licence SDK. The real licence schema is not in
 * the tree; this reads the permissions the licence checks ask for: a COUNT element whose text is
 * the use count (-1 = unlimited), and a SUBSCRIPTION element whose BEGIN and END attributes
 * (yyyyMMddHHmmss) bound the period. A missing or unreadable value stays null (count 0).
 */
public class LicenseInfo {

	private static final String[] PERMISSION_NAMES = { "COUNT", "SUBSCRIPTION" };

	private List<Permission> permissions = new ArrayList<Permission>();

	public LicenseInfo(Document doc) {
		for (String name : PERMISSION_NAMES) {
			NodeList list = doc.getElementsByTagName(name);
			if (list.getLength() == 0)
				continue;
			Element e = (Element) list.item(0);
			int count = 0;
			try {
				count = Integer.parseInt(e.getTextContent().trim());
			} catch (NumberFormatException ex) {
			}
			permissions.add(new Permission(name, count, parseDate(e.getAttribute("BEGIN")), parseDate(e.getAttribute("END"))));
		}
	}

	private static Date parseDate(String value) {
		if (value == null || value.length() == 0)
			return null;
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public Permission getPermission(String name) {
		for (Permission p : permissions) {
			if (p.getName().equals(name))
				return p;
		}
		return null;
	}

	public List<Permission> copyPermission() {
		return new ArrayList<Permission>(permissions);
	}
}
