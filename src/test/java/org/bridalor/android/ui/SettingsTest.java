/*
 * Drives the app's settings screens through Robolectric and checks what they change elsewhere: the
 * label and window flag from the screen-on choice, the guide link, the device-id dialog, and the
 * mode reset that the shelf acts on. Choices are stored through App_DB, so a value set in one
 * activity is read by the next one built. The battery test posts a sticky battery broadcast first,
 * so that screens built afterwards can read a charge level.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.WindowManager;
import android.widget.TextView;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings: the screen-on policy every screen applies, the guide, the device id and the mode
 * reset.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * The Robolectric application context; App_DB stores and reads its values through it for the
	 * whole test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void librarySettingsKeepTheScreenOnShowTheDeviceIdAndResetTheMode() {
		// The mode has to be set before any activity is built, because each screen reads it while
		// it is set up.
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		LibrarySettingActivity setting = Robolectric.buildActivity(LibrarySettingActivity.class).setup().get();
		String[] choices = context.getResources().getStringArray(R.array.setting);

		setting.findViewById(R.id.tv_screen_setting).performClick();
		// Item 3 of the list dialog is picked, and the label is expected to show entry 3 of the
		// same string array.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		assertEquals(choices[3], ((TextView) setting.findViewById(R.id.tv_screen_setting)).getText().toString());
		assertTrue(keepsScreenOn(setting));
		// The flag is also checked on a screen built after the choice was made, which shows the
		// stored policy is applied by other activities as well.
		assertTrue(keepsScreenOn(Robolectric.buildActivity(MyFileAddActivity.class).setup().get()));

		setting.findViewById(R.id.linear_guide1).performClick();
		assertEquals(UrlParserUtil.b2bGuideUrl, shadowOf(setting).getNextStartedActivity().getStringExtra("URL"));

		// The device-id dialog only appears after six taps on this row; fewer taps are not
		// expected to open it.
		for (int i = 0; i < 6; i++) {
			setting.findViewById(R.id.setting_linear).performClick();
		}
		AlertDialog id = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("디바이스번호", shadowOf(id).getTitle().toString());
		assertEquals(App_DB.getUDID(context), shadowOf(id).getMessage().toString());

		setting.findViewById(R.id.linear_guide4).performClick();
		// The settings screen only sets a result, so that result is passed by hand to the shelf
		// with request code 17; the shelf is then expected to clear the mode to "" and start the
		// intro.
		shelf.onActivityResult(17, Activity.RESULT_OK, shadowOf(setting).getResultIntent());
		assertEquals("", App_DB.getBridalorUse(context));
		assertEquals(IntroActivity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screenStaysOnOnlyAboveTheChosenBatteryLevel() {
		App_DB.setBridalorUse(context, "BRIDALOR");
		// Level 40 of scale 100 is a 40% charge, the reading the screens get from this sticky
		// broadcast.
		context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 40)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		App_DB.setSettingScreen(context, 1);
		// At 40%, choice 1 keeps the screen on while choice 2 does not, so choice 2 needs more
		// charge than this; choice 0 never sets the flag.
		assertTrue(keepsScreenOn(Robolectric.buildActivity(BridalorSettingActivity.class).setup().get()));
		App_DB.setSettingScreen(context, 2);
		assertTrue(!keepsScreenOn(Robolectric.buildActivity(BridalorSettingActivity.class).setup().get()));
		App_DB.setSettingScreen(context, 0);
		assertTrue(!keepsScreenOn(Robolectric.buildActivity(MyFileAddActivity.class).setup().get()));
	}

	/**
	 * Masks the window's layout flags, so it is true only when FLAG_KEEP_SCREEN_ON is set,
	 * whatever other flags are there.
	 */
	private static boolean keepsScreenOn(Activity screen) {
		return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}
}
