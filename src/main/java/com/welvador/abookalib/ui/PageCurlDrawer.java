/*
 * Page-curl transition that folds the bottom-right corner of the current page back to reveal the
 * next page. A movement point drives it: calculateCurl derives fold point A on the bottom edge, D
 * on the right edge, the folded corner F, and E. drawFrame paints the current page, the next page
 * inside A-B-C-D and the flap A-D-E-F. finish advances movement, recomputes the points and
 * schedules the next frame, but before the first drawFrame after start it only reschedules. reset
 * on the view ends the run when A nears either side or on any exception.
 */
package com.welvador.abookalib.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.Log;

final class PageCurlDrawer implements AnimationEffect {
	
	final InnAnimationImageView animationView;

	private final int cornerSize;
	private int frameDelay;
	private Rect bounds;
	private boolean initialized;
	private CurlPoint pointA;
	private CurlPoint oldMovement;
	private CurlPoint pointB;
	private CurlPoint pointC;
	private CurlPoint pointD;
	private CurlPoint pointE;
	private CurlPoint pointF;
	private CurlPoint oldPointF;
	private CurlPoint movement;
	private CurlPoint origin;
	private Paint bitmapPaint;
	private Paint shadowPaint;
	private float curlRadius;

	/**
	 * Pixels added to movement.x on each finish; the first drawFrame replaces 30 with width/15, /7
	 * or /5, so a width of 480 gives 32, 600 gives 85 and 720 gives 144.
	 */
	private int scrollStep;
	
	public PageCurlDrawer(final InnAnimationImageView view) {
		animationView = view;
		cornerSize = 50;
		bounds = new Rect();
		scrollStep = 30;

		frameDelay = 0;
		pointA = new CurlPoint(this);
        oldMovement = new CurlPoint(this);
        pointB = new CurlPoint(this);
        pointC = new CurlPoint(this);
        pointD = new CurlPoint(this);
        pointE = new CurlPoint(this);
        pointF = new CurlPoint(this);
        oldPointF = new CurlPoint(this);
        movement = new CurlPoint(this);
        origin = new CurlPoint(this);
        bitmapPaint = new Paint();
        shadowPaint = new Paint();
        shadowPaint.setColor(view.index);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setShadowLayer(10,-5,5,0x99000000);

	}

	/*
	    Computes the fold points A, D, E and F from the current movement.
	 */
	private void calculateCurl() {
		try {
			if (InnAnimationImageView.debugEnabled)
				Log.v("inno",  InnAnimationImageView.debugTag+" DoPageCurl   S  :   mA("+ pointA.x +","+ pointA.y
						+") mB("+ pointB.x +","+ pointB.y +") mC("+ pointC.x +","+ pointC.y
						+") mD("+ pointD.x +","+ pointD.y +") mE("+ pointE.x +","+ pointE.y+")"+" mF("+ pointF.x +","+ pointF.y
						+") mMovement("+ movement.x +","+ movement.y+")"+" mOldMovement("+ oldMovement.x +","+ oldMovement.y+")"
						+" mOldF("+ oldPointF.x +","+ oldPointF.y+")"
						+" mOrigin("+ origin.x +","+ origin.y+")"
						);
			
			final int width = this.animationView.getWidth();
			final int height = this.animationView.getHeight();
			
			// F is where the page corner lands; at 480x800 with movement (50, 50), F = (430.1,
			// 750.1).
			pointF.x = width - movement.x + 0.1f;
			pointF.y = height - movement.y + 0.1f;
			// pointA still holds the last call's value here, so once A has been pinned to 0, F may
			// not move right of, or above, the F saved at that time.
			if (pointA.x == 0) {
				// Use the old F values once A has reached 0.
				pointF.x = Math.min(pointF.x, oldPointF.x);
				pointF.y = Math.max(pointF.y, oldPointF.y);
			}

			float dx = width - pointF.x;
			float dy = height - pointF.y;
			float dist = (float) (Math.sqrt(dx*dx + dy*dy)/2);
			double angFEC = Math.atan(dy/dx);
			double cosAngFEC = Math.cos(angFEC);
			double sinAngFEC = Math.sin(angFEC);
			
			// A and D lie on the perpendicular bisector of the segment from corner (width, height)
			// to F, so F is that corner mirrored across the fold A-D; for the F above, dx = dy =
			// 49.9 gives A = (430.1, 800) and D = (480, 750.1).
			pointA.x = (float) (width - (dist/cosAngFEC));
			pointA.y = height;
			pointD.y = (float) (height - (dist/sinAngFEC));
			pointD.x = width;

			// Restrict the drag off limits.
			pointA.x = Math.max(0, pointA.x);
			if (pointA.x == 0f) {
				oldPointF.x = pointF.x;
				oldPointF.y = pointF.y;
			}

			// E starts at D
			pointE.x = pointD.x;
			pointE.y = pointD.y;

			// D lies above the top edge: move D and E onto it
			if (pointD.y < 0) {
				// D.x becomes the point where the fold line A-D crosses y = 0, and E goes on the
				// top edge at width + tan(2·angFEC)·D.y.
				pointD.x = width + (float) ((double) (dy/dx) * pointD.y);
				pointE.y = 0;

				pointE.x = width + (float) (Math.tan(2 * angFEC) * pointD.y);
			}
			
			if (InnAnimationImageView.debugEnabled)
			    Log.v("inno",   InnAnimationImageView.debugTag+" DoPageCurl   E  :   mA("+ pointA.x +","+ pointA.y
						+") mB("+ pointB.x +","+ pointB.y +") mC("+ pointC.x +","+ pointC.y
						+") mD("+ pointD.x +","+ pointD.y +") mE("+ pointE.x +","+ pointE.y+")"+" mF("+ pointF.x +","+ pointF.y
						+") mMovement("+ movement.x +","+ movement.y+")"+" mOldMovement("+ oldMovement.x +","+ oldMovement.y+")"
						+" mOldF("+ oldPointF.x +","+ oldPointF.y+")"
						+" mOrigin("+ origin.x +","+ origin.y+")"
						);
		}
		catch(Exception e){
			animationView.reset();
			
		}
	}

