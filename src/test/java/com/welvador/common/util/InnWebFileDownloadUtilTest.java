/*
 * Starts a local HTTP server with one path serving a 30000-byte book and one serving an HTML error
 * page, then calls InnWebFileDownloadUtil.download against each. Progress arrives as Messages
 * whose obj is a HashMap, posted to a Handler on the main looper. That looper is paused under
 * Robolectric, so the test idles it before reading the collected list.
 */
package com.welvador.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InnWebFileDownloadUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	/**
	 * Byte i holds (byte) i, a pattern that repeats every 256 bytes, so a truncated or reordered
	 * save fails the array comparison.
	 */
	private final byte[] book = new byte[30000];
	/**
	 * Filled only by the handler on the main looper, and read after that looper is idled.
	 */
	private final List<HashMap<String, Object>> progress = new ArrayList<HashMap<String, Object>>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			progress.add((HashMap<String, Object>) msg.obj);
		}
	};

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < book.length; i++)
			book[i] = (byte) i;
		// Port 0 lets the system choose a free port, and url reads the chosen port back. A backlog
		// of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/down/book01", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				send(ex, "application/epub+zip", book);
			}
		});
		// The error page is sent with status 200, so the download can tell the failure only from
		// the body and its content type.
		server.createContext("/down/missing", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				send(ex, "text/html", "<DESCRIPTION>[E404]No such book</DESCRIPTION>".getBytes("UTF-8"));
			}
		});
		server.start();
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws java.io.IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// The length header is body.length, which gives the client its total size: 30000 for the
		// book.
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	@After
	public void stopServer() {
		// stop(0) closes at once without waiting for open exchanges. Each test then starts its own
		// server.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Test
	public void downloadsFileWithProgressAndTypeSuffix() throws Exception {
		File dir = new File(tmp.getRoot(), "books");

		InnWebFileDownloadUtil.DOWNLOAD_FILEINFO df = InnWebFileDownloadUtil.download(RuntimeEnvironment.getApplication(),
				url("/down/book01"), dir.getPath(), "", handler, new InnThreadStopDataUtil());
		// Runs the progress messages queued during the download so that the handler has added them
		// to the list.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(df.isFileDownloadSuccess);
		// no name given: the name comes from the URL, the suffix from the content type
		assertEquals(new File(dir, "book01.epub").getPath(), df.saveFileFullPath);
		assertArrayEquals(book, Files.readAllBytes(new File(df.saveFileFullPath).toPath()));
		// More than two messages means progress was reported in several steps during the transfer.
		assertTrue(progress.size() > 2);
		HashMap<String, Object> last = progress.get(progress.size() - 1);
		// The sizes are compared as Long values, 30000L, because assertEquals(Object, Object)
		// would not match an Integer 30000.
		assertEquals(30000L, last.get(InnWebFileDownloadUtil.MSG_TOTAL_FILE_SIZE));
		assertEquals(30000L, last.get(InnWebFileDownloadUtil.MSG_CURRENT_FILE_SIZE));
	}

	@Test
	public void errorPageIsReportedNotSaved() throws Exception {
		File dir = new File(tmp.getRoot(), "books");

		InnWebFileDownloadUtil.DOWNLOAD_FILEINFO df = InnWebFileDownloadUtil.download(RuntimeEnvironment.getApplication(),
				url("/down/missing"), dir.getPath(), "missing.epub", handler, new InnThreadStopDataUtil());

		assertFalse(df.isFileDownloadSuccess);
		// The message is the DESCRIPTION text with its bracketed code dropped: "[E404]No such
		// book" gives "No such book".
		assertEquals("No such book", df.errorMsg);
		assertFalse(new File(dir, "missing.epub").exists());
	}
}
