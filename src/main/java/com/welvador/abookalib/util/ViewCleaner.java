package com.welvador.abookalib.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Drops the background drawables and listeners of a finished view tree so they do not hold the
 * activity after it is destroyed.
 */
public final class ViewCleaner {

	public static void releaseViews(View view) {
		if (view == null) return;
		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			view.setBackgroundDrawable(null);
			if (view instanceof ViewGroup) {
				ViewGroup group = (ViewGroup) view;
				for (int i = 0; i < group.getChildCount(); i++) {
					releaseViews(group.getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					group.removeAllViews();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
