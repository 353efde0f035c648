/*
 * Full-text search overlay that walks the book one spine at a time and collects hits into a list.
 * requestSearch shows the loading layer and posts message 1001 with currentSpine to the activity's
 * webViewLoadHandler. startSearch, given a true result, asks the search layer's web view to run
 * the query for pageNo. onSearchResult appends the returned entries and advances the cursor.
 * currentSpine and pageNo form that cursor; they are package-visible, and the static helpers reset
 * them.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InnEpubViewer_Layer_Search_FrameLayout extends FrameLayout {
	private static String tag = "InnEpubViewer_Layer_Search_FrameLayout";
	private static boolean debug = false;

	InnEpubViewer_Main_Activity activity = null;
	InnR resources = null;
	
	private RelativeLayout loadingLayer = null; 
	RelativeLayout moreBtn = null;
	private RelativeLayout searchBtn = null;
	private TextView titleText = null;
	private ListView searchList = null;
	EditText searchText = null;
	List searchResults = new ArrayList();
	
	/**
	 * Search cursor: the spine index being searched and the 1-based result page within it.
	 */
	int currentSpine = 0;
	int pageNo = 1;

	private final int pageSize = 10;
	private final int maxResults = 30;
	
	/**
	 * Consumes every touch so views behind the overlay do not react.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {return true;}

	public InnEpubViewer_Layer_Search_FrameLayout(Context context) {
		super(context);
	}
	
	public InnEpubViewer_Layer_Search_FrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public InnEpubViewer_Layer_Search_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	//Set Objects with Activity Configuration

	public final void setup(final InnEpubViewer_Main_Activity inActivity, InnR inResources) {
		activity = inActivity;
		resources = inResources;
		View newView = LayoutInflater.from(activity).inflate(resources.layout.abookalib_layer_epubview_search, null);
		this.addView(newView, new FrameLayout.LayoutParams(activity.helper.displayWidth, activity.helper.contentAndTitleHeight));
		
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_close_btn)).setOnTouchListener(new SearchLayerBackTouchListener(this, activity) );
		((RelativeLayout) this.findViewById(resources.id.abookalib_toolbar_menu_btn)).setOnTouchListener(new SearchLayerSearchTouchListener(this, activity) );
		titleText = (TextView) this.findViewById(resources.id.abookalib_toolbar_title_text);

		searchBtn = (RelativeLayout) this.findViewById(resources.id.abookalib_search_btn);
		searchText = (EditText) this.findViewById(resources.id.abookalib_search_text);
		searchBtn.setOnClickListener(new SearchButtonClickListener(this, activity, resources) );
		
		
		moreBtn = (RelativeLayout) this.findViewById(resources.id.abookalib_search_more_btn);
		// Starts hidden; onSearchResult hides it again when a search finishes or fails.
		moreBtn.setVisibility(View.GONE);
		moreBtn.setOnClickListener(new SearchCloseClickListener(this) );

		loadingLayer = (RelativeLayout) this.findViewById(resources.id.abookalib_search_loading_layer);
		loadingLayer.setVisibility(View.INVISIBLE);
		loadingLayer.setOnTouchListener(new SearchConsumeTouchListener(this) );
		
		searchList = (ListView) this.findViewById(resources.id.abookalib_search_list);
		adapter = new SearchResultAdapter(this, this.getContext(), searchResults, resources.layout.abookalib_list_search );
		searchList.setAdapter(adapter);
	}

	public final void setTitle(String inTitle) {
		if(titleText != null) {
			titleText.setText(inTitle);
		}
	}
	
	public final void hide() {this.setVisibility(View.INVISIBLE);}
	
	/**
	 * Assigned in setup; onSearchResult notifies it after appending hits.
	 */
	SearchResultAdapter adapter = null;
	
	/**
	 * With false, hides the loading layer and shows the failure toast. With true, queries the
	 * search web view with the current text and pageNo, passing <b> and </b> as the two marker
	 * strings.
	 */
	public final void startSearch(boolean inResult) {
		if(inResult == false) {
			loadingLayer.setVisibility(View.INVISIBLE);
			Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_fail), Toast.LENGTH_SHORT).show();
		}
		else {
			activity.viewLayer.searchLayer.webView.performJsonCall(searchText.getText().toString(), pageNo, "<b>", "</b>");
		}
	}
	
	public final void onSearchResult(boolean result, PageData pageData) {
		if(result == false) {
			loadingLayer.setVisibility(View.INVISIBLE);
			Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_fail), Toast.LENGTH_SHORT).show();
		}
		else {
			// A pageData.index of 0 means success, -200 is reported as search not supported, and
			// any other value as failure. Every branch except the automatic continuation hides the
			// loading layer.
			if(pageData.index == 0) {
				//Search Success
				for(int inx=0;inx<pageData.entries.size();inx++) {
					SpineEntry spineEntry = (SpineEntry) pageData.entries.get(inx);
					HashMap searchItem = new HashMap();
					// Each entry's anchor becomes the row text and its href the cfi, tagged with
					// currentSpine as it stands when the result arrives.
					searchItem.put("Text", spineEntry.anchor);
					searchItem.put("cfi", spineEntry.href);
					searchItem.put("spineIndex", currentSpine);
					searchResults.add(searchItem);
				}
				
				adapter.notifyDataSetChanged();

				// A pageData.spineIndex of 0 closes the current spine and resets pageNo. If
				// another spine remains, that spine is requested at once and the method returns
				// with the loading layer still showing; after the last spine, the completion toast
				// appears.
				if(pageData.spineIndex == 0) {
					/* 다음 spine */
					pageNo = 1;
					/* spine 검색중에는 more 버튼 활성화 안함 */
					if(currentSpine < activity.spineMap.size() - 1) {
						currentSpine ++;
						requestSearch();
						return;
					}
					else {
						Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_ok), Toast.LENGTH_SHORT).show();
						moreBtn.setVisibility(View.GONE);
					}
				}
				else {
					// The offset reached so far is (pageNo-1)*10 + pageData.pageIndex, compared
					// against pageData.spineIndex. Example: pageNo 2 and pageIndex 10 give 20; a
					// spineIndex of 25 moves pageNo to 3, while 20 or less ends this spine.
					int nextStartReqIndex = pageNo-1;
					nextStartReqIndex = nextStartReqIndex * 10;
					nextStartReqIndex = nextStartReqIndex + pageData.pageIndex;
					if(pageData.spineIndex > nextStartReqIndex) {
						/* 다음 페이지 결과 더 있는 경우 */
						/* 검색중에는 more 버튼 활성화 안함 */
						pageNo ++;
					}
					else {
						// This path only moves the cursor to the next spine; no request is sent
						// from here.
						pageNo = 1;
						if(currentSpine < activity.spineMap.size() - 1) {
							currentSpine ++;
						}
						else {
							Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_ok), Toast.LENGTH_SHORT).show();
							moreBtn.setVisibility(View.GONE);
						}
					}
				}

				loadingLayer.setVisibility(View.INVISIBLE);
			}
			else if(pageData.index == -200){
				Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_error_not_support_search), Toast.LENGTH_SHORT).show();
				moreBtn.setVisibility(View.GONE);
				loadingLayer.setVisibility(View.INVISIBLE);
			}
			else {
				Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_fail), Toast.LENGTH_SHORT).show();
				moreBtn.setVisibility(View.GONE);
				loadingLayer.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shows the loading layer, then posts message 1001 with currentSpine under
	 * MSG_PARAM_EPUB_SPINE_INDEX. If anything throws, the layer is hidden again and the failure
	 * toast is shown.
	 */
	public final void requestSearch() {
		try {
			//Loading
			loadingLayer.setVisibility(View.VISIBLE);
			
			HashMap dataObject = new HashMap();
			dataObject.put("MSG_PARAM_EPUB_SPINE_INDEX", currentSpine);
			Message msg = new Message();
			msg.what = 1001;
			msg.obj = dataObject;
			activity.webViewLoadHandler.sendMessage(msg);
		}
		catch(Exception e) {
			loadingLayer.setVisibility(View.INVISIBLE);
			e.printStackTrace();
			Toast.makeText(this.getContext(), activity.getResources().getString(resources.string.abookalib_search_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	public final void setSearchText(String inText) {
		if(searchText != null) {
			searchText.setText(inText);
		}
	}

	/**
	 * Together with resetPageNo, setting currentSpine to 0 and pageNo to 1 puts the cursor back at
	 * the first page of the first spine.
	 */
	static void resetCurrentSpine(InnEpubViewer_Layer_Search_FrameLayout layout) {
		layout.currentSpine = 0;
	}

	static void resetPageNo(InnEpubViewer_Layer_Search_FrameLayout layout) {
		layout.pageNo = 1;
	}
}
