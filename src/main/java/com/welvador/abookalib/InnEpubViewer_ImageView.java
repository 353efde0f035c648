/*
 * Turns a bitmap into a pannable, pinch-zoomable image by editing a display matrix on each touch
 * event. setImageBitmap lets FIT_CENTER compute a fitting matrix, then switches to MATRIX mode and
 * seeds displayMatrix and initialMatrix with it. onTouch snapshots the matrix on touch-down,
 * rebuilds it from that snapshot on each move, and passes every event's result through
 * adjustMatrix. adjustMatrix clamps the pan, keeps the zoom between the initial scale and three
 * times it, and centres images smaller than the view. The static helpers let other classes compare
 * against, or re-adjust with, the same matrices.
 */
package com.welvador.abookalib;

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

public class InnEpubViewer_ImageView extends ImageView implements View.OnTouchListener {

	/*///////////////////////////////////////////////////////////////////////////
	 * static
	 */////////////////////////////////////////////////////////////////////////////	

    private static String TAG = "AbookaImageViewer_ImageView";
    /**
     * Gates every Log call in this class, including the bitmap size read in setImageBitmap.
     */
    static boolean debugLog = false;

	/*///////////////////////////////////////////////////////////////////////////
	 * global
	 */////////////////////////////////////////////////////////////////////////////	

    final Matrix displayMatrix = new Matrix();
    /**
     * Copy of the matrix taken at touch-down or second-finger-down; each move restarts from it, so
     * offsets and scales are relative to the gesture start instead of piling up per event.
     */
    private final Matrix savedMatrix = new Matrix();
    /**
     * Holds the matrix that adjustMatrix last accepted; it is overwritten at the end of every
     * adjustment and is the target when a zoom exceeds the 3x limit.
     */
    private final Matrix fitMatrix = new Matrix();
    /**
     * The fit-to-view matrix captured in setImageBitmap; its scale is the minimum zoom and, times
     * three, the maximum.
     */
    final Matrix initialMatrix = new Matrix();
    
    /**
     * One of NONE, DRAG or ZOOM; MOVE events change the matrix only in DRAG or ZOOM.
     */
    private int touchMode = 0;   
	
	// for Touch Events
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	/**
	 * Finger position at touch-down, the origin of the drag offset.
	 */
	private final PointF startPoint = new PointF();
	/**
	 * Midpoint between the two fingers, used as the pivot for every scale in the gesture.
	 */
	private final PointF midPoint = new PointF();
	/**
	 * Finger spacing at second-finger-down; the zoom factor is the current spacing divided by
	 * this.
	 */
	private float oldDist = 1f;
	
	private boolean fitPending = false;

    /**
     * Every touch is also sent here before the pan and zoom handling, and its return value is
     * ignored.
     */
    private GestureDetector gestureDetector = null;
    private InnEpubViewer_Image_Activity activity = null;
    private final GestureDetector.SimpleOnGestureListener gestureListener = new ImageGestureListener(this);
    /**
     * Becomes true after the first draw that reaches super.onDraw, and is never reset here.
     */
    public boolean hasDrawn = false;

	/*///////////////////////////////////////////////////////////////////////////
	 * Basic Functions
	 */////////////////////////////////////////////////////////////////////////////

	public InnEpubViewer_ImageView(Context context) {
		// Chains to the three-argument constructor so every inflation path registers the touch
		// listener and gesture detector.
		this(context, null);
	}

	public InnEpubViewer_ImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public InnEpubViewer_ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Routes this view's own touches to onTouch below.
		setOnTouchListener(this);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
		
