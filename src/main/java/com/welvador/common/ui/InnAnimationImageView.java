/*
 * A full-screen View that first shows a waiting bitmap and then plays a page transition (curl,
 * slide or none) from it to a next or previous bitmap, hiding itself and its parent when the
 * transition finishes or the user touches it. Callers must call showWaitingImage first; it resets
 * all state, takes the bitmap and picks a strategy object by type string. Only then will
 * showAnimationImage_MoveNext or showAnimationImage_MovePrev start the transition; without a
 * waiting image they just end. The chosen strategy advances one frame per AnimationHandler message
 * in redraw and paints it in onDraw, rescheduling itself until it calls forceEnd. The outer class
 * owns the bitmaps, the direction flag and the handler, and all strategies share them.
 */
package com.welvador.common.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.welvador.common.debug.InnExceptionLog;

/**
 * 화면 전환 애니메이션을 적용한다. Animation을 하지 않으면 invisible로 처리된다.
 */
public class InnAnimationImageView extends View implements View.OnTouchListener {
	private final static String TAG = "inno";
	private static String CLASS = "InnAnimationImageView";
	/**
	 * Debug switch; every Log.v call in this class is guarded by it, so false silences all verbose
	 * logging.
	 */
	private static boolean D = false;
	
	public static final String TYPE_ANIMATION_NONE = "NONE";
	public static final String TYPE_ANIMATION_CURL = "CURL";
	public static final String TYPE_ANIMATION_SLIDE = "SLIDE";

	private boolean isSetWaitingImage = false; // 대기 이미지가 설정되었는지 여부를 의미한다.
	/**
	 * Once handed in, both bitmaps belong to this view: forceEnd and ReleaseResource recycle them,
	 * so callers must not reuse them after the transition.
	 */
	private Bitmap mForeground;		// 전경 이미지
	private Bitmap mBackground;		// 배경 이미지

	private View		parentView					= null;					// Animation View를 관리하는 상위 Parent View
	/**
	 * Direction set by the last showAnimationImage_* call and read by each strategy's onDraw and
	 * redraw.
	 */
	private boolean		isMoveNext;
	/**
	 * Read only when a curl strategy is constructed; the four-argument showWaitingImage sets the
	 * colour on the curl paint directly instead.
	 */
	private int mCurlBackgroundColor = Color.WHITE;
	
	/**
	 * Frame clock: each message runs one redraw step, and each step calls sleep to queue the next
	 * frame, so the loop stops as soon as a step calls forceEnd and skips sleep.
	 */
	private class AnimationHandler extends Handler {

		/**
		 * 애니메이션이 있으면 다음 프레임을 갱신하고, 없으면 종료한다.
		 * 
		 * @param msg
		 */
		@Override
		public void handleMessage(Message msg) {
			if (ani == null) {
				forceEnd();
			} else {
				ani.redraw();
			}
		}

