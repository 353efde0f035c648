/*
 * Builds the fixtures the bookshelf tests share: a same-thread executor, a handler that records
 * message text, a loopback HTTP server that serves a map of paths to bytes, content rows inserted
 * through the local-import insert, and small PNG, ZIP and EPUB files. The EPUB builders rely on
 * put and zip. makeEpub streams its entries straight into the file, while makeEpub3 builds the
 * whole archive in memory and then writes it out. freshApp drops the statically held database
 * helpers, so a test calls it before its first getHelper.
 */
package com.welvador.abooka;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.common.dao.InnSQLiteOpenHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;

/**
 * Makes the small books the bookshelf tests import, and the setup those tests share.
 */
public class AbookaTestBooks {

	/** Runs a task at once on the calling thread. */
	public static final Executor NOW = new Executor() {
		// Runs the task before returning. An AsyncTask started with executeOnExecutor(NOW, ...)
		// therefore finishes its background part inside that call, but anything it posts to the
		// main looper still waits until the looper is idled, as the import tests do after each
		// run.
		public void execute(Runnable r) {
			r.run();
		}
	};

	/** The application, with the database opened afresh. */
	public static Context freshApp() throws Exception {
		// Without this, getHelper would hand back the helper kept from an earlier test instead of
		// opening a new one.
		AbookaSQLiteManager.uninitHelpers();
		return RuntimeEnvironment.getApplication();
	}

	/** A main-looper handler that adds the text of each message to the list. */
	public static Handler recorder(final List<String> texts) {
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Each message sent to this handler needs a non-null obj; its toString is what the
				// list receives, so a test can print the list when an assertion fails.
				texts.add(msg.obj.toString());
			}
		};
	}

	/** Starts a server on the loopback that answers each path of the map with its bytes, others with 404. */
	public static HttpServer serve(final Map<String, byte[]> files) throws IOException {
		// Port 0 lets the system choose a free port, which url reads back. A backlog of 0 leaves
		// the queue length to the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Only the path of the request URI is used as the key, so "/down?x=1" is served
				// the bytes of "/down".
				byte[] body = files.get(ex.getRequestURI().getPath());
				// A length of -1 tells HttpServer that no body follows, so an unknown path gets a
				// bare 404. An empty byte array would pass length 0, which HttpServer treats as a
				// chunked body; that body still ends when the stream is closed below.
				ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				OutputStream os = ex.getResponseBody();
				if (body != null) os.write(body);
				// Closing the response body ends the exchange; without it the client would keep
				// waiting for more bytes.
				os.close();
			}
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server, String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Registers a book the way the local import does: into the default group 0, its original named dir/<id>.<type>. */
	public static int addBook(Context context, String title, String type, String dir, Date endDate) throws Exception {
		InnSQLiteOpenHelper helper = AbookaSQLiteManager.getHelper(context);
		// The id from the unique-key table is used both as the content id and in the file name,
		// library code and uuid text. The row can then be found with getInfo(helper, "localFile",
		// "B" + id).
		int id = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		// Example: dir "/x", id 5 and type "EPUB" give the path "/x/5.epub". Only the extension is
		// lower-cased; the type column keeps the value as given.
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(helper, id, "uuid-" + id, type,
				dir + File.separator + id + "." + type.toLowerCase(), "NONE", title, "Press", "Kim", "", "localFile", "B" + id,
				0, 0, 0, 0, 0, 0, 0, 0, 0, "", endDate);
		return id;
	}

	public static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A newly created BufferedImage is filled with zeros, so the result is an all-black width
		// x height PNG.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A ZIP of the entries (name, bytes or text, name, bytes or text, ...) in the order given. */
	public static byte[] zip(Object... entries) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		// Entries come in name/content pairs. An odd count fails with
		// ArrayIndexOutOfBoundsException at entries[i + 1], and content that is neither a String
		// nor a byte[] fails the cast. A String is written as UTF-8. A repeated name makes
		// ZipOutputStream throw ZipException.
		for (int i = 0; i < entries.length; i += 2) {
			zip.putNextEntry(new ZipEntry((String) entries[i]));
			zip.write(entries[i + 1] instanceof String ? ((String) entries[i + 1]).getBytes("UTF-8") : (byte[]) entries[i + 1]);
			zip.closeEntry();
		}
		// close writes the central directory. toByteArray is called only after it, because without
		// that directory the bytes are not a readable archive.
		zip.close();
		return out.toByteArray();
	}

	/** An EPUB 2 book with one chapter and a cover image, the given title and creator. */
	public static File makeEpub(File dir, String name, String title, String creator) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		try {
			// The mimetype entry is written first, ahead of the package files.
			put(zip, "mimetype", "application/epub+zip");
			put(zip, "META-INF/container.xml",
					"<?xml version=\"1.0\"?>\n"
					+ "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
					+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles>"
					+ "</container>");
			// The title and creator are pasted into the XML as they are, so they must not contain
			// characters such as < or & that would need escaping.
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
					+ "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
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
			// The 240 x 340 cover is the image from which the local import test expects a
			// thumbnail 120 px wide.
			zip.putNextEntry(new ZipEntry("OEBPS/cover.png"));
			zip.write(png(240, 340));
			zip.closeEntry();
		} finally {
			// Runs even when a write fails, so the file is closed, though it may then hold a
			// partial archive.
			zip.close();
		}
		return file;
	}

	/** An EPUB 3 book with one chapter; layoutMeta goes into its metadata. */
	public static File makeEpub3(File dir, String name, String layoutMeta) throws Exception {
		// The book's title and identifier both come from the file name. layoutMeta is raw XML
		// placed inside the metadata, for example a rendition:layout meta; an empty string adds
		// nothing.
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// The archive is built entirely in memory by zip and written in one go, in the order
		// mimetype, container, package, nav, chapter.
		out.write(zip("mimetype", "application/epub+zip",
				"META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
						+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>",
				"OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"bookid\">"
						+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + name + "</dc:title>"
						+ "<dc:identifier id=\"bookid\">urn:test:" + name + "</dc:identifier>" + layoutMeta + "</metadata>"
						+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
						+ "<item id=\"ch1\" href=\"ch1.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
						+ "<spine><itemref idref=\"ch1\"/></spine></package>",
				"OEBPS/nav.xhtml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
						+ "<nav epub:type=\"toc\"><ol><li><a href=\"ch1.xhtml\">Chapter 1</a></li></ol></nav></body></html>",
				"OEBPS/ch1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>Hello.</p></body></html>"));
		out.close();
		return file;
	}

	/**
	 * Writes one text entry as UTF-8 and closes it, so the next putNextEntry starts a new entry.
	 */
	public static void put(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}
}
