/*
 * Turns the replies that the page script posts back as Android messages into state changes on the
 * owning InnEpubViewer_WebView. handleMessage picks a case by msg.what, unpacks a HashMap of named
 * values from msg.obj, converts the flags and numbers from their text form and passes them to one
 * private handler. Most replies carry an execute_token_id that has to equal the view's viewKey; a
 * reply with any other token is logged and dropped. Loading goes through numbered load states: the
 * init reply moves status 1 or 2 on to 3 and asks for the total count, the count reply stores the
 * page total and calls initMoveTarget, and a move reply that arrives in status 4 reports the
 * finished load through webviewLoadFinish. Each handler catches its own exceptions, and
 * handleMessage wraps the whole switch in a second catch.
 */
package com.welvador.abookalib;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.util.FileUtil;
import com.welvador.abookalib.util.MediaPlayerUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One handler serves one view. Every reply is applied to the webView given at construction, and
 * each token check compares against that view's viewKey.
 */
public final class WebViewScriptHandler extends Handler {
	
	/**
	 * The view whose fields every handler reads and writes. Its viewKey decides whether a reply is
	 * accepted, and its loadState decides how move and init replies are treated.
	 */
	final InnEpubViewer_WebView webView;
	
	public WebViewScriptHandler(InnEpubViewer_WebView view) {
		// The no-argument Handler constructor binds to the Looper of the constructing thread. That
		// thread therefore needs a Looper, and all replies are then handled on it one at a time,
		// in the order they were posted.
		super();
		webView = view;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Handler's own handleMessage does nothing, so all of the work happens in the switch
		// below.
		super.handleMessage(msg);

		// A failure while unpacking lands in the catch at the end and drops the whole message
		// without calling its handler. A missing key makes toString() throw NullPointerException,
		// and a non-numeric text makes parseInt throw NumberFormatException.
		try {
			// msg.what picks the reply. 1 is init, 2 is current bookmark info, 3 is the page
			// number of a cfi, 4 to 10 are the seven kinds of page move, 11 and 12 are only
			// checked and logged, 13 is highlight creation, 14 to 18 are the selection steps, 19
			// is the total count, 20 is a highlight tap, 21 is search, 22 is a media link tap, 23
			// is a plain tap and 24 is image lookup. Any other value is ignored.
			switch (msg.what) {
			case 1: {
				// msg.obj has to be a HashMap; any other object throws ClassCastException here,
				// which the outer catch handles. The cast is unchecked, so every value is read as
				// Object and converted on its own.
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				final String tokenId = (String) params.get("execute_token_id");
				// isSuccess goes through toString(), so both a Boolean and a String work.
				// parseBoolean returns true only for "true" in any letter case, so "1" or "yes"
				// count as failure.
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));

				onInnEpubInitReturn(tokenId, isSuccess);
				break;
			}
			case 2: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				final String tokenId = (String) params.get("execute_token_id");
				final boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				// These values are cast rather than converted. A missing key just gives null, but
				// a value that is not a String throws ClassCastException.
				final String curLastCfi = (String) params.get("curLastCfi");
				final String headLine = (String) params.get("headLine");

				onGetCurrentBookmarkInfoReturn(tokenId, isSuccess, curLastCfi, headLine);
				break;
			}
			case 3: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				final String tokenId = (String) params.get("execute_token_id");
				final boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String cfi = (String) params.get("cfi");
				final String echoData = (String) params.get("echoData");
				// pageNo goes through toString() and parseInt. An Integer 12 and a String "12"
				// both give 12, but a Double 12.0 becomes "12.0" and throws NumberFormatException,
				// so the message is dropped.
				final int pageNo = Integer.parseInt(params.get("pageNo").toString());

