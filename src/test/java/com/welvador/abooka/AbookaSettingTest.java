/*
 * Tests the settings activity's version text and its two buttons, each of which must start the
 * next activity, followed by the info activity's asset page and how that page's WebViewClient
 * treats mailto: and tel: links.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen and the app-info page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaSettingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsShowVersionAndOpenLibraryAndInfoPages() throws Exception {
		AbookaSetting_Activity setting = Robolectric.buildActivity(AbookaSetting_Activity.class).setup().get();
		String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		assertEquals(versionName, ((TextView) setting.findViewById(R.id.version_text)).getText().toString());

		setting.findViewById(R.id.library_btn).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so the following call
		// sees the intent started by the help button.
		assertEquals(AbookaSettingLibrary_Activity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.help_btn).performClick();
		assertEquals(AbookaSettingInfo_Activity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		AbookaSettingInfo_Activity info = Robolectric.buildActivity(AbookaSettingInfo_Activity.class).setup().get();
		WebView page = (WebView) info.findViewById(R.id.webview);
		assertEquals("file:///android_asset/info/AppInfo.html", shadowOf(page).getLastLoadedUrl());
		InputStream in = context.getAssets().open("info/AppInfo.html");
		// The \A delimiter matches only at the start of input, so next() returns the whole file as
		// one token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html.contains("</html>"));

		// Links the page hands to other apps: a mail link without an address, and a phone link on a
		// device without a dialer, leave the page open.
		WebViewClient client = shadowOf(page).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(page, "mailto:"));
		// From here on Robolectric's startActivity throws when no activity resolves the intent,
		// which models a device without a dialer for the tel: link.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(page, "tel:0212345678"));
	}
}
