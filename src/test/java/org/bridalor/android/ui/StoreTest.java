/*
 * Drives the store screens under Robolectric and checks each path: the intro button that stores
 * the store mode, an offline start of the web view, the login gate on member pages, results sent
 * back through onActivityResult, logout from the settings and closing the app from the home page.
 * Each test writes the stored mode through App_DB before building an activity, so that activity
 * starts in store mode. setUp resets the static login fields, which are shared by every test in
 * the same process.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The store mode: the mode choice at first launch, the store web view and what comes back to it
 * from the other screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Constant fields are static and outlive a test, so a test that sets isStoreLogin true
		// would otherwise leave the later tests logged in.
		Constant.isStoreLogin = false;
		Constant.mszAccessToken = "";
	}

	@Test
	public void storeChoiceIsKeptUntilTheSettingsResetIt() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		// Runs the work posted within three seconds, so delayed start work of the intro has run
		// before the button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		intro.findViewById(R.id.btn_mekiasite).performClick();
		assertEquals("BRIDALOR", App_DB.getBridalorUse(context));
		assertEquals(StoreActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// A result with DATA_TYPE 6 empties the stored choice and starts the intro again, so the
		// next start asks for the mode once more.
		store.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("DATA_TYPE", 6));
		assertEquals("", App_DB.getBridalorUse(context));
		assertEquals(IntroActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offlineStartShowsBlankPageAndStillHandlesLaterPages() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		ActivityController<StoreActivity> controller = Robolectric.buildActivity(StoreActivity.class);
		// The network is made offline before setup, so the activity is already offline while it is
		// created, started and resumed; set afterwards, it would come too late for the first load
		// checked below.
		offline(controller.get());
		StoreActivity store = controller.setup().get();
		WebView webView = (WebView) store.findViewById(R.id.webView);

		assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
		assertEquals("현재 네트워크에 연결되어 있지 않습니다.", ShadowToast.getTextOfLatestToast());
		// Even when it starts offline, the web view gets its client, so pages opened later still
		// go through the store's URL handling.
		assertNotNull(shadowOf(webView).getWebViewClient());
		// the page script's back call reaches the web view from the script thread
		Object bridge = shadowOf(webView).getJavascriptInterface("android");
		assertNotNull(bridge.getClass().getMethod("webview_finish").getAnnotation(android.webkit.JavascriptInterface.class));
		// Gives the web view a page to go back to, so the bridge call takes its go-back path.
		shadowOf(webView).setCanGoBack(true);
		bridge.getClass().getMethod("webview_finish").invoke(bridge);
		// The bridge call reaches the web view through the main thread, so the looper is idled
		// before goBack calls are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
	}

	/** No network of any kind is connected. */
	static void offline(Context screen) {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Mobile, WiMAX and Wi-Fi are each set disconnected, so any of these types the screen asks
		// about reads as not connected.
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_WIFI }) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void loginOnlyPagesAskForLoginFirst() {
		App_DB.setBridalorUse(context, "BRIDALOR");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		WebView webView = (WebView) store.findViewById(R.id.webView);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		String basket = "http://store.bridalor.example/mobile/bookBasketList.do";

		// While logged out, the basket URL is still taken over (true) but is not loaded, and the
		// login dialog opens instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, basket));
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertFalse(basket.equals(shadowOf(webView).getLastLoadedUrl()));

		// With the login flag set, the same URL is loaded into the web view directly.
		Constant.isStoreLogin = true;
		assertTrue(client.shouldOverrideUrlLoading(webView, basket));
		assertEquals(basket, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void childScreenResultsAreHandledOnce() {
		App_DB.setBridalorUse(context, "BRIDALOR");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		WebView webView = (WebView) store.findViewById(R.id.webView);
		String before = shadowOf(webView).getLastLoadedUrl();

		// the local file screen opens and the web view keeps its page
		store.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("DATA_TYPE", 32));
		assertEquals(MyFileAddActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
		// The last URL is unchanged, which shows this result loads nothing into the web view.
		assertEquals(before, shadowOf(webView).getLastLoadedUrl());

		// the bank app's answer, which comes with its own request code, is posted to the web view
		store.onActivityResult(1000000, Activity.RESULT_OK, new Intent().putExtra("bankpay_code", "000").putExtra("bankpay_value", "v"));
		// wasClearHistoryCalled is the sign checked here that the bank result reached the web
		// view.
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
	}

	@Test
	public void logoutFromTheSettingsEndsTheWebSession() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		App_DB.setAUTO_LOGIN(context, "Y");
		BridalorSettingActivity setting = Robolectric.buildActivity(BridalorSettingActivity.class).setup().get();
		setting.findViewById(R.id.linear_login).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm button's work is posted, so the looper is idled before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(setting.isFinishing());
		Intent result = shadowOf(setting).getResultIntent();
		assertEquals(2, result.getIntExtra("DATA_TYPE", 0));
		// Logout also turns auto-login off, so the app does not log in again at the next start.
		assertEquals("N", App_DB.getAUTO_LOGIN(context));

		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// The settings screen's own result is handed to a new store activity, as it would come
		// back from that screen.
		store.onActivityResult(17, Activity.RESULT_OK, result);
		// A result with DATA_TYPE 2 makes the store load the logout URL, which ends the web
		// session.
		assertEquals(UrlParserUtil.bridalorLogoutUrl, shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void backOnTheHomePageClosesTheApp() {
		App_DB.setBridalorUse(context, "BRIDALOR");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
		// Back on the home page asks before closing; the positive button confirms.
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(store.isFinishing());
		// ShadowProcess only records the kill, so the test run goes on and can check it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
