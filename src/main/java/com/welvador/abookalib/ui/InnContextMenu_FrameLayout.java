/*
 * Frame that hosts a popup layer. placeView pins the layer to the right edge at a requested height
 * kept inside the frame. Any touch on the frame, or on a view that uses it as touch listener,
 * hides the whole frame.
 */
package com.welvador.abookalib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class InnContextMenu_FrameLayout extends FrameLayout implements View.OnTouchListener
{
    private static String debugTag = "InnContextMenu_FrameLayout";
    private static boolean debugEnabled = false;
    
    public InnContextMenu_FrameLayout(Context context)
    {
        super(context);
    }
    
    public InnContextMenu_FrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InnContextMenu_FrameLayout(Context context,AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    
    /**
     * Both views must be laid out, since their sizes read 0 before layout, and layerView must
     * carry FrameLayout params or the cast throws.
     */
    public final void placeView(View layerView, int y)
    {
        // find need x,y.
    	int fullWidth = this.getWidth();
    	int fullHeight = this.getHeight();
    	int layerWidth = layerView.getWidth();
    	int layerHeight = layerView.getHeight();
    	
    	int targetX = fullWidth-(layerWidth);
    	int targetY = y;
    	
    	// Keeps the layer's bottom inside the frame: frame 800, layer 200 and y 700 give 600; a
    	// layer taller than the frame gets a negative y.
    	if(targetY + layerHeight >= fullHeight)
    	{
    		targetY = fullHeight-(layerHeight);	
    	}
    	
    	if(debugEnabled) Log.v("inno", String.format("%s, full_width:%d, full_height:%d", debugTag, fullWidth, fullHeight));
    	if(debugEnabled) Log.v("inno", String.format("%s, layer_width:%d, layer_height:%d", debugTag, layerWidth, layerHeight));
    	if(debugEnabled) Log.v("inno", String.format("%s, target_x:%d, target_y:%d", debugTag, targetX, targetY));
    	
    	android.widget.FrameLayout.LayoutParams layerParam = (LayoutParams) layerView.getLayoutParams();
    	layerParam.setMargins(targetX, targetY , 0, 0);
    	// Margins count from the top-left, so gravity is set to match.
    	layerParam.gravity = Gravity.TOP | Gravity.LEFT;
    
        layerView.setLayoutParams(layerParam);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.setVisibility(View.INVISIBLE);
        return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.setVisibility(View.INVISIBLE);
        return true;
    }
    
}
