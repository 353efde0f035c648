/*
 * Stand-in for the book files the store and the libraries deliver: small sample books made at server start
 * from the text sources in data/samples (a reflowable EPUB 2, an EPUB 3, a fixed-layout EPUB, a PDF and an
 * image ZIP), and plain PNG images for covers and logos.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class SampleBooks {

	static class Section {
		String title;
		String color = "ffffff";
		List<String> paragraphs = new ArrayList<String>();
	}

	static class Sample {
		String title, author, kind, language = "en";
		List<Section> sections = new ArrayList<Section>();
		byte[] file;

		/** EPUB, PDF or ZIP: the FILETYPE the download APIs name. */
		String fileType() {
			return kind.equals("pdf") ? "PDF" : kind.equals("zip") ? "ZIP" : "EPUB";
		}

		String mimeType() {
			return kind.equals("pdf") ? "application/pdf" : kind.equals("zip") ? "application/zip" : "application/epub+zip";
		}
	}

	/** Reads a source ("key: value" head, "# section" lines, paragraphs) and builds its book. */
	static Sample make(File source) throws IOException {
		Sample s = new Sample();
		Section current = null;
		for (String raw : Files.readAllLines(source.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.length() == 0) {
				continue;
			}
			if (line.startsWith("# ")) {
				current = new Section();
				current.title = line.substring(2).trim();
				s.sections.add(current);
			} else if (current == null && line.indexOf(':') > 0) {
				String key = line.substring(0, line.indexOf(':')).trim();
				String value = line.substring(line.indexOf(':') + 1).trim();
				if (key.equals("title")) s.title = value;
				else if (key.equals("author")) s.author = value;
				else if (key.equals("kind")) s.kind = value;
				else if (key.equals("language")) s.language = value;
			} else if (current != null && line.startsWith("color:")) {
				current.color = line.substring(6).trim();
			} else if (current != null) {
				current.paragraphs.add(line);
			}
		}
		if (s.kind == null || s.sections.isEmpty()) {
			throw new IOException(source + ": no kind or no sections");
		}
		if (s.kind.equals("pdf")) {
			s.file = pdf(s);
		} else if (s.kind.equals("zip")) {
			s.file = imageZip(s);
		} else if (s.kind.equals("epub2") || s.kind.equals("epub3") || s.kind.equals("fixed")) {
			s.file = epub(s);
		} else {
			throw new IOException(source + ": unknown kind " + s.kind);
		}
		return s;
	}

	private static byte[] epub(Sample s) throws IOException {
		boolean v3 = !s.kind.equals("epub2");
		boolean fixed = s.kind.equals("fixed");
		String uid = "urn:uuid:" + java.util.UUID.nameUUIDFromBytes(StubServer.utf8(s.title + s.kind));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);

		// the mimetype entry comes first and is stored, not compressed
		byte[] mimetype = StubServer.utf8("application/epub+zip");
		ZipEntry m = new ZipEntry("mimetype");
		m.setMethod(ZipEntry.STORED);
		m.setSize(mimetype.length);
		CRC32 crc = new CRC32();
		crc.update(mimetype);
		m.setCrc(crc.getValue());
		zip.putNextEntry(m);
		zip.write(mimetype);
		zip.closeEntry();

		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">\n"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>\n"
				+ "</container>\n");

		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		StringBuilder navPoints = new StringBuilder();
		StringBuilder navList = new StringBuilder();
		for (int i = 0; i < s.sections.size(); i++) {
			Section sec = s.sections.get(i);
			String name = "chapter" + (i + 1) + ".xhtml";
			StringBuilder body = new StringBuilder();
			body.append("<h1>").append(StubServer.esc(sec.title)).append("</h1>\n");
			if (fixed) {
				String image = "page" + (i + 1) + ".png";
				put(zip, "OEBPS/" + image, png(600, 700, Integer.parseInt(sec.color, 16)));
				manifest.append("<item id=\"img").append(i + 1).append("\" href=\"").append(image).append("\" media-type=\"image/png\"/>\n");
				body.append("<img src=\"").append(image).append("\" alt=\"").append(StubServer.esc(sec.title)).append("\" style=\"width:600px;height:700px\"/>\n");
			}
			for (String p : sec.paragraphs) {
				body.append("<p>").append(StubServer.esc(p)).append("</p>\n");
			}
			String head = fixed ? "<meta name=\"viewport\" content=\"width=600, height=800\"/>" : "";
			put(zip, "OEBPS/" + name, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ (v3 ? "<!DOCTYPE html>\n" : "")
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + StubServer.esc(sec.title) + "</title>" + head + "</head>\n"
					+ "<body>\n" + body + "</body></html>\n");
			manifest.append("<item id=\"c").append(i + 1).append("\" href=\"").append(name).append("\" media-type=\"application/xhtml+xml\"/>\n");
			spine.append("<itemref idref=\"c").append(i + 1).append("\"/>\n");
			navPoints.append("<navPoint id=\"n").append(i + 1).append("\" playOrder=\"").append(i + 1).append("\"><navLabel><text>")
					.append(StubServer.esc(sec.title)).append("</text></navLabel><content src=\"").append(name).append("\"/></navPoint>\n");
			navList.append("<li><a href=\"").append(name).append("\">").append(StubServer.esc(sec.title)).append("</a></li>\n");
		}

		put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\">\n"
				+ "<head><meta name=\"dtb:uid\" content=\"" + uid + "\"/></head>\n"
				+ "<docTitle><text>" + StubServer.esc(s.title) + "</text></docTitle>\n"
				+ "<navMap>\n" + navPoints + "</navMap>\n</ncx>\n");
		manifest.append("<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>\n");
		if (v3) {
			put(zip, "OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE html>\n"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>"
					+ StubServer.esc(s.title) + "</title></head>\n<body><nav epub:type=\"toc\"><ol>\n" + navList + "</ol></nav></body></html>\n");
			manifest.append("<item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>\n");
		}

		String meta = v3 ? "<meta property=\"dcterms:modified\">2024-01-01T00:00:00Z</meta>\n" : "";
		if (fixed) {
			meta += "<meta property=\"rendition:layout\">pre-paginated</meta>\n<meta property=\"rendition:spread\">none</meta>\n";
		}
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"" + (v3 ? "3.0" : "2.0") + "\" unique-identifier=\"bookid\">\n"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
				+ StubServer.tag("dc:title", s.title) + "\n" + StubServer.tag("dc:creator", s.author) + "\n"
				+ StubServer.tag("dc:language", s.language) + "\n<dc:identifier id=\"bookid\">" + uid + "</dc:identifier>\n"
				+ meta + "</metadata>\n"
				+ "<manifest>\n" + manifest + "</manifest>\n"
				+ "<spine toc=\"ncx\">\n" + spine + "</spine>\n</package>\n");
		zip.close();
		return bytes.toByteArray();
	}

	private static void put(ZipOutputStream zip, String name, String text) throws IOException {
		put(zip, name, StubServer.utf8(text));
	}

	private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(data);
		zip.closeEntry();
	}

	/**
	 * A photo book of page images p01.png, p02.png ...: the marker photobook.inn and a package.opf with title,
	 * author and cover, which names the pages by paths relative to the root (comic mode, left to right).
	 */
	private static byte[] imageZip(Sample s) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		put(zip, "photobook.inn", "");
		StringBuilder manifest = new StringBuilder();
		StringBuilder spine = new StringBuilder();
		for (int i = 0; i < s.sections.size(); i++) {
			String image = String.format("p%02d.png", i + 1);
			put(zip, image, png(480, 640, Integer.parseInt(s.sections.get(i).color, 16)));
			manifest.append("<item id=\"p").append(i + 1).append("\" href=\"").append(image).append("\" media-type=\"image/png\"/>\n");
			spine.append("<itemref idref=\"p").append(i + 1).append("\"/>\n");
		}
		put(zip, "package.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">\n"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:opf=\"http://www.idpf.org/2007/opf\">\n"
				+ StubServer.tag("dc:title", s.title) + "\n<dc:creator opf:role=\"aut\">" + StubServer.esc(s.author) + "</dc:creator>\n"
				+ "<meta name=\"cover\" content=\"p1\"/>\n<meta name=\"contenttype\" content=\"C\"/>\n<meta name=\"contentdirection\" content=\"R\"/>\n"
				+ "</metadata>\n<manifest>\n" + manifest + "</manifest>\n<spine>\n" + spine + "</spine>\n</package>\n");
		zip.close();
		return bytes.toByteArray();
	}

	/** A PDF with one page per section: its title and paragraphs in Helvetica. */
	private static byte[] pdf(Sample s) {
		List<String> objects = new ArrayList<String>();
		int pages = s.sections.size();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(4 + i * 2).append(" 0 R ");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			Section sec = s.sections.get(i);
			StringBuilder text = new StringBuilder("BT /F1 20 Tf 50 780 Td (" + pdfText(sec.title) + ") Tj /F1 11 Tf 0 -30 Td 14 TL");
			for (String p : sec.paragraphs) {
				text.append(" (").append(pdfText(p)).append(") '");
			}
			text.append(" ET");
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + i * 2) + " 0 R >>");
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		objects.add("<< /Title (" + pdfText(s.title) + ") /Author (" + pdfText(s.author) + ") >>");
		StringBuilder out = new StringBuilder("%PDF-1.4\n");
		List<Integer> offsets = new ArrayList<Integer>();
		for (int i = 0; i < objects.size(); i++) {
			offsets.add(out.length());
			out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
		}
		int xref = out.length();
		out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
		for (Integer o : offsets) {
			out.append(String.format("%010d 00000 n \n", o));
		}
		out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R /Info ").append(objects.size())
				.append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return out.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '(' || c == ')' || c == '\\') {
				b.append('\\').append(c);
			} else if (c >= 32 && c < 127) {
				b.append(c);
			} else {
				b.append('?');
			}
		}
		return b.toString();
	}

	/** A PNG of one colour (0xRRGGBB). */
	static byte[] png(int width, int height, int rgb) {
		try {
			byte[] row = new byte[1 + width * 3];
			for (int x = 0; x < width; x++) {
				row[1 + x * 3] = (byte) (rgb >> 16);
				row[2 + x * 3] = (byte) (rgb >> 8);
				row[3 + x * 3] = (byte) rgb;
			}
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < height; y++) {
				raw.write(row);
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream packed = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!deflater.finished()) {
				packed.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(out);
			data.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(ihdr);
			h.writeInt(width);
			h.writeInt(height);
			h.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(data, "IHDR", ihdr.toByteArray());
			chunk(data, "IDAT", packed.toByteArray());
			chunk(data, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt((int) crc.getValue());
	}

	/** A cover colour that tells books apart: taken from the id. */
	static byte[] cover(String id) {
		int h = id.hashCode();
		int rgb = ((0x40 + (h & 0x7f)) << 16) | ((0x40 + ((h >> 8) & 0x7f)) << 8) | (0x40 + ((h >> 16) & 0x7f));
		return png(120, 160, rgb);
	}
}