	/**
	 * Beyond curlRadius from origin, x is limited to origin.x ± curlRadius and y is set to sqrt(r²
	 * - (x - origin.x)²), with origin.y being 0. With a width of 480, the point (100, 400) is
	 * 551.7 away, so its y becomes about 293.3. The argument object itself is changed and
	 * returned, and exceptions reach finish, which resets the view.
	 */
	private CurlPoint clampToRadius(CurlPoint point) throws Exception{
        try {
			float _distance = (float) Math.sqrt(
					(origin.x - point.x) * (origin.x - point.x) +
							(origin.y - point.y) * (origin.y - point.y));
			if (_distance > curlRadius) {
				if (point.x > origin.x + curlRadius)
					point.x = origin.x + curlRadius;
				else if (point.x < origin.x - curlRadius)
					point.x = origin.x - curlRadius;
				point.y = (float) (Math.sin(Math.acos(Math.abs(point.x - origin.x) / curlRadius)) * curlRadius);
			}
		}
		catch (Exception e){
			throw e;

		}

		return point;
	}

	@Override
	public void start() {
		this.initialized = false;
	}

	public void setShadowColor(int color) {
		shadowPaint.setColor(color);
	}

	@Override
	public void drawFrame(final Canvas canvas) {
		try {
			if (!initialized) {
				bounds.left = 0;
				bounds.top = 0;
				bounds.bottom = this.animationView.getHeight();
				bounds.right = this.animationView.getWidth();
				if(this.animationView.getWidth()<=480)
					scrollStep = this.animationView.getWidth()/15;
				else if(this.animationView.getWidth()<=600)
					scrollStep = this.animationView.getWidth()/7;
				else
					scrollStep = this.animationView.getWidth()/5;
				try{
					curlRadius = this.animationView.getWidth();

					// Forward-start values come first, then one calculateCurl runs so that A
					// through F are valid before later frames draw them.
					movement.set(cornerSize, cornerSize);
					oldMovement.set(0f,0f);
					pointA.set(cornerSize,0f);

					pointB.set(this.animationView.getWidth(), this.animationView.getHeight());
					pointC.set(this.animationView.getWidth(), 0f);
					pointD.set(0f,0f);
					pointE.set(0f,0f);
					pointF.set(0f,0f);
					oldPointF.set(0f,0f);

					origin.set(this.animationView.getWidth(), 0f);
					if (InnAnimationImageView.debugEnabled)
						Log.v("inno",  InnAnimationImageView.debugTag + " onFirstDrawEvent    :   mA("+ pointA.x +","+ pointA.y
								+") mB("+ pointB.x +","+ pointB.y +") mC("+ pointC.x +","+ pointC.y
								+") mD("+ pointD.x +","+ pointD.y +") mE("+ pointE.x +","+ pointE.y+")"+" mF("+ pointF.x +","+ pointF.y
								+") mMovement("+ movement.x +","+ movement.y+")"+" mOldMovement("+ oldMovement.x +","+ oldMovement.y+")"+" mOldF("+ oldPointF.x +","+ oldPointF.y+")"
								+" mOrigin("+ origin.x +","+ origin.y+")"
								);

					calculateCurl();

				}
				catch(Exception e){
					animationView.reset();
				}
				if (this.animationView.forward)
					if (this.animationView.currentBitmap != null && !this.animationView.currentBitmap.isRecycled())
						canvas.drawBitmap(this.animationView.currentBitmap, null, bounds, bitmapPaint);
					else
						;
				else {
					if (this.animationView.nextBitmap!= null && !this.animationView.nextBitmap.isRecycled())
					canvas.drawBitmap(this.animationView.nextBitmap, null, bounds, bitmapPaint);
				else
					;
				}
				// Backward runs start movement.x at twice the width; the fold points keep their
				// forward-start values until the first finish recomputes them.
				if (!this.animationView.forward)
					movement.set(this.animationView.getWidth()<<1, cornerSize);
				else
					movement.set(cornerSize, cornerSize);


				initialized = true;
			} else {
				/** draw to section 1*/
				try {
					// Later frames layer the full current page, then the next page clipped to
					// A-B-C-D (the area between the fold line and the bottom-right corner), then
					// the flap on top.
					if (this.animationView.currentBitmap != null && !this.animationView.currentBitmap.isRecycled())
						canvas.drawBitmap(this.animationView.currentBitmap, null, bounds, bitmapPaint);
				} catch (Exception e) {
					animationView.reset();
				}


				/** draw to section 2*/
				try {
					Path clipPath = new Path();
					clipPath.moveTo(pointA.x, pointA.y);
					clipPath.lineTo(pointB.x, pointB.y);
					clipPath.lineTo(pointC.x, pointC.y);
					clipPath.lineTo(pointD.x, pointD.y);
					clipPath.lineTo(pointA.x, pointA.y);
					// save/restore limits the clip to the next-page draw, so the flap drawn below
					// is not clipped.
					canvas.save();
					canvas.clipPath(clipPath);
					if (this.animationView.nextBitmap != null && !this.animationView.nextBitmap.isRecycled())
						canvas.drawBitmap(this.animationView.nextBitmap, null, bounds, bitmapPaint);
					canvas.restore();
				} catch (Exception e) {
					animationView.reset();
				}


				/** draw highlight*/
				Path path = new Path();
				path.moveTo(pointA.x, pointA.y);
				path.lineTo(pointD.x, pointD.y);
				path.lineTo(pointE.x, pointE.y);
				path.lineTo(pointF.x, pointF.y);
				path.lineTo(pointA.x, pointA.y);

				canvas.drawPath(path, shadowPaint);
			}
		} catch (Exception e){
			animationView.reset();

		}
	}

