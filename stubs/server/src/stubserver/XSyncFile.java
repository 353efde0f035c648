/*
 * Stand-in for the servers' XSync packager: an OM or KM book is sent in the XSync layout that the app's
 * XSyncHeader and XSyncLicense read: the mark "XSYNC", the version, the cipher mode, a 4-byte
 * little-endian skip offset, the meta text and the domain name (each a 2-byte little-endian length and
 * UTF-8 bytes), then the licence section (a 4-byte little-endian length and the licence XML), then the book.
 * No key exists on either side, so nothing here is ciphered and the licence carries no content key: the
 * phone reads the header and the licence and stops at its licence-key refusal (KeyGenerator).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

class XSyncFile {

	/**
	 * The book as the servers send it: an OM or KM book behind the header and the licence of its order or loan
	 * (fields: its tags; begin/end: the use period, end may be null), any other as it is.
	 */
	static byte[] wrap(String drm, byte[] book, String domain, String fields, Date begin, Date end) {
		if (!drm.equals("OM") && !drm.equals("KM")) {
			return book;
		}
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
		String licence = "<LICENSE>" + fields + "<PERMISSION><SUBSCRIPTION BEGIN=\"" + time.format(begin) + "\" END=\""
				+ (end == null ? "" : time.format(end)) + "\"/></PERMISSION></LICENSE>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes("XSYNC02.00.01.00".getBytes(Charset.forName("US-ASCII")));
		out.write(1);
		littleEndian(out, 0, 4);
		text(out, "");
		text(out, domain);
		byte[] section = licence.getBytes(Charset.forName("EUC-KR"));
		littleEndian(out, section.length, 4);
		out.writeBytes(section);
		out.writeBytes(book);
		return out.toByteArray();
	}

	private static void text(ByteArrayOutputStream out, String text) {
		byte[] b = StubServer.utf8(text);
		littleEndian(out, b.length, 2);
		out.writeBytes(b);
	}

	private static void littleEndian(ByteArrayOutputStream out, int value, int size) {
		for (int i = 0; i < size; i++) {
			out.write(value >>> (8 * i));
		}
	}
}
