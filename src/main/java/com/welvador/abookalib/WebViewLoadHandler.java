/*
 * Decides which spine items the activity's three front web views hold and keeps that choice in
 * step with the shared activity state. Messages 101, 102 and 103 open, step forward or step back.
 * For these, the handler resolves a target index, picks up to two neighbours, saves the target as
 * the last-read spine, then gives each index a view, reusing one that already holds it, and loads
 * or moves it before showing the target. Message 1000 loads the next spine item whose page info is
 * not yet updated into the background layer, but only once the front views have finished loading.
 * Message 1001 loads one spine item into the search layer.
 */
package com.welvador.abookalib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.log.ThreadLogger;
import com.welvador.abookalib.util.FileUtil;

import java.util.HashMap;

final class WebViewLoadHandler extends Handler
{
	final InnEpubViewer_Main_Activity activity;
	WebViewLoadHandler(InnEpubViewer_Main_Activity activitymain)
	{
		activity = activitymain;
	}

	/**
	 * Every exception, including the one for an unknown what, ends in the outer catch and is
	 * logged; a failed open (101) also ends the load. Nothing is rethrown to the looper.
	 */
	@Override
	public final void handleMessage(Message msgg)
	{
		try
		{
			// A null message is only logged; no state changes.
			if (msgg == null)
			{
				Log.e("inno", new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG)).append(", InnEpubViewer_LoadWebviewController_Hanlder, msg is null").toString());
			}
			else
			{
				switch (msgg.what)
				{
				// Any other what value throws into the outer catch, where it is logged without
				// ending the load.
				default:
					throw new Exception("Unknown Message What Value");

				case 101:
				case 102:
				case 103:
					// Recorded before the null-obj check, so spineMessage changes even when the
					// message is then dropped.
					activity.spineMessage = msgg.what;
					if (msgg.obj == null)
					{
						Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, msg obj is null").toString());
						return;
					}

					if (msgg.what == 101)
					{
						String imageName = activity.getApplicationContext().getResources().getString(activity.resources.string.abookalib_loading_text_get_file_load);
						activity.loadingLayer.setProgressText(imageName);
						activity.showLoading();
					}
					
					if (InnEpubViewer_Main_Activity.debugEnabled)
					      ThreadLogger.logThread("InnEpubViewer_LoadWebviewController_Hanlder");
					
					HashMap map = (HashMap) msgg.obj;
					String target_type = "";
					String target_value = "";
					
					// The index may be any object and is parsed from its string form. A missing
					// key or a non-numeric value throws, and for 101 the outer catch then ends the
					// load. Type and value are null if their keys are absent.
					int target_index = Integer.parseInt(map.get("MSG_PARAM_EPUB_SPINE_INDEX").toString());
					target_type = (String) map.get("MSG_PARAM_EPUB_SPINE_TARGET_TYPE");
					target_value = (String) map.get("MSG_PARAM_EPUB_SPINE_TARGET_VALUE");
					
					// 선행 검증로직 및 target_index 계산
					int index_temp = -1;
					
					// Both fields get the raw index before the 102/103 adjustment below. For
					// example, a 102 with index 4 stores 4 here while the loads target 5.
					this.activity.moveMessage = msgg.what;
					this.activity.pendingIndex = target_index;
					
					//------------------------------------------------------------------------------------------------------------
					// 0. TargetIndex 찾아오기 및 Extreme 처리 (스파인 경계 값 벗어나는 error 제거)
					//------------------------------------------------------------------------------------------------------------
					if (msgg.what == 101)
					{
						// Only an open checks the index as given; anything outside 0 to size-1
						// ends the whole load through loadFailAndFinish.
						if (target_index >= 0 && target_index < activity.spineMap.size()){//만약 첫 컨텐츠 진입시라면
						}
						else {
							Toast.makeText(activity.getApplicationContext(), "target_index invalid", Toast.LENGTH_SHORT).show();
							
							Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", target_index(").append(target_index).append(") invalid").toString());
							activity.loadFailAndFinish("target_index invalid");
							return;
						}
					}
					else if (msgg.what == 102)
					{//NEXT
						// Forward step: index 4 in a ten-item spine becomes 5. Index 9 gives 10,
						// which fails the bound and takes the last-page branch.
						index_temp = target_index+1;
						if (index_temp >= 0 && index_temp < activity.spineMap.size()){
							target_index = index_temp;
						}
						else {
							// 1) 토스트와 함께 msg 출력
							Toast.makeText(activity.getApplicationContext(), "last page", Toast.LENGTH_SHORT).show();
							
							// 2) 현 페이지의 webview 찾아서 null movoTarget 수행
							for (int i=0; i < 3; i++) {
								// The view holding the unchanged index gets a NONE move. If no
								// view matches, nothing is called, but the loading layer is still
								// hidden before returning.
								if (activity.viewLayer.epubLayers[i].webView.getSpineIndex() == target_index) {
									activity.viewLayer.epubLayers[i].webView.moveToTarget("NONE", "");
									break;
								}
							}
							
							// 3) loading bar 제거 후 종료
							activity.loadingLayer.setVisibility(View.INVISIBLE);
							return;
						}
					}
					else if (msgg.what == 103)
					{//PREV
						// Backward step: index 0 gives -1, which fails the lower bound and shows
						// the first-page toast without loading anything.
						index_temp = target_index-1;
						if (index_temp >= 0 && index_temp < activity.spineMap.size()){
							target_index = index_temp;
						}
						else {
							// 1) 토스트와 함께 msg 출력
							Toast.makeText(activity.getApplicationContext(), "first page", Toast.LENGTH_SHORT).show();
							
							// 2) 현 페이지의 webview 찾아서 null movoTarget 수행
							for (int i=0; i < 3; i++) {
								if (activity.viewLayer.epubLayers[i].webView.getSpineIndex() == target_index) {
									activity.viewLayer.epubLayers[i].webView.moveToTarget("NONE", "");
									break;
								}
							}
							
							// 3) loading bar 제거 후 종료
							activity.loadingLayer.setVisibility(View.INVISIBLE);
							return;
						}
					}
					
