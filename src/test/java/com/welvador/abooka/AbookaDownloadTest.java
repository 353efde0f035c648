/*
 * Serves generated books over a local HTTP server from an in-memory map of request paths to bytes.
 * The tests then drive the import task, deep links and the store web view against that server, and
 * read the resulting rows from the shelf database under SP1 and a library code. AsyncTask work is
 * routed through AbookaTestBooks.NOW, and the main looper is idled after each trigger so callbacks
 * have run before the assertions. The success and fail lists collect what the recorders receive,
 * and the tests read them by index in download order.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.util.XmlDom;
import com.sun.net.httpserver.HttpServer;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.drm.AbookaDrmErrorMessageUtil;
import com.welvador.abooka.util.AbookaFileImport_AsynTask;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;
import com.welvador.moadrmlib.MoaDrmWrapper;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.DabookeUrlParam;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * dabooke:// links reach the purchase list and the import screen; a download registers by its
 * DRM type and file type, and a protected book without a licence ends in its licence refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaDownloadTest {

	/**
	 * Holds the built books and the output files of the direct licence checks, and is emptied
	 * after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private HttpServer server;
	/**
	 * Filled in setUp before the server starts. The licence test also reuses these bytes to run
	 * each check directly on the same content.
	 */
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<String> success = new ArrayList<String>();
	private final List<String> fail = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
		// The executor must be swapped before any import task is executed, so that every task in a
		// test goes through AbookaTestBooks.NOW.
		ShadowPausedAsyncTask.overrideExecutor(AbookaTestBooks.NOW);
		// This book's title and author come back as CM_TITLE once the download link test has
		// registered it.
		files.put("/b.epub", Files.readAllBytes(AbookaTestBooks.makeEpub(tmp.getRoot(), "b.epub", "내려받은 책", "Choi").toPath()));
		files.put("/b3.epub", Files.readAllBytes(AbookaTestBooks.makeEpub3(tmp.getRoot(), "b3.epub", "").toPath()));
		files.put("/b.mebl", "<MEBL><UUID>U1</UUID></MEBL>".getBytes("UTF-8"));
		files.put("/b.pdf", "%PDF-1.4\n%%EOF\n".getBytes("UTF-8"));
		// A few bytes served at the CM_IMAGE cover URL that download() passes in the info map.
		files.put("/b.png", new byte[] { (byte)0x89, 'P', 'N', 'G' });
		// A ZIP holding a single 30 by 40 page image, which the image ZIP test expects to end up
		// kept on disk with a cover thumbnail.
		files.put("/b.zip", AbookaTestBooks.zip("p1.png", AbookaTestBooks.png(30, 40)));
		// Started only after the map is complete, so every path above can be requested.
		server = AbookaTestBooks.serve(files);
	}

	@After
	public void tearDown() {
		// A delay of zero stops the server without waiting for open exchanges, releasing its port
		// before the next test.
		server.stop(0);
	}

	private String url(String path) {
		return AbookaTestBooks.url(server, path);
	}

	/**
	 * Adding the BROWSABLE category makes the intent look like a link followed from a browser.
	 */
	private Intent link(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
	}

	/** Runs the download import as the shell passes it: URL, policy XML, info map. */
	private void download(String path, String drm, String fileType) throws Exception {
		// SPPID is "P-" + drm + file type, for example "P-KMEPUB" for KM and EPUB. This matches
		// the CM_LIB_CD in the info map and the key that row() looks up, so each combination gets
		// its own row.
		XmlDom policy = new XmlDom("<DOWNLOAD><SPID>SP1</SPID><CID>C1</CID><SPPID>P-" + drm + fileType + "</SPPID><DRM>" + drm
				+ "</DRM><ENDDAY>99991231</ENDDAY><FILETYPE>" + fileType + "</FILETYPE></DOWNLOAD>");
		HashMap<String, String> info = new HashMap<String, String>();
		info.put("CM_MAIN_URL", "SP1");
		info.put("CM_LIB_CD", "P-" + drm + fileType);
		info.put("CM_TITLE", "PDF 책");
		info.put("CM_PUBLISHER", "Pub");
		info.put("CM_WRITER", "Writer");
		info.put("CM_IMAGE", url("/b.png"));
		new AbookaFileImport_AsynTask(context, new Handler(Looper.getMainLooper()), AbookaTestBooks.recorder(success),
				AbookaTestBooks.recorder(fail)).execute(url(path), policy, info);
		// Idling the main looper runs the task's result callbacks, so success or fail has been
		// appended before the caller asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private HashMap<String, String> row(String drm, String fileType) throws Exception {
		// Returns null when nothing was registered under that code, which is what the licence test
		// relies on.
		return AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP1", "P-" + drm + fileType);
	}

	@Test
	public void buyListLinkOpensThePurchaseList() throws Exception {
		AbookaMain_Activity main = Robolectric.buildActivity(AbookaMain_Activity.class, link("dabooke://movebuylist?order=77")).setup().get();
		// Advances the main looper clock by 1100 ms so delayed work posted by the main screen has
		// run before its next started activity is read.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));

		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(AbookaLibraryOnline_Activity.class.getName(), next.getComponent().getClassName());
		AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class, next).setup().get();
		String loaded = Shadows.shadowOf((android.webkit.WebView)store.findViewById(R.id.webview)).getLastLoadedUrl();
		// The stored library id follows "?libid=", and the link's order parameter is carried
		// through to the end of the URL.
		assertTrue(loaded, loaded.startsWith(org.bridalor.android.ui.util.App_Config.DABOOK_URL_STORE_BUY_LIST + "?libid="));
		assertTrue(loaded, loaded.endsWith("&order=77"));
	}

	@Test
	public void downloadLinkOpensTheImportScreenWhichRegistersTheBook() throws Exception {
		App_DB.setID(context, "reader1");
		App_DB.setPWD(context, "pw1");
		App_DB.setLibraryID(context, "L1");
		// Content_path is URL-encoded because a full URL sits inside the query. SPLID "P-L"
		// becomes the library code that the final getInfo looks up.
		AbookaMain_Activity main = Robolectric.buildActivity(AbookaMain_Activity.class, link("dabooke://ebookdown?SPID=SP1&SPCID=C1&SPLID=P-L"
				+ "&drm=NONE&end_date=99991231&Content_path=" + URLEncoder.encode(url("/b.epub"), "UTF-8"))).setup().get();

		Intent next = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(AbookaImportEbook_Activity.class.getName(), next.getComponent().getClassName());
		// Building the import screen starts the download. The idle lets the download finish, so
		// the EPUB's own title is in the row.
		Robolectric.buildActivity(AbookaImportEbook_Activity.class, next).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals("내려받은 책", AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP1", "P-L").get("CM_TITLE"));
	}

	@Test
	public void protectedBooksEndInTheRefusalOfTheirLicenceCheck() throws Exception {
		// The order matters: fail indices 0 to 3 below correspond to these four downloads.
		download("/b.epub", "KM", "EPUB");
		download("/b.epub", "OM", "EPUB");
		download("/b.mebl", "MOADRM", "EPUB");
		download("/b.zip", "KM", "ZIP");

		assertEquals(0, success.size());
		assertNull(row("KM", "EPUB"));
		assertNull(row("OM", "EPUB"));
		assertNull(row("MOADRM", "EPUB"));
		assertNull(row("KM", "ZIP"));
		// What each licence check itself answers without a licence.
		DabookeUrlParam km = new DabookeUrlParam();
		km.drm = "KM";
		km.end_date = "99991231";
		File kmBook = tmp.newFile("km.epub");
		Files.write(kmBook.toPath(), files.get("/b.epub"));
		km.talsara_local_path = kmBook.getAbsolutePath();
		String kmMessage = "복호화에 실패하였습니다.";
		try {
			TalsaRaUtil.checkLicenseAndDecoding(context, km, true, new File(tmp.getRoot(), "km-out.epub"));
		} catch (TalsaRaUtil.DrmLicenseUserMessageException ex) {
			kmMessage = ex.getMessage();
		}
		File om = tmp.newFile("om.epub");
		Files.write(om.toPath(), files.get("/b.epub"));
		// The OM check uses the device UDID and returns its message as a string rather than
		// throwing; it must be non-empty here.
		String omMessage = AbookaZipUtil.unzip_opms_talsara(context, om.getAbsolutePath(), new File(tmp.getRoot(), "om-out.epub").getAbsolutePath(), App_DB.getUDID(context), 1);
		long moaCode = MoaDrmWrapper.moadrmProcess(new String(files.get("/b.mebl"), "UTF-8"));
		assertTrue(omMessage.length() > 0);
		assertTrue(moaCode != 0);
		assertEquals(kmMessage, fail.get(0));
		assertEquals(omMessage, fail.get(1));
		// The MOADRM message is derived from the nonzero process code, with the certificate text
		// passed as the second argument.
		assertEquals(AbookaDrmErrorMessageUtil.getErrorMessageForMoaDrm(moaCode, "MEBL의 인증서에 오류가 있습니다."), fail.get(2));
		// A KM ZIP ends in the same message as a KM EPUB.
		assertEquals(kmMessage, fail.get(3));
	}

	@Test
	public void unprotectedReflowableEpub3IsNotFixedLayout() throws Exception {
		download("/b3.epub", "NONE", "EPUB");

		// Passing fail as the assertion message shows the refusal text if the import did not
		// succeed.
		assertEquals(fail.toString(), 1, success.size());
		assertEquals("0", row("NONE", "EPUB").get("CM_ISFIXEDLAYOUT"));
	}

	@Test
	public void unprotectedImageZipIsKeptWhereTheShelfOpensItWithItsCover() throws Exception {
		download("/b.zip", "NONE", "ZIP");

		assertEquals(fail.toString(), 1, success.size());
		HashMap<String, String> hm = row("NONE", "ZIP");
		assertTrue(new File(hm.get("CM_ORG_FILE_FULL_PATH")).isFile());
		// The cover thumbnail path is derived from the registered CM_CONTENT_ID.
		assertTrue(new File(AbookaFilePathUtil.CheckAndBaseThumbFilePath(context, Integer.parseInt(hm.get("CM_CONTENT_ID")))).isFile());
	}

	@Test
	public void pdfFromADownloadLinkRegistersWithoutAThumbnailUrl() throws Exception {
		AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class).setup().get();
		android.webkit.WebView web = (android.webkit.WebView)store.findViewById(R.id.webview);
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "dabook://ebookdown?SPID=SP1&SPCID=C1&SPLID=P-LINK"
				+ "&drm=NONE&end_date=99991231&Content_path=" + URLEncoder.encode(url("/b.pdf"), "UTF-8"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// With no shell info map, the stored title is the downloaded file's name, "b.pdf".
		assertEquals("b.pdf", AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP1", "P-LINK").get("CM_TITLE"));
	}

	@Test
	public void unprotectedPdfIsKeptAsItIsAndRegisteredWithTheShellsInfo() throws Exception {
		download("/b.pdf", "NONE", "PDF");

		assertEquals(fail.toString(), 1, success.size());
		HashMap<String, String> hm = row("NONE", "PDF");
		// Title and writer come from the info map, not from the file.
		assertEquals("PDF 책", hm.get("CM_TITLE"));
		assertEquals("Writer", hm.get("CM_WRITER"));
		assertTrue(new File(hm.get("CM_ORG_FILE_FULL_PATH")).isFile());
	}
}
