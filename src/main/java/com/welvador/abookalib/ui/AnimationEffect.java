/*
 * Contract for a transition effect: start, draw each frame, finish, then release.
 */
package com.welvador.abookalib.ui;

import android.graphics.Canvas;

interface AnimationEffect {
	void start();
	void drawFrame(Canvas canvas);
	void finish();
	void release();
}