					// 나머지 주변 로딩할 targetIndex & targetValue 찾아오기
					int target_index_two = -1; 
					// -1 marks a missing neighbour. That happens only in spines shorter than three
					// items; with three or more, all three indexes are distinct and in range.
					String target_type_two = ""; 
					String target_value_two = "";
					int target_index_three = -1; 
					String target_type_three = ""; 
					String target_value_three = "";
					
					// At the first item both neighbours lie ahead and open at their first page:
					// target 0 in a ten-item spine preloads 1 and 2. A one-item spine takes this
					// branch and gets no neighbours.
					if (target_index == 0){
						if (target_index + 1 < activity.spineMap.size()){
							target_index_two = (target_index + 1);
							target_type_two = "PAGE";
							target_value_two = "FIRST";
						}
						
						if (target_index + 2 < activity.spineMap.size()){
							target_index_three = (target_index + 2);
							target_type_three = "PAGE";
							target_value_three = "FIRST";
						}
					}
					else if (target_index == activity.spineMap.size()-1){
						// At the last item both neighbours lie behind and open at their last page:
						// target 9 of ten preloads 8 and 7.
						if (target_index - 1 >= 0){
							target_index_two = (target_index - 1);
							target_type_two = "PAGE";
							target_value_two = "LAST";
						}
						if (target_index - 2 >= 0){
							target_index_three = (target_index - 2);
							target_type_three = "PAGE";
							target_value_three = "LAST";
						}
					}
					else { //첫번째페이지, 마지막페이지 작업이 아니라면
						// In the middle, the previous item opens at its last page and the next at
						// its first: target 5 preloads 4 at LAST and 6 at FIRST.
						target_index_two = target_index - 1;
						target_type_two = "PAGE";
						target_value_two = "LAST";
						target_index_three = target_index + 1;
						target_type_three = "PAGE";
						target_value_three = "FIRST";
					}
					
					// The resolved target, not the raw message index, is saved as the last-read
					// spine and passed to updateData before any view loads.
					activity.paramEpubViewer.contentInfo.lastReadSpineId = String.valueOf(target_index);
					activity.updateData();
					
