/*
 * Turns touch gestures on the EPUB web view into reader actions. A double tap passes the touch
 * point to scriptBridge.findImage. A long press starts a script-side selection, switches
 * clickState to "SELECT" and vibrates. Flings and single taps in "NAVI" mode either close a
 * visible selection menu or turn pages, and a middle tap calls onPageTap. The listener and the web
 * view share the clickState mode string: onLongPress moves it away from "NAVI", and single taps in
 * "HIGHLIGHT_CLICK" or "CLICK" mode set it back. Exceptions from most bridge and page calls are
 * caught and printed, and every callback that returns a value returns true.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.graphics.PointF;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Each callback acts on the one web view passed to the constructor. It reads and writes that
 * view's clickState and passes its viewKey with each script bridge call so the script side knows
 * which view the gesture belongs to.
 */
public final class WebViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	public WebViewGestureListener(InnEpubViewer_WebView webView) {
		this.webView = webView;
	}

	/**
	 * Package-visible and final, so the listener stays bound to one view for its whole life.
	 */
	final InnEpubViewer_WebView webView;
	/**
	 * One PointF is reused for every gesture: each ACTION_DOWN overwrites its coordinates instead
	 * of allocating a new point.
	 */
	private final PointF downPoint = new PointF();

	/**
	 * 더블탭 이벤트 처리
	 */
	@Override
	public final boolean onDoubleTap(MotionEvent event) {
		// Any failure in the bridge call is only printed, and the double tap is still reported as
		// handled.
		try {
			// The coordinates are view-relative pixels from the second tap's event, so the script
			// side must map them onto page content itself.
			webView.scriptBridge.findImage(webView.viewKey, event.getX(), event.getY());

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning true tells GestureDetector the double tap was consumed.
		return true;
	}

		/**
	 * 1차 적으로 이벤트를 잡는다.
	 * 
	 * ACTION_CANCEL	: 장애발생시 현재 이벤트에서 다른 이벤트로 넘어가기 위해 Cancel을 한다.
	 * ACTON_DOWN		: 이벤트가 시작되었다고 알림.
	 * ACTON_MOVE		: 터치되어 있는 포인터가 움직이고 있음, 터치되지 않은 포인터는 이 이벤트에 포함되지 않는다.
	 * ACTON_OUTSIDE	: 유효한 영역 외부에서 터치이벤트가 발생 하였음.
	 * ACTON_POINTER_DOWN	: 기존 터치가 되어있는 상태에서 다른 포인터가 터치되었음, 발생한 포인터의 인덱스가 같이 전송된다.
	 * ACTON_POINTER_UP		: 기존 터치가 되어있는 상태에서 다른 포인터가 터치에서 Up이 되었음, 발생한 포인터의 인덱스가 같이 전송된다.
	 * ACTION_UP		: 이벤트가 끝낫다고 알림, 모든 포인터의 UP를 합쳐서 이 이벤트가 발생한다.
	 */
	@Override
	public final boolean onDown(MotionEvent event) {
		// Diagnostic output only. It compares the raw getAction() value without masking, so the
		// branch chosen depends on the full action code, including any pointer index bits.
		if (InnEpubViewer_WebView.DEBUG) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_CANCEL" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_MOVE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_OUTSIDE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_POINTER_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_POINTER_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=ACTION_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onDown" + ": "
						+ "TYPE=UNKNOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
		}

		// Masking with ACTION_MASK strips the pointer index bits, so a plain first-finger down
		// matches ACTION_DOWN whatever the index encoding.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN :
				// Only the start of a gesture is recorded, and each new down replaces the previous
				// point.
				downPoint.set(event.getX(), event.getY());
				break;
		}
		// Returning true reports the down event as handled to GestureDetector, which passes this
		// result back to the caller of onTouchEvent.
		return true;
	}

	/**
	 * Fling을 처리한다.
	 * 
	 * Flick과 SWipe로 이해하면 되겠다.
	 */
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		// Logs both the down event (e1) and the up event (e2) positions together with the
		// velocities, for tuning swipe detection.
		if (InnEpubViewer_WebView.DEBUG) {
			Log.i("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", "
					+ "SimpleOnGestureListener@onFling" + ": " + "vX(" + velocityX + ") vY("
					+ velocityY + ") downEvent(" + e1.getX() + ", " + e1.getY() + "), upEvent(" + e2.getX() + ", " + e2.getY()
					+ ")");
		}

		// Flings only turn pages in "NAVI" mode. In any other mode the fling is swallowed and
		// still returns true.
		if (webView.clickState.getMode().equals("NAVI")) {
			// A visible selection menu takes priority: the fling only closes it and no page turn
			// happens.
			if (webView.isSelectionVisible()) {
				webView.hideSelectionMenu();
			} else {
				try {
					// Only the sign of the horizontal velocity is checked, with no threshold. For
					// example, velocityX = -1200 goes to the next page, while velocityX = 0 (a
					// purely vertical fling) falls to the else branch and goes to the previous
					// page.
					if (velocityX < 0.0f) {
						if (InnEpubViewer_WebView.DEBUG)
							Log.i("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", "
									+ "SimpleOnGestureListener@onFling" + ": " + "RIGHT -> LEFT, " + Math.abs(velocityX)
									+ ", " + velocityX);
						// A right-to-left swipe advances. The static helper receives this view so
						// it can act on the right instance.
						InnEpubViewer_WebView.moveNextPage(webView);
					} else {
						if (InnEpubViewer_WebView.DEBUG)
							Log.i("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", "
									+ "SimpleOnGestureListener@onFling" + ": " + "LEFT -> RIGHT, " + Math.abs(velocityY) + ", "
									+ velocityY);
						// Left-to-right swipes, and any fling with non-negative horizontal
						// velocity, go back a page.
						InnEpubViewer_WebView.movePrevPage(webView);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// The fling is reported as consumed in every mode and branch.
		return true;
	}

	/**
	 * 롱프레스를 처리한다.
	 * 
	 * 선택 모드로 변경시켜 준다. 
	 */
	@Override
	public final void onLongPress(MotionEvent event) {
		// Diagnostic output only, the same action-type logging as in onDown.
		if (InnEpubViewer_WebView.DEBUG) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_CANCEL" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_MOVE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_OUTSIDE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_POINTER_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_POINTER_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=ACTION_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onLongPress" + ": "
						+ "TYPE=UNKNOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
		}

		// The order matters: the script selection starts first, then the mode changes, then the
		// device vibrates. If selectionStart throws, the mode stays unchanged and there is no
		// vibration.
		try {
			webView.scriptBridge.selectionStart(webView.viewKey, event.getX(), event.getY());
			// Neither onFling nor onSingleTapConfirmed has a branch for "SELECT", so while this
			// mode holds, flings and single taps do nothing here except return true.
			webView.clickState.setMode("SELECT");
			// Records that this selection began with a long press rather than by extending an
			// existing selection.
			webView.clickState.setSelectExtendDirection("LONG_PRESS");
			Vibrator vibe = (Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
			// A 100 ms haptic pulse confirms that selection mode started. Vibrator.vibrate needs
			// the VIBRATE permission on Android.
			vibe.vibrate(100);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only logs when DEBUG is on and otherwise has no effect on reading state.
	 */
	@Override
	public final void onShowPress(MotionEvent event) {
		if (InnEpubViewer_WebView.DEBUG) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_CANCEL" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_MOVE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_OUTSIDE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_POINTER_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_POINTER_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=ACTION_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onShowPress" + ": "
						+ "TYPE=UNKNOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
		}
	}

	/**
	 * 싱글탭을 처리한다.
	 * 
	 * 모드에 따라 페이지 이동, 메뉴 표시 또는 선택 메뉴 처리를 한다.
	 */
	@Override
	public final boolean onSingleTapConfirmed(MotionEvent event) {

		// Diagnostic output only, recording the action type, position and current mode before the
		// tap is dispatched.
		if (InnEpubViewer_WebView.DEBUG) {
			if (event.getAction() == MotionEvent.ACTION_CANCEL)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_CANCEL" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_MOVE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_OUTSIDE" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_POINTER_DOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_POINTER_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_POINTER_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else if (event.getAction() == MotionEvent.ACTION_UP)
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=ACTION_UP" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
			else
				Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
						+ "TYPE=UNKNOWN" + " , " + "POS(" + event.getX() + ", " + event.getY() + ")" + " - MODE : "
						+ webView.clickState.getMode() + "," + webView.clickState.getSelectExtendDirection());
		}

		// Mode decides what a confirmed single tap means. Modes other than the three checked here
		// fall through to return true with no effect.
		if (webView.clickState.getMode().equals("NAVI")) {
			// In "NAVI" mode a tap with the selection menu showing only dismisses it, without
			// navigating.
			if (webView.isSelectionVisible()) {
				webView.hideSelectionMenu();

			} else {

				try {
					// Tap zones are based on the view width even though the names say top and
					// bottom: the left 40% goes back, the right 40% goes forward, and the middle
					// 20% calls onPageTap. For example, with width 1000, x ≤ 400 goes to the
					// previous page, x ≥ 600 to the next page, and 400 < x < 600 calls onPageTap.
					final float topArea = webView.getWidth() * 0.4f;
					final float bottomArea = webView.getWidth() * 0.6f;

					// Uses ≤, so a tap exactly on the 40% line counts as a previous-page tap.
					if (event.getX() <= topArea) {

						if (InnEpubViewer_WebView.DEBUG)
							Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
									+ "MovePagePrev Go ");

						InnEpubViewer_WebView.movePrevPage(webView);

					} else if (event.getX() >= bottomArea) {

						// A tap exactly on the 60% line counts as a next-page tap.
						if (InnEpubViewer_WebView.DEBUG)
							Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
									+ "MovePageNext Go ");
						InnEpubViewer_WebView.moveNextPage(webView);

					} else {
						// Only strictly between the two boundaries does the tap reach onPageTap.
						if (InnEpubViewer_WebView.DEBUG)
							Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
									+ "ShowMenu Go ");
						// Middle taps are handed to the view's page-tap handler instead of
						// navigating.
						InnEpubViewer_WebView.onPageTap(webView);

					}

					// Logged after whichever of the three zone actions ran, unless it threw first.
					if (InnEpubViewer_WebView.DEBUG)
						Log.d("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", " + "SimpleOnGestureListener@onSingleTapConfirmed" + ": "
								+ "ACTION_UP FINISH");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (webView.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
			// Unlike the "NAVI" branch, this path has no try/catch. The first tap with no menu
			// showing opens the menu and keeps "HIGHLIGHT_CLICK" mode. A later tap with the menu
			// visible hides it and then resets the mode.
			if (webView.isSelectionVisible()) {
				webView.hideSelectionMenu();
			} else {
				// Float coordinates are cast to int, which truncates; for example, 123.7 becomes
				// 123.
				webView.showSelectionMenu((int) event.getX(), (int) event.getY());
				// The early return skips the reset below, so the mode stays "HIGHLIGHT_CLICK"
				// while the menu is open.
				return true;
			}
			// Reached only after the menu was hidden, so the next tap navigates again.
			webView.clickState.setMode("NAVI");

		} else if (webView.clickState.getMode().equals("CLICK")) {
			// In "CLICK" mode any visible menu is hidden, and the mode returns to "NAVI" whether
			// or not a menu was showing.
			if (webView.isSelectionVisible()) {
				webView.hideSelectionMenu();
			}
			webView.clickState.setMode("NAVI");
		}
		// Every mode, including unmatched ones such as "SELECT", reports the tap as consumed.
		return true;
	}
}
