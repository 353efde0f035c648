/*
 * Slide transition: the current page moves out while the next page follows beside it, with a grey
 * line at their shared edge. The first drawFrame after start picks the step size and the starting
 * offset (0 forward, -width backward) and draws one full page. Later frames draw both pages at
 * offset and offset + width. Each finish moves offset by the step plus a speed-up and reschedules
 * after 33 ms. It calls reset on the view once the offset passes its end, or on any exception.
 */
package com.welvador.abookalib.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

final class SlideDrawer implements AnimationEffect {

	final InnAnimationImageView animationView;

	private Rect bounds;
	private boolean initialized;
	private Paint whitePaint;
	private Paint linePaint;
	private int offset;

	/**
	 * The per-frame step in pixels, used only for movement; the first frame sets it to width/15,
	 * /12 or /9, so 480 gives 32, 600 gives 50 and 720 gives 80.
	 */
	private int shadowWidth;
	private int frameDelay;
	public SlideDrawer(final InnAnimationImageView view) {
		this.animationView 	= view;
		this.bounds 		= new Rect();
		this.whitePaint 	= new Paint();
		this.whitePaint.setColor(Color.WHITE);
		this.linePaint 		= new Paint();
		this.linePaint.setColor(Color.rgb(0x7f, 0x7f, 0x7f));
		this.shadowWidth 	= 30;
		this.frameDelay 	= 33;
		this.offset 		= 0;
	}

	@Override
	public void start() {
		this.offset 		= 0;
		this.initialized 	= false;
	}

	@Override
	public void release() {
		if (this.whitePaint != null)
			this.whitePaint = null;
		if (this.linePaint != null)
			this.linePaint	= null;
	}

	@Override
	public void drawFrame(final Canvas canvas) {
		try {
			if (!this.initialized) {
				this.bounds.left 	= 0;
				this.bounds.top 	= 0;
				this.bounds.bottom 	= this.animationView.getHeight();
				this.bounds.right 	= this.animationView.getWidth();

				if(this.animationView.getWidth()<=480)
					shadowWidth = this.animationView.getWidth()/15;
				else if(this.animationView.getWidth()<=600)
					shadowWidth = this.animationView.getWidth()/12;
				else
					shadowWidth = this.animationView.getWidth()/9;	
				if (this.animationView.forward) {
					this.offset = 0;
					if (this.animationView.currentBitmap != null&& !this.animationView.currentBitmap.isRecycled())
						canvas.drawBitmap(this.animationView.currentBitmap, null, this.bounds, whitePaint);
					else
						;
				}
				else {
					this.offset = this.animationView.getWidth() * -1;
					if (this.animationView.nextBitmap != null && !this.animationView.nextBitmap.isRecycled())
						canvas.drawBitmap(this.animationView.nextBitmap, null, this.bounds, whitePaint);
					else
						;
				}
				this.initialized = true;
			}
			else {
				// Here the bitmaps are drawn at their own size from x offset and offset + width,
				// not scaled into bounds as on the first frame.
				canvas.save();
				if (this.animationView.nextBitmap != null && !this.animationView.nextBitmap.isRecycled())
					canvas.drawBitmap(this.animationView.nextBitmap, this.offset + this.animationView.getWidth(), 0, whitePaint);
				else
					;
				if (this.animationView.currentBitmap != null && !this.animationView.currentBitmap.isRecycled())
					canvas.drawBitmap(this.animationView.currentBitmap, this.offset, 0, whitePaint);
				else
					;
				canvas.drawLine(this.offset + this.animationView.getWidth(), 0, this.offset + this.animationView.getWidth(), this.animationView.getHeight(), this.linePaint);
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
				this.animationView.animationHandler.scheduleDelayed(frameDelay);
				this.animationView.invalidate();
			} else {
				int right = this.animationView.getWidth();
				final int width = this.animationView.getWidth();
				if (this.animationView.forward) {
					this.offset -= this.shadowWidth;
					// right is the x of the page boundary; below 60% of the width an extra step
					// grows toward 5×shadowWidth as right nears 0. With width 480 and step 32,
					// right 240 adds about 26.7, and the int compound assignment truncates -266.67
					// to -266.
					right += this.offset;
					if (right < width * 0.60f) {
						float deltaS = (5 * this.shadowWidth) - right * (5 * this.shadowWidth) / (width * 0.60f);
						this.offset -= deltaS;
					}
					// Forward ends once the current page is fully past the left edge.
					if (this.offset < width * -1) {
						this.animationView.reset();
						return;
					}
				} else {
					this.offset += this.shadowWidth;
					right += this.offset;
					// Backward starts at -width, so the speed-up is largest at first: with width
					// 480 the first step gives offset -448 and right 32, adding about 142.2 for an
					// offset of -305.
					if (right < width * 0.60f) {
						float deltaS = (5 * this.shadowWidth) - right * (5 * this.shadowWidth) / (width * 0.60f);
						this.offset += deltaS;
					}
					if (this.offset > 0) {
						this.animationView.reset();
						return;
					}
				}
				this.animationView.animationHandler.scheduleDelayed(frameDelay);


				this.animationView.invalidate();
			}
		} catch(Exception e){
			animationView.reset();
		}
	}


}
