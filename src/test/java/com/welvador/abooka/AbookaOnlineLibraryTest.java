package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;
import com.welvador.abooka.abookalib.AbookaEpubViewerActivity;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaZipUtil;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bridalor.android.ui.util.App_Config;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.App_WebReturn;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/**
 * The online store and the university choice pages: they load with the user's parameters, the
 * login link stores the login, and a download link downloads and registers the book, which then
 * opens, and a library's protected image ZIP from the stub server ends in its licence refusal.
 * The unprotected book file is served by a server the test starts.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaOnlineLibraryTest {

	/**
	 * Gives each test a fresh directory, so the generated EPUB and the downloaded ZIP are never
	 * shared between tests.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
		// Robolectric's paused AsyncTask shadow then runs task work on AbookaTestBooks.NOW, the
		// same executor the other tests hand to their tasks.
		ShadowPausedAsyncTask.overrideExecutor(AbookaTestBooks.NOW);
		HashMap<String, byte[]> files = new HashMap<String, byte[]>();
		// The title and author written into this EPUB are the values
		// downloadLinkRegistersTheBookAndOpensIt later expects in the registered row.
		files.put("/down/store1.epub", Files.readAllBytes(AbookaTestBooks.makeEpub(tmp.getRoot(), "b.epub", "온라인 책", "Park").toPath()));
		server = AbookaTestBooks.serve(files);
	}

	@After
	public void tearDown() {
		// A delay of 0 closes the server without waiting for open exchanges, so the port is
		// released before the next test starts its own server.
		server.stop(0);
	}

	private WebView webView(android.app.Activity activity) {
		return (WebView)activity.findViewById(R.id.webview);
	}

	/**
	 * Returns the activity's own decision for the link. True means the app took the URL over
	 * instead of letting the page navigate.
	 */
	private boolean follow(WebView web, String url) {
		return Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void storePageLoadsWithUserParamsAndLoginLinkStoresLogin() throws Exception {
		App_DB.setLibraryID(context, "L9");
		App_DB.setID(context, "reader1");
		App_DB.setPWD(context, "pw1");
		AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class).setup().get();
		String loaded = Shadows.shadowOf(webView(store)).getLastLoadedUrl();
		// The devid value is not fixed by the test, so only the parts before and after it are
		// checked.
		assertTrue(loaded, loaded.startsWith(App_Config.DABOOK_URL_STORE_HOME + "?libid=L9&id=reader1&pwd=pw1&devid="));
		assertTrue(loaded, loaded.endsWith("&devtype=a"));

		AbookaSettingLibrary_Activity univ = Robolectric.buildActivity(AbookaSettingLibrary_Activity.class).setup().get();
		WebView web = webView(univ);
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith(App_Config.DABOOK_URL_UNIV_CHOISE + "?libid=L9&id=reader1"));

		// The login_ok link must be consumed (true) and must overwrite all three stored values
		// with those in its query.
		assertTrue(follow(web, "dabook://login_ok?id=member2&pwd=secret&libid=LIB2"));
		assertEquals("member2", App_DB.getID(context));
		assertEquals("secret", App_DB.getPWD(context));
		assertEquals("LIB2", App_DB.getLibraryID(context));
	}

	@Test
	public void storePageSendsAPasswordWithQuerySignsWhole() throws Exception {
		App_DB.setPWD(context, "p&w=1 #");
		AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class).setup().get();
		String loaded = Shadows.shadowOf(webView(store)).getLastLoadedUrl();
		// The password's &, =, space and # must arrive encoded, for example p%26w%3D1+%23, so the
		// page receives it as a single pwd parameter rather than splitting it.
		assertTrue(loaded, loaded.contains("&pwd=" + URLEncoder.encode("p&w=1 #", "UTF-8") + "&devid="));
	}

	/**
	 * Reads the whole response body. The finally block closes the stream even when reading fails.
	 */
	private static byte[] get(String url) throws Exception {
		java.io.InputStream in = new java.net.URL(url).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	@Test
	public void libraryImageZipFromTheLoanListEndsInItsLicenceRefusal() throws Exception {
		StubServer.start();
		try {
			get("http://lib1.library.example/api/login.xml?id=member1&pw=lib1pass&UDID=t");
			get("http://lib1.library.example/lending.html?id=9788900000059&UDID=t");
			App_DB.setLibraryID(context, "LIB1");
			App_DB.setID(context, "member1");
			App_DB.setPWD(context, "lib1pass");
			Intent loans = new Intent(context, AbookaLibraryOnline_Activity.class).putExtra("ACTIVITY_SUBMENU_NAME", AbookaLibraryOnline_Activity.SUBMENU_NAME_BUYLIST);
			AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class, loans).setup().get();
			// The URL the store activity loaded is fetched directly, because the page HTML is
			// needed to find its download link.
			String page = new String(get(Shadows.shadowOf(webView(store)).getLastLoadedUrl()), "UTF-8");
			Matcher link = Pattern.compile("href=\"(dabook://ebookdown[^\"]*)\"").matcher(page);
			assertTrue(page, link.find());
			// The href comes from raw HTML, where & is written as &amp;. It is turned back into
			// the plain URL a browser would pass to the WebViewClient.
			String url = link.group(1).replace("&amp;", "&");

			follow(webView(store), url);
			// Runs the work that following the link posted to the main thread, including the
			// dialog that is checked below.
			Shadows.shadowOf(Looper.getMainLooper()).idle();

			// What the OM licence check itself answers for the same file without a licence.
			File zip = tmp.newFile("cats.zip");
			// processDownload parses the same link. Its Content_path is fetched and saved so the
			// licence check can be run directly on those bytes.
			Files.write(zip.toPath(), get(App_WebReturn.processDownload(context, url).Content_path));
			String refusal = AbookaZipUtil.unzip_opms_talsara(context, zip.getAbsolutePath(), zip.getAbsolutePath() + ".out", App_DB.getUDID(context), 1);
			assertEquals(org.bridalor.android.ui.LibraryServerTest.LICENCE_REFUSAL, refusal);
			// The alert the activity showed must carry exactly the message the direct check
			// returned.
			assertEquals(refusal, Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			// No content row may exist for LIB1 and the link's SPLID, so a refused book is never
			// registered.
			assertNull(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "LIB1", App_WebReturn.processDownload(context, url).SPLID));
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void downloadLinkRegistersTheBookAndOpensIt() throws Exception {
		AbookaLibraryOnline_Activity store = Robolectric.buildActivity(AbookaLibraryOnline_Activity.class).setup().get();
		String file = AbookaTestBooks.url(server, "/down/store1.epub");

		// Content_path is URL-encoded so the file URL's own ':' and '/' stay inside that one
		// parameter. drm=NONE marks the file as unprotected.
		follow(webView(store), "dabook://ebookdown?SPID=SP1&SPCID=C7&SPLID=P7&PLuserID=u1&drm=NONE&end_date=99991231&Content_path="
				+ URLEncoder.encode(file, "UTF-8"));
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// The row is looked up by the link's SPID and SPLID, SP1 and P7.
		HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "SP1", "P7");
		assertNotNull(hm);
		assertEquals("온라인 책", hm.get("CM_TITLE"));
		assertEquals("Park", hm.get("CM_WRITER"));
		assertEquals("NONE", hm.get("CM_DRM_TYPE"));

		// After registering the book the activity asks a question in a dialog. Pressing its
		// positive button must start the EPUB viewer.
		AlertDialog asked = (AlertDialog)ShadowDialog.getLatestDialog();
		asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent opened = Shadows.shadowOf(store).getNextStartedActivity();
		assertEquals(AbookaEpubViewerActivity.class.getName(), opened.getComponent().getClassName());
	}
}
