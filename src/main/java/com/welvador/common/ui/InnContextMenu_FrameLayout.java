package com.welvador.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Overlay that hides itself on any touch, on itself or on a view it listens to. INVISIBLE keeps
 * its layout space.
 */
public abstract class InnContextMenu_FrameLayout extends FrameLayout implements View.OnTouchListener{
	
	private static final String TAG = "inno";
    private static String CLASS = "InnContextMenu_FrameLayout";
    private static boolean D = false;
    
    public InnContextMenu_FrameLayout(Context context) {
        super(context);
    }

    public InnContextMenu_FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Fixes v's layout size to its current pixel size and places it against the right edge, top
     * pixels from the top, moved up so its bottom stays inside. Sizes are 0 before layout. v must
     * carry FrameLayout.LayoutParams or the cast throws.
     */
    public void setAlignRight_StartTopPx(View v, int top) {
    	FrameLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
    	
    	lp.width = v.getWidth();
    	lp.height = v.getHeight();
    	lp.setMargins(getWidth() - v.getWidth(), Math.min(top, getHeight() - v.getHeight()), 0, 0);
    	lp.gravity = Gravity.TOP | Gravity.LEFT;
    	
    	v.setLayoutParams(lp);
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the touch, so it does not reach views underneath.
		setVisibility(INVISIBLE);
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		setVisibility(INVISIBLE);
		return true;
	}

}