				onGetCfiPageNumberReturn(tokenId, isSuccess, cfi, echoData, pageNo);
				break;
			}
			case 4: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				// Cases 4 to 10 read the same eight keys. A move reply that lacks any one of them
				// is dropped whole before its handler runs.
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				// The scroll offsets reported by the script end up in webView.forceScrollX and
				// forceScrollY inside the move handler.
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveFirstPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 5: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				// The previous-page and next-page replies are the only moves that also call
				// viewLayer.runAnimation. The two handlers differ only in the direction flag they
				// pass.
				onMovePrevPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 6: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveNextPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 7: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveLastPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 8: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveTargetPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 9: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveAnchorNameReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 10: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				final int curPageNo = Integer.parseInt(params.get("curPageNo").toString());
				final int bottomHiddenPanelHeight = Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());
				final int scrollX = Integer.parseInt(params.get("scrollX").toString());
				final int scrollY = Integer.parseInt(params.get("scrollY").toString());

				onMoveCfiPageReturn(tokenId, isSuccess, curLastCfi, curLastText, curPageNo, bottomHiddenPanelHeight, scrollX, scrollY);
				break;
			}
			case 11: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));

				// This reply only has its token checked and logged and changes no state. The break
				// inside the try leaves the whole switch, not just the if.
				try {
					if (InnEpubViewer_WebView.DEBUG) {
						Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
								", OnInnEpub_DeleteSelection_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess);
					}
					if (!webView.viewKey.equals(tokenId)) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
								", OnInnEpub_DeleteSelection_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
						break;
					}
				} catch (Exception e) {
					ExceptionLogger.logException(e);
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
							", OnInnEpub_DeleteSelection_Return Exception " + e.getMessage());
				}
				break;
			}
			case 12: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				final String tokenId = (String) params.get("execute_token_id");
				final boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String highlightId = (String) params.get("highlightId");
				// errCode is parsed before the inner try starts. A bad errCode is therefore caught
				// by the outer catch of handleMessage, not by the catch of this case.
				final int errCode = Integer.parseInt(params.get("errCode").toString());

				try {
					if (InnEpubViewer_WebView.DEBUG) {
						Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
								", OnInnEpub_HLCreate_Return, execute_token_id:" + tokenId + 
								", isSuccess:" + isSuccess + ", highlightId:" + highlightId + ", errCode:" + errCode);
					}
					if (!webView.viewKey.equals(tokenId)) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
								", OnInnEpub_HLCreate_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
						break;
					}
				} catch (Exception e) {
					ExceptionLogger.logException(e);
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
							", OnInnEpub_HLCreate_Return Exception " + e.getMessage());
				}
				break;
			}
			case 13: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				String highlightId = (String) params.get("highlightId");

				// Only the id of the created highlight is forwarded. Its handler checks the token
				// and logs the reply.
				onHighlightCreateReturn(tokenId, isSuccess, highlightId);
				break;
			}
			case 14: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				// Selection replies carry six integers: x, y and height for the start point and
				// then for the end point. They are passed unchanged to showSelectionMenu3.
				final int startPosX = Integer.parseInt(params.get("n4StartPosX").toString());
				final int startPosY = Integer.parseInt(params.get("n4StartPosY").toString());
				final int startPosHeight = Integer.parseInt(params.get("n4StartPosHeight").toString());
				final int endPosX = Integer.parseInt(params.get("n4EndPosX").toString());
				final int endPosY = Integer.parseInt(params.get("n4EndPosY").toString());
				final int endPosHeight = Integer.parseInt(params.get("n4EndPosHeight").toString());

				onSelectionStartReturn(tokenId, isSuccess, startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight);
				break;
			}
			case 15: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final int startPosX = Integer.parseInt(params.get("n4StartPosX").toString());
				final int startPosY = Integer.parseInt(params.get("n4StartPosY").toString());
				final int startPosHeight = Integer.parseInt(params.get("n4StartPosHeight").toString());
				final int endPosX = Integer.parseInt(params.get("n4EndPosX").toString());
				final int endPosY = Integer.parseInt(params.get("n4EndPosY").toString());
				final int endPosHeight = Integer.parseInt(params.get("n4EndPosHeight").toString());

				onSelectionMoveStartPosReturn(tokenId, isSuccess, startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight);
				break;
			}
			case 16: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final int startPosX = Integer.parseInt(params.get("n4StartPosX").toString());
				final int startPosY = Integer.parseInt(params.get("n4StartPosY").toString());
				final int startPosHeight = Integer.parseInt(params.get("n4StartPosHeight").toString());
				final int endPosX = Integer.parseInt(params.get("n4EndPosX").toString());
				final int endPosY = Integer.parseInt(params.get("n4EndPosY").toString());
				final int endPosHeight = Integer.parseInt(params.get("n4EndPosHeight").toString());

				onSelectionMoveEndPointReturn(tokenId, isSuccess, startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight);
				break;
			}
			case 17: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				// The two selection-end replies add the cfi at each end of the selected range and
				// the selected text to the six coordinates.
				final String startCfi = (String) params.get("startCfi");
				final String endCfi = (String) params.get("endCfi");
				final String text = (String) params.get("text");
				final int startPosX = Integer.parseInt(params.get("n4StartPosX").toString());
				final int startPosY = Integer.parseInt(params.get("n4StartPosY").toString());
				final int startPosHeight = Integer.parseInt(params.get("n4StartPosHeight").toString());
				final int endPosX = Integer.parseInt(params.get("n4EndPosX").toString());
				final int endPosY = Integer.parseInt(params.get("n4EndPosY").toString());
				final int endPosHeight = Integer.parseInt(params.get("n4EndPosHeight").toString());

				onSelectionEndStartPointReturn(tokenId, isSuccess, startCfi, endCfi, text, startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight);
				break;
			}
			case 18: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				final String startCfi = (String) params.get("startCfi");
				final String endCfi = (String) params.get("endCfi");
				final String text = (String) params.get("text");
				final int startPosX = Integer.parseInt(params.get("n4StartPosX").toString());
				final int startPosY = Integer.parseInt(params.get("n4StartPosY").toString());
				final int startPosHeight = Integer.parseInt(params.get("n4StartPosHeight").toString());
				final int endPosX = Integer.parseInt(params.get("n4EndPosX").toString());
				final int endPosY = Integer.parseInt(params.get("n4EndPosY").toString());
				final int endPosHeight = Integer.parseInt(params.get("n4EndPosHeight").toString());

				onSelectionEndEndPointReturn(tokenId, isSuccess, startCfi, endCfi, text, startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight);
				break;
			}
			case 19: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				// total is only range-checked later. In onInitGetTotalCountReturn a count of zero
				// or less ends the load as failed.
				final int total = Integer.parseInt(params.get("total").toString());
				final String curLastCfi = (String) params.get("curLastCfi");
				final String curLastText = (String) params.get("curLastText");
				Integer.parseInt(params.get("curPageBottomHiddenPanelHeight").toString());

				onInitGetTotalCountReturn(tokenId, isSuccess, total, curLastCfi, curLastText);
				break;
			}
			case 20: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				// A highlight tap carries no token, so it is applied whatever load is current.
				// strHLID stays text until onSelectHighlight converts it.
				String highlightId = (String) params.get("strHLID");

				onSelectHighlight(highlightId);
				break;
			}
			case 21: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				// rtn is JSON text that onSearchReturn parses into PageData.
				String rtn = (String) params.get("rtn");

				onSearchReturn(tokenId, isSuccess, rtn);
				break;
			}
			case 22: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				// strURL starts with a scheme prefix, and onSelectMultimedia uses that prefix to
				// choose between image, video, audio and the fallback.
				String strURL = (String) params.get("strURL");

				onSelectMultimedia(strURL);
				break;
			}
			// A plain tap carries no parameters, so msg.obj is not read and may be null.
			case 23: 
				onSelectClick();
				break;
			case 24: {
				HashMap<String, Object> params = (HashMap<String, Object>) msg.obj;
				String tokenId = (String) params.get("execute_token_id");
				boolean isSuccess = (Boolean.parseBoolean(params.get("isSuccess").toString()));
				String rtn = (String) params.get("rtn");

				onFindImageReturn(tokenId, isSuccess, rtn);
				break;
			}
			default:
				break;
			}

		} catch (Exception e) {
			// This is reached only by failures outside the private handlers, mostly while
			// unpacking parameters. It logs the error and changes no view state.
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", InnEpubViewer_WebView_ScriptHandler Exception, " + e.getMessage());
		}
	}

	/**
	 * Second step of loading. The method accepts the page count of the current spine item, stores
	 * the count and the first-page position, updates the saved paging info, asks for the page
	 * numbers of this spine's bookmarks and ends by calling initMoveTarget. It proceeds only when
	 * the token matches and the status is 3, which onInnEpubInitReturn sets just before it
	 * requests the count.
	 */
	private void onInitGetTotalCountReturn(final String tokenId, final boolean isSuccess,
			final int total, final String curLastCfi, final String curLastText) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Init_GetTotalCount_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + 
						", total:" + total + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + "[status:" + LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()) + "]");
			}

			// A token check comes before the status check, so a late reply from an earlier load is
			// dropped without starting a reload.
			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Init_GetTotalCount_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			// The total count is accepted only in status 3. A reply in any other status goes
			// through performPageReload, not through the setLoadStatus(5)/webviewLoadFinish pair used
			// for a non-positive total below.
			if (webView.loadState.getLoadStatus() != 3) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Init_GetTotalCount_Return different status " + LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()));

				InnEpubViewer_WebView.performPageReload(webView, "OnInnEpub_Init_GetTotalCount_Return different status " + 
						LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()));
				return;
			}

			// A failed count is reported as a load failure through performPageReload.
			if (!isSuccess) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_GetTotalCount_Return fail");
				InnEpubViewer_WebView.performPageReload(webView, "OnInnEpub_Init_GetTotalCount_Return fail");
				return;
			}

			// For example, total 0 sets status 5 and calls webviewLoadFinish(false) with no
			// reload. Setting the status first means the view is not left in status 3 once the
			// failure is reported.
			if (total <= 0) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_GetTotalCount_Return fail");
				webView.loadState.setLoadStatus(5);
				webView.webviewLoadFinish(false, "OnInnEpub_Init_GetTotalCount_Return fail");
				return;
			}
			// The current page starts at 1 until a move reply replaces it. Bookmark page-number
			// replies that arrive before that compare their pageNo against 1.
			webView.localEpubTotalPages = total;
			webView.localEpubCurrentPage = 1;
			
			// The cfi and text that come with the count describe the position the script reports
			// at this point. They are stored before any move changes them.
			webView.currentCfi = curLastCfi;
			webView.currentPageText = curLastText;

			// 페이지 수 정보에 추가
			String key = InnEpubViewerParamInternalUtil.Paging.getKeyString(webView.mainActivity.paramEpubViewer);
			// The page count for this spine index is written only when paging info already exists
			// for the key. No entry is created here when none exists.
			if (InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(webView.mainActivity.paramEpubViewer, key)) {
				InnEpubViewerParamInternalUtil.Paging.updatePageCount(webView.mainActivity.paramEpubViewer, key, webView.spineIndex, total);
			}

			InnEpubViewer_WebView.refreshAnimation(webView);
			
			InnEpubViewer_WebView.checkState();
			InnEpubViewerParamInternalUtil.debugPrint_Bookmark(webView.mainActivity.paramEpubViewer, "TOTAL");

			// The loop asks the script for the page number of each bookmark in the same spine
			// index as this view, with empty echo data. Each answer comes back later as message 3
			// and is handled by onGetCfiPageNumberReturn. An empty bookmark list sends no
			// requests.
			for (int i = 0; i < webView.mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo.size(); i++) {
				InnEpubViewerParam.BookmarkInfo bookinfo = (InnEpubViewerParam.BookmarkInfo) webView.mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo.get(i);
				if (webView.viewKey.equals(tokenId) && bookinfo.spineIndex == webView.spineIndex) {
					webView.scriptBridge.getCfiPageNumber(webView.viewKey, bookinfo.cfi, "");
				}
			}

			// This runs last, after the page count, current position and bookmark requests are in
			// place. It hands the anchor id and spine target kept in loadState to initMoveTarget.
			webView.initMoveTarget(webView.loadState.getAnchorId(), webView.loadState.getSpineTarget());

		} catch (Exception e) {
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_GetTotalCount_Return Exception, " + e.getMessage());
			webView.loadState.setLoadStatus(5);
			webView.webviewLoadFinish(false, "OnInnEpub_Init_GetTotalCount_Return Exception");
		}
	}

	/**
	 * Handles a tap on an embedded media link and does nothing while the selection menu is
	 * visible. The prefix of strURL chooses the action. An image link is only logged, a video is
	 * checked for existence and then played, an audio link toggles playback, and any other link
	 * only sets the click mode.
	 */
	private void onSelectMultimedia(String strURL) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectMultimedia, strURL:" + strURL);
			}

			if (webView.isSelectionVisible()) {
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectMultimedia: " + strURL + ", don't move, selection menu visible ");
				}
				return;
			}
			if (strURL.startsWith("inncontent_image://")) {
				// The image branch leaves clickState as it is, while the video, audio and fallback
				// branches set CLICK.
				String fileName = strURL.substring(19);
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", inncontent_image:" + fileName);
				}
			} else if (strURL.startsWith("inncontent_video://")) {
				// CLICK mode is set before the file check, so it stays set even when the file
				// turns out to be missing.
				webView.clickState.setMode("CLICK");
				String fileName = strURL.substring(19);
				
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", inncontent_video:" + fileName);
				}
				fileName.startsWith("file://");
				if (!FileUtil.fileExists(fileName.substring(7))) {
					Toast.makeText(
							webView.getContext(),
							webView.mainActivity.getResources().getString(webView.resourceIds.string.abookalib_view_file_not_found),
							Toast.LENGTH_SHORT).show();
				} else {
					// playVideo receives the full name with its prefix, not the stripped path that
					// was checked.
					webView.mainActivity.playVideo(fileName);
				}
			} else if (strURL.startsWith("inncontent_audio://")) {
				webView.clickState.setMode("CLICK");
				String fileName = strURL.substring(19);
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", inncontent_audio:" + fileName);
				}

				fileName.startsWith("file://");
				if (!FileUtil.fileExists(fileName.substring(7))) {
					Toast.makeText(
							webView.getContext(),
							webView.mainActivity.getResources().getString(webView.resourceIds.string.abookalib_view_file_not_found),
							Toast.LENGTH_SHORT).show();
				} else {
					// Tapping the link of the source that is currently playing stops it. Any other
					// tap starts this file. Each branch shows its own short toast.
					if (MediaPlayerUtil.isPlayingSource(fileName)) {
						MediaPlayerUtil.stopPlayback();
						Toast.makeText(
								webView.getContext(),
								webView.mainActivity.getResources().getString(webView.resourceIds.string.abookalib_view_sound_stop),
								Toast.LENGTH_SHORT).show();
					} else {
						MediaPlayerUtil.startPlayback(fileName);
						Toast.makeText(
								webView.getContext(),
								webView.mainActivity.getResources().getString(webView.resourceIds.string.abookalib_view_sound_start),
								Toast.LENGTH_SHORT).show();						
					}
				}				
			} else {
				// Links with an unknown prefix only switch the click mode and are logged in debug
				// builds.
				webView.clickState.setMode("CLICK");
				// 기타
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", inncontent etc:" + strURL);
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectMultimedia Exception " + e.getMessage());
		}
	}

	/**
	 * While the selection menu is visible the tap is ignored, so the selection and its menu stay.
	 * Otherwise clickState becomes CLICK.
	 */
	private void onSelectClick() {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectClick");
			}
			
			if (webView.isSelectionVisible()) {
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectClick, don't move, selection menu visible ");
				}
			} else {
				webView.clickState.setMode("CLICK");
				if (InnEpubViewer_WebView.DEBUG) {
					Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectClick");
				}
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectClick Exception " + e.getMessage());
		}
	}

	/**
	 * Marks a tap on an existing highlight. The method sets HIGHLIGHT_CLICK mode and records the
	 * tapped id in pageState.
	 */
	private void onSelectHighlight(final String strHLID) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnSelectHighlight, strHLID:" + strHLID);
			}

			webView.clickState.setMode("HIGHLIGHT_CLICK");
			// The id is reset to -1 first. If strHLID is null or not a whole number,
			// Integer.valueOf throws NumberFormatException and the id stays -1 instead of keeping
			// the previous highlight's id. The mode has already changed to HIGHLIGHT_CLICK by that
			// point.
			webView.pageState.selectedHighlightId = -1;
			webView.pageState.selectedHighlightId = Integer.valueOf(strHLID);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionEnd_EndPoint_Return Exception " + e.getMessage());
		}
	}

	/**
	 * The reply is checked against the token and logged. curLastCfi and headLine appear only in
	 * the debug log.
	 */
	private void onGetCurrentBookmarkInfoReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String headLine) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_GetCurrentBookmarkInfo_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", headLine:" + headLine);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_GetCurrentBookmarkInfo_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
					", OnInnEpub_GetCurrentBookmarkInfo_Return Exception " + e.getMessage());
		}
	}

	/**
	 * First step of loading. The method accepts the script's init reply, promotes status 1 to 2,
	 * and on success sets status 3, redraws and asks for the total count. A failed reply, or one
	 * that arrives in any other status, ends the load through webviewLoadFinish(false).
	 */
	private void onInnEpubInitReturn(final String tokenId, final boolean isSuccess) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Init_Return, execute_token_id:" + tokenId + "[status:" + LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()) + "]");
			}

			// Unlike the other replies, this token is compared part by part after splitting on
			// ':', and both strings must have exactly seven parts. A null tokenId throws here, and
			// the outer catch ends the load with status 5.
			String[] tokenParts = tokenId.split(":");
			String[] viewKeyParts = webView.viewKey.split(":");
			if (tokenParts.length != viewKeyParts.length || tokenParts.length != 7) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Init_Return, execute_token_id is timeover. execute_token_id:"+ tokenId);
				return;
			}

			try {
				// every part of the token except the third has to match the current view key
				boolean bNotEqual = false;
				// For example, the token "a:b:1:d:e:f:g" is accepted when viewKey is
				// "a:b:2:d:e:f:g", but "a:b:1:d:e:f:x" is rejected.
				if (!tokenParts[0].equals(viewKeyParts[0])) bNotEqual = true;
				if (!tokenParts[1].equals(viewKeyParts[1])) bNotEqual = true;
				if (!tokenParts[3].equals(viewKeyParts[3])) bNotEqual = true;
				if (!tokenParts[4].equals(viewKeyParts[4])) bNotEqual = true;
				if (!tokenParts[5].equals(viewKeyParts[5])) bNotEqual = true;
				if (!tokenParts[6].equals(viewKeyParts[6])) bNotEqual = true;
				if (bNotEqual) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
							", OnInnEpub_Init_Return, execute_token_id is timeover. execute_token_id:"+ tokenId);
					return;
				}

				// Status 1 is promoted to 2, so a reply that arrives in either status takes the
				// normal path below. A reply in any other status ends the load as failed, and the
				// status is left as it was.
				if (webView.loadState.getLoadStatus() == 1) {
					webView.loadState.setLoadStatus(2);
				}

				if (webView.loadState.getLoadStatus() != 2) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
							", [Ignore] OnInnEpub_Init_Return different status " + LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()));

					webView.webviewLoadFinish(false, "OnInnEpub_Init_Return different status " + LoadStateHolder.loadStatusName(webView.loadState.getLoadStatus()));
				}else{
					// A reply reporting failure sets status 5 before webviewLoadFinish(false),
					// just like a count or move failure.
					if (!isSuccess) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_Return fail");
						webView.loadState.setLoadStatus(5);
						webView.webviewLoadFinish(false, "OnInnEpub_Init_Return fail");
					}else{
						// Status 3 has to be set before initGetTotalCount is sent.
						// onInitGetTotalCountReturn accepts its reply only in status 3 and reloads
						// the page in any other status.
						webView.loadState.setLoadStatus(3);
						webView.forceRedraw();
						webView.scriptBridge.initGetTotalCount(webView.viewKey);
						
					}
				}
			} catch (Exception e) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_Return Exception, " + e.getMessage());
				webView.loadState.setLoadStatus(5);
				webView.webviewLoadFinish(false, "OnInnEpub_Init_Return Exception");
			}
		} catch (Exception e) {
			// This catch covers the split and the debug log, which run outside the inner try, and
			// it fails the load in the same way as the inner catch.
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Init_Return Exception, " + e.getMessage());
			webView.loadState.setLoadStatus(5);
			webView.webviewLoadFinish(false, "OnInnEpub_Init_Return Exception");
		}
	}

	/**
	 * Collects the bookmark page numbers requested in onInitGetTotalCountReturn. Each accepted
	 * reply adds one BookmarkEntry with its cfi and page number, so a second reply for the same
	 * cfi adds a second entry.
	 */
	private void onGetCfiPageNumberReturn(final String tokenId, final boolean isSuccess,
			final String cfi, final String echoData, final int pageNo) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_GetCfiPageNumber_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", cfi:" + cfi + ", echoData:" + echoData + ", pageNo:" + pageNo);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_GetCfiPageNumber_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			// bookmarks 변수에 추가
			webView.bookmarks.add(new BookmarkEntry(webView, cfi, pageNo));

			// Only a bookmark on the page shown now triggers the bookmark check. For example,
			// pageNo 3 triggers it while localEpubCurrentPage is 3; while the current page is
			// still 1 after the count step, only page-1 bookmarks trigger it.
			if (pageNo == webView.localEpubCurrentPage) {
				InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
			}

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
					", OnInnEpub_GetCfiPageNumber_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Handles the reply to a first-page move. In load status 4 the reply also completes the load:
	 * a failure sets status 5 and calls webviewLoadFinish(false), and a success calls
	 * webviewLoadFinish(true). In any other status a failure is only logged and the view stays where
	 * it was.
	 */
	private void onMoveFirstPageReturn(final String tokenId, final boolean isSuccess, final String curLastCfi, final String curLastText, final int curPageNo,
			final int bottomHiddenPanelHeight, final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveFirstPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveFirstPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			// A reply of either kind in status 4 updates the page in the same way. The branches
			// differ only in whether failures and success are also reported through
			// webviewLoadFinish.
			if (webView.loadState.getLoadStatus() == 4) {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveFirstPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveFirstPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveFirstPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveFirstPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
					// setLoadStatus(4) writes the value the status already has.
					// webviewLoadFinish(true) is called on each successful reply that arrives
					// while the status is 4.
					webView.loadState.setLoadStatus(4);
					webView.webviewLoadFinish(true, "");
				}
			} else {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveFirstPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveFirstPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
				}
			}
			// Only a successful reply gets this far. The script's scroll offsets are kept in
			// forceScrollX/forceScrollY and applied at once with scrollTo.
			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			// A null curLastCfi throws here after the page, scroll and animation have already
			// changed; the catch only logs it, so forceRedraw is skipped. An empty cfi skips
			// saving the last read position.
			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveFirstPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Handles a previous-page reply without looking at the load status. A failed reply or a page
	 * of 0 or less is only logged, and the page, cfi and scroll stay as they were.
	 */
	private void onMovePrevPageReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MovePrevPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MovePrevPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MovePrevPage_Return fail");
				return;
			}

			if (curPageNo <= 0) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MovePrevPage_Return fail");
				return;
			}

			// Page, cfi and text are stored before the bookmark check and before scrolling, in the
			// same order as the other move handlers.
			webView.localEpubCurrentPage = curPageNo;
			webView.currentCfi = curLastCfi;
			webView.currentPageText = curLastText;
			InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);

			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();
			// runAnimation runs after forceRedraw and receives false for a previous-page move.
			webView.mainActivity.viewLayer.runAnimation(webView.spineIndex, false);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MovePrevPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Same steps as onMovePrevPageReturn, ending with runAnimation given true for the forward
	 * direction.
	 */
	private void onMoveNextPageReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveNextPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveNextPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveNextPage_Return fail");
				return;
			}

			if (curPageNo <= 0) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveNextPage_Return fail");
				return;
			}

			// A successful reply replaces the current page number outright, with no check against
			// localEpubTotalPages.
			webView.localEpubCurrentPage = curPageNo;
			webView.currentCfi = curLastCfi;
			webView.currentPageText = curLastText;
			InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);

			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();
			webView.mainActivity.viewLayer.runAnimation(webView.spineIndex, true);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveNextPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Same status-4 handling as onMoveFirstPageReturn. In status 4 a failure ends the load with
	 * status 5 and a success reports the finished load; in any other status only the page is
	 * updated.
	 */
	private void onMoveLastPageReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveLastPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveLastPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			// Page, cfi and text are written identically in both branches. Only the load reporting
			// differs.
			if (webView.loadState.getLoadStatus() == 4) {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveLastPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveLastPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveLastPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveLastPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
					webView.loadState.setLoadStatus(4);
					webView.webviewLoadFinish(true, "");
				}
			} else {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveLastPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveLastPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
				}
			}
			// Scroll offsets reported by the script are applied directly, just as in the
			// first-page move.
			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveLastPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Handles the reply to a move to a target page. It follows the status-4 rules of the
	 * first-page and last-page moves, with its own log text.
	 */
	private void onMoveTargetPageReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_MoveTargetPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveTargetPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			// During loading, a reply with page 0 or less is treated as a failure exactly like
			// isSuccess false.
			if (webView.loadState.getLoadStatus() == 4) {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveTargetPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveTargetPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveTargetPage_Return fail");
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveTargetPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
					webView.loadState.setLoadStatus(4);
					webView.webviewLoadFinish(true, "");
				}
			} else {
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveTargetPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveTargetPage_Return fail");
					return;
				} else {
					webView.localEpubCurrentPage = curPageNo;
					webView.currentCfi = curLastCfi;
					webView.currentPageText = curLastText;
					InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
				}
			}
			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveTargetPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Handles the reply to a move to a named anchor. In status 4 a failed reply only logs and
	 * returns, leaving the status and load reporting untouched, while a page of 0 or less ends the
	 * load with status 5.
	 */
	private void onMoveAnchorNameReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveAnchorName_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveAnchorName_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (webView.loadState.getLoadStatus() == 4) {
				// Exceptions in the status-4 branch end the load with status 5 here. The outer
				// catch would only log them.
				try {
					if (!isSuccess) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return fail");						
						return;
					} else if (curPageNo <= 0) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return fail");
						webView.loadState.setLoadStatus(5);
						webView.webviewLoadFinish(false, "OnInnEpub_MoveAnchorName_Return fail");
						return; 
					} else {
						webView.localEpubCurrentPage = curPageNo;
						webView.currentCfi = curLastCfi;
						webView.currentPageText = curLastText;
						InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
						webView.loadState.setLoadStatus(4);
						webView.webviewLoadFinish(true, "");
					}
				} catch (Exception e) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return Exception, " + e.getMessage());
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveAnchorName_Return Exception");
					return;
				}
			} else {
				if (webView.loadState.getLoadStatus() != 4) {
					throw new Exception("page not init");
				}
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return fail");
					webView.localEpubCurrentPage = 1;
				} else {
					webView.localEpubCurrentPage = curPageNo;
				}
				webView.currentCfi = curLastCfi;
				webView.currentPageText = curLastText;
				InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
			}
			
			// The scroll offsets are recorded in forceScrollX/forceScrollY, followed by
			// refreshAnimation and checkState.
			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			// Saving the last read position depends only on the cfi not being empty, not on the
			// page number.
			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveAnchorName_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Handles the reply to a move to a cfi. In status 4 a failed reply, a page of 0 or less and an
	 * exception all end the load with status 5.
	 */
	private void onMoveCfiPageReturn(final String tokenId, final boolean isSuccess,
			final String curLastCfi, final String curLastText, final int curPageNo, final int bottomHiddenPanelHeight,
			final int scrollX, final int scrollY) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveCfiPage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", curLastCfi:" + curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo + ", curPageBottomHiddenPanelHeight:" + bottomHiddenPanelHeight + ", scrollX:" + scrollX + ", scrollY:" + scrollY);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_MoveCfiPage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (webView.loadState.getLoadStatus() == 4) {
				try {
					if (!isSuccess) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return fail");
						webView.loadState.setLoadStatus(5);
						webView.webviewLoadFinish(false, "OnInnEpub_MoveCfiPage_Return Exception");
						return;
					} else if (curPageNo <= 0) {
						Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return fail");
						webView.loadState.setLoadStatus(5);
						webView.webviewLoadFinish(false, "OnInnEpub_MoveAnchorName_Return fail");
						return;
					} else {
						webView.localEpubCurrentPage = curPageNo;
						webView.currentCfi = curLastCfi;
						webView.currentPageText = curLastText;
						InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
						webView.loadState.setLoadStatus(4);
						webView.webviewLoadFinish(true, "");
					}
				} catch (Exception e) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return Exception, " + e.getMessage());
					webView.loadState.setLoadStatus(5);
					webView.webviewLoadFinish(false, "OnInnEpub_MoveCfiPage_Return Exception");
					return;
				}
			} else {
				if (webView.loadState.getLoadStatus() != 4) {
					throw new Exception("page not init");
				}
				if (!isSuccess) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return fail");
					return;
				} else if (curPageNo <= 0) {
					Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return fail");
					webView.localEpubCurrentPage = 1;
				} else {
					webView.localEpubCurrentPage = curPageNo;
				}
				webView.currentCfi = curLastCfi;
				webView.currentPageText = curLastText;
				InnEpubViewer_WebView.checkBookMarkAndVisibleCurrPage(webView);
			}
			// After either branch the script's scroll offsets are applied with scrollTo, the
			// animation and state are refreshed, and the position is saved when the cfi is not
			// empty.
			webView.forceScrollX = scrollX;
			webView.forceScrollY = scrollY;
			webView.scrollTo(webView.forceScrollX, webView.forceScrollY);
			InnEpubViewer_WebView.refreshAnimation(webView);
			InnEpubViewer_WebView.checkState();

			if (!curLastCfi.equals("")) {
				webView.currentCfi = curLastCfi;
				InnEpubViewer_WebView.saveLastReadPosition(webView);
			}
			webView.forceRedraw();

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_MoveCfiPage_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Checks the token and logs the reply; no view state changes.
	 */
	private void onHighlightCreateReturn(final String tokenId, final boolean isSuccess, final String highlightId) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_HLCreate_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", highlightId:" + highlightId);
			}
			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_HLCreate_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_HLCreate_Return Exception " + e.getMessage());
		}
	}

	/**
	 * On success the selection menu is shown at the reported start and end points, with false as
	 * the last argument. A failed reply returns silently without a log.
	 */
	private void onSelectionStartReturn(final String tokenId, final boolean isSuccess,
			final int startPosX, final int startPosY, final int startPosHeight, final int endPosX,
			final int endPosY, final int endPosHeight) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionStart_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", n4StartPosX:" + startPosX + ", n4StartPosY:" + startPosY + ", n4StartPosHeight:" + startPosHeight + ", n4EndPosX:" + endPosX + ", n4EndPosY:" + endPosY + ", n4EndPosHeight:" + endPosHeight);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionStart_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				return;
			}

			webView.showSelectionMenu3(startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight, false);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionStart_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Same handling as onSelectionStartReturn for a reply after the start handle was moved.
	 */
	private void onSelectionMoveStartPosReturn(final String tokenId, final boolean isSuccess,
			final int startPosX, final int startPosY, final int startPosHeight, final int endPosX,
			final int endPosY, final int endPosHeight) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionMove_StartPos_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", n4StartPosX:" + startPosX + ", n4StartPosY:" + startPosY + ", n4StartPosHeight:" + startPosHeight + ", n4EndPosX:" + endPosX + ", n4EndPosY:" + endPosY + ", n4EndPosHeight:" + endPosHeight);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionMove_StartPos_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				return;
			}

			webView.showSelectionMenu3(startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight, false);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionMove_StartPos_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Same handling as onSelectionStartReturn for a reply after the end handle was moved.
	 */
	private void onSelectionMoveEndPointReturn(final String tokenId, final boolean isSuccess,
			final int startPosX, final int startPosY, final int startPosHeight, final int endPosX,
			final int endPosY, final int endPosHeight) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionMove_EndPoint_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", n4StartPosX:" + startPosX + ", n4StartPosY:" + startPosY + ", n4StartPosHeight:" + startPosHeight + ", n4EndPosX:" + endPosX + ", n4EndPosY:" + endPosY + ", n4EndPosHeight:" + endPosHeight);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionMove_EndPoint_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				return;
			}

			webView.showSelectionMenu3(startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight, false);
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionMove_EndPoint_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Finishes a selection drag. On success the menu is shown with true as the last argument, then
	 * the click mode becomes NAVI and the range and text are stored in selectionState. The range
	 * and text are stored even when isSuccess is false.
	 */
	private void onSelectionEndStartPointReturn(final String tokenId, final boolean isSuccess,
			final String startCfi, final String endCfi, final String text, final int startPosX,
			final int startPosY, final int startPosHeight, final int endPosX, final int endPosY,
			final int endPosHeight) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionEnd_StartPoint_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", startCfi:" + startCfi + ", endCfi:" + endCfi + ", text:" + text + ", n4StartPosX:" + startPosX + ", n4StartPosY:" + startPosY + ", n4StartPosHeight:" + startPosHeight + ", n4EndPosX:" + endPosX + ", n4EndPosY:" + endPosY + ", n4EndPosHeight:" + endPosHeight);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionEnd_StartPoint_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (isSuccess) {
				webView.showSelectionMenu3(startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight, true);
			}

			webView.clickState.setMode("NAVI");

			webView.selectionState.startCfi = startCfi;
			webView.selectionState.endCfi = endCfi;
			webView.selectionState.selectedText = text;
			
			// Blank means only whitespace once trimmed. For example, "  " hides the menu even if
			// showSelectionMenu3 showed it just above.
			if(text == null || text.trim().equals("")){
				webView.hideSelectionMenu();					
			}
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionEnd_StartPoint_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Same as onSelectionEndStartPointReturn, except that the click mode is set to NAVI before the
	 * menu is shown.
	 */
	private void onSelectionEndEndPointReturn(final String tokenId, final boolean isSuccess,
			final String startCfi, final String endCfi, final String text, final int startPosX,
			final int startPosY, final int startPosHeight, final int endPosX, final int endPosY,
			final int endPosHeight) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionEnd_EndPoint_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", startCfi:" + startCfi + ", endCfi:" + endCfi + ", text:" + text + ", n4StartPosX:" + startPosX + ", n4StartPosY:" + startPosY + ", n4StartPosHeight:" + startPosHeight + ", n4EndPosX:" + endPosX + ", n4EndPosY:" + endPosY + ", n4EndPosHeight:" + endPosHeight);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_SelectionEnd_EndPoint_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			webView.clickState.setMode("NAVI");

			if (isSuccess) {
				webView.showSelectionMenu3(startPosX, startPosY, startPosHeight, endPosX, endPosY, endPosHeight, true);
			}

			webView.selectionState.startCfi = startCfi;
			webView.selectionState.endCfi = endCfi;
			webView.selectionState.selectedText = text;
			
			// The menu is hidden after the range is stored, so selectionState still holds the
			// empty text and its cfis.
			if(text == null || text.trim().equals("")){
				webView.hideSelectionMenu();					
			}

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_SelectionEnd_EndPoint_Return Exception " + e.getMessage());
		}
	}

	/**
	 * Parses a search reply and passes it on. After the token check, each outcome goes through
	 * reportJsonResult: false with null for a failed reply, blank text or a parse error, and true
	 * with the filled PageData otherwise. A token mismatch reports nothing.
	 */
	private void onSearchReturn(final String tokenId, final boolean isSuccess, final String rtn) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Search_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", rtn:" + rtn);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + 
						", OnInnEpub_Search_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Search_Return fail");
				webView.reportJsonResult(false, null);
				return;
			}

			// Whitespace-only text counts as empty because trim reduces it to "".
			if (rtn == null || rtn.trim().equals("")) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Search_Return empty");
				webView.reportJsonResult(false, null);
				return;
			}

			PageData pd = new PageData();
			// Malformed JSON makes JSONObject throw JSONException, which the catch turns into a
			// failed report.
			JSONObject obj = new JSONObject(rtn);
			// The search result reuses PageData fields: index holds error_code, label holds
			// error_msg, spineIndex holds total_cnt and pageIndex holds curr_cnt. Readers of the
			// result have to use this same mapping.
			pd.index = obj.getInt("error_code");
			pd.label = obj.getString("error_msg");
			pd.spineIndex = obj.getInt("total_cnt");
			pd.pageIndex = obj.getInt("curr_cnt");
			JSONArray ja = obj.getJSONArray("items");
			// Each item becomes one SpineEntry, in array order, with href set to cfi_start, id to
			// cfi_end, index to page_num and anchor to result_text. If any item lacks a key, the
			// whole result is reported as failed and no partial list is passed on. An empty items
			// array gives a successful result with no entries.
			for(int a=0;a<ja.length();a++){
				SpineEntry se = new SpineEntry();
				JSONObject jo = ja.getJSONObject(a);
				se.href = jo.getString("cfi_start");
				se.id = jo.getString("cfi_end");
				se.index = jo.getInt("page_num");
				se.anchor = jo.getString("result_text");
				pd.entries.add(se);
			}

			webView.reportJsonResult(true, pd);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_Search_Return Exception " + e.getMessage());
			webView.reportJsonResult(false, null);
		}
	}

	/**
	 * Passes rtn to onFindImageResult only when the reply succeeded and rtn is not blank. A
	 * failure, blank text or an exception all pass null. rtn is handed on as text and is not
	 * parsed here.
	 */
	private void onFindImageReturn(final String tokenId, final boolean isSuccess, final String rtn) {
		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_FindImage_Return, execute_token_id:" + tokenId + ", isSuccess:" + isSuccess + ", rtn:" + rtn);
			}

			if (!webView.viewKey.equals(tokenId)) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey +
						", OnInnEpub_FindImage_Return, execute_token_id is timeover. execute_token_id:" + tokenId);
				return;
			}

			if (!isSuccess) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_FindImage_Return fail");
				webView.onFindImageResult(null);
				return;
			}

			// A null or whitespace-only rtn is reported exactly like a failed reply, so the
			// receiver sees null in both cases.
			if (rtn == null || rtn.trim().equals("")) {
				Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_FindImage_Return empty");
				webView.onFindImageResult(null);
				return;
			}

			webView.onFindImageResult(rtn);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", OnInnEpub_FindImage_Return Exception " + e.getMessage());
			webView.onFindImageResult(null);
		}
	}
}
