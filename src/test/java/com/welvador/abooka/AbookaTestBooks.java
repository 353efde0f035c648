package com.welvador.abooka;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Makes the small books the bookshelf tests import.
 */
public class AbookaTestBooks {

	/** An EPUB 2 book with one chapter, the given title and creator. */
	public static File makeEpub(File dir, String name, String title, String creator) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml",
					"<?xml version=\"1.0\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
					+ "</container>");
			put(zip, "OEBPS/content.opf",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"bookid\">"
					+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">"
					+ "<dc:title>" + title + "</dc:title>"
					+ "<dc:creator opf:role=\"aut\">" + creator + "</dc:creator>"
					+ "<dc:publisher>Test Press</dc:publisher>"
					+ "<dc:language>ko</dc:language>"
					+ "<dc:identifier id=\"bookid\">urn:uuid:0f6a4c1e-0000-4000-8000-000000000001</dc:identifier>"
					+ "</metadata>"
					+ "<manifest>"
					+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
					+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
					+ "</manifest>"
					+ "<spine toc=\"ncx\"><itemref idref=\"ch1\"/></spine>"
					+ "</package>");
			put(zip, "OEBPS/toc.ncx",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">"
					+ "<head><meta name=\"dtb:uid\" content=\"urn:uuid:0f6a4c1e-0000-4000-8000-000000000001\"/></head>"
					+ "<docTitle><text>" + title + "</text></docTitle>"
					+ "<navMap><navPoint id=\"np1\" playOrder=\"1\"><navLabel><text>Chapter 1</text></navLabel>"
					+ "<content src=\"ch1.xhtml\"/></navPoint></navMap>"
					+ "</ncx>");
			put(zip, "OEBPS/ch1.xhtml",
					"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter 1</title></head>"
					+ "<body><p>Hello.</p></body></html>");
		} finally {
			zip.close();
		}
		return file;
	}

	private static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}
}
