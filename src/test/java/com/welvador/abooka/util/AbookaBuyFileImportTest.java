/*
 * Serves two EPUBs built by AbookaTestBooks from a loopback server and runs the purchase import
 * task on each, passing a licence XML. runImport starts the task on the same-thread executor, so
 * the download and registration finish inside the call. It then idles the main looper so the
 * success or fail message reaches its recorder list. Each test runs one import and then checks the
 * recorders, the row found by seller SP7 and the book code, and the files on disk.
 */
package com.welvador.abooka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.util.XmlDom;
import com.sun.net.httpserver.HttpServer;
import com.welvador.abooka.AbookaTestBooks;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;

import java.io.File;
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
import org.robolectric.Shadows;

/**
 * A purchased store book is downloaded and registered by AbookaBuyFileImport_AsynTask, and the
 * store then finds it by (SPID, PID). A book whose licence does not pass is not registered.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaBuyFileImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private HttpServer server;
	private final List<String> success = new ArrayList<String>();
	private final List<String> fail = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		// "/down" serves an EPUB 2 book with a title, creator and cover; "/down3" serves an EPUB 3
		// book with no layout meta.
		files.put("/down", Files.readAllBytes(AbookaTestBooks.makeEpub(tmp.getRoot(), "bought.epub", "산 책", "Lee").toPath()));
		files.put("/down3", Files.readAllBytes(AbookaTestBooks.makeEpub3(tmp.getRoot(), "bought3.epub", "").toPath()));
		server = AbookaTestBooks.serve(files);
	}

	@After
	public void tearDown() {
		// stop(0) closes the server at once without waiting for open exchanges; each test starts
		// its own server on a new port.
		server.stop(0);
	}

	private void runImport(String path, String drmType, String pid) throws Exception {
		String url = AbookaTestBooks.url(server, path);
		// SPID SP7 together with the PID given to runImport is the pair the store lookups use
		// afterwards. The end day is far in the future, so the licence term does not end during
		// the test.
		XmlDom licence = new XmlDom("<license><SPID>SP7</SPID><USER>u1</USER><CID>C1</CID><STARTDAY>20200101</STARTDAY>"
				+ "<ENDDAY>99991231</ENDDAY><FILETYPE>EPUB</FILETYPE><PID>" + pid + "</PID></license>");
		// The task receives its arguments in this order: the download URL, the licence, the DRM
		// type, the PID and an empty string.
		new AbookaBuyFileImport_AsynTask(context, new Handler(Looper.getMainLooper()), AbookaTestBooks.recorder(success),
				AbookaTestBooks.recorder(fail)).executeOnExecutor(AbookaTestBooks.NOW, url, licence, drmType, pid, "");
		// Delivers the messages the task posted, so the recorder lists are filled before the
		// assertions run.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void purchasedBookIsRegisteredAndFoundBySellerAndBookCode() throws Exception {
		runImport("/down", "NONE", "P100");

		// The fail list is the assertion message, so a failed import shows the text it reported.
		assertEquals(fail.toString(), 1, success.size());
		HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP7", "P100");
		assertNotNull(hm);
		assertEquals("산 책", hm.get("CM_TITLE"));
		String path = hm.get("CM_ORG_FILE_FULL_PATH");
		// The store opens the book by the extension of the kept original.
		assertTrue(path.substring(path.lastIndexOf(".")).equalsIgnoreCase(".EPUB"));
		// The path is checked as a file on disk as well as a value in the row.
		assertTrue(new File(path).isFile());
	}

	@Test
	public void reflowableEpub3BookIsNotFixedLayout() throws Exception {
		runImport("/down3", "NONE", "P300");

		assertEquals(fail.toString(), 1, success.size());
		// The served EPUB 3 book has no rendition:layout meta, so the row must store "0".
		assertEquals("0", AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP7", "P300").get("CM_ISFIXEDLAYOUT"));
	}

	@Test
	public void bookWhoseLicenceDoesNotPassIsNotRegistered() throws Exception {
		// The same EPUB 2 file is requested with DRM type "OM". The test expects this import to
		// report failure.
		runImport("/down", "OM", "P200");

		assertEquals(0, success.size());
		assertEquals(1, fail.size());
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP7", "P200"));
		// The download is not left behind.
		File[] kept = new File(AbookaFilePathUtil.CheckAndBaseTalsaRaContentPath(context)).listFiles();
		// Passes whether the content folder is missing (null) or present but empty.
		assertFalse(kept != null && kept.length > 0);
	}
}
