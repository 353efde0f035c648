/*
 * A full-size layer that lists the main activity's bookmarks and lets the user check and delete
 * them in an edit mode. initialize must run first: it inflates the layout, wires the toolbar and
 * tab buttons, attaches an adapter over the bookmarks list, and loads it. Each row is a HashMap
 * with headline, cfi, spineIndex, id, createDate and a checkbox_mode_for_ui of NONE, CHECK or
 * UNCHECK. The static helpers change those modes and then notify the adapter. Becoming visible
 * resets edit mode and reloads the rows from the activity's content info.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvador.abookalib.util.AvailableSizeHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InnEpubViewer_Layer_BookMark_FrameLayout extends FrameLayout {

	/*///////////////////////////////////////////////////////////////////////////
	 * 정적 변수
	 */////////////////////////////////////////////////////////////////////////////

    static String TAG = "InnEpubViewer_Layer_BookMark_FrameLayout";
    /**
     * Gates the Log calls in removeCheckedBookmarks.
     */
    static boolean debugLog = false;
    
    // 책갈피 정렬 기준
    private static final Comparator bookmarkComparator = new CreateDateComparator();

	/*///////////////////////////////////////////////////////////////////////////
	 * 전역변수
	 */////////////////////////////////////////////////////////////////////////////

	InnEpubViewer_Main_Activity mainActivity = null;
	InnR resources = null;

    private TextView titleText = null;
    
    // List
    private ListView bookmarkList = null;
    /**
     * The two icons show the select-all state: off is visible and on is hidden whenever edit mode
     * is reset.
     */
    ImageView checkboxOff = null;
    ImageView checkboxOn = null;
    LinearLayout editLayer = null;
    boolean editMode = false;
    boolean allSelected = false;
    
	/**
	 * Raw list of row HashMaps; it is emptied and refilled in place and never reassigned.
	 */
	List bookmarks = new ArrayList();
    BookMarkListAdapter2 adapter = null;
    
	/*///////////////////////////////////////////////////////////////////////////
	 * 기본 함수
	 */////////////////////////////////////////////////////////////////////////////	

	public InnEpubViewer_Layer_BookMark_FrameLayout(Context context) {
        super(context);
    }
    
    public InnEpubViewer_Layer_BookMark_FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public InnEpubViewer_Layer_BookMark_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /*///////////////////////////////////////////////////////////////////////////
     * 비공개 메소드
     */////////////////////////////////////////////////////////////////////////////
    
    // 해당 항목 체크 해제
    static void uncheckBookmark(InnEpubViewer_Layer_BookMark_FrameLayout layout, int position) {
    	((HashMap<String, Object>)layout.bookmarks.get(position)).put("checkbox_mode_for_ui", "UNCHECK");
    	// position indexes bookmarks directly, so an index out of range throws.
    	layout.adapter.notifyDataSetChanged();
    }
    
    /**
     * Needs initialize to have run, because it uses the views found there.
     */
    final void resetEditMode() {
        editMode = false;
        allSelected = false;
        editLayer.setVisibility(View.GONE);
        checkboxOff.setVisibility(View.VISIBLE);
        checkboxOn.setVisibility(View.GONE);
    }
    
    // 해당 항목 체크
    static void checkBookmark(InnEpubViewer_Layer_BookMark_FrameLayout layout, int position) {
    	((HashMap<String, Object>)layout.bookmarks.get(position)).put("checkbox_mode_for_ui", "CHECK");
    	layout.adapter.notifyDataSetChanged();
    }
    
    /**
     * UNCHECK keeps each checkbox visible but empty, unlike NONE, which hides it.
     */
    final void clearChecks() {
    	for (int i=0; i<bookmarks.size(); i++) {
    		((HashMap<String, String>)bookmarks.get(i)).put("checkbox_mode_for_ui", "UNCHECK");
    	}
    	
    	adapter.notifyDataSetChanged();
    }
    
	// 책갈피 목록을 가져옴
	private void loadBookmarks() {
        try {
            // Reloads only when the whole chain to arrBookmarkInfo exists; otherwise the current
            // rows stay.
            if (mainActivity.paramEpubViewer != null && mainActivity.paramEpubViewer.contentInfo != null
                    && mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo != null) {
                // Removing the list from itself empties it before the refill.
                bookmarks.removeAll(bookmarks);
                
                for (int i=0; i<mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo.size(); i++) {
                    InnEpubViewerParam.BookmarkInfo info = (InnEpubViewerParam.BookmarkInfo) mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo.get(i);

                    HashMap<String, Object> h = new HashMap<String, Object>();
                    h.put("headline", info.headline);
                    h.put("cfi", info.cfi);
                    h.put("spineIndex", info.spineIndex);
                    h.put("id", info.id);
                    // Rows start with hidden checkboxes until edit mode changes them.
                    h.put("checkbox_mode_for_ui", "NONE");

                    try {
                        // A createDate that cannot be formatted becomes an empty string instead of
                        // dropping the row.
                        h.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(info.createDate)));
                    } catch (Exception ee) {
                        h.put("createDate", "");
                    }

                    bookmarks.add(h);
                }
                
                // Sorted before notify so the list shows in comparator order.
                Collections.sort(bookmarks, bookmarkComparator);
                
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // If mainActivity or the adapter is missing, the exception lands here and leaves the
            // list empty.
            bookmarks.removeAll(bookmarks);
        }
    }

    // 모든 항목의 체크박스 감춤
    static void hideCheckboxes(InnEpubViewer_Layer_BookMark_FrameLayout layout) {
    	for (int i=0; i<layout.bookmarks.size(); i++) {
    		((HashMap<String, Object>)layout.bookmarks.get(i)).put("checkbox_mode_for_ui", "NONE");
    	}
    	
    	layout.adapter.notifyDataSetChanged();
    }

    // 모든 항목 체크
    static void checkAll(InnEpubViewer_Layer_BookMark_FrameLayout layout) {
    	for (int i=0; i<layout.bookmarks.size(); i++) {
    		((HashMap<String, Object>)layout.bookmarks.get(i)).put("checkbox_mode_for_ui", "CHECK");
    	}
    	
    	layout.adapter.notifyDataSetChanged();
    }

    // 체크된 책갈피 삭제
    static void removeCheckedBookmarks(InnEpubViewer_Layer_BookMark_FrameLayout layout) {
    	// Walks backwards so that remove(i) shifts only rows already visited; removing index 2 of
    	// 5 leaves indices 0 and 1 unchanged.
    	for (int i=layout.bookmarks.size()-1; i>=0; i--) {
    		HashMap<String, Object> h = (HashMap<String, Object>)layout.bookmarks.get(i);
    		String mode = (String) h.get("checkbox_mode_for_ui");
    		// Parsed from its string form, so this works whether spineIndex was stored as a number
    		// or as text.
    		int spineIndex = Integer.parseInt(h.get("spineIndex").toString());
    		String cfi = (String) h.get("cfi");
    		
    		if (mode.equals("CHECK")) {
    			try {
    				// Deletes from the stored data, refreshes the activity, reports the result,
    				// then removes the mark from that spine's web view if one is loaded.
    				int deleteResult = InnEpubViewerParamInternalUtil.BookMark.deleteBookmarkData(layout.mainActivity.paramEpubViewer, spineIndex, cfi);
    				layout.mainActivity.updateData();
    				layout.mainActivity.onObserver_DeleteBookMark(layout.getContext(), deleteResult);
    				InnEpubViewer_SubLayer_EpubView_FrameLayout subLayer = layout.mainActivity.viewLayer.getLayerBySpine(spineIndex);
    				if (subLayer != null) {
    					subLayer.webView.removeBookmark(cfi);
    				}
    			} catch (Exception e) {
    				// A failed delete is only logged; the row is still dropped from the list
    				// below.
    				e.printStackTrace();
    			}
    			
    			if (debugLog) Log.v("inno", TAG + ", removeBookmark(" + spineIndex + ", " + cfi + "), " + i);
    			
    			layout.bookmarks.remove(i);
    		} else if (debugLog) {
    			Log.v("inno", TAG + ", removeBookmark(" + spineIndex + ", " + cfi + "), " + i + ", " + mode);
    		}
    	}
    	
    	// The remaining rows become UNCHECK, so their checkboxes stay visible after a delete.
    	layout.clearChecks();
    	layout.adapter.notifyDataSetChanged();
    }

    /*///////////////////////////////////////////////////////////////////////////
     * public 메소드
     */////////////////////////////////////////////////////////////////////////////

	/**
	 * abookalib_layer_epubview_bookmark 레이어를 감춘다.
	 */
	public final void hide() {
        // INVISIBLE keeps the layer's space in the layout, whereas GONE would not.
        this.setVisibility(View.INVISIBLE);
	}

	/**
	 * Call once before using the layer: each call inflates and adds another copy of the layout.
	 */
	public final void initialize(InnEpubViewer_Main_Activity activity, InnR viewResources) {		
		
		mainActivity = activity;
		resources = viewResources;

		LayoutInflater inflater = LayoutInflater.from(mainActivity);
		View mainView = inflater.inflate(resources.layout.abookalib_layer_epubview_bookmark, null);
		// Sized from the activity helper's display width and its content-and-title height.
		this.addView(mainView, new FrameLayout.LayoutParams(mainActivity.helper.displayWidth, mainActivity.helper.contentAndTitleHeight));
						
		AvailableSizeHelper sizeHelper = mainActivity.utility;

        // 닫기(back)
        RelativeLayout mKillWidgetBackButton = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_close_btn);
        // The buttons get touch listeners built from this layer and the activity.
        mKillWidgetBackButton.setOnTouchListener(new BackKeyTouchListener(this, activity));
        
        // 메뉴(리스트/책갈피/메모) 버튼
        RelativeLayout mBookmarkLayerMenuButton = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_menu_btn);
        mBookmarkLayerMenuButton.setOnTouchListener(new MenuTouchListener2(this, activity));
        
        // 책갈피 title
        titleText = (TextView) findViewById(viewResources.id.abookalib_toolbar_title_text);
        
		// 목차
        RelativeLayout mTocLayerMenuButton = (RelativeLayout) findViewById(viewResources.id.abookalib_go_toc_btn);
        mTocLayerMenuButton.setOnTouchListener(new HideLayerTouchListener(this, activity));
        
		// 책갈피 버튼
        RelativeLayout mBookmarkLayer = (RelativeLayout) findViewById(viewResources.id.abookalib_go_bookmark_btn);
        mBookmarkLayer.setOnTouchListener(new BookMarkHideTouchListener(this, activity));
        		
		// 메모
        RelativeLayout mMemoLayer = (RelativeLayout) findViewById(viewResources.id.abookalib_go_memo_btn);
        mMemoLayer.setOnTouchListener(new BookMarkDismissTouchListener(this, activity));

		// 책갈피 목록 ListView
		bookmarkList = (ListView) findViewById(viewResources.id.abookalib_bookmark_list);
		bookmarkList.setVisibility(View.VISIBLE);
		
		// The adapter must exist before loadBookmarks, which notifies it; without it the load
		// would fail and leave the list empty.
		adapter = new BookMarkListAdapter2(this, getContext(), bookmarks, viewResources.layout.abookalib_list_bookmark);
		bookmarkList.setAdapter(adapter);
		
        // 책갈피 목록 가져오기
        loadBookmarks();
		
		// 편집 레이어
		editLayer = (LinearLayout) findViewById(viewResources.id.abookalib_toolbar_edit_layer);
		editLayer.setVisibility(GONE);
		
		RelativeLayout editBtn = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_edit_btn);
		editBtn.setOnClickListener(new BookMarkToggleClickListener(this));
		
		RelativeLayout checkBtn = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_edit_checkbox_toggle_btn);
		checkboxOff = (ImageView) findViewById(viewResources.id.abooka_checkbox_off);
		checkboxOn = (ImageView) findViewById(viewResources.id.abooka_checkbox_on);
		checkboxOff.setVisibility(VISIBLE);
		checkboxOn.setVisibility(GONE);
		// Toggles select-all through a listener that is given this layer.
		checkBtn.setOnClickListener(new ModeToggleClickListener(this));

		RelativeLayout deleteBtn = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_edit_remove_btn);
		deleteBtn.setOnClickListener(new BookMarkResetClickListener(this));
		
		RelativeLayout cancelBtn = (RelativeLayout) findViewById(viewResources.id.abookalib_toolbar_edit_cancel_btn);
		cancelBtn.setOnClickListener(new BookmarkLayerClickListener(this));

        // Runs last because it needs the edit layer and both checkbox icons found above.
        resetEditMode();
	}

	// 타이틀 설정
	public final void setTitle(String text) {
		// Guards calls made before initialize has found the title view.
		if (titleText != null) {
            titleText.setText(text);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    // Consumes every touch so it does not reach views underneath the layer.
	    return true;
	}

    @Override 
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        
        // 책갈피 layer가 보이게 될 때
        if (visibility == VISIBLE) {
            resetEditMode();
            loadBookmarks();
        }
    }
}
