/*
 * Overlay view that plays a page transition between two bitmaps. startAnimation picks an effect,
 * stores the incoming bitmap and shows it stretched over the view. showNext or showPrevious then
 * sets the bitmaps and direction, clears the animating flag and runs the effect's start and
 * finish. After that, onDraw paints white and hands each frame to the effect. reset hides this
 * view and the target, recycles both bitmaps and drops the effect, and it is the fallback when the
 * show, start and draw methods catch an exception.
 */
package com.welvador.abookalib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class InnAnimationImageView  extends View implements View.OnTouchListener {

	static String debugTag = "InnAnimationImageView";
	static boolean debugEnabled = false;
	
	/**
	 * Hidden by reset; startAnimation clears it before its own reset and then sets the new target.
	 */
	private View targetView = null;
	/**
	 * Set by startAnimation and cleared by showNext or showPrevious; while it is set, onDraw
	 * paints nextBitmap as a still image instead of running the effect.
	 */
	private boolean animating = false;
	
	 /**
	  * Owned by this view once handed in: reset recycles them, so callers must not draw them
	  * afterwards.
	  */
	 Bitmap nextBitmap, currentBitmap;
	
	AnimationEffect animation = null;
	AnimationHandler animationHandler;
	boolean forward;
	int index = -1;
	
	public InnAnimationImageView(Context context) {
		super(context);
		init();
	}

	public InnAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InnAnimationImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private final void init()
	{
		setPadding(3, 3, 3, 3);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		animationHandler = new AnimationHandler(this);
	}
	
	/**
	 * Can be called repeatedly: each bitmap is recycled only if non-null and not yet recycled, and
	 * the effect is released only when present.
	 */
	final synchronized void reset() {
		// hide me
		setVisibility(View.INVISIBLE);
				
		// release resources
		if(currentBitmap != null && !currentBitmap.isRecycled() )
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		if(nextBitmap != null && !nextBitmap.isRecycled() )
		{
			nextBitmap.recycle();
			currentBitmap = null;
		}
		if(animation != null){
			animation.release();
			animation = null;
		}
		currentBitmap = null;
		nextBitmap = null;
		animating = false;
		
		// startAnimation nulls targetView before its own reset, so that reset leaves the previous
		// target's visibility unchanged.
		if(targetView != null )
		{
			targetView.setVisibility(View.INVISIBLE);
		}
	}
	
	public final void showNext(Bitmap nextB) {
		try{
			// Without a prior startAnimation there is no page to move from, so the view just
			// resets.
			if (!animating) {
					reset();
			} else {
				
				animating = false;
				currentBitmap = nextBitmap;
				nextBitmap = nextB;
				forward = true;
	
				if (animation == null) {
					reset();
				} else {
					animation.start();
					animation.finish();
					
				}
			}
		}
		catch(Exception ex)
		{
			reset();
		}
	}
	
	/**
	 * "CURL" picks the page curl, "SLIDE" the slide, and any other value, null included, the fade;
	 * an exception prints its trace and resets.
	 */
	public final void startAnimation(View target, Bitmap nextB, String animationType)
	{
		try
		{
			targetView = null;
			reset();
			
			targetView = target;
			if (animating) {
				reset();
			} else {
				
				nextBitmap = nextB;
				animating = true;
				
				setVisibility(View.VISIBLE);
				
				if("CURL".equals(animationType))
				{
					if (animation == null) {
						animation = new PageCurlDrawer(this);
					} else if( !(animation instanceof PageCurlDrawer) ) {
						animation.release();
						animation = null;
						animation = new PageCurlDrawer(this);
					}	
				}
				else if("SLIDE".equals(animationType))
				{
					if (animation == null) {
						animation = new SlideDrawer(this);
					} else if( !(animation instanceof SlideDrawer) ) {
						animation.release();
						animation = null;
						animation = new SlideDrawer(this);
					}	
				}
				else
				{
					if (animation == null) {
						animation = new FadeDrawer(this);
					} else if( !(animation instanceof FadeDrawer) ) {
						animation.release();
						animation = null;
						animation = new FadeDrawer(this);
					}	
				}
				
				invalidate();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			reset();
		}
	}
	
	/**
	 * The shadow colour is applied only when the chosen effect is a page curl; slide and fade
	 * ignore it.
	 */
	public final void startAnimationAt(View target, Bitmap nextB, String animationType, int shadowColor)
	{
		startAnimation(target, nextB, animationType);
		if(animation instanceof PageCurlDrawer)
		{
			((PageCurlDrawer)animation).setShadowColor(shadowColor);
		}
	}
	
	public final void showPrevious(Bitmap prevB) {
		try{
			if (!animating) {
				reset();
			} else {
				
				animating = false;
				// Unlike showNext, nextBitmap keeps the page given to startAnimation and only
				// currentBitmap is replaced.
				currentBitmap = prevB;
				forward = false;
	
				if (animation == null) {
					reset();
				} else {
					animation.start();
					animation.finish();
					
				}
			}
		}
		catch(Exception ex)
		{
			reset();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(debugEnabled) Log.v("inno", String.format("%s, onDraw %d, %d", debugTag, this.getWidth(), this.getHeight()));

		try
		{
			if(animating)
			{
				// Full view bounds; with a null source rect the whole bitmap is scaled to fill
				// them, ignoring aspect ratio and padding.
				Rect rectTarget = new Rect();
				rectTarget.left = 0;
				rectTarget.top = 0;
				rectTarget.bottom = this.getHeight();
				rectTarget.right = this.getWidth();
				
				Paint paint = new Paint();
				canvas.save(); 
				if(!nextBitmap.isRecycled()) canvas.drawBitmap(nextBitmap, null, rectTarget, paint);
				canvas.restore();
			}
			else
			{
				canvas.drawColor(Color.WHITE);
		        if(animation == null){
		        	reset();
				}else{
					animation.drawFrame(canvas);
				}
			}	
		}
		catch(Exception ex)
		{
			reset();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Uses the offered sizes in every mode, so an AT_MOST spec makes the view fill its limit.
		setMeasuredDimension(widthSize, heightSize);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Intercept touch event!!
		return true;
	}
	
	/**
	 * For use as another view's listener: a touch-down resets, ending the transition, and every
	 * event is reported as consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			reset();
		    break;
		case MotionEvent.ACTION_MOVE:
			
			break;
	    case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			break;
		}
		
		return true;
	}
}