	/*
        Advances the curl by one step and schedules the next frame.
    */
	@Override
	public void finish() {
		try {
			if (!this.initialized) {
				this.animationView.animationHandler.scheduleDelayed(frameDelay);
				this.animationView.invalidate();
			} else {
				final int width = this.animationView.getWidth();
				// Forward raises movement.x, which moves A left toward 0; backward lowers it, and
				// A moves toward the right edge.
				float currentF = ((this.animationView.forward ? scrollStep : scrollStep * -1));
				movement.x += currentF;
				// This uses A from the previous step: while A is left of 60% of the width, an
				// extra push grows linearly up to 5×scrollStep at A.x = 0. With width 480, step 32
				// and A.x 144, it adds 160 - 144·160/288 = 80.
				if (pointA.x < width * 0.60f) {
					float deltaS = (scrollStep * 5) - pointA.x * (scrollStep * 5) / (width * 0.60f);
					deltaS = (this.animationView.forward ? deltaS : -1 * deltaS);
					movement.x += deltaS;
				}

				movement = this.clampToRadius(movement);
				this.calculateCurl();
				// The run ends once A is within 1 px of either side; otherwise the next frame
				// follows after frameDelay, which is 0.
				if (pointA.x < 1.0f || pointA.x > width - 1)
					this.animationView.reset();
				else
					this.animationView.animationHandler.scheduleDelayed(frameDelay);
				this.animationView.invalidate();
			}
		} catch(Exception e){
			animationView.reset();
		}
	}
	
	@Override
	public void release() {
		if (bitmapPaint != null) {
			bitmapPaint = null;
		}
		if (shadowPaint != null) {
			shadowPaint = null;
		}
	}
}
