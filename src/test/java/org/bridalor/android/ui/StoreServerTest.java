/*
 * Runs the store mode against a stub HTTP server through the intro, the store web view, the login
 * dialog and the settings screen. Login state lives in static Constant fields and in App_DB, so
 * setUp clears the static fields and the database helpers before each test, and tests reset the
 * statics by hand to act as a new process start. Actions that wait on the server are followed by
 * polling through LibraryServerTest.await for a toast, a dialog or a finishing activity. Page
 * loads are read from the shadow WebView, and fetch calls the stub server itself to check what a
 * page would hold for a given session token.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.bridalor.android.ui.dailog.LibrarySearchDialog;
import org.bridalor.android.ui.dailog.LoginDialog;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.Constant;
import org.bridalor.android.ui.util.UrlParserUtil;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.StubServerCase;
import stubserver.StubServer;

/**
 * The store mode against the stub server: the version check at start, the store pages, login,
 * the checkout hand-over to payment apps and the download of a purchased book.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreServerTest extends StubServerCase {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// These statics outlive a single test in the same JVM, so without resetting them one
		// test's login would carry into the next.
		Constant.isStoreLogin = false;
		Constant.mszAccessToken = "";
		// Drops the cached database helpers, so each test gets a fresh helper for its context
		// rather than one from an earlier test.
		AbookaSQLiteManager.uninitHelpers();
	}

	/**
	 * Polls until the latest toast equals the text; a different toast alone does not end the wait.
	 */
	static void awaitToast(final String text) throws Exception {
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The next activity the intro starts, after its 1 s delay and the version check. */
	private Intent introStarts(String mode) throws Exception {
		App_DB.setBridalorUse(context, mode);
		final IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Moves the main looper clock on 1 s so the intro's delayed step runs; the check then
		// waits for the server, so the test polls until the intro is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				return intro.isFinishing();
			}
		});
		return shadowOf(intro).getNextStartedActivity();
	}

	private void installedVersion(String versionName) throws Exception {
		// Sets the version name the package manager reports for this app, which the intro compares
		// with the server's.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = versionName;
	}

	@Test
	public void storedModeOpensAfterTheVersionCheck() throws Exception {
		assertEquals(StoreActivity.class.getName(), introStarts("BRIDALOR").getComponent().getClassName());
		assertEquals(MyBookActivity.class.getName(), introStarts("LIBRARY").getComponent().getClassName());
	}

	@Test
	public void onlyAHigherServerVersionSendsToTheAppsStorePage() throws Exception {
		installedVersion("0.9.9");
		Intent market = introStarts("BRIDALOR");
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// An installed version lower than the server's sends the user to the market page for this
		// package rather than on into the app.
		assertEquals("market://details?id=" + context.getPackageName(), market.getDataString());

		installedVersion("1.0.1");
		assertEquals(StoreActivity.class.getName(), introStarts("BRIDALOR").getComponent().getClassName());
		installedVersion("1.1");
		// Both a higher three-part version and a two-part "1.1" count as not lower, so the mode
		// opens.
		assertEquals(StoreActivity.class.getName(), introStarts("BRIDALOR").getComponent().getClassName());

		// no answer opens the mode too
		installedVersion("0.9.9");
		// With the stub server stopped the check gets no answer and the mode still opens; the
		// finally block starts it again for later tests.
		StubServer.stop();
		try {
			assertEquals(StoreActivity.class.getName(), introStarts("BRIDALOR").getComponent().getClassName());
		} finally {
			StubServer.start();
		}
	}

	private StoreActivity store() {
		App_DB.setBridalorUse(context, "BRIDALOR");
		return Robolectric.buildActivity(StoreActivity.class).setup().get();
	}

	private static String loaded(StoreActivity store) {
		return shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static WebViewClient client(StoreActivity store) {
		return shadowOf((WebView) store.findViewById(R.id.webView)).getWebViewClient();
	}

	@Test
	public void storeMenuAndSearchLoadTheirPages() throws Exception {
		StoreActivity store = store();
		assertEquals(UrlParserUtil.bridalorStoreUrl, loaded(store));
		store.findViewById(R.id.tv_mybook).performClick();
		assertEquals(UrlParserUtil.storeMyBook, loaded(store));
		store.findViewById(R.id.tv_my_shop).performClick();
		assertEquals(UrlParserUtil.myShopUrl, loaded(store));

		store.findViewById(R.id.btn_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		assertTrue(search instanceof LibrarySearchDialog);
		((EditText) search.findViewById(R.id.ed_search)).setText("Harbour");
		search.findViewById(R.id.btn_ok).performClick();
		assertEquals(UrlParserUtil.searchBookUrl("Harbour"), loaded(store));
		// fetch calls the stub server directly, so this checks that the search URL returns a page
		// with the book.
		assertTrue(fetch(loaded(store), null).contains("The Quiet Harbour"));

		// the page's alert and confirm are asked natively and answered to the page
		WebView webView = (WebView) store.findViewById(R.id.webView);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		JsResult alert = jsResult();
		// onJsAlert returns true, so the page's alert is handled by a native dialog, and the
		// button pressed decides the JsResult.
		assertTrue(chrome.onJsAlert(webView, loaded(store), "주문이 접수되었습니다.", alert));
		answer("주문이 접수되었습니다.", DialogInterface.BUTTON_POSITIVE);
		assertTrue(alert.getResult());
		JsResult confirm = jsResult();
		assertTrue(chrome.onJsConfirm(webView, loaded(store), "장바구니에 담을까요?", confirm));
		answer("장바구니에 담을까요?", DialogInterface.BUTTON_NEGATIVE);
		// The negative button is expected to cancel the confirm, so getResult reads false.
		assertFalse(confirm.getResult());
	}

	private static JsResult jsResult() {
		// The receiver ignores completion; the test only reads the answer recorded on the
		// JsResult.
		return new JsResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult result) {
			}
		});
	}

	private static void answer(String message, int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The message is checked before the click, so an answer is never given to the wrong
		// dialog; idling then runs what the click posted.
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storeLoginAndGuestJoinFromTheSettings() throws Exception {
		StoreActivity store = store();
		store.findViewById(R.id.tv_setting).performClick();
		Intent opened = shadowOf(store).getNextStartedActivity();
		BridalorSettingActivity setting = Robolectric.buildActivity(BridalorSettingActivity.class, opened).setup().get();
		setting.findViewById(R.id.linear_guest_join).performClick();
		// The settings screen only sets a result, so it is handed to the store with request code
		// 17; the store then loads the guest join page.
		store.onActivityResult(17, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals(UrlParserUtil.storeGuestJoinUrl, loaded(store));

		setting = Robolectric.buildActivity(BridalorSettingActivity.class, new Intent(context, BridalorSettingActivity.class)).setup().get();
		login(setting, R.id.linear_login, "reader1", "pass1234", true, false);
		assertEquals("reader1", ((TextView) setting.findViewById(R.id.tv_store_id)).getText().toString());
		assertEquals(setting.getString(R.string.logout), ((TextView) setting.findViewById(R.id.tv_login)).getText().toString());
		// back to the store, whose web session is logged in by the token
		setting.finish();
		// Even a cancelled return makes the store load its login URL with the new token, so its
		// web session follows the app login.
		store.onActivityResult(17, Activity.RESULT_CANCELED, null);
		assertEquals(UrlParserUtil.bridalorLoginUrl(Constant.mszAccessToken), loaded(store));
	}

	/** Logs in through the store's login dialog and waits for the server's answer. */
	private LoginDialog login(Activity screen, int opener, String id, String pwd, boolean saveId, boolean autoLogin) throws Exception {
		screen.findViewById(opener).performClick();
		final LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.ed_id)).setText(id);
		((EditText) dialog.findViewById(R.id.ed_password)).setText(pwd);
		((CheckBox) dialog.findViewById(R.id.check_idsave)).setChecked(saveId);
		((CheckBox) dialog.findViewById(R.id.check_autologin)).setChecked(autoLogin);
		// Clears the last toast so the wait below ends only on the toast for this login.
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_login).performClick();
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The dialog is returned so a caller can check that it stays open after a failed login.
		return dialog;
	}

	@Test
	public void loginDialogLogsInTheAppAndTheWebSession() throws Exception {
		StoreActivity store = store();
		store.findViewById(R.id.btn_login).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_password_search).performClick();
		assertEquals(UrlParserUtil.storePwdSearchUrl, loaded(store));
		LoginDialog dialog = login(store, R.id.btn_login, "reader1", "wrong", true, true);
		assertEquals("로그인에 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
		// A failed login leaves the dialog open and Constant.isStoreLogin false.
		assertTrue(dialog.isShowing());
		assertFalse(Constant.isStoreLogin);

		login(store, R.id.btn_login, "reader1", "pass1234", true, true);
		assertEquals("로그인을 완료 하였습니다.", ShadowToast.getTextOfLatestToast());
		String token = Constant.mszAccessToken;
		assertTrue(token.length() > 0);
		assertEquals(UrlParserUtil.bridalorLoginUrl(token), loaded(store));
		assertTrue(fetch(loaded(store), null).contains("Kim Reader 님"));

		// the next start (a new process) is logged in by the stored token and offers the saved id
		Constant.isStoreLogin = false;
		Constant.mszAccessToken = "";
		StoreActivity next = store();
		assertEquals(UrlParserUtil.bridalorLoginUrl(token), loaded(next));
		// where the login button now logs out, of the web session too
		next.findViewById(R.id.btn_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Logging out loads the web logout page and clears the stored auto login flag and token.
		assertEquals(UrlParserUtil.bridalorLogoutUrl, loaded(next));
		assertEquals("N", App_DB.getAUTO_LOGIN(context));
		assertEquals("", App_DB.getLOGIN_TOKEN(context));
	}

	@Test
	public void loginWithoutSaveIdOrAutoLoginKeepsNothing() throws Exception {
		StoreActivity store = store();
		login(store, R.id.btn_login, "reader2", "secret99", false, false);
		assertTrue(Constant.isStoreLogin);
		// With both boxes off, the login holds only in memory: no id or token is stored, and the
		// next start loads the plain store page.
		assertEquals("", App_DB.getSTORE_ID(context));
		assertEquals("", App_DB.getLOGIN_TOKEN(context));

		Constant.isStoreLogin = false;
		Constant.mszAccessToken = "";
		StoreActivity next = store();
		assertEquals(UrlParserUtil.bridalorStoreUrl, loaded(next));
		next.findViewById(R.id.btn_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof LoginDialog);
		assertEquals("", ((EditText) dialog.findViewById(R.id.ed_id)).getText().toString());

		// with save id, the dialog offers the id next time
		login(next, R.id.btn_login, "reader2", "secret99", true, false);
		Constant.isStoreLogin = false;
		store().findViewById(R.id.btn_login).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("reader2", ((EditText) dialog.findViewById(R.id.ed_id)).getText().toString());
		assertTrue(((CheckBox) dialog.findViewById(R.id.check_idsave)).isChecked());
	}

	@Test
	public void checkoutLoadsInTheStoreAndPaymentAppsAreLaunched() throws Exception {
		StoreActivity store = store();
		login(store, R.id.btn_login, "reader1", "pass1234", false, false);
		WebView webView = (WebView) store.findViewById(R.id.webView);
		String buy = "http://store.bridalor.example/mobile/libraryBuyBook.do?bookId=B002";
		// shouldOverrideUrlLoading returns true here, yet the URL is loaded in the same web view,
		// so checkout pages stay in the store.
		assertTrue(client(store).shouldOverrideUrlLoading(webView, buy));
		assertEquals(buy, loaded(store));
		String billing = "http://billing.bookstore.example/market/pay.do?order=1";
		assertTrue(client(store).shouldOverrideUrlLoading(webView, billing));
		assertEquals(billing, loaded(store));

		// a card app that is not installed is looked up in the market
		String isp = "intent://pay?order=1#Intent;scheme=ispmobile;package=kvp.jjy.MispAndroid320;end";
		assertTrue(client(store).shouldOverrideUrlLoading(webView, isp));
		// The package named in the intent URL is not installed, so the market is searched for it
		// by package name.
		assertEquals("market://search?q=pname:kvp.jjy.MispAndroid320", shadowOf(store).getNextStartedActivity().getDataString());
		// an installed one is started with its own address
		installed(new ComponentName("kvp.jjy.MispAndroid320", "kvp.jjy.MispAndroid320.Main"), "ispmobile");
		assertTrue(client(store).shouldOverrideUrlLoading(webView, isp));
		assertEquals("ispmobile://pay?order=1", shadowOf(store).getNextStartedActivity().getDataString());

		// the bank app gets the request and its answer goes to the payment gateway
		ComponentName bank = new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity");
		installed(bank, "kftc-bankpay");
		String kftc = "intent://eftpay?callbackfunc=poqapptest://https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp"
				+ "&callbackparam1=A1&callbackparam2=B2&callbackparam3=C3#Intent;scheme=kftc-bankpay;package=com.kftc.bankpay.android;end";
		assertTrue(client(store).shouldOverrideUrlLoading(webView, kftc));
		Intent started = shadowOf(store).getNextStartedActivity();
		assertEquals(bank, started.getComponent());
		// The requestInfo extra holds the callback parameters from the first "&callbackparam1" to
		// the end, with a "&" added after callbackparam3.
		assertEquals("&callbackparam1=A1&callbackparam2=B2&callbackparam3=C3&", started.getStringExtra("requestInfo"));
	}

	/**
	 * Registers the activity with a VIEW filter in the DEFAULT and BROWSABLE categories for the
	 * scheme, so an intent for that scheme resolves to it.
	 */
	private void installed(ComponentName activity, String scheme) {
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addCategory(Intent.CATEGORY_BROWSABLE);
		filter.addDataScheme(scheme);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
	}

	/** Taps a download link of the "my books" page and confirms it. */
	private void download(StoreActivity store, String order) {
		WebView webView = (WebView) store.findViewById(R.id.webView);
		// The custom scheme link names the order; the store asks for confirmation and this taps
		// its positive button.
		assertTrue(client(store).shouldOverrideUrlLoading(webView, "bookstore://download.bookstore.example?sellType=S&buyordernum=" + order));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private HashMap<String, String> shelfRow(String order) throws Exception {
		// Looks the book up by mainUrl "BRIDALOR" and the order number used as its lib code; null
		// means it is not on the shelf.
		return AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "BRIDALOR", order);
	}

	/** Waits for the import's last word: the "open it?" question or the failure message. */
	private static AlertDialog awaitImportEnd() throws Exception {
		// the confirmed question closes first
		shadowOf(Looper.getMainLooper()).idle();
		// Idling first lets the confirmed download question close, so the dialog found here is the
		// import's own question or message.
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof AlertDialog && d.isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void paidBookIsDownloadedToTheShelfAndOpened() throws Exception {
		final StoreActivity store = store();
		login(store, R.id.btn_login, "reader1", "pass1234", false, false);
		// The "my books" page fetched with this token's session cookie must offer order 1002
		// before the download is tried.
		assertTrue(fetch(UrlParserUtil.storeMyBook, Constant.mszAccessToken).contains("buyordernum=1002"));

		download(store, "1002");
		awaitToast("결제가 완료되지 않은 주문입니다.");
		// An order that is not paid is refused with a toast and adds no row.
		assertNull(shelfRow("1002"));

		assertTrue(StubServer.markPaid("1002"));
		download(store, "1002");
		AlertDialog open = awaitImportEnd();
		assertEquals("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?", shadowOf(open).getMessage().toString());
		// the image book is a photo book: the shelf shows its own title
		assertEquals("Counting with Cats", shelfRow("1002").get("CM_TITLE"));
		open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent viewer = shadowOf(store).getNextStartedActivity();
		assertEquals(AbookaPhotoBookViewer_Activity.class.getName(), viewer.getComponent().getClassName());
		// The photo viewer gets the content id of the new row.
		assertEquals(Integer.parseInt(shelfRow("1002").get("CM_CONTENT_ID")), viewer.getIntExtra("CONTENT_ID", -1));

		// the same purchase again is refused on the phone
		download(store, "1002");
		// A second download of the same order is refused by the app with a toast.
		awaitToast("이미 등록된 컨텐츠입니다.");
	}

	@Test
	public void paidBookUnderADeviceLicenceIsRefusedWithoutOne() throws Exception {
		StoreActivity store = store();
		login(store, R.id.btn_login, "reader1", "pass1234", false, false);
		assertTrue(StubServer.markPaid("1001"));
		download(store, "1001");
		String message = shadowOf(awaitImportEnd()).getMessage().toString();
		// The refusal message must contain the licence refusal text, and no row may be added for
		// order 1001.
		assertTrue(message, message.contains(LibraryServerTest.LICENCE_REFUSAL));
		assertNull(shelfRow("1001"));
	}

	/** Fetches a store page as the web view would, with the store session of this token. */
	static String fetch(String url, String token) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(url).openConnection();
		if (token != null) {
			// The session cookie is sent only when a token is given; a null token fetches the page
			// as a visitor.
			c.setRequestProperty("Cookie", "BRIDALOR_SESSION=" + token);
		}
		InputStream in = c.getInputStream();
		try {
			// The delimiter "\A" matches only at the start of input, so next() returns the whole
			// body as one token; an empty body makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
