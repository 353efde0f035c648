/*
 * Shows the book's table of contents as a full-size overlay. setup inflates the layout, attaches
 * touch listeners to the toolbar buttons, binds an adapter to tocItems and fills that list through
 * loadToc. loadToc also runs on every visibility change but adds entries only while the list is
 * empty, so once filled the list is left as it is. setTitle and loadToc depend on the views and
 * the activity that setup stores, so setup must run first.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.abookalib.epub.NavItem;
import com.welvador.abookalib.util.AvailableSizeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InnEpubViewer_Layer_Toc_FrameLayout extends FrameLayout{
	private static String TAG = InnEpubViewer_Layer_Toc_FrameLayout.class.getSimpleName();
	private static boolean debugEnabled = false;
	InnEpubViewer_Main_Activity activity = null;
	InnR res = null;
	
	private TextView titleText = null;
	private ListView tocList = null;
	/**
	 * Each entry is a map with keys ContentSrc, depth, Text and PlayOrder, built in loadToc; the
	 * adapter is constructed over this same list object.
	 */
	private List tocItems = new ArrayList();
	TocAdapter adapter = null;
	
	public void setTitle(String title){

		// Before setup has found the title view, the call is ignored.
		if(titleText!=null){
			titleText.setText(title);
		}
	}
	private static final Comparator tocComparator = new PlayOrderComparator();
	// Fills the list once from the book's navigation entries, sorted by play order.
	private void loadToc(){
		try{
			// Only an empty list is filled, so repeated calls add no duplicates; when the
			// navigation list is missing nothing is added and a later call tries again.
			if(tocItems.size()<=0){
				if(activity.epubMeta!=null && activity.epubMeta.bookInfo.navList!=null){
					for(int i=0; i<activity.epubMeta.bookInfo.navList.count(); i++) {
						NavItem nav = activity.epubMeta.bookInfo.navList.getItem(i);
						Map item = new HashMap();
						item.put("ContentSrc", nav.contentSrc);
						item.put("depth", nav.depth);
						item.put("Text", nav.text);
						item.put("PlayOrder", nav.playOrder);
						tocItems.add(item);
					}
					// The sort works in place on the list the adapter reads and finishes before
					// the adapter is notified.
					Collections.sort(tocItems, tocComparator);
					if(tocItems.size()>0){
						adapter.notifyDataSetChanged();
					}
					return;
				}
			}
		}catch(Exception e){
			// Any failure lands here, including a call made before setup has stored the activity;
			// emptying the list drops a partial result so the next call rebuilds it from the
			// start.
			e.printStackTrace();
			tocItems.removeAll(tocItems);
		}
	}
	
	public InnEpubViewer_Layer_Toc_FrameLayout(Context context) {
		super(context);
	}
	
	public InnEpubViewer_Layer_Toc_FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnEpubViewer_Layer_Toc_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void setup(final InnEpubViewer_Main_Activity activity, final InnR res){
    	this.activity = activity;
    	this.res = res;
    	
    	View view = LayoutInflater.from(activity).inflate(res.layout.abookalib_layer_epubview_toc, null);
    	this.addView(view, new LayoutParams(activity.helper.displayWidth, activity.helper.contentAndTitleHeight));
		AvailableSizeHelper sizeHelper = activity.utility;

    	((RelativeLayout)findViewById(res.id.abookalib_go_toc_btn)).setOnTouchListener(new TocLayerHideTouchListener(this, activity));
    	
    	((RelativeLayout)findViewById(res.id.abookalib_go_memo_btn)).setOnTouchListener(new TocLayerResetTouchListener(this, activity));
    	
    	((RelativeLayout)findViewById(res.id.abookalib_go_bookmark_btn)).setOnTouchListener(new TocLayerCloseTouchListener(this, activity));

		RelativeLayout memuLayout = (RelativeLayout)findViewById(res.id.abookalib_toolbar_menu_btn);
		memuLayout.setOnTouchListener(new TocLayerLoadTouchListener(this, activity));
		
		RelativeLayout closeLayout = (RelativeLayout)findViewById(res.id.abookalib_toolbar_close_btn);
		closeLayout.setOnTouchListener(new TocLayerBackTouchListener(this, activity));
		titleText = (TextView)findViewById(res.id.abookalib_toolbar_title_text);

		tocList = (ListView)findViewById(res.id.abookalib_toc_list);

		// The adapter must exist before loadToc runs, because loadToc notifies it once entries are
		// added.
		adapter = new TocAdapter(this, this.getContext(), tocItems , res.layout.abookalib_list_toc);
		tocList.setAdapter(adapter);
		loadToc();
		
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch that reaches this layer, so the touch is not passed
		// on to views beneath the overlay.
		return true;
	}
	
    public void hide(){
    	this.setVisibility(View.INVISIBLE);
    }
 
	@Override
	protected void onVisibilityChanged (View changedView, int visibility){
		super.onVisibilityChanged(changedView, visibility);
		// Running on each show or hide lets a list that was empty at setup fill later, once the
		// activity has navigation data.
		loadToc();
		
	}
}