		/**
		 * @param millis
		 */
		public void sleep(long millis) {
			// Dropping pending what=0 messages first keeps at most one frame queued, so repeated
			// calls cannot speed up the animation.
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0), millis);
		}
	};

	// ===========================================================
	// Constructors
	// ===========================================================
	public InnAnimationImageView(Context context) {
		super(context);
		init(context);
	}

	public InnAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public InnAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = measureWidth(widthMeasureSpec);
		int measuredHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Both branches return the spec size, so the view always takes the full size the parent
		// offers, even for AT_MOST.
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = specSize;
		}

		return result;
	}

	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = specSize;
		}
		return result;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any press ends the transition at once; returning true consumes every event passed to
		// this listener.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				forceEnd();
			}
				break;

		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consuming all touches keeps them from reaching the views underneath while this view is
		// shown.
		return true;
	}

	private final void init(Context context) {
		setPadding(3, 3, 3, 3);
		setFocusable(true);
		setFocusableInTouchMode(true);

		// The no-argument Handler binds to the Looper of the thread that constructs the view, so
		// frames run on that thread.
		mAnimationHandler = new AnimationHandler();
	}

	/**
	 * Drops the handler and recycles both bitmaps; unlike forceEnd it neither hides the view nor
	 * releases the strategy.
	 */
	public void ReleaseResource() {
		if (mAnimationHandler != null) {
			mAnimationHandler = null;
		}

		if ((mForeground != null) && (mForeground.isRecycled() != true)) {
			mForeground.recycle();
		}

		if ((mBackground != null) && (mBackground.isRecycled() != true)) {
			mBackground.recycle();
		}

		mForeground = null;
		mBackground = null;
	}

	/**
	 * 대기 이미지가 설정되어 있으면 대기 이미지를, 그렇지 않으면 현재 애니메이션을 그린다.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (D) Log.v(TAG, CLASS + ", onDraw " + getWidth() + ", " + getHeight());
		try {
			// 대기 이미지 설정 중이면 일단 대기 이미지를 출력한다.
			if (isSetWaitingImage == true) {
				// The waiting bitmap is stretched over the whole view because a null source rect
				// means the entire bitmap.
				Rect rect = new Rect();
				rect.left = 0;
				rect.top = 0;
				rect.bottom = getHeight();
				rect.right = getWidth();
				Paint paint = new Paint();
				
				canvas.save();
				// A null waiting bitmap makes this call throw, and the catch block then ends the
				// transition.
				if (mBackground.isRecycled() != true) {
					canvas.drawBitmap(mBackground, null, rect, paint);
				}
				canvas.restore();
			} else {
				// White fills whatever a strategy leaves uncovered; with no strategy set, the
				// frame ends the transition.
				canvas.drawColor(Color.WHITE);
				
				if (ani == null) {
					forceEnd();
				} else {
					ani.onDraw(canvas);
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			forceEnd();
		}
	}
	
	// Reset Animation.
	private synchronized void forceEnd() {
		// Hides the view, recycles both bitmaps, releases the strategy and clears the waiting
		// flag, so any later showAnimationImage_* call ends immediately until a new waiting image
		// is set.
		setVisibility(View.INVISIBLE);

		// 이미지를 제거한다.
		if ((mForeground != null) && (mForeground.isRecycled() != true)) {
			mForeground.recycle();
			mForeground = null;
		}
		if ((mBackground != null) && (mBackground.isRecycled() != true)) {
			mBackground.recycle();
			mForeground = null;
		}
		if (ani != null) {
			ani.releaseResource();
			ani = null;
		}
		
		mForeground = null;
		mBackground = null;
		isSetWaitingImage = false;
		
		// 상위 View의 Visibility도 조절한다.
		if (parentView != null) {
			parentView.setVisibility(View.INVISIBLE);
		}
	}

	// 대기중인 이미지를 등록한다.
	public void showWaitingImage(View parent, Bitmap bitmap, String type, int curlBackgroundColor) {
		// The curl colour can only be applied after the three-argument call, because that call
		// creates the strategy.
		this.showWaitingImage(parent, bitmap, type);
		if(ani instanceof InnCurlAnimation) {
			InnCurlAnimation temp = (InnCurlAnimation)ani;
			temp.setBackgroundColor(curlBackgroundColor);
		}
	}
	
	// 대기중인 이미지를 등록한다.
	public void showWaitingImage(View parent, Bitmap bitmap, String type) {
		try {
			// Clears bitmaps, strategy and flag left from any earlier transition before the new
			// waiting image is taken.
			resetAnimation();

			// Stored only after the reset, so the reset does not hide it; it is hidden later, when
			// this transition ends.
			parentView = parent;
			
			// 현재 동작중인 애니메이션이 있다면 애니메이션을 중단하자.
			if (isSetWaitingImage == true) {
				forceEnd();
				return;
			}
			
			// 받은 이미지를 화면에 보여준다.
			mBackground = bitmap;
			isSetWaitingImage = true;
			setVisibility(View.VISIBLE);
			
			// The type string picks the strategy; null or any unknown value, including
			// TYPE_ANIMATION_NONE, falls to the no-animation branch.
			if(TYPE_ANIMATION_CURL.equals(type)) {
				if(ani == null) {
					ani = new InnCurlAnimation();
				}else if (!(ani instanceof InnCurlAnimation)) {
					ani.releaseResource();
					ani = null;
					ani = new InnCurlAnimation();
				}
			}else if(TYPE_ANIMATION_SLIDE.equals(type)) {
				if(ani == null) {
					ani = new InnSlideAnimation();
				}else if (!(ani instanceof InnSlideAnimation)) {
					ani.releaseResource();
					ani = null;
					ani = new InnSlideAnimation();
				}
			}else {
				if(ani == null) {
					ani = new InnNoneAnimation();
				}else if (!(ani instanceof InnNoneAnimation)) {
					ani.releaseResource();
					ani = null;
					ani = new InnNoneAnimation();
				}
			}
			
			// Schedules onDraw, which paints the waiting image because isSetWaitingImage is now
			// true.
			invalidate();
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			forceEnd();
		}
	}
	
	/**
	 * 동작 중지시키고 Animation 내부 객체들을 모두 초기화시킨다.
	 */
	private void resetAnimation() {
		// parentView is cleared before forceEnd so the reset does not hide the previous parent.
		parentView = null;
		forceEnd();
	}
	
	// 대기 이미지에서 다음 이미지로 넘기는 애니메이션을 시작한다.
	public void showAnimationImage_MoveNext(Bitmap bitmap) {
		try {
			// A move is only valid after showWaitingImage; otherwise the view is simply hidden.
			if (isSetWaitingImage == false) {
				forceEnd();
				return;
			}
			
			isSetWaitingImage = false;
			// Moving forward, the waiting image becomes the page that leaves and the new bitmap
			// the page revealed beneath it.
			mForeground = mBackground;
			mBackground = bitmap;
			isMoveNext = true;
			
			if (ani == null) {
				forceEnd();
			} else {
				// reset clears the strategy's first-frame flag; redraw then invalidates, and the
				// handler loop starts from the first onDraw.
				ani.reset(isMoveNext);
				ani.redraw();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			forceEnd();
		}
	}
	
	// 대기 이미지에서 이전 이미지로 넘기는 애니메이션을 시작한다.
	public void showAnimationImage_MovePrev(Bitmap bitmap) {
		try {
			if (isSetWaitingImage == false) {
				forceEnd();
				return;
			}
			
			isSetWaitingImage = false;
			// Moving back, the waiting image stays as mBackground and the new bitmap becomes the
			// foreground page.
			mForeground = bitmap;
			isMoveNext = false;
			
			if (ani == null) {
				forceEnd();
			} else {
				ani.reset(isMoveNext);
				ani.redraw();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			forceEnd();
		}
	}
	
	/**
	 * Page curl: the bottom-right corner is dragged to point F, the fold line is the perpendicular
	 * bisector between that corner and F, and the view draws the old page, the revealed page
	 * clipped to the cut-off corner, and the folded flap.
	 */
	private class InnCurlAnimation implements InnAnimationInterface{

		/**
		 * Start offset, in pixels, of the dragged corner from the bottom-right of the view.
		 */
		private final int mInitialEdgeOffset = 50;		// 애니메이션을 재생시킬 가장자리 모서리의 크기
		
		private float mFlipRadius;			// 넘기기를 위한 원의 반경
		private Rect rectFullScreen = new Rect();
		private Paint mDrawPaint;			// 그림 그릴 때 사용	
		private Paint mCurlEdgePaint;		// 그림 그릴 때 사용
		private int mCurlSpeed = 30;		// 애니메이션 spped
		/**
		 * Zero delay means each frame is queued immediately, so the pace is set by the message
		 * loop and drawing.
		 */
		private int mUpdateRate = 0;		// 애니메이션의 갱신 주기
		private boolean bViewDrawn;			// 애니메이션 메쉬가 초기화되면 true
		
		@Override
		public void releaseResource() {
			if(mDrawPaint != null) {
				mDrawPaint = null;
			}
			
			if(mCurlEdgePaint != null) {
				mCurlEdgePaint = null;
			}
			
		}
		
		/**
		 * The flap is a solid fill with a soft shadow cast down and to the left.
		 */
		public InnCurlAnimation() {
			mDrawPaint = new Paint();
			mCurlEdgePaint = new Paint();
			mCurlEdgePaint.setColor(mCurlBackgroundColor);
			mCurlEdgePaint.setAntiAlias(true);
			mCurlEdgePaint.setStyle(Paint.Style.FILL);
			mCurlEdgePaint.setShadowLayer(10.f, -5.f, 5.f, 0x99000000);
		}
		
		public void setBackgroundColor(int c) {
			mCurlEdgePaint.setColor(c);
		}

		@Override
		public void reset(boolean isMoveNext) {
			// Only the first-frame flag is cleared; positions are rebuilt by the next first
			// onDraw.
			bViewDrawn = false;
		}

		private void initStartPos(boolean isMoveNext) {
			if (isMoveNext == false) {
				// Back moves start with x at twice the width, so F lies one width left of the view
				// and the page begins fully curled; forward moves start 50 pixels in from the
				// corner.
				mMovement.reset(InnAnimationImageView.this.getWidth() << 1, mInitialEdgeOffset);
			} else {
				mMovement.reset(mInitialEdgeOffset, mInitialEdgeOffset);
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				// 첫번째 onDraw에서는 좌표를 초기화하고 시작 이미지를 그린다.
				// 이후에는 계산된 좌표를 토대로 앞면, 뒷면, 접힌면을 그린다.
				if (bViewDrawn == false) {
					rectFullScreen.left = 0;
					rectFullScreen.top = 0;
					rectFullScreen.bottom = getHeight();
					rectFullScreen.right = getWidth();

					// Example: a 720-pixel-wide view advances 48 pixels per frame before any extra
					// speed is added.
					mCurlSpeed = getWidth() / 15;		// 화면의 1/15만큼 이동
					// 이벤트 초기화
					onFirstDrawEvent(canvas);
					
						// 앞면은 그림이 없을 수 있다. 그럴 때는 그리지 않으면 된다.
						if (isMoveNext == true) {
							if (mForeground != null && mForeground.isRecycled() != true) {
								canvas.drawBitmap(mForeground, null, rectFullScreen, mDrawPaint);
							}
						} else {
							if (mBackground != null && mBackground.isRecycled() != true) {
								canvas.drawBitmap(mBackground, null, rectFullScreen, mDrawPaint);
							}
						}

					// This must run after onFirstDrawEvent, which always resets mMovement to the
					// forward start.
					initStartPos(isMoveNext);

					bViewDrawn = true;
				} else {
					// Order matters: the old page first, then the revealed page clipped over it,
					// then the flap on top.
					drawForeground(canvas, rectFullScreen, mDrawPaint);
					drawBackground(canvas, rectFullScreen, mDrawPaint);
					Path p = createCurlEdgePath();
					canvas.drawPath(p, mCurlEdgePaint);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		@Override
		public void redraw() {
			try {
				// 첫 화면이 그려지기 전이면 다음 갱신을 예약하고 다시 그린다.
				if (bViewDrawn == false) {
					// The first frame has not been drawn yet, so only another frame is requested
					// here.
					mAnimationHandler.sleep(mUpdateRate);
					invalidate();
				} else {
					int width = getWidth();
					float curlSpeed = mCurlSpeed;
					if (isMoveNext == false) {
						curlSpeed *= -1;
					}
					// Forward adds and back subtracts; since F.x = width - movement.x, forward
					// moves F, and so the fold, to the left.
					mMovement.x += curlSpeed;
					
					// mA.x가 화면 폭의 60%보다 작으면 그만큼 이동량을 더한다.
					if (mA.x < (width * 0.6f)) {
						// Extra speed grows as A nears the left edge. Example: width 720, speed
						// 48, A.x 216 gives ds = 240 - 240*216/432 = 120.
						float ds = mCurlSpeed * 5 - mCurlSpeed * 5 * mA.x / (width * 0.6f);
						if (isMoveNext == false) {
							ds *= -1;
						}
						mMovement.x += ds;
					}					
					// Called with false, so the same object is clamped in place to the circle
					// around mOrigin.
					mMovement = CapMovement(mMovement, false);

					DoPageCurl();

					// The curl ends once the fold point A reaches either side edge.
					if (mA.x < 1 || mA.x > width - 1) {
						forceEnd();
					} else {
						mAnimationHandler.sleep(mUpdateRate);
					}
					invalidate();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}
		
		/**
		 * Small mutable float point; sum, sub, mult and normalize return new objects, while reset
		 * changes this one.
		 */
		private class Vector2D {
			public float x;
			public float y;

			public Vector2D(float x, float y) {
				this.x = x;
				this.y = y;
			}

			public void reset(float x, float y) {
				this.x = x;
				this.y = y;
			}

			@Override
				public String toString() {
				return "(" + x + "," + y + ")";
				}

			@Override
			public boolean equals(Object o) {
				if (o instanceof Vector2D) {
					Vector2D p = (Vector2D) o;
					return p.x == x && p.y == y;
				}
				return false;
			}

			public Vector2D sum(Vector2D b)
			{
				return new Vector2D(this.x + b.x, this.y + b.y);
			}

			public Vector2D sub(Vector2D b)
			{
				return new Vector2D(this.x - b.x, this.y - b.y);
			}

			public float distanceSquared(Vector2D other) {
				float dx = other.x - x;
				float dy = other.y - y;
				return dx * dx + dy * dy;
			}

			public float distance(Vector2D other) {
				return (float) Math.sqrt(distanceSquared(other));
			}

			public float dotProduct(Vector2D other) {
				return other.x * x + other.y * y;
			}

			public Vector2D normalize() {
				// A zero vector gives magnitude 0 and so NaN components.
				float magnitude = (float) Math.sqrt(this.dotProduct(this));
				return new Vector2D(x / magnitude, y / magnitude);
			}

			public Vector2D mult(float f) {
				return new Vector2D(x * f, y * f);
			}
		}
		
		/**
		 * Drag amount measured from the bottom-right corner; DoPageCurl turns it into F.
		 */
		private Vector2D mMovement = new Vector2D(0, 0); 		// 움직임을 나타내는 양
		private Vector2D mOldMovement = new Vector2D(0, 0); 	// 이전 movement
		private Vector2D mA = new Vector2D(0, 0); 
		private Vector2D mB = new Vector2D(0, 0); 
		private Vector2D mC = new Vector2D(0, 0); 
		private Vector2D mD = new Vector2D(0, 0); 
		private Vector2D mE = new Vector2D(0, 0); 
		private Vector2D mF = new Vector2D(0, 0); 
		/**
		 * Records F while A is pinned at 0, so F cannot move past it afterwards.
		 */
		private Vector2D mOldF = new Vector2D(0, 0); 			// mA.x가 0일 때의 F 좌표
		private Vector2D mOrigin = new Vector2D(0, 0); 
		
		private void onFirstDrawEvent(Canvas canvas) {
			try {
				// The radius equals the view width, which bounds how far the corner can travel
				// from mOrigin.
				mFlipRadius = getWidth();
				mMovement.reset(mInitialEdgeOffset, mInitialEdgeOffset);
				mOldMovement.reset(0, 0);

				mA.reset(mInitialEdgeOffset, 0);
				mB.reset(getWidth(), getHeight());
				mC.reset(getWidth(), 0);
				mD.reset(0, 0);
				mE.reset(0, 0);
				mF.reset(0, 0);
				mOldF.reset(0, 0);
	
				// Top-right corner: the centre of the circle that caps mMovement.
				mOrigin.reset(getWidth(), 0);

				if (D) Log.v(TAG, new StringBuilder().append(CLASS).append(" onFirstDrawEvent    : ").append("  mA(")
						.append(mA.x).append(",").append(mA.y).append(") mB(").append(mB.x).append(",")
						.append(mB.y).append(") mC(").append(mC.x).append(",").append(mC.y).append(") mD(")
						.append(mD.x).append(",").append(mD.y).append(") mE(").append(mE.x).append(",")
						.append(mE.y).append(") mF(").append(mF.x).append(",").append(mF.y).append(") mMovement(")
						.append(mMovement.x).append(",").append(mMovement.y).append(") mOldMovement(")
						.append(mOldMovement.x).append(",").append(mOldMovement.y).append(") mOldF(")
						.append(mOldF.x).append(",").append(mOldF.y).append(") mOrigin(").append(mOrigin.x)
						.append(",").append(mOrigin.y).append(")").toString());

				// Gives A, D, E and F valid values for the first frame.
				DoPageCurl();
			}catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		/**
		 * Get curl movement point.
		 * 
		 * Limits the point to the circle of radius mFlipRadius around mOrigin.
		 * 
		 * @param point
		 *            Movement position.
		 * @param bMaintainMoveDir
		 *            Should movement be locked to same direction?
		 * @see Vector2D
		 * @return Movement vector for point.
		 */
		private Vector2D CapMovement(Vector2D point, boolean bMaintainMoveDir) throws Exception {
			try {
				Vector2D movement = point;
	
				if (movement.distance(mOrigin) > mFlipRadius) {
					// Points inside the circle of radius mFlipRadius are returned unchanged.
					if (bMaintainMoveDir) {
						// Pull the point to the edge.
						movement = mOrigin.sum(movement.sub(mOrigin).normalize().mult(mFlipRadius));
					} else {
						// Cap the x, y movement.
						if (movement.x > mOrigin.x + mFlipRadius) {
							// x is clamped to [origin.x - r, origin.x + r], then y is put on the
							// circle: sqrt(r² - dx²). Example: r 720, x 1440 with origin.x 720
							// gives y 0.
							movement.x = mOrigin.x + mFlipRadius;
						} else if (movement.x < mOrigin.x - mFlipRadius) {
							movement.x = mOrigin.x - mFlipRadius;
						}
						// Able to always calculate y-cap.
						double dy = Math.sin(Math.acos(Math.abs(movement.x - mOrigin.x) / mFlipRadius)) * mFlipRadius;
						movement.y = (float) dy;
					}
				}
				
				return movement;
			}catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				throw ex;
			}
		}
		
		private void drawForeground(Canvas canvas, Rect rect, Paint paint) {
			try {
				if (mForeground != null && mForeground.isRecycled() != true) {
					canvas.drawBitmap(mForeground, null, rect, paint);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		private Path createCurlEdgePath() {
			Path p = new Path();
			// Flap outline A-D-E-F, filled with the curl edge paint.
			p.moveTo(mA.x, mA.y);
			p.lineTo(mD.x, mD.y);
			p.lineTo(mE.x, mE.y);
			p.lineTo(mF.x, mF.y);
			p.lineTo(mA.x, mA.y);
			return p;
		}

		private Path createBackgroundPath() {
			Path p = new Path();
			// Area on the corner side of the fold line; B and C are the bottom-right and top-right
			// corners.
			p.moveTo(mA.x, mA.y);
			p.lineTo(mB.x, mB.y);
			p.lineTo(mC.x, mC.y);
			p.lineTo(mD.x, mD.y);
			p.lineTo(mA.x, mA.y);

			return p;
		}

		private void drawBackground(Canvas canvas, Rect r, Paint paint) {
			try {
				// ABCD 영역에만 배경 이미지를 그린다.
				Path p = createBackgroundPath();
	
				canvas.save();
				// The clip limits the full-size bitmap to the revealed corner area.
				canvas.clipPath(p);
				
				if (mBackground != null && mBackground.isRecycled() != true) {
					canvas.drawBitmap(mBackground, null, r, paint);
				}
				
				canvas.restore();
			}catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		/**
		 * Calculate points for curl.
		 * 
		 * mMovement로부터 F 좌표를 구하고, 이를 기준으로 A, D, E 좌표를 계산한다.
		 */
		private void DoPageCurl() {
			try {
				if (D) Log.v(TAG, CLASS + " DoPageCurl   S  : " + "  mA(" + mA.x + "," + mA.y + ") mB("
						+ mB.x + "," + mB.y + ") mC(" + mC.x + "," + mC.y + ") mD(" + mD.x + "," + mD.y
						+ ") mE(" + mE.x + "," + mE.y + ") mF(" + mF.x + "," + mF.y + ") mMovement("
						+ mMovement.x + "," + mMovement.y + ") mOldMovement("
						+ mOldMovement.x + "," + mOldMovement.y + ") mOldF(" + mOldF.x + "," + mOldF.y
						+ ") mOrigin(" + mOrigin.x + "," + mOrigin.y + ")");
				// 좌표 계산
				float c = 0.1f;
				int width = getWidth();
				int height = getHeight();
				// The 0.1 offset keeps width - F.x and height - F.y from being exactly zero when a
				// movement part is zero, since both are used as divisors below.
				mF.x = width - mMovement.x + c;
				mF.y = height - mMovement.y + c;
				// a 좌표가 0 이면 F값을 이전 F값으로 제한한다.
				if(mA.x == 0) {
					// While A was pinned at 0 on the previous step, F may not move right of or
					// above the recorded F.
					mF.x = (float) Math.min(mF.x, mOldF.x);
					mF.y = (float) Math.max(mF.y, mOldF.y);
				}
				
				// Half the distance from the corner to F, measured along the line between them.
				float BH = (float)(Math.sqrt((width - mF.x) * (width - mF.x) + (height - mF.y)
						* (height - mF.y)) / 2);
				double w = Math.atan((height - mF.y) / (width - mF.x));						
				double t = (height - mF.y) / (width - mF.x);
				
				// A is where the fold line meets the bottom edge and D where it meets the right
				// edge. Example: 720x1280 with movement (50,50) gives F (670.1,1230.1), BH ≈ 35.3,
				// an angle of 45°, A (670.1,1280) and D (720,1230.1).
				mA.x = (float)(width - (BH / Math.cos(w)));
				mA.y = height;
				
				mD.y = (float)(height - (BH / Math.sin(w)));
				mD.x = width;
				// A is clamped at 0 rather than allowed off the left edge; the check just below
				// relies on this exact value.
				mA.x = Math.max(0, mA.x);
				
				if(mA.x == 0) {
					mOldF.x = mF.x;
					mOldF.y = mF.y;
				}

				mE.x = mD.x;
				mE.y = mD.y;

				// When the fold line meets the top edge above the view, D is moved along it to
				// that edge and E is also placed on the top edge, found with the tangent of twice
				// the angle.
				if (mD.y < 0) {
					mD.x = width + (float) (mD.y * t);
					mE.y = 0;
					mE.x = width + (float) (Math.tan(2 * w) * mD.y);
				}
		if (D) Log.v(TAG, CLASS + " DoPageCurl   E  : " + "  mA(" + mA.x + "," + mA.y + ") mB("
						+ mB.x + "," + mB.y + ") mC(" + mC.x + "," + mC.y + ") mD(" + mD.x + "," + mD.y
						+ ") mE(" + mE.x + "," + mE.y + ") mF(" + mF.x + "," + mF.y + ") mMovement("
						+ mMovement.x + "," + mMovement.y + ") mOldMovement("
						+ mOldMovement.x + "," + mOldMovement.y + ") mOldF(" + mOldF.x + "," + mOldF.y
						+ ") mOrigin(" + mOrigin.x + "," + mOrigin.y + ")");
			}catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}
	}
	
	
	/**
	 * No transition: it paints mBackground once and ends the transition on the following frame.
	 */
	private class InnNoneAnimation implements InnAnimationInterface{

		private Rect rectFullScreen = new Rect();
		private Paint mDrawPaint = new Paint();
		private boolean bViewDrawn;			// 애니메이션 메쉬가 초기화되면 true
		
		@Override
		public void releaseResource() {
			if(mDrawPaint != null) {
				mDrawPaint = null;
			}
		}
		
		public InnNoneAnimation() {
			mDrawPaint.setColor(Color.WHITE);
			
		}

		@Override
		public void reset(boolean isMoveNext) {
			bViewDrawn = false;
		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				// The full-view rect is filled on the first frame only, so its size reflects the
				// view at that moment.
				if (bViewDrawn == false) {
					rectFullScreen.left = 0;
					rectFullScreen.top = 0;
					rectFullScreen.bottom = getHeight();
					rectFullScreen.right = getWidth();
					bViewDrawn = true;
					
					// 그림이 없을 수 있다. 그럴 때는 그리지 않으면 된다.
					if (mBackground != null && mBackground.isRecycled() != true) {
						canvas.drawBitmap(mBackground, null, rectFullScreen, mDrawPaint);
					}

				} else {
					canvas.save();
					if (mBackground != null && mBackground.isRecycled() != true) {
						canvas.drawBitmap(mBackground, null, rectFullScreen, mDrawPaint);
					}
					
					canvas.restore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		@Override
		public void redraw() {
			try {
				// 첫 화면이 그려지기 전이면 다시 그리고, 그려졌으면 종료한다.
				if (bViewDrawn == false) {
					// After the first frame is drawn, the next redraw ends the transition.
					mAnimationHandler.sleep(0);
					invalidate();
				} else {
					forceEnd();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}
	}
	
	/**
	 * Slide: the foreground moves horizontally, with the background drawn right next to it on the
	 * right and a grey line marking the seam.
	 */
	private class InnSlideAnimation implements InnAnimationInterface{

		private Rect rectFullScreen = new Rect();
		private Paint mDrawPaint = new Paint();
		private Paint mLinePaint;

		private int mCurlSpeed = 30;					// 애니메이션 spped
		/**
		 * About 30 frames per second.
		 */
		private int mUpdateRate = 33;					// 애니메이션의 갱신 주기 (ms)
		
		private boolean bViewDrawn;			// 애니메이션 메쉬가 초기화되면 true
		private int mX_Foreground = 0;		// 전경 이미지의 x 좌표
		
		@Override
		public void releaseResource() {
			if(mDrawPaint != null) {
				mDrawPaint = null;
			}
			
			if(mLinePaint != null) {
				mLinePaint = null;
			}
		}
		
		public InnSlideAnimation() {
			mDrawPaint.setColor(Color.WHITE);
			mLinePaint = new Paint();
			mLinePaint.setColor(Color.rgb(127, 127, 127));
			
			mCurlSpeed = 30;
			mUpdateRate = 33;
			mX_Foreground = 0;
		}

		@Override
		public void reset(boolean isMoveNext) {
			mX_Foreground = 0;
			bViewDrawn = false;
		}

		@Override
		public void onDraw(Canvas canvas) {
			try {
				if (bViewDrawn == false) {
					rectFullScreen.left = 0;
					rectFullScreen.top = 0;
					rectFullScreen.bottom = getHeight();
					rectFullScreen.right = getWidth();
					
					// 한 번에 화면 폭의 1/18만큼 이동한다.
					mCurlSpeed = getWidth() / 18;
					
					// Forward starts with the foreground filling the view; back starts with it one
					// width to the left, so only the background shows.
					if (isMoveNext == true) {
						mX_Foreground = 0;
						
						// 앞면은 그림이 없을 수 있다. 그럴 때는 그리지 않으면 된다.
						if (mForeground != null && mForeground.isRecycled() != true) {
							canvas.drawBitmap(mForeground, null, rectFullScreen, mDrawPaint);
						}
					} else {
						mX_Foreground = -1 * getWidth();
						
						if (mBackground != null && mBackground.isRecycled() != true) {
							canvas.drawBitmap(mBackground, null, rectFullScreen, mDrawPaint);
						}
					}
					bViewDrawn = true;
				} else {
					// 앞면의 Bitmap  및 뒷면의 Bitmap을 그려준다. 
					canvas.save();
					// Later frames draw the bitmaps at their own pixel size from the top-left
					// offset, while the first frame stretches them to the view.
					if (mBackground != null && mBackground.isRecycled() != true) {
						// Background는 Foreground의 바로 오른쪽에 그린다.
						canvas.drawBitmap(mBackground, (mX_Foreground + getWidth()), 0, mDrawPaint);
					}
					if (mForeground != null && mForeground.isRecycled() != true) {
						canvas.drawBitmap(mForeground, mX_Foreground, 0, mDrawPaint);
					}
					// Seam line at the foreground's right edge.
					canvas.drawLine(mX_Foreground + getWidth(), 0,mX_Foreground + getWidth(), getHeight(), mLinePaint);
					
					canvas.restore();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}

		@Override
		public void redraw() {
			try {
				// 첫 화면이 그려지기 전이면 다음 갱신을 예약하고 다시 그린다.
				if (bViewDrawn == false) {
					mAnimationHandler.sleep(mUpdateRate);
					invalidate();
				} else {
					int width = getWidth();
					float curlSpeed = mCurlSpeed;
					
					if (isMoveNext == true) {
						mX_Foreground -= curlSpeed;
						// vX is how many pixels of the foreground are still visible.
						int vX = (width - (mX_Foreground * -1));
					
						// vX가 화면 폭의 60%보다 작으면 그만큼 이동량을 더한다.
						if (vX < (width * 0.6f)) {
							// Example: width 720, speed 40, vX 216 gives ds = 200 - 200*216/432 =
							// 100 extra pixels this frame.
							float ds = mCurlSpeed * 5 - mCurlSpeed * 5 * vX / (width * 0.6f);
							mX_Foreground -= ds;
						}
					
						// Ends once the foreground is entirely off the left edge.
						if (mX_Foreground < (width * -1)) {
							forceEnd();
							return;
						}
					} else {
						mX_Foreground += curlSpeed;
						// Moving back, vX starts at 0, so the extra speed is largest at the start
						// and drops to none once more than 60% is visible.
						int vX = (width - (mX_Foreground * -1));
					
						// vX가 화면 폭의 60%보다 작으면 그만큼 이동량을 더한다.
						if (vX < (width * 0.6f)) {
							float ds = mCurlSpeed * 5 - mCurlSpeed * 5 * vX / (width * 0.6f);
							mX_Foreground += ds;
						}
						// Ends once the foreground passes its resting place at x 0.
						if (mX_Foreground > 0) {
							forceEnd();
							return;
						}
					}
					
					mAnimationHandler.sleep(mUpdateRate);
					invalidate();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
				forceEnd();
			}
		}
	}
	
	// 애니메이션 종류별 구현을 위한 인터페이스
	private interface InnAnimationInterface {
		
		/**
		 * Must clear the first-frame state; it is called before the first redraw of each move.
		 */
		void reset(boolean isMoveNext);
		
		void onDraw(Canvas canvas);
		
		void redraw();
		
		void releaseResource();
	}

	/**
	 * Set in init and cleared by ReleaseResource; every strategy's redraw calls it to schedule the
	 * next frame.
	 */
	private AnimationHandler mAnimationHandler;
	/**
	 * The current strategy; forceEnd releases it and sets it to null, and showWaitingImage creates
	 * a new one.
	 */
	private InnAnimationInterface ani = null;
}