		gestureDetector = new GestureDetector(gestureListener);
	}

	
	/*///////////////////////////////////////////////////////////////////////////
	 * Private
	 */////////////////////////////////////////////////////////////////////////////

	private static float spacing(MotionEvent event) {
		// Distance between the first two pointers; e.g. (0,0) and (30,40) give 50. It needs at
		// least two pointers in the event.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	/**
	 * Rewrites the matrix values in place using the drawable's intrinsic size and the view size,
	 * and does nothing when there is no drawable. The steps are: clamp the translation, cap and
	 * floor the scale, refit an oversized image that has been shrunk below the view, then centre
	 * it on any axis where it is smaller than the view.
	 */
	private void adjustMatrix(Matrix matrix,ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			
			float[] valuesFit = new float[9];
			fitMatrix.getValues(valuesFit);			
			
			float[] valuesInit = new float[9];
			initialMatrix.getValues(valuesInit);
			
			int viewWidth = imageView.getWidth();
			int viewHeight = imageView.getHeight();
		
			int imageWidth = drawable.getIntrinsicWidth();
			int imageHeight = drawable.getIntrinsicHeight();
		
			// Uses the scale before any correction, so the pan clamp below works from the size as
			// zoomed by the gesture.
			int scaledImageWidth = (int)(imageWidth * values[Matrix.MSCALE_X]);
			int scaledImageHeight = (int)(imageHeight * values[Matrix.MSCALE_Y]);
			
			// 좌우 상하 끝까지 갔었는지 체크 갔었으면, viewWidht/Height - scaledImageWidht/Height로 고정;
			if (values[Matrix.MTRANS_X] < viewWidth - scaledImageWidth) values[Matrix.MTRANS_X] = viewWidth - scaledImageWidth;
			// Keeps the image edge from pulling inside the view; e.g. a 1500-wide image in a
			// 1000-wide view has its X offset held between -500 and 0. When the image is narrower
			// than the view, the later rule sets the offset to 0 and centring then replaces it.
			if (values[Matrix.MTRANS_Y] < viewHeight - scaledImageHeight) values[Matrix.MTRANS_Y] = viewHeight - scaledImageHeight;		
			if (values[Matrix.MTRANS_X] > 0) values[Matrix.MTRANS_X] = 0;
			if (values[Matrix.MTRANS_Y] > 0) values[Matrix.MTRANS_Y] =  0;			
	
			// 3배까지 확대 축소, 그 이상은 fit 결과로 초기화
			if(values[Matrix.MSCALE_X] > (valuesInit[Matrix.MSCALE_X]*3)  ||  values[Matrix.MSCALE_Y] > (valuesInit[Matrix.MSCALE_Y]*3))
			{
				// Reverts scale and offset to the last accepted matrix, so a pinch past 3x stops
				// at the previous state; with an initial scale of 0.5 the limit is 1.5.
				values[0] = valuesFit[0]; // scale Fit x
				values[4] = valuesFit[4]; // scale Fit y
				values[2] = valuesFit[2]; // Fit x
				values[5] = valuesFit[5]; // Fit y
			}
			
			// 현재 비율이 초기 비율보다 작으면 초기 비율로(딱 맞춤) 
			if (values[Matrix.MSCALE_X] < valuesInit[Matrix.MSCALE_X]) {
				// Both axes take the initial scale together, so the aspect ratio stays the same
				// while the image is pulled back to the fit size.
				values[Matrix.MSCALE_X] = valuesInit[Matrix.MSCALE_X];
				values[Matrix.MSCALE_Y] = valuesInit[Matrix.MSCALE_Y];
			}
		
			// An image whose intrinsic size fits inside the view is never drawn below 1:1.
			if( (imageWidth > viewWidth || imageHeight > viewHeight) == false )
			{
				if(values[Matrix.MSCALE_X] < 1.0f) values[Matrix.MSCALE_X] = 1.0f;
				if(values[Matrix.MSCALE_Y] < 1.0f) values[Matrix.MSCALE_Y] = 1.0f;
			}	
			else if(scaledImageWidth <viewWidth && scaledImageHeight < viewHeight)
			{
				boolean isHeightStandard = false;
				
				if(imageWidth < imageHeight)
					isHeightStandard =  true;
				
				if(isHeightStandard == false)
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewWidth / (float)imageWidth;
				if(isHeightStandard == true)
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewHeight / (float)imageHeight;
				
				int _tempImageWidth = (int)(imageWidth * values[Matrix.MSCALE_X]);
				int _tempImageHeight = (int)(imageHeight * values[Matrix.MSCALE_Y]);
				
				// Corrects a fit that overflows the other axis; e.g. 2000x1800 in a 1000x800 view
				// first gets 0.5, which gives a height of 900, more than 800, so 800/1800 ≈ 0.444
				// is used.
				if(_tempImageWidth > viewWidth)
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewWidth / (float)imageWidth;
				if(_tempImageHeight > viewHeight)
					values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = (float)viewHeight / (float)imageHeight;
			}		
			
			// Recomputed with the final scale so that centring uses the size actually drawn.
			scaledImageWidth = (int)(imageWidth * values[Matrix.MSCALE_X]);
			scaledImageHeight = (int)(imageHeight * values[Matrix.MSCALE_Y]);
			
			// 좌우 상하 끝에서 가운데 라인에서 중앙정렬
			if(scaledImageWidth < viewWidth)	values[Matrix.MTRANS_X] = viewWidth/2f - scaledImageWidth/2f;
			if(scaledImageHeight < viewHeight)	values[Matrix.MTRANS_Y] = viewHeight/2f - scaledImageHeight/2f;				
			
			matrix.setValues(values);
			
			// Records the result so the next over-zoom can fall back to it.
			fitMatrix.set(matrix);
		}
	}
	
	/**
	 * Logs scale and translation, and logs skew and perspective only where they differ from
	 * identity.
	 */
	private static void logMatrix(String tag, Matrix matrix) {
        if (debugLog) {
            float[] f = new float[9];
            matrix.getValues(f);
            Log.i("inno", TAG + ", " + tag + " 확대 XY(" + f[Matrix.MSCALE_X] + "/" + f[Matrix.MSCALE_Y] + ", 시작 XY(" + f[Matrix.MTRANS_X] + "/" + f[Matrix.MTRANS_Y] + ")");
            
            if(f[Matrix.MSKEW_X] != 0)
                Log.i("inno", TAG + ", " + tag + " MSKEW_X = " + f[Matrix.MSKEW_X]);
            if(f[Matrix.MSKEW_Y] != 0)
                Log.i("inno", TAG + ", " + tag + " MSKEW_Y = " + f[Matrix.MSKEW_Y]);
            if(f[Matrix.MPERSP_0] != 0)
                Log.i("inno", TAG + ", " + tag + " MPERSP_0 = " + f[Matrix.MPERSP_0]);
            if(f[Matrix.MPERSP_1] != 0)
                Log.i("inno", TAG + ", " + tag + " MPERSP_1 = " + f[Matrix.MPERSP_1]);
            if(f[Matrix.MPERSP_2] != 1)
                Log.i("inno", TAG + ", " + tag + " MPERSP_2 = " + f[Matrix.MPERSP_2]);
        }
	}

	// 초기(1배) matrix와 배율이 같은지 비교
	static boolean isSameMatrix(InnEpubViewer_ImageView view, Matrix matrix) {
		float[] valuesInit = new float[9];
		float[] valuesCompare = new float[9];
		view.initialMatrix.getValues(valuesInit);
		matrix.getValues(valuesCompare);
		logMatrix("isSameMatrix 1x", view.initialMatrix);
		logMatrix("isSameMatrix compare", matrix);
		// Exact float equality on the two scale entries only; translation is ignored, so a panned
		// image at fit scale still matches.
		return valuesInit[Matrix.MSCALE_X] == valuesCompare[Matrix.MSCALE_X] && valuesInit[Matrix.MSCALE_Y] == valuesCompare[Matrix.MSCALE_Y];
	}

	/**
	 * Static entry point that lets other classes run the same clamping against this view's initial
	 * and fit matrices.
	 */
	static void adjustMatrixOf(InnEpubViewer_ImageView view, Matrix matrix) {
		view.adjustMatrix(matrix, view);
	}

	/*///////////////////////////////////////////////////////////////////////////
	 * Public
	 */////////////////////////////////////////////////////////////////////////////
	
    public final void setActivity(InnEpubViewer_Image_Activity activity) {
        this.activity = activity;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			// recycle된 bitmap은 그리지 않음
			BitmapDrawable d = (BitmapDrawable) getDrawable();
			if (d != null) {
				Bitmap b = d.getBitmap();
				// A recycled bitmap would throw when drawn, so drawing is skipped for it.
				if (b != null && b.isRecycled()) return;
			}
			super.onDraw(canvas);
								
            if (hasDrawn == false) {
                hasDrawn = true;
            }
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		ImageView view = (ImageView) v;
		
		// Alias, not a copy: every change below edits displayMatrix directly.
		Matrix m = displayMatrix;
        
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(event);
        }

		// Masking drops the pointer index, so a second finger going down or up matches the POINTER
		// cases whichever pointer it is.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			
			savedMatrix.set(m);
			startPoint.set(event.getX(), event.getY());
			touchMode = DRAG;
			
			if (debugLog) Log.i("inno", TAG + ", DRAG , " + event.getX());
			
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Below 10 px of spacing the divisor would be near zero, so zoom does not start.
			if (oldDist > 10f) {
				savedMatrix.set(m);
				midPoint.set((event.getX(0) + event.getX(1)) / 2,(event.getY(0) + event.getY(1)) / 2);
				touchMode = ZOOM;
				
				if (debugLog) Log.i("inno", TAG + ", ZOOM");
			}
			
			break;
			
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG) {
				m.set(savedMatrix);
				m.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);	
			} 
			else if (touchMode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 10f) {
					m.set(savedMatrix);
					// E.g. fingers moving from 100 to 150 px apart scale the saved matrix by 1.5
					// about the midpoint.
					float scale = newDist / oldDist;
					m.postScale(scale, scale, midPoint.x, midPoint.y);
				}
					
			}
			break;
			
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Any pointer lifting ends the gesture; a finger still down does nothing until a new
			// touch-down.
			touchMode = NONE;
			
			if (debugLog) Log.i("inno", TAG + ", NONE, " + event.getX() + ", start : " + startPoint.x);
			
			break;
		}
		
		// Runs on every event, including down and up, so the displayed matrix always satisfies the
		// clamps.
		adjustMatrix(m,view);
		
		view.setImageMatrix(m);		
		
        // Consumes every touch.
        return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
	    if (debugLog) Log.i("inno", TAG +", onWindowFocusChanged , " + hasWindowFocus);
	}
	
	@Override
    public void setImageBitmap(Bitmap bitmap) {
	    // The bitmap is dereferenced here only when logging is on.
	    if (debugLog) Log.i("inno", TAG +", setImageBitmap , size:" + bitmap.getWidth() + "." + bitmap.getHeight());
	    
	    // FIT_CENTER must be active while the bitmap is set so that getImageMatrix returns the
	    // fitting matrix captured next.
	    this.setScaleType(ImageView.ScaleType.FIT_CENTER);
        super.setImageBitmap(bitmap);
        fitPending = false;
        Matrix oldMatrix = getImageMatrix();
        float[] fitMatrixValue = new float[9];
        oldMatrix.getValues(fitMatrixValue);
        // After switching to MATRIX mode, the captured fit values become both the live matrix and
        // the zoom baseline.
        setScaleType(ScaleType.MATRIX);
        
        displayMatrix.setValues(fitMatrixValue);
        initialMatrix.setValues(fitMatrixValue);
        setImageMatrix(displayMatrix);
}

}
