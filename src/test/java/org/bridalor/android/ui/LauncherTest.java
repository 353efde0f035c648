package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welvador.abooka.AbookaMain_Activity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each program's launcher starts as the home screen starts it: create, start and resume run without
 * a throw.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	@Test
	public void introOffersBothModesOnFirstStart() {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_mekiasite).getVisibility());
		assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_library).getVisibility());
	}

	@Test
	public void abookaMainStarts() {
		AbookaMain_Activity main = Robolectric.buildActivity(AbookaMain_Activity.class, launch()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(main.isFinishing());
	}

	/** The intent the home screen starts a launcher with. */
	private static Intent launch() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}
}
