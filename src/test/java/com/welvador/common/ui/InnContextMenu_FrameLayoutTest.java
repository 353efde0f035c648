/*
 * Lays out a 480×800 overlay holding a 200×300 child, then checks the margins that
 * setAlignRight_StartTopPx gives the child.
 */
package com.welvador.common.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InnContextMenu_FrameLayoutTest {

	@Test
	public void menuIsPlacedAtRightEdgeBelowTopAndKeptInside() {
		InnContextMenu_FrameLayout overlay = new InnContextMenu_FrameLayout(RuntimeEnvironment.getApplication()) {};
		View menu = new View(RuntimeEnvironment.getApplication());
		overlay.addView(menu, new FrameLayout.LayoutParams(200, 300));
		// The overlay is measured and laid out first so that its width and height are known when
		// the child is placed.
		overlay.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		overlay.layout(0, 0, 480, 800);

		// Left margin 480 − 200 = 280 puts the child's right edge at the overlay's right edge. Top
		// 72 is kept because 72 + 300 ≤ 800.
		overlay.setAlignRight_StartTopPx(menu, 72);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menu.getLayoutParams();
		assertEquals(280, lp.leftMargin);
		assertEquals(72, lp.topMargin);

		// 600 + 300 = 900 would run past 800, so the top is pulled up to 800 − 300 = 500.
		overlay.setAlignRight_StartTopPx(menu, 600);
		assertEquals(500, ((FrameLayout.LayoutParams) menu.getLayoutParams()).topMargin);
	}
}
