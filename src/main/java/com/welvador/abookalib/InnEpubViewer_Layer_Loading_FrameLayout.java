/*
 * A full-screen overlay that blocks touches and shows a progress message. setup must run before
 * use: it inflates the loading layout at the activity helper's displayWidth by
 * contentAndTitleHeight and finds the progress TextView. Until then setProgressText does nothing,
 * because the view is still null.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class InnEpubViewer_Layer_Loading_FrameLayout extends FrameLayout {
	private static String tag = "InnEpubViewer_Layer_Loading_FrameLayout";
	private static boolean debug = false;

	private InnEpubViewer_Main_Activity activity = null;
	private InnR resources = null;
	
	private TextView progressText = null;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that reaches this layer, so the touch is not passed
		// on to the views behind it.
		return true;
	}

	public InnEpubViewer_Layer_Loading_FrameLayout(Context context) {
		super(context);
	}
	
	public InnEpubViewer_Layer_Loading_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnEpubViewer_Layer_Loading_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	//Set Objects with Activity Configuration

	public final void setup(InnEpubViewer_Main_Activity inActivity, InnR inResources) {
		activity = inActivity;
		resources = inResources;
		View newView = LayoutInflater.from(activity).inflate(activity.resources.layout.abookalib_layer_epubview_loading, null);
		this.addView(newView, new FrameLayout.LayoutParams(activity.helper.displayWidth, activity.helper.contentAndTitleHeight));
		
		progressText = (TextView) this.findViewById(resources.id.abookalib_progress_text);
	}

	public final void setProgressText(String inText) {
		if(progressText != null) {
			progressText.setText(inText);
			// Raises the text above its siblings so the message is drawn on top after each update.
			progressText.bringToFront();
		}
	}
}
