/*
 * Shows a photo-book page image that the user can pan, pinch-zoom and double-tap-zoom, and reports
 * taps in the middle band to the owning activity. When a bitmap is set, init captures the
 * FIT_CENTER placement as a baseline "1x" matrix and then switches the view to MATRIX scaling.
 * Each touch goes first to a GestureDetector (double tap, single tap, fling) and then to the
 * drag/zoom state machine in onTouch. Every change passes through matrixTurning, which clamps
 * translation and scale and centres small images before the matrix is applied.
 */
package com.welvador.abooka.imageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.welvador.abooka.AbookaPhotoBookViewer_Activity;

/**
 * 사진책 페이지 이미지를 보여주는 뷰.
 * 드래그, 두 손가락 줌, 더블탭 확대/축소와 메뉴 영역 탭을 처리한다.
 */
public class AbookaImageViewer_ImageView extends ImageView implements View.OnTouchListener {
	/**	디버그용 설정 */
	private static final String TAG = "inno";
	private static String CLASS   = "AbookaImageViewer_ImageView";
	private static boolean D = false;
	
	// 아무것도 설정 안된 상태
	private static final int NONE = 0;
	// 사용자의 쌍가락 줌인상태
	private static final int ZOOM = 2;

	// For Scale constant
	private static final int HEIGHT = 1;
	private static final int WIDTH = 0;

	/**
	 * DRAG shares the value 1 with HEIGHT, but the two sets of constants are only compared within
	 * their own group.
	 */
	private static final int DRAG = 1;

	

	// These matrices will be used to move and zoom image
	private final Matrix matrix = new Matrix();
	/**
	 * Snapshot of matrix taken at touch-down or second-finger-down; each ACTION_MOVE rebuilds
	 * matrix from this snapshot, so offsets and scales are measured from the gesture start rather
	 * than accumulated per event.
	 */
	private final Matrix savedMatrix = new Matrix();
	/**
	 * Last matrix accepted by matrixTurning; an over-zoom reverts scale and translation to these
	 * values.
	 */
	private final Matrix savedMatrix2 = new Matrix();
	/**
	 * Baseline scale captured from the FIT_CENTER layout in init; zoom limits and the "is at 1x"
	 * test are measured against it.
	 */
	private final Matrix matrix_1x = new Matrix();
	
	// We can be in one of these 3 states
	private int mode = NONE;

	// Remember some things for zooming
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; ZOOM scale is the current spacing divided
	 * by this.
	 */
	private float oldDist = 1f;

	/**
	 * Reset whenever a new bitmap is set, so the baseline is captured again for that image.
	 */
	private boolean isInit = false;

	private GestureDetector mSimpleOnGesture = null;

	private AbookaPhotoBookViewer_Activity activity = null;
	private final  GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
		private final PointF touchStartPoint = new PointF();
		// Per-gesture flags: whether a second pointer joined, and whether the touch began with the
		// image at its baseline scale.
		private boolean    isDualPoint = false;
		private boolean isTouchStartWhen1x = false;
		
