/*
 * A frame view that inflates the context menu layout and wires its four items (bookmark, memo,
 * TOC, search) to click listeners. Each listener closes every layer before opening its own panel.
 * The frame also places the menu at a horizontal offset on request.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welvador.abookalib.ui.InnContextMenu_FrameLayout;

final class ContextMenuLayout extends InnContextMenu_FrameLayout {
    final InnEpubViewer_Main_Activity activity;
    private LinearLayout menuLayout = null;
    
    public ContextMenuLayout(InnEpubViewer_Main_Activity activity, Context context) {
        super(context);
        this.activity = activity;
    }
    
    /**
     * setupViews must run before showAt, because menuLayout stays null until the inflated layout
     * is searched. Each of the four ids must exist in that layout, or the setOnClickListener calls
     * below throw a NullPointerException.
     */
    public final void setupViews() {
        LayoutInflater layoutinflater = (LayoutInflater)activity.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(layoutinflater.inflate(activity.resources.layout.abookalib_context_menu_toc, null));
        menuLayout = (LinearLayout)findViewById(activity.resources.id.abooka_context_menu);
        RelativeLayout relativeLayout1 = (RelativeLayout)findViewById(activity.resources.id.abooka_context_item_bookmark);
        RelativeLayout relativeLayout2 = (RelativeLayout)findViewById(activity.resources.id.abooka_context_item_memo);
        RelativeLayout relativeLayout3 = (RelativeLayout)findViewById(activity.resources.id.abooka_context_item_toc);
        RelativeLayout relativeLayout4 = (RelativeLayout)findViewById(activity.resources.id.abooka_context_item_search);
        
        relativeLayout1.setOnClickListener(new BookmarkClickListener(this));
        relativeLayout2.setOnClickListener(new MemoClickListener(this));
        relativeLayout3.setOnClickListener(new TocClickListener(this));
        relativeLayout4.setOnClickListener(new SearchClickListener(this));
    }
   
    /**
     * Passes the menu container and the offset to the inherited placeView.
     */
    public final void showAt(int xOffset) {
        placeView(menuLayout, xOffset);
    }
}
