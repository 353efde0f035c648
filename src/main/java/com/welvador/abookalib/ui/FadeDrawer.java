/*
 * Page transition that shows the next bitmap stretched over the whole view. The first drawFrame
 * after start sizes the bounds and draws the bitmap, and the following finish schedules one more
 * frame through animationHandler with no delay. The finish after that frame calls reset on the
 * view, as does any exception from drawing or scheduling.
 */
package com.welvador.abookalib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

final class FadeDrawer implements AnimationEffect {

	final InnAnimationImageView animationView;

	private Paint paint;
	private Rect bounds;
	private boolean initialized;

	public FadeDrawer(final InnAnimationImageView view) {
		this.animationView = view;
		this.bounds = new Rect();
		this.paint = new Paint();
		this.paint.setColor(Color.WHITE);

	}

	@Override
	public void start() {
		// Clearing the flag makes the next drawFrame re-read the view size and go through the
		// one-extra-frame path in finish again.
		this.initialized = false;
	}

	@Override
	public void release() {
		if (this.paint != null)
			this.paint = null;
	}

	@Override
	public void drawFrame(final Canvas canvas) {
		try {
			if (!this.initialized) {
				this.bounds.left 	= 0;
				this.bounds.top 	= 0;
				this.bounds.bottom 	= this.animationView.getHeight();
				this.bounds.right 	= this.animationView.getWidth();

				this.initialized = true;
				if (this.animationView.nextBitmap!= null && !this.animationView.nextBitmap.isRecycled())
					canvas.drawBitmap(this.animationView.nextBitmap, null, bounds, paint);
				else
					;
			} else {
				canvas.save();
				if (this.animationView.nextBitmap!= null && !this.animationView.nextBitmap.isRecycled())
					canvas.drawBitmap(this.animationView.nextBitmap, null, bounds, paint);
				else
					;
				canvas.restore();
			}
		} catch(Exception e){
			animationView.reset();
		}
	}

	@Override
	public void finish() {
		try {
			if (!this.initialized) {
				this.animationView.animationHandler.scheduleDelayed(0);
				this.animationView.invalidate();
			} else
				this.animationView.reset();
		} catch(Exception e){
			animationView.reset();
		}
	}

}