		@Override
		public boolean onDown(MotionEvent e) {
			switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// Only scale is compared, so a touch on a panned but unzoomed image still counts
				// as starting at 1x.
				if (isSameMatrix1x(matrix)) {
					isTouchStartWhen1x = true;
				} else {
					isTouchStartWhen1x = false;
				}
				isDualPoint = false;
				touchStartPoint.set(e.getX(), e.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				isDualPoint = true;
				break;
			}
			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if(D) Log.i(TAG, "onFiling RIGHT -> LEFT, downEvent("+e1.getX()+", "+e1.getY()+"), downEvent("+e1.getX()+", "+e1.getY()+")");
			
			// Logging only; this runs at baseline scale, with one finger, for a touch that also
			// began at baseline scale.
			if ( (isSameMatrix1x(matrix) && !isDualPoint && isTouchStartWhen1x) ) {
				
				if (velocityX < 0) {

					if(D) Log.i(TAG, "onFiling RIGHT -> LEFT, " + Math.abs(velocityX) +", "+ velocityX);
				} else if (velocityY > 0) {
					if(D) Log.i(TAG, "onFiling LEFT -> RIGHT, " + Math.abs(velocityY) +", "+ velocityY);
				}
			}
			
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Scaling by zero collapses the scale, and matrixTurning then raises it back to the 1x
			// baseline and recentres, so a double tap while zoomed returns to the fitted view.
			if ( !isSameMatrix1x(matrix)  ) {
				matrix.postScale(0, 0, e.getX(), e.getY());
				matrixTurning(matrix);
				setImageMatrix(matrix);
			} else {
				Toast.makeText(getContext(), "확대 되었습니다. 확대 상태에서는 페이지 이동을 할 수 없습니다. " +
						"페이지 이동을 위해서는 다시 더블탭을 하시기 바랍니다.", Toast.LENGTH_LONG).show();
				// From 1x this triples the scale around the tap point, which is the largest scale
				// matrixTurning accepts (three times the baseline).
				matrix.postScale(3, 3, e.getX(), e.getY());
				
				matrixTurning(matrix);
				setImageMatrix(matrix);
			}
			
			return true;
		}
		
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true;
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Counts as a tap only at baseline scale and when the up position equals the down
			// position exactly, so any drift cancels it.
			if ( (isSameMatrix1x(matrix)) && 
					touchStartPoint.x == e.getX() &&  touchStartPoint.y == e.getY() ) {
				// For a 1000 px wide view, taps at x ≤ 350 or x ≥ 750 only log, and taps between
				// them call the activity's menu handler. SetActivity must have been called before
				// that happens.
				float nLeftEnd = getWidth() * .35f;
				float nRightStart = getWidth() * .75f;
				
				if (e.getX() <= nLeftEnd) {
					if (D) Log.d(TAG, CLASS + ", LEFT -> RIGHT ");
				} else if (e.getX() >= nRightStart){
					if (D) Log.d(TAG, CLASS + ", RIGHT -> LEFT ");
				} else {
					if (D) Log.d(TAG, CLASS + ", SHOW_MENU ");
					activity.OnClickMenuArea();
				}
			}
			return true;
		}
	};
	
	public AbookaImageViewer_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The view is its own touch listener, so every event reaches onTouch, which also forwards
		// it to the gesture detector.
		this.setOnTouchListener(this);
		this.setScaleType(ScaleType.FIT_CENTER);
		
		this.mSimpleOnGesture = new GestureDetector(simpleOnGestureListener);
	}
	public AbookaImageViewer_ImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public AbookaImageViewer_ImageView(Context context) {
		this(context, null);
	}
	
	public void SetActivity(AbookaPhotoBookViewer_Activity activity) {
		this.activity = activity;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		if (D) Log.i(TAG, CLASS + ", setImageBitmap , size:" + bm.getWidth() + "." +  bm.getHeight());
		this.setScaleType(ScaleType.FIT_CENTER);
		super.setImageBitmap(bm);
		this.isInit = false;

		// Before the first layout the size is zero, so init is left to onLayout.
		if (this.getWidth() > 0 && this.getHeight() > 0) this.init();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Deferred init: runs once after layout, when the view has a size and a drawable, so the
		// FIT_CENTER matrix has been computed.
		if (!this.isInit && this.getDrawable() != null && this.getWidth() > 0 && this.getHeight() > 0) this.init();
	}

	/**
	 * 최초 실행시 ImageView의 Matrix 데이터를 할당한다.
	 */
	protected void init() {
		// 주의사항 -> 초기실행시 ScaleType을 FIT_CENTER로 지정해줬기 때문에 Matrix의 Value값이 자동으로 초기화 된다.
		// 그렇기 때문에 아래의 FIT_CENTER -> Matrix -> setImageMatrix 로직을 타는것이다.
		Matrix savedMatrix = this.getImageMatrix();

		// Copies the nine values rather than keeping the view's own matrix object, so matrix and
		// matrix_1x are independent of later changes made by the view.
		float values[] = new float[9];
        savedMatrix.getValues(values);
		// The FIT_CENTER placement is read before switching to MATRIX, so the image does not move
		// on screen when the scale type changes.
		this.setScaleType(ScaleType.MATRIX);
		this.matrix.setValues(values);
		this.matrix_1x.setValues(values);
        this.setImageMatrix(this.matrix);
		this.isInit = true;
	}
	/**
	 * 현재의 매트릭스가 기존 1x 매트릭스와 같은지 비교한다.
	 * @param matrix_compare 현재의 Matrix
	 * @return 배율이 1x 매트릭스와 같으면 true
	 */
	private boolean isSameMatrix1x(Matrix matrix_compare) {
		float[] values_1x = new float[9];
		float[] values_compare = new float[9];
		
		this.matrix_1x.getValues(values_1x);
		matrix_compare.getValues(values_compare);
		
		DebugMatrix("isSameMatrix 1x", this.matrix_1x);
		DebugMatrix("isSameMatrix compare", matrix_compare);

		// Exact float equality on the two scale entries; translation is ignored.
		if (values_1x[Matrix.MSCALE_X] == values_compare[Matrix.MSCALE_X] &&
				values_1x[Matrix.MSCALE_Y] == values_compare[Matrix.MSCALE_Y]) {
			return true;
		} else {
			return false;
		}
	}
	private void DebugMatrix(String msg, Matrix matrix) {
		if (D) {
			float[] value = new float[9];
			matrix.getValues(value);
			Log.i(TAG, CLASS + ", " + msg + " 확대 XY(" + value[Matrix.MSCALE_X] +"/"+ value[Matrix.MSCALE_Y] + ", 시작 XY("+ value[Matrix.MTRANS_X] + "/" +  value[Matrix.MTRANS_Y] +")");
			if (value[Matrix.MSKEW_X] != 0) Log.i(TAG, CLASS + ", " + msg + " MSKEW_X = " + value[Matrix.MSKEW_X]);
			if (value[Matrix.MSKEW_Y] != 0) Log.i(TAG, CLASS + ", " + msg + " MSKEW_Y = " + value[Matrix.MSKEW_Y]);
			if (value[Matrix.MPERSP_0] != 0) Log.i(TAG, CLASS + ", " + msg + " MPERSP_0 = " + value[Matrix.MPERSP_0]);
			if (value[Matrix.MPERSP_1] != 0) Log.i(TAG, CLASS + ", " + msg + " MPERSP_1 = " + value[Matrix.MPERSP_1]);
			if (value[Matrix.MPERSP_2] != 1) Log.i(TAG, CLASS + ", " + msg + " MPERSP_2 = " + value[Matrix.MPERSP_2]);			
		}
	}
	

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (D) Log.i(TAG, CLASS + ", onWindowFocusChanged , " + hasWindowFocus);
	}

	public void destroy() {
		if(D) Log.i(TAG, "destroy");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView view = (ImageView) v;
		
		// body of touch event
		 if (this.mSimpleOnGesture != null)  mSimpleOnGesture.onTouchEvent(event);

		// handle touch events here
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			// A single finger always starts a drag, even at 1x; matrixTurning then stops the image
			// from moving when it already fits the view.
			mode = DRAG;
			if(D) Log.i(TAG, CLASS + ", DRAG , " + event.getX());
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px the two fingers are too close for a stable ratio, so zoom does not start
			// and the mode stays DRAG.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
				if(D) Log.i(TAG, CLASS + ", ZOOM");
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting any finger ends the gesture; the remaining finger does not resume dragging
			// until a new ACTION_DOWN.
			mode = NONE;
			if(D) Log.i(TAG, CLASS + ", NONE, " + event.getX() + ", start : " + start.x);
			
			break;

		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					matrix.set(savedMatrix);
					// Example: fingers start 200 px apart and move to 300 px apart, giving scale
					// 1.5 of the snapshot, centred on the starting midpoint.
					float tScale = newDist / oldDist;
					matrix.postScale(tScale, tScale, mid.x, mid.y);
				}
			}
			break;
		}

		// Clamping runs after every event, including DOWN and UP, so the displayed matrix always
		// satisfies the limits below.
		matrixTurning(matrix, view);
		view.setImageMatrix(matrix);
		return true;
	}

	// Determine the space between the first two fingers
	private float spacing(MotionEvent event) {
		// Uses pointer indices 0 and 1, so it needs at least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// Calculate the mid point of the first two fingers
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	private void matrixTurning(Matrix matrix) {
		matrixTurning(matrix, this);
	}

	/**
	 * 이동 범위와 배율을 제한하고, 뷰보다 작은 이미지는 가운데에 맞춘다.
	 * @param matrix
	 */
	private void matrixTurning(Matrix matrix, ImageView view) {
		Drawable d = view.getDrawable();
		if (d != null) {
			float[] value = new float[9];
	        matrix.getValues(value);
	        
	        float[] savedValue = new float[9];
	        savedMatrix2.getValues(savedValue);
	        
	        float[] value_1x = new float[9];
	        matrix_1x.getValues(value_1x);
	        
			int viewWidth = view.getWidth();
			int viewHeight = view.getHeight();

			int imageOriginWidth  = d.getIntrinsicWidth();
			int imageOriginHeight = d.getIntrinsicHeight();
			
			int imageScaleWidth  =  (int)(imageOriginWidth  * value[Matrix.MSCALE_X]);
			int imageScaleHeight =  (int)(imageOriginHeight * value[Matrix.MSCALE_Y]);
			
			//Offset Control
	        if (value[Matrix.MTRANS_X] < viewWidth - imageScaleWidth) {
	            value[Matrix.MTRANS_X] = viewWidth - imageScaleWidth;
	        }
	        if (value[Matrix.MTRANS_Y] < viewHeight - imageScaleHeight) {
	            value[Matrix.MTRANS_Y] = viewHeight - imageScaleHeight;
	        }
	        if (value[Matrix.MTRANS_X] > 0) {
	             value[Matrix.MTRANS_X] = 0;
	         }
	        if (value[Matrix.MTRANS_Y] > 0) {
	            value[Matrix.MTRANS_Y] = 0;
	        }
	        
	        // Over Zoom Control
			if ((value[Matrix.MSCALE_X] > value_1x[Matrix.MSCALE_X] * 3) || (value[Matrix.MSCALE_Y] > value_1x[Matrix.MSCALE_Y] * 3)) {
				value[Matrix.MSCALE_X] = savedValue[Matrix.MSCALE_X];
				value[Matrix.MSCALE_Y] = savedValue[Matrix.MSCALE_Y];
				value[Matrix.MTRANS_X] = savedValue[Matrix.MTRANS_X];
				value[Matrix.MTRANS_Y] = savedValue[Matrix.MTRANS_Y];
			}
			
			// DownScale Control - Less Than Origin Size
			if (value[Matrix.MSCALE_X] < value_1x[Matrix.MSCALE_X]) {
				value[Matrix.MSCALE_X] = value_1x[Matrix.MSCALE_X];
				value[Matrix.MSCALE_Y] = value_1x[Matrix.MSCALE_Y];
			}
			
			// DownScale Control - Original Size is Larger than VeiwSize
			// And makeing 1x Size that keep original Ratio When drawing 1x Size
			if (imageOriginWidth <=viewWidth && imageOriginHeight <= viewHeight) {
				if (value[Matrix.MSCALE_X] < 1.0f) value[Matrix.MSCALE_X] = 1.0f;
		        if (value[Matrix.MSCALE_Y] < 1.0f) value[Matrix.MSCALE_Y] = 1.0f;
			} else if (imageScaleWidth < viewWidth  && imageScaleHeight < viewHeight) {
				
				// Scale Flag : if(0) -> Width, if(1) -> Height;
				int scaleFlag = imageOriginWidth < imageOriginHeight ? HEIGHT : WIDTH;
				if (scaleFlag == WIDTH) value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] =  ((float)viewWidth / (float)imageOriginWidth);
				if (scaleFlag == HEIGHT) value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float)viewHeight / (float)imageOriginHeight);

				imageScaleWidth  =  (int)(imageOriginWidth  * value[Matrix.MSCALE_X]);
				imageScaleHeight =  (int)(imageOriginHeight * value[Matrix.MSCALE_Y]);
				
				// If fitting one axis overflows the other, the scale is refit to that axis so the
				// whole image stays visible.
				if (imageScaleWidth > viewWidth)   value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float)viewWidth / (float)imageOriginWidth);
				if (imageScaleHeight > viewHeight) value[Matrix.MSCALE_X] = value[Matrix.MSCALE_Y] = ((float)viewHeight / (float)imageOriginHeight);
			}
			
			 imageScaleWidth  =  (int)(imageOriginWidth  * value[Matrix.MSCALE_X]);
			 imageScaleHeight =  (int)(imageOriginHeight * value[Matrix.MSCALE_Y]);
			
			// Side Gap For ImageView > ImageWidth, Set at Center
			if (imageScaleWidth < viewWidth)   value[Matrix.MTRANS_X] = viewWidth/ 2f - imageScaleWidth/2f;
			if (imageScaleHeight < viewHeight) value[Matrix.MTRANS_Y] = viewHeight/ 2f - imageScaleHeight/2f;
			matrix.setValues(value);
			
			// Recorded as the fallback for the next over-zoom check.
			savedMatrix2.set(matrix);
		}
	}
	public boolean isFirstDraw = false;
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			if(getDrawable()!=null){
				// Assumes the drawable is a BitmapDrawable; a recycled bitmap skips drawing, and
				// any exception during drawing is caught and printed.
				Bitmap bmpBG = ((BitmapDrawable) getDrawable()).getBitmap();
				if( bmpBG!=null && bmpBG.isRecycled() ) return;
			}			
			super.onDraw(canvas);
			if( !isFirstDraw ){
				isFirstDraw = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