					if(InnEpubViewer_Main_Activity.debugEnabled){
						Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", load before CONFIRM : targetIndex:").append(target_index).append(", targetIndex_Two:").append(target_index_two).append(", targetIndex_Three:").append(target_index_three).toString());
						for (int i=0; i < 3; i++) {
							Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", load before START CONFIRM : i=").append(i).append(", webview.getSpineIndex():").append(activity.viewLayer.epubLayers[i].webView.getSpineIndex()).toString());
						}
					}
					
					//------------------------------------------------------------------------------------------------------------
					// 2. [신규로드] 및 [이동호출]
					//------------------------------------------------------------------------------------------------------------
					String load_index = "";
					String load_type = "";
					String load_value = "";
					
					// Slot 0 carries the target with the message's type and value; slots 1 and 2
					// carry the neighbours and are skipped when they are -1.
					for (int i=0; i < 3; i++) {
						load_index = "";
						load_type = "";
						load_value = "";
						
						if (i == 0)
						{
							if (target_index != -1){
								load_index = String.valueOf(target_index);
								load_type = target_type;
								load_value = target_value;
							}
							else{
								continue;
							}
						}
						else if (i==1) {
							if (target_index_two != -1){ 
								load_index = String.valueOf(target_index_two);
								load_type = target_type_two;
								load_value = target_value_two;
							}
							else{
								continue;
							}
						}
						else {
							if (target_index_three != -1){
								load_index = String.valueOf(target_index_three);
								load_type = target_type_three;
								load_value = target_value_three;
							}
							else{
								continue;
							}
						}
						
						//------------------------------------------------------------------------------------------------------------
						// 1. 로딩될 WebView 탐색
						//------------------------------------------------------------------------------------------------------------
						InnEpubViewer_WebView findWebView = null;

						// 가장 먼저 Targetindex, Index_Two, Index_Three 깂들 중에서 이전에 로딩 되었었는지 판정하고
						// 로딩되었었던 WEBVIEW가 있다면 그것을 가장 우선적으로 되돌려준다
						for (int j=0; j < 3; j++) {
							// First choice is a view already holding this index, so a neighbour
							// preloaded by an earlier step is reused instead of reloaded.
							if (activity.viewLayer.epubLayers[j].webView.getSpineIndex() == Integer.parseInt(load_index)) 
							{
								findWebView = activity.viewLayer.epubLayers[j].webView; 
								break;
							}
						}

						// 이전에 로딩되었었던 WEBVIEW가 없다면 새로운 OR 사용하지 않는 webView을 찾는다.
						if (findWebView == null){
							// Otherwise the first view holding none of the three wanted indexes is
							// taken, so a view claimed by another slot is not overwritten. For
							// example, views holding 3, 4 and 5 with targets 5, 4 and 6 leave only
							// the view with 3 free for 6.
							for (int j=0; j < 3; j++) {
								// With fewer than three spine items, a -1 neighbour is left out of
								// the comparison, so a view whose index is -1 counts as free
								// instead of matching the missing neighbour.
								if (activity.spineMap.size() < 3) {
									if (activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index
											&& (target_index_two == -1 || activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index_two)
											&& (target_index_three == -1 || activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index_three)) {
										findWebView = activity.viewLayer.epubLayers[j].webView; break;
									}
								}
								else if (activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index
										&& activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index_two
										&& activity.viewLayer.epubLayers[j].webView.getSpineIndex() != target_index_three) {
									findWebView = activity.viewLayer.epubLayers[j].webView; break;
								}
							}
						}
						
						// If no view is found, the load ends through loadFailAndFinish and the
						// remaining slots are not processed.
						if (findWebView == null) {
							Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", findWebView not found").toString());
							activity.loadFailAndFinish("findWebView not found");
							return;
						}
						
						//------------------------------------------------------------------------------------------------------------
						// 2. webView MoveTarget/Reload
						//------------------------------------------------------------------------------------------------------------
						if (findWebView.getSpineIndex() == Integer.parseInt(load_index) && findWebView.loadState.getLoadStatus() == 4) { //Loading 되어있었고 Reload할 필요없는 경우
							if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG)).append(", findWebView MoveTarget, loadIndex=").append(load_index).append(", loadType=").append(load_type).append(", loadValue=").append(load_value).toString());
							findWebView.moveToTarget(load_type, load_value);
						}
						else {
							if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG)).append(", findWebView Reload, Status=").append(findWebView.loadState.getLoadStatus()).append(", loadIndex=").append(load_index).append(", loadType=").append(load_type).append(", loadValue=").append(load_value).toString());
							// The index is set on the view before loading, so later slots and
							// later messages see the new assignment in the lookups above.
							findWebView.setSpineIndex(Integer.parseInt(load_index));
							String file_path = (String)activity.spineMap.get(Integer.parseInt(load_index));
							String file_text = TemplateHtmlConverter.buildHtml(activity.getApplicationContext(), activity.resources, activity.fileAccessor, file_path, activity.paramEpubViewer, findWebView);
							// The page URL is the file path with a file scheme; the base URL is
							// its parent directory with a slash appended.
							findWebView.loadPage("file://"+file_path, "file://"+FileUtil.getParentDirectory(file_path)+"/", FileUtil.getFileName(file_path), file_text, load_type, load_value);
						}
					}
					
					//------------------------------------------------------------------------------------------------------------
					// 3. webView visible
					//------------------------------------------------------------------------------------------------------------
					if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", [20131223]ShowWebViewSpineIndex=").append(target_index).toString());
					// The target is shown only after all three slots have been dispatched.
					this.activity.viewLayer.showSpine(target_index);
					
					break;

				case 1000:
					try
					{
						if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG)).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, start").toString());
						// Paging does nothing once the activity has marked the load as failed.
						if (!activity.loadFailed)
						{
							if (activity.paramEpubViewer != null && activity.spineMap != null && activity.spineMap.size() != 0)
							{
								for (int k = 0; k < 3; k++){
									// Every front view must report status 4 before paging. In a
									// spine of under three items, a view whose index is -1 is
									// ignored, because such a spine leaves some slots unassigned.
									// Otherwise postStartMessage(1000) is called and this pass
									// ends.
									if ((activity.spineMap.size() >= 3 || activity.viewLayer.epubLayers[k].webView.getSpineIndex() != -1) && activity.viewLayer.epubLayers[k].webView.loadState.getLoadStatus() != 4){
										if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, wait front view load finish").toString());
										activity.postStartMessage(1000);
										return;
									}
								}
							
								// Page info for this content is created once, sized to the spine
								// item count, before asking which index still needs updating.
								String contentId = InnEpubViewerParamInternalUtil.Paging.getKeyString(activity.paramEpubViewer);
								if (!InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(activity.paramEpubViewer, contentId)){
									InnEpubViewerParamInternalUtil.Paging.insertPageInfo(activity.paramEpubViewer, contentId, activity.spineMap.size());
								}
								
								int iNotUpdatedSpineIndex = InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(activity.paramEpubViewer, contentId);
								// -1 means no spine index is left to update, so the load is
								// finished through finishLoad.
								if (iNotUpdatedSpineIndex == -1){
									activity.finishLoad();
									if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG)).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, end").toString());
									return;
								}
								
								String file_path = (String)this.activity.spineMap.get(iNotUpdatedSpineIndex);
								// The next index goes into the background layer's view, not a
								// front view, and is loaded with a NONE target.
								this.activity.viewLayer.bgLayer.webView.setSpineIndex(iNotUpdatedSpineIndex);
								String file_text = TemplateHtmlConverter.buildHtml(this.activity.getApplicationContext(), this.activity.resources, this.activity.fileAccessor, file_path, this.activity.paramEpubViewer, this.activity.viewLayer.bgLayer.webView);
								
								this.activity.viewLayer.bgLayer.webView.loadPage("file://"+file_path, "file://"+FileUtil.getParentDirectory(file_path)+"/", FileUtil.getFileName(file_path), file_text, "NONE", "");
								
								if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, load").toString());
							}
							else{
								if(InnEpubViewer_Main_Activity.debugEnabled) Log.v("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, not init").toString());
								// Missing parameters or an empty spine call postStartMessage(2000)
								// instead of paging.
								activity.postStartMessage(2000);
							}
						}
					}
					catch (Exception exception1)
					{
						Log.e("inno",  (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging Exception, ").append(exception1.getMessage()).toString());
						exception1.printStackTrace();
						// Paging errors stop here and never reach the outer catch, so they do not
						// end the load.
						ExceptionLogger.logException(exception1);
					}
					break;

				case 1001:
					try {
						// This return leaves handleMessage entirely, with nothing loaded into the
						// search layer.
						if (msgg.obj == null)
						{
							Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, msg obj is null").toString());
							return;
						}

						HashMap bookmarkb = (HashMap) msgg.obj;
						String spine_index = "";
						spine_index = bookmarkb.get("MSG_PARAM_EPUB_SPINE_INDEX").toString();
						int book_index = Integer.parseInt(spine_index);
						String temperFilePath = "";
						
						// The bookmark is made visible only when the search view already holds
						// this index but has not reached status 4. The page is reloaded in either
						// case.
						if (activity.viewLayer.searchLayer.webView.getSpineIndex() == book_index && activity.viewLayer.searchLayer.webView.loadState.getLoadStatus() != 4) {
							activity.viewLayer.searchLayer.setBookmarkVisible(true);
						}
						
						// The index is stored on the search view before its HTML is built and the
						// page is loaded with a NONE target.
						temperFilePath = (String)activity.spineMap.get(book_index);
						activity.viewLayer.searchLayer.webView.setSpineIndex(book_index);
						String temperFileText = TemplateHtmlConverter.buildHtml(activity.getApplicationContext(), activity.resources, activity.fileAccessor, temperFilePath, activity.paramEpubViewer, activity.viewLayer.searchLayer.webView);
						
						activity.viewLayer.searchLayer.webView.loadPage("file://"+temperFilePath, "file://"+FileUtil.getParentDirectory(temperFilePath)+"/", FileUtil.getFileName(temperFilePath), temperFileText, "NONE", "");
						
					} catch (Exception e) {
						Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Search Exception, ").append(e.getMessage()).toString());
						e.printStackTrace();
						ExceptionLogger.logException(e);
						// A failure here hides the bookmark again, undoing any visibility set
						// above, and is not rethrown.
						activity.viewLayer.searchLayer.setBookmarkVisible(false);
					}
					
					break;
				}
			}
			
		}
		catch (Exception e)
		{
			Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_LoadWebviewController_Hanlder, Exception, ").append(e.getMessage()).toString());
			e.printStackTrace();
			ExceptionLogger.logException(e);
			// Only a failed open ends the viewer; failures of steps and of unknown messages are
			// only logged.
			if (msgg != null && msgg.what == 101)
			{
				activity.loadFailAndFinish("load exception");
			}
		}
	}

}
