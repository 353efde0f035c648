/*
 * Tests page turning in InnAnimationCurlView with a stub page provider. The provider records every
 * page index it is asked to draw, and the last recorded index is taken as the page on screen. The
 * view is measured and laid out at 300 by 400 before it receives the touch events that are sent
 * straight to onTouchEvent.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.welvador.common.ui.InnAnimationCurlView;

import fi.harism.curl.InnCurlPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The photo-book viewer's page view turns pages on taps and drags and asks the provider for the
 * page it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaPhotoBookCurlViewTest {

	/**
	 * Every index passed to updatePage, in order. It is shared by both views built in one test,
	 * which is why the end test compares sizes rather than contents.
	 */
	private final List<Integer> asked = new ArrayList<Integer>();

	/**
	 * Measuring and laying out at 300 by 400 first gives the view a real width, so x = 280 lies in
	 * the right third and x = 20 in the left third.
	 */
	private InnAnimationCurlView newView(final int pages, int index) {
		InnAnimationCurlView view = new InnAnimationCurlView(RuntimeEnvironment.getApplication(), null);
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 400);
		view.setPageProvider(new InnAnimationCurlView.PageProvider() {
			public int getPageCount() {
				return pages;
			}
			public void updatePage(InnCurlPage page, int width, int height, int index) {
				asked.add(index);
				// Each page gets the same 10 by 10 bitmap, so indices are told apart only through
				// the asked list.
				page.setTexture(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 1);
			}
			public void setLayoutParam(int viewMode) {
			}
		}, index, false);
		view.setViewMode(1, new DisplayMetrics());
		return view;
	}

	/**
	 * Sends down, an optional move, then up, all at y = 200. When fromX equals toX no move is
	 * sent, which makes the gesture a tap.
	 */
	private void touch(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		if (fromX != toX) view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 200, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	private int shown() {
		// Throws if no page has been asked for yet. Every test makes at least one request while
		// the view is built.
		return asked.get(asked.size() - 1);
	}

	@Test
	public void tapsAndDragsTurnThePages() {
		InnAnimationCurlView view = newView(3, 0);
		assertEquals(0, shown());

		touch(view, 280, 280);	// tap on the right third: forward
		assertEquals(1, shown());
		touch(view, 250, 50);	// drag to the left: forward
		assertEquals(2, shown());
		touch(view, 50, 250);	// drag to the right: back
		assertEquals(1, shown());
		touch(view, 20, 20);	// tap on the left third: back
		assertEquals(0, shown());
	}

	@Test
	public void doesNotTurnPastEitherEnd() {
		// With 2 pages and index 1 the view is already at the last page, so a forward tap must not
		// ask the provider for any page.
		InnAnimationCurlView view = newView(2, 1);
		int before = asked.size();
		touch(view, 280, 280);
		assertEquals(before, asked.size());

		view = newView(2, 0);
		before = asked.size();
		touch(view, 20, 20);
		assertEquals(before, asked.size());
	}
}
