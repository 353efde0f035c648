/*
 * Shows the book's highlights and memos as a sorted, checkable list and deletes the selected ones.
 * setup inflates the layout and hands touch and click handling to separate listener classes that
 * receive this layer. It then binds memoItems to the adapter and loads the rows. It must finish
 * before exitEditMode or the static helpers run, since they use views and the adapter assigned
 * there. Each row is a HashMap whose checkbox_mode_for_ui value (NONE, UNCHECK or CHECK) records
 * that row's checkbox state. Whenever the layer becomes visible, it leaves edit mode and rebuilds
 * the rows from the activity's highlight data.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InnEpubViewer_Layer_Memo_FrameLayout extends FrameLayout {
	static String tag = "InnEpubViewer_Layer_Memo_FrameLayout";
	static boolean debug = false;
	
	/**
	 * Consumes every touch so nothing behind the layer reacts while it is shown.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {return true;}

	public InnEpubViewer_Layer_Memo_FrameLayout(Context context) {
		super(context);
	}
	
	public InnEpubViewer_Layer_Memo_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnEpubViewer_Layer_Memo_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	InnEpubViewer_Main_Activity activity = null;
	InnR resources = null;
	
	InnEpubViewer_HighLight_Dialog highlightDialog = null;
	
	private TextView titleText = null;
	
	private ListView memoList = null;
	ImageView checkboxOff = null;
	ImageView checkboxOn = null;
	LinearLayout editLayer = null;
	/**
	 * Edit-mode flags; exitEditMode sets both back to false.
	 */
	boolean editMode = false;
	boolean checkAll = false;
	/**
	 * Raw list of HashMap rows. loadMemos empties and refills this same instance instead of
	 * replacing it, and removeCheckedMemos removes rows from it in place.
	 */
	List memoItems = new ArrayList();
	private final static Comparator memoComparator = new CreateDateComparator2();
	MemoListAdapterFactory adapter = null;
	
	public final void setup(final InnEpubViewer_Main_Activity inActivity, InnR inResources) {
		activity = inActivity;
		resources = inResources;
		View newView = LayoutInflater.from(activity).inflate(resources.layout.abookalib_layer_epubview_memo, null);
		this.addView(newView, new FrameLayout.LayoutParams(activity.helper.displayWidth, activity.helper.contentAndTitleHeight));
		
		highlightDialog = activity.getNewHighLightDialog();
		
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_close_btn)).setOnTouchListener(new MemoBackTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_menu_btn)).setOnTouchListener(new MemoLayerOpenTouchListener(this, activity) );
		titleText = (TextView) this.findViewById(resources.id.abookalib_toolbar_title_text);
		
		((RelativeLayout) this.findViewById(resources.id.abookalib_go_toc_btn)).setOnTouchListener(new MemoLayerHideTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_go_bookmark_btn)).setOnTouchListener(new MemoLayerLeaveTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_go_memo_btn)).setOnTouchListener(new MemoLayerReturnTouchListener(this, activity) );
		
		memoList = (ListView) this.findViewById(resources.id.abookalib_memo_list);
		memoList.setVisibility(View.VISIBLE);
		adapter = new MemoListAdapterFactory(this, this.getContext(), memoItems, resources.layout.abookalib_list_memo );
		memoList.setAdapter(adapter);

		loadMemos();
		
		//Edit Button
		editLayer = (LinearLayout) this.findViewById(resources.id.abookalib_toolbar_edit_layer);
		editLayer.setVisibility(View.GONE);
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_edit_btn)).setOnClickListener(new MemoToggleClickListener(this) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_edit_checkbox_toggle_btn)).setOnClickListener(new MemoTabSwitchClickListener(this) );
		checkboxOff = (ImageView) this.findViewById(resources.id.abooka_checkbox_off);
		checkboxOn = (ImageView) this.findViewById(resources.id.abooka_checkbox_on);
		checkboxOff.setVisibility(View.VISIBLE);
		checkboxOn.setVisibility(View.GONE);

		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_edit_remove_btn)).setOnClickListener(new MemoResetClickListener(this) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_edit_cancel_btn)).setOnClickListener(new MemoResetClickListener2(this) );
		
		// Must follow the lookups above, because exitEditMode dereferences editLayer, checkboxOff
		// and checkboxOn.
		exitEditMode();
	}

	public final void setTitle(String inTitle) {
		if(titleText != null) {
			titleText.setText(inTitle);
		}
	}
	
	public final void hide() {this.setVisibility(View.INVISIBLE);}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			exitEditMode();
			loadMemos();
		}
	}

	final void exitEditMode() {
		editMode = false;
		checkAll = false;
		editLayer.setVisibility(View.GONE);
		checkboxOff.setVisibility(View.VISIBLE);
		checkboxOn.setVisibility(View.GONE);
	}
	
	/**
	 * Sets every row to UNCHECK rather than NONE, so rows keep an unchecked checkbox state instead
	 * of losing it; clearCheckboxMode is the variant that writes NONE.
	 */
	final void uncheckAll() {
		for(int inx=0;inx<memoItems.size();inx++) {
			HashMap bookmarkData = (HashMap) memoItems.get(inx);
			bookmarkData.put("checkbox_mode_for_ui", "UNCHECK");
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds memoItems from contentInfo.arrHighlightInfo, but only when paramEpubViewer,
	 * contentInfo and that list are all non-null; otherwise the current rows stay. Any exception
	 * in the pass prints a trace and empties the list without notifying the adapter.
	 */
	private void loadMemos() {
		try {
			if(activity.paramEpubViewer != null && activity.paramEpubViewer.contentInfo != null && activity.paramEpubViewer.contentInfo.arrHighlightInfo != null) {
				// Calling removeAll with the list itself clears it while keeping the same
				// instance.
				memoItems.removeAll(memoItems);
				
				for(int inx=0;inx<activity.paramEpubViewer.contentInfo.arrHighlightInfo.size();inx++) {
					InnEpubViewerParam.HighlightInfo highlightInfo = (InnEpubViewerParam.HighlightInfo) activity.paramEpubViewer.contentInfo.arrHighlightInfo.get(inx);
					HashMap highlightData = new HashMap();
					highlightData.put("spineIndex", highlightInfo.spineIndex);
					highlightData.put("id", highlightInfo.id);
					highlightData.put("startCfi", highlightInfo.startCfi);
					highlightData.put("endCfi", highlightInfo.endCfi);
					highlightData.put("selectedText", highlightInfo.selectedText);
					highlightData.put("memo", highlightInfo.memo);
					highlightData.put("color", highlightInfo.color);
					// Freshly loaded rows always start at NONE, whatever state they held before
					// the reload.
					highlightData.put("checkbox_mode_for_ui", "NONE");
					
					try {
						// Formats createDate as yyyy-MM-dd HH:mm:ss in the default time zone. If
						// the conversion throws, the row keeps an empty createDate and is still
						// added.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date createDate = new Date(highlightInfo.createDate);
						String createDateString = formatter.format(createDate);
						highlightData.put("createDate", createDateString);
					}
					catch(Exception e) {
						Log.e("inno", tag + ", createData convert exception :" + e.getMessage());
						e.printStackTrace();
						highlightData.put("createDate", "");
					}
					
					memoItems.add(highlightData);
				}
				
				// Sorted once, after every row is built, using the shared static comparator.
				Collections.sort(memoItems, memoComparator);
				
				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			memoItems.removeAll(memoItems);
		}
	}

	/**
	 * Removes one highlight in a fixed order: from the viewer parameters, then
	 * activity.updateData, then the delete observer, and finally from the page's web view if the
	 * layer for that spine currently exists. An exception stops the remaining steps and is only
	 * printed. memoItems is not touched, so callers drop the row themselves.
	 */
	private void deleteMemo(int p_pageIndex, int p_memoId) {
		try {
			InnEpubViewerParamInternalUtil.Highlight.deleteHighlightData(activity.paramEpubViewer, p_memoId);
			activity.updateData();
			activity.onObserver_DeleteMemo(this.getContext(), p_memoId);
			
			InnEpubViewer_SubLayer_EpubView_FrameLayout pageView = activity.viewLayer.getLayerBySpine(p_pageIndex);
			if(pageView != null) {
				pageView.webView.deleteMemo(p_memoId);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * position must be a valid index into memoItems; out of range, it throws
	 * IndexOutOfBoundsException before the adapter is notified.
	 */
	static void uncheckItem(InnEpubViewer_Layer_Memo_FrameLayout layout, int position) {
		((HashMap) layout.memoItems.get(position)).put("checkbox_mode_for_ui", "UNCHECK");
		layout.adapter.notifyDataSetChanged();
	}

	/**
	 * Deletes through deleteMemo but leaves the row in memoItems.
	 */
	static void requestDeleteMemo(InnEpubViewer_Layer_Memo_FrameLayout layout, int spineIndex, int memoId) {
		layout.deleteMemo(spineIndex, memoId);
	}

	static void checkItem(InnEpubViewer_Layer_Memo_FrameLayout layout, int position) {
		((HashMap) layout.memoItems.get(position)).put("checkbox_mode_for_ui", "CHECK");
		layout.adapter.notifyDataSetChanged();
	}

	/**
	 * Returns every row to NONE, the state loadMemos gives new rows.
	 */
	static void clearCheckboxMode(InnEpubViewer_Layer_Memo_FrameLayout layout) {
		for(int inx=0;inx<layout.memoItems.size();inx++) {
			((HashMap) layout.memoItems.get(inx)).put("checkbox_mode_for_ui", "NONE");
		}
		layout.adapter.notifyDataSetChanged();
	}

	static void checkAllItems(InnEpubViewer_Layer_Memo_FrameLayout layout) {
		for(int inx=0;inx<layout.memoItems.size();inx++) {
			((HashMap) layout.memoItems.get(inx)).put("checkbox_mode_for_ui", "CHECK");
		}
		layout.adapter.notifyDataSetChanged();
	}

	// Deletes every checked memo, walking backwards so removal keeps indexes valid
	static void removeCheckedMemos(InnEpubViewer_Layer_Memo_FrameLayout layout) {
		// Example: rows [A CHECK, B UNCHECK, C CHECK] are visited C, B, A. C is removed at index 2
		// and A at index 0, leaving [B], whereas a forward walk would skip the row that slides
		// into a removed index.
		for(int inx=layout.memoItems.size()-1;inx>=0;inx--) {
			HashMap memoData = (HashMap) layout.memoItems.get(inx);
			String checkboxMode = (String) memoData.get("checkbox_mode_for_ui");
			// Both ids are parsed before the CHECK test, so every row, checked or not, needs
			// spineIndex and id values whose string form is an integer; otherwise
			// NumberFormatException ends the loop.
			int spineIndex = Integer.parseInt(memoData.get("spineIndex").toString());
			int memoId = Integer.parseInt(memoData.get("id").toString());
			if(checkboxMode.equals("CHECK")) {
				layout.deleteMemo(spineIndex, memoId);
				if(debug) {
					Log.v("inno", tag + ", removeMemo(" + spineIndex + ", " + memoId + "), " + inx);
				}
				layout.memoItems.remove(inx);
			}
			else if(debug) {
				Log.v("inno", tag + ", removeMemo(" + spineIndex + ", " + memoId + "), " + inx + ", " + checkboxMode);
			}
		}
		// Remaining rows are set to UNCHECK, which keeps them in checkbox mode after the deletion.
		layout.uncheckAll();
		layout.adapter.notifyDataSetChanged();
	}
}
