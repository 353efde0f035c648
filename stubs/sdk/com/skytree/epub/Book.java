package com.skytree.epub;

import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/*
 * Stand-in for the Book class of the commercial ePub renderer SDK (com.skytree.epub), which is not
 * available. It opens an EPUB (a zip file, or a folder the book was unzipped into), reads the
 * package document (OPF) and the table of contents, and keeps what the viewers ask for. It
 * renders nothing.
 */
public class Book {
	public NavPoints navMap = new NavPoints();

	String title = "";
	String creator = "";
	boolean isFixedLayout = false;
	boolean isRTL = false;
	// in-book paths of the spine items, in reading order
	ArrayList<String> spine = new ArrayList<String>();
	// whether each spine item has a media overlay (read-aloud)
	ArrayList<Boolean> mediaOverlay = new ArrayList<Boolean>();

	private File root;

	/**
	 * Reads the book named fileName in baseDirectory. When no such file is there, a file of that
	 * name in other letter case is taken, and then the directory itself as an unzipped book.
	 */
	void load(String baseDirectory, String fileName) throws Exception {
		root = locate(baseDirectory, fileName);

		Document container = parse(read("META-INF/container.xml"));
		String opfPath = null;
		for (Element e : elements(container, "rootfile")) {
			opfPath = e.getAttribute("full-path");
			break;
		}
		if (opfPath == null || opfPath.length() == 0) {
			throw new Exception("no package document in " + root);
		}
		String opfDir = opfPath.substring(0, opfPath.lastIndexOf('/') + 1);
		Document opf = parse(read(opfPath));

		title = firstText(opf, "title");
		creator = firstText(opf, "creator");
		for (Element meta : elements(opf, "meta")) {
			if ("rendition:layout".equals(meta.getAttribute("property"))
					&& "pre-paginated".equals(meta.getTextContent().trim())) {
				isFixedLayout = true;
			}
			if ("fixed-layout".equals(meta.getAttribute("name"))
					&& "true".equalsIgnoreCase(meta.getAttribute("content"))) {
				isFixedLayout = true;
			}
		}

		HashMap<String, Element> items = new HashMap<String, Element>();
		String navHref = null;
		String ncxHref = null;
		for (Element item : elements(opf, "item")) {
			items.put(item.getAttribute("id"), item);
			if ((" " + item.getAttribute("properties") + " ").contains(" nav ")) {
				navHref = resolve(opfDir, item.getAttribute("href"));
			}
			if ("application/x-dtbncx+xml".equals(item.getAttribute("media-type"))) {
				ncxHref = resolve(opfDir, item.getAttribute("href"));
			}
		}
		for (Element spineElement : elements(opf, "spine")) {
			isRTL = "rtl".equalsIgnoreCase(spineElement.getAttribute("page-progression-direction"));
		}
		for (Element ref : elements(opf, "itemref")) {
			Element item = items.get(ref.getAttribute("idref"));
			if (item != null) {
				spine.add(resolve(opfDir, item.getAttribute("href")));
				mediaOverlay.add(item.getAttribute("media-overlay").length() > 0);
			}
		}

		// The EPUB 3 navigation document first, then the EPUB 2 NCX.
		if (navHref != null) {
			try {
				readNav(navHref);
			} catch (Exception e) {
				Log.w("EPub", "navigation document not read: " + e);
			}
		}
		if (navMap.getSize() == 0 && ncxHref != null) {
			readNcx(ncxHref);
		}
	}

	private void readNav(String navHref) throws Exception {
		String navDir = navHref.substring(0, navHref.lastIndexOf('/') + 1);
		Document nav = parse(read(navHref));
		for (Element navElement : elements(nav, "nav")) {
			if (!"toc".equals(navElement.getAttribute("epub:type"))) {
				continue;
			}
			for (Element a : elements(navElement, "a")) {
				addNavPoint(a.getTextContent(), resolve(navDir, a.getAttribute("href")));
			}
		}
	}

	private void readNcx(String ncxHref) throws Exception {
		String ncxDir = ncxHref.substring(0, ncxHref.lastIndexOf('/') + 1);
		Document ncx = parse(read(ncxHref));
		// navPoints nest; document order gives them depth first.
		for (Element point : elements(ncx, "navPoint")) {
			String text = "";
			String src = "";
			for (Node n = point.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && "navLabel".equals(localName(n))) {
					text = n.getTextContent();
				} else if (n instanceof Element && "content".equals(localName(n))) {
					src = ((Element) n).getAttribute("src");
				}
			}
			addNavPoint(text, resolve(ncxDir, src));
		}
	}

	private void addNavPoint(String text, String path) {
		NavPoint np = new NavPoint();
		np.text = text.trim();
		np.index = spine.indexOf(path);
		if (np.index >= 0) {
			navMap.add(np);
		}
	}

	private static File locate(String baseDirectory, String fileName) {
		File dir = new File(baseDirectory == null ? "" : baseDirectory);
		if (fileName != null && fileName.length() > 0) {
			File file = new File(dir, fileName);
			if (file.exists()) {
				return file;
			}
			File[] list = dir.listFiles();
			if (list != null) {
				for (File f : list) {
					if (f.getName().equalsIgnoreCase(fileName)) {
						return f;
					}
				}
			}
		}
		return dir;
	}

	byte[] read(String path) throws Exception {
		if (root.isDirectory()) {
			return readAll(new FileInputStream(new File(root, path)));
		}
		ZipFile zip = new ZipFile(root);
		try {
			ZipEntry entry = zip.getEntry(path);
			if (entry == null) {
				throw new Exception(path + " not in " + root);
			}
			return readAll(zip.getInputStream(entry));
		} finally {
			zip.close();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static Document parse(byte[] data) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// No DTD is fetched.
		builder.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		// Faults are thrown to the caller, not printed.
		builder.setErrorHandler(new DefaultHandler());
		return builder.parse(new ByteArrayInputStream(data));
	}

	/** Elements under parent whose name without prefix is name, in document order. */
	private static ArrayList<Element> elements(Node parent, String name) {
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList all = (parent instanceof Document)
				? ((Document) parent).getElementsByTagName("*")
				: ((Element) parent).getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (name.equals(localName(all.item(i)))) {
				result.add((Element) all.item(i));
			}
		}
		return result;
	}

	private static String localName(Node node) {
		String name = node.getNodeName();
		return name.substring(name.indexOf(':') + 1);
	}

	private static String firstText(Document doc, String name) {
		for (Element e : elements(doc, "metadata")) {
			for (Element value : elements(e, name)) {
				return value.getTextContent().trim();
			}
		}
		return "";
	}

	/** In-book path of href relative to dir, without its fragment. */
	static String resolve(String dir, String href) {
		int hash = href.indexOf('#');
		if (hash >= 0) {
			href = href.substring(0, hash);
		}
		try {
			href = new URI(href).getPath();
		} catch (Exception e) {
			// left as written
		}
		LinkedList<String> parts = new LinkedList<String>();
		for (String part : (dir + href).split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty()) {
					parts.removeLast();
				}
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder path = new StringBuilder();
		for (String part : parts) {
			if (path.length() > 0) {
				path.append('/');
			}
			path.append(part);
		}
		return path.toString();
	}
}
