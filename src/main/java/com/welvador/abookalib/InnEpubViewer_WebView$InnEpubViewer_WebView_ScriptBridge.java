/*
 * Connects Java and the page script of an EPUB WebView in both directions. Each request method
 * builds a javascript: URL that names a page function and passes it an execute_token_id and
 * arguments, then hands it to webView.loadUrl; on failure it logs and rethrows. The page answers
 * through the @JavascriptInterface methods. These copy their arguments into a HashMap and send it
 * to webView.pageTracker as a Message, using what codes 1 through 24, each code used once, so the
 * receiver can pair a reply with its request by code and token. The volatile moving flag is raised
 * by each move request and lowered by each move reply.
 */
package com.welvador.abookalib;

import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.welvador.abookalib.log.ExceptionLogger;

import java.util.HashMap;

/**
 * Keeps no state beyond the owning view and the moving flag. Requests and replies meet only
 * through the page script and the pageTracker messages, so a request method never waits for its
 * reply.
 */
public final class InnEpubViewer_WebView$InnEpubViewer_WebView_ScriptBridge {

	/**
	 * The owning view supplies loadUrl for requests and pageTracker for replies. It also supplies
	 * viewKey for log lines, and loadState and the failure reporters that the catch blocks use.
	 */
	final InnEpubViewer_WebView webView;

	public volatile boolean moving;

	/**
	 * Starts with no move pending; the view reference is fixed for the life of the bridge.
	 */
	public InnEpubViewer_WebView$InnEpubViewer_WebView_ScriptBridge(InnEpubViewer_WebView webView) {

		this.webView = webView;
		this.moving = false;

	}

	/**
	 * Reply to the page's init step, forwarded as what 1. Whether the script succeeded or failed,
	 * the result travels as isSuccess inside the message. Only an exception while building or
	 * sending the message takes the catch path, and that path marks the load as failed directly on
	 * the view because nothing reached pageTracker.
	 */
	@JavascriptInterface
	public final void InnEpub_Init_Return(String execute_token_id, boolean isSuccess) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess);
			}

			// The keys are the contract with whatever handles what 1. isSuccess is boxed to
			// Boolean because the map holds plain Objects.
			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);

			// A fresh Message and map are made for each reply, so no two callbacks share an obj.
			Message msg = new Message();
			msg.what = 1;
			msg.obj = msg_param;

			// Hands the reply to pageTracker instead of acting on it here on the bridge thread.
			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init_Return Exception "
					+ e.getMessage());

			// Load status 5 followed by webviewLoadFinish(false, …) is the failure report both
			// init callbacks use, so the view records the init as failed even though its reply
			// never reached pageTracker.
			webView.loadState.setLoadStatus(5);
			webView.webviewLoadFinish(false, "InnEpub_Init_Return Exception");

		}

	}// InnEpub_Init_Return() }}}

	/**
	 * Reply to initGetTotalCount, forwarded as what 19. It carries the total count, the height of
	 * the hidden panel at the bottom of the current page, and the cfi and text at the current
	 * position. If it cannot be forwarded, the load is reported as failed with status 5, as in the
	 * plain init reply.
	 */
	@JavascriptInterface
	public final void InnEpub_Init_GetTotalCount_Return(String execute_token_id, boolean isSuccess, int total, int curPageBottomHiddenPanelHeight, String curLastCfi, String curLastText) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init_GetTotalCount_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", total:" + total
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", curLastCfi:" + curLastCfi
						+ ", curLastText:" + curLastText);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			// put boxes total and the panel height to Integer, so a receiver must cast them back
			// as Integer, not Long.
			msg_param.put("total" , total);
			msg_param.put("curPageBottomHiddenPanelHeight" , curPageBottomHiddenPanelHeight);
			msg_param.put("curLastCfi" , curLastCfi);
			msg_param.put("curLastText" , curLastText);

			Message msg = new Message();
			msg.what = 19;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init_GetTotalCount_Return Exception, " + e.getMessage());

			webView.loadState.setLoadStatus(5);
			webView.webviewLoadFinish(false, "InnEpub_Init_GetTotalCount_Return Exception");
		}

	}// InnEpub_Init_GetTotalCount_Return() }}}

	/**
	 * Reply to moveFirstPage, what 4. All seven move replies carry the same eight fields under the
	 * same keys: first 4, prev 5, next 6, last 7, target 8, anchor 9, cfi 10. One reader can
	 * therefore decode any of them, and only the what code tells them apart.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveFirstPage_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveFirstPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			// Cleared before the map is built, so the flag drops even if building or sending then
			// throws. It drops whether isSuccess is true or false, because any reply ends the
			// pending move.
			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 4;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			// Unlike the init replies, a failed hand-off here is only logged. moving has already
			// been cleared, but no reply for this token reaches pageTracker.
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveFirstPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveFirstPage_Return() }}}

	/**
	 * Reply to moveLastPage, sent as what 7, with the same fields and flag handling as the
	 * first-page reply.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveLastPage_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveLastPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 7;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveLastPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveLastPage_Return() }}}

	/**
	 * Reply to moveNextPage, what 6. For example, a reply with curPageNo 12, scrollX 3600 and
	 * scrollY 0 yields a map holding Integer 12 under curPageNo and Integer 3600 under scrollX.
	 * moving is already false by the time pageTracker sees it.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveNextPage_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveNextPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 6;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveNextPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveNextPage_Return() }}}

	/**
	 * Reply to movePrevPage, what 5. It clears moving and forwards the same eight keys as the
	 * other move replies.
	 */
	@JavascriptInterface
	public final void InnEpub_MovePrevPage_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MovePrevPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 5;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MovePrevPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MovePrevPage_Return() }}}

	/**
	 * Reply to moveTargetPage, what 8. The script's third argument is named curTargetCfi here but
	 * is stored under curLastCfi below, so a receiver reads the new position from the same key as
	 * for every other move reply.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveTargetPage_Return(String execute_token_id, boolean isSuccess, String curTargetCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curTargetCfi:"
						+ curTargetCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curTargetCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 8;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveTargetPage_Return() }}}

	/**
	 * Reply to moveAnchorName, what 9, with the same fields and moving handling as the other move
	 * replies.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveAnchorName_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 9;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveAnchorName_Return() }}}

	/**
	 * Reply to moveCfiPage, what 10, forwarded like the other move replies and clearing moving the
	 * same way.
	 */
	@JavascriptInterface
	public final void InnEpub_MoveCfiPage_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String curLastText, int curPageNo, int curPageBottomHiddenPanelHeight, int scrollX, int scrollY) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveCfiPage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", curLastText:" + curLastText + ", curPageNo:" + curPageNo
						+ ", curPageBottomHiddenPanelHeight:" + curPageBottomHiddenPanelHeight + ", scrollX:" + scrollX
						+ ", scrollY:" + scrollY);
			}

			this.moving = false;

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("curLastText", curLastText);
			msg_param.put("curPageNo", curPageNo);
			msg_param.put("curPageBottomHiddenPanelHeight", curPageBottomHiddenPanelHeight);
			msg_param.put("scrollX", scrollX);
			msg_param.put("scrollY", scrollY);

			Message msg = new Message();
			msg.what = 10;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveCfiPage_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_MoveCfiPage_Return() }}}

	/**
	 * Reports a cfi and a headLine string as what 2. It never touches moving, so it can arrive
	 * while a move is pending without changing the flag.
	 */
	@JavascriptInterface
	public final void InnEpub_GetCurrentBookmarkInfo_Return(String execute_token_id, boolean isSuccess, String curLastCfi, String headLine) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCurrentBookmarkInfo_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", curLastCfi:"
						+ curLastCfi + ", headLine:" + headLine);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("curLastCfi", curLastCfi);
			msg_param.put("headLine", headLine);

			Message msg = new Message();
			msg.what = 2;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCurrentBookmarkInfo_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_GetCurrentBookmarkInfo_Return() }}}

	/**
	 * Reply to getCfiPageNumber, what 3. It carries the cfi asked about, its pageNo and the
	 * echoData argument, so several outstanding lookups can be told apart by token and echoData.
	 */
	@JavascriptInterface
	public final void InnEpub_GetCfiPageNumber_Return(String execute_token_id, boolean isSuccess, String cfi, String echoData, int pageNo) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCfiPageNumber_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", cfi:"
						+ cfi + ", echoData:" + echoData + ", pageNo:" + pageNo);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("cfi", cfi);
			msg_param.put("echoData", echoData);
			msg_param.put("pageNo", pageNo);

			Message msg = new Message();
			msg.what = 3;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCfiPageNumber_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_GetCfiPageNumber_Return() }}}

	/**
	 * Reply to search, what 21. rtn arrives as a single string and is forwarded as is, without
	 * parsing here.
	 */
	@JavascriptInterface
	public final void InnEpub_Search_Return(String execute_token_id, boolean isSuccess, String rtn) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Search_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", rtn:" + rtn);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("rtn", rtn);

			Message msg = new Message();
			msg.what = 21;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Search_Return Exception "
					+ e.getMessage());

			// If the reply cannot be forwarded, reportJsonResult(false, null) still gives the
			// search a failed answer with no data.
			webView.reportJsonResult(false, null);
		}
	}// InnEpub_Search_Return() }}}

	/**
	 * Reply to createHighlight, what 12, carrying the highlightId and an errCode that is passed
	 * through unread.
	 */
	@JavascriptInterface
	public final void InnEpub_HLCreate_Return(String execute_token_id, boolean isSuccess, String highlightId, int errCode) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLCreate_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", highlightId:" + highlightId + ", errCode:" + errCode);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("highlightId", highlightId);
			msg_param.put("errCode", errCode);

			Message msg = new Message();
			msg.what = 12;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLCreate_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_HLCreate_Return() }}}

	/**
	 * Reply to removeHighlight, what 13, with the highlightId and isSuccess.
	 */
	@JavascriptInterface
	public final void InnEpub_HLRemove_Return(String execute_token_id, boolean isSuccess, String highlightId) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLRemove_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", highlightId:" + highlightId);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("highlightId", highlightId);

			Message msg = new Message();
			msg.what = 13;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLRemove_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_HLRemove_Return() }}}

	/**
	 * Reply to selectionStart, what 14. It gives the start and end handle positions of the new
	 * selection, each as x, y and height, six ints in all.
	 */
	@JavascriptInterface
	public final void InnEpub_SelectionStart_Return(String execute_token_id, boolean isSuccess, int n4StartPosX, int n4StartPosY, int n4StartPosHeight, int n4EndPosX, int n4EndPosY, int n4EndPosHeight) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionStart_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", n4StartPosX:" + n4StartPosX + ", n4StartPosY:" + n4StartPosY
						+ ", n4StartPosHeight:" + n4StartPosHeight + ", n4EndPosX:" + n4EndPosX
						+ ", n4EndPosY:" + n4EndPosY + ", n4EndPosHeight:" + n4EndPosHeight);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("n4StartPosX", n4StartPosX);
			msg_param.put("n4StartPosY", n4StartPosY);
			msg_param.put("n4StartPosHeight", n4StartPosHeight);
			msg_param.put("n4EndPosX", n4EndPosX);
			msg_param.put("n4EndPosY", n4EndPosY);
			msg_param.put("n4EndPosHeight", n4EndPosHeight);

			Message msg = new Message();
			msg.what = 14;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionStart_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_SelectionStart_Return() }}}

	/**
	 * Reply to selectionMoveStartPoint, what 15, with the same six position ints as the
	 * selectionStart reply and no cfi or text.
	 */
	@JavascriptInterface
	public final void InnEpub_SelectionMove_StartPoint_Return(String execute_token_id, boolean isSuccess, int n4StartPosX, int n4StartPosY, int n4StartPosHeight, int n4EndPosX, int n4EndPosY, int n4EndPosHeight) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_StartPoint_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", n4StartPosX:" + n4StartPosX + ", n4StartPosY:" + n4StartPosY
						+ ", n4StartPosHeight:" + n4StartPosHeight + ", n4EndPosX:" + n4EndPosX
						+ ", n4EndPosY:" + n4EndPosY + ", n4EndPosHeight:" + n4EndPosHeight);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("n4StartPosX", n4StartPosX);
			msg_param.put("n4StartPosY", n4StartPosY);
			msg_param.put("n4StartPosHeight", n4StartPosHeight);
			msg_param.put("n4EndPosX", n4EndPosX);
			msg_param.put("n4EndPosY", n4EndPosY);
			msg_param.put("n4EndPosHeight", n4EndPosHeight);

			Message msg = new Message();
			msg.what = 15;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_StartPoint_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_SelectionMove_StartPoint_Return() }}}

	/**
	 * Reply to selectionMoveEndPoint, what 16, shaped like the start-point move reply.
	 */
	@JavascriptInterface
	public final void InnEpub_SelectionMove_EndPoint_Return(String execute_token_id, boolean isSuccess, int n4StartPosX, int n4StartPosY, int n4StartPosHeight, int n4EndPosX, int n4EndPosY, int n4EndPosHeight) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_EndPoint_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", n4StartPosX:" + n4StartPosX + ", n4StartPosY:" + n4StartPosY
						+ ", n4StartPosHeight:" + n4StartPosHeight + ", n4EndPosX:" + n4EndPosX
						+ ", n4EndPosY:" + n4EndPosY + ", n4EndPosHeight:" + n4EndPosHeight);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("n4StartPosX", n4StartPosX);
			msg_param.put("n4StartPosY", n4StartPosY);
			msg_param.put("n4StartPosHeight", n4StartPosHeight);
			msg_param.put("n4EndPosX", n4EndPosX);
			msg_param.put("n4EndPosY", n4EndPosY);
			msg_param.put("n4EndPosHeight", n4EndPosHeight);

			Message msg = new Message();
			msg.what = 16;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_EndPoint_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_SelectionMove_EndPoint_Return() }}}

	/**
	 * Reply to selectionEndStartPoint, what 17. Besides the six positions, it adds the selection's
	 * startCfi, endCfi and text. The two cfis match the arguments createHighlight takes.
	 */
	@JavascriptInterface
	public final void InnEpub_SelectionEnd_StartPoint_Return(String execute_token_id, boolean isSuccess, String startCfi, String endCfi, String text, int n4StartPosX, int n4StartPosY, int n4StartPosHeight, int n4EndPosX, int n4EndPosY, int n4EndPosHeight) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_StartPoint_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", startCfi:" + startCfi + ", endCfi:" + endCfi + ", text:" + text
						+ ", n4StartPosX:" + n4StartPosX + ", n4StartPosY:" + n4StartPosY
						+ ", n4StartPosHeight:" + n4StartPosHeight + ", n4EndPosX:" + n4EndPosX
						+ ", n4EndPosY:" + n4EndPosY + ", n4EndPosHeight:" + n4EndPosHeight);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("startCfi", startCfi);
			msg_param.put("endCfi", endCfi);
			msg_param.put("text", text);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("n4StartPosX", n4StartPosX);
			msg_param.put("n4StartPosY", n4StartPosY);
			msg_param.put("n4StartPosHeight", n4StartPosHeight);
			msg_param.put("n4EndPosX", n4EndPosX);
			msg_param.put("n4EndPosY", n4EndPosY);
			msg_param.put("n4EndPosHeight", n4EndPosHeight);

			Message msg = new Message();
			msg.what = 17;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_StartPoint_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_SelectionEnd_StartPoint_Return() }}}

	/**
	 * Reply to selectionEndEndPoint, what 18, with the same cfis, text and six positions as the
	 * start-point release reply.
	 */
	@JavascriptInterface
	public final void InnEpub_SelectionEnd_EndPoint_Return(String execute_token_id, boolean isSuccess, String startCfi, String endCfi, String text, int n4StartPosX, int n4StartPosY, int n4StartPosHeight, int n4EndPosX, int n4EndPosY, int n4EndPosHeight) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_EndPoint_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess
						+ ", startCfi:" + startCfi + ", endCfi:" + endCfi + ", text:" + text
						+ ", n4StartPosX:" + n4StartPosX + ", n4StartPosY:" + n4StartPosY
						+ ", n4StartPosHeight:" + n4StartPosHeight + ", n4EndPosX:" + n4EndPosX
						+ ", n4EndPosY:" + n4EndPosY + ", n4EndPosHeight:" + n4EndPosHeight);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("startCfi", startCfi);
			msg_param.put("endCfi", endCfi);
			msg_param.put("text", text);
			msg_param.put("n4StartPosX", n4StartPosX);
			msg_param.put("n4StartPosY", n4StartPosY);
			msg_param.put("n4StartPosHeight", n4StartPosHeight);
			msg_param.put("n4EndPosX", n4EndPosX);
			msg_param.put("n4EndPosY", n4EndPosY);
			msg_param.put("n4EndPosHeight", n4EndPosHeight);

			Message msg = new Message();
			msg.what = 18;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_EndPoint_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_SelectionEnd_EndPoint_Return() }}}

	/**
	 * Reply to deleteSelection, what 11, carrying only the token and isSuccess.
	 */
	@JavascriptInterface
	public final void InnEpub_DeleteSelection_Return(String execute_token_id, boolean isSuccess) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_DeleteSelection_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);

			Message msg = new Message();
			msg.what = 11;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_DeleteSelection_Return Exception "
					+ e.getMessage());
		}
	}// InnEpub_DeleteSelection_Return() }}}

	/**
	 * Reply to findImage, what 24. rtn is forwarded without parsing.
	 */
	@JavascriptInterface
	public final void InnEpub_FindImage_Return(String execute_token_id, boolean isSuccess, String rtn) {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_FindImage_Return"
						+ ", execute_token_id:" + execute_token_id + ", isSuccess:" + isSuccess + ", rtn:" + rtn);
			}

			HashMap<String, Object> msg_param = new HashMap<String, Object>();
			msg_param.put("execute_token_id", execute_token_id);
			msg_param.put("isSuccess", isSuccess);
			msg_param.put("rtn", rtn);

			Message msg = new Message();
			msg.what = 24;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_FindImage_Return Exception "
					+ e.getMessage());
			// onFindImageResult(null) answers the image lookup with no result when the reply
			// cannot be forwarded, in the same way the search reply falls back to
			// reportJsonResult.
			webView.onFindImageResult(null);
        }
	}// InnEpub_FindImage_Return() }}}

	/**
	 * Called by the page script with no arguments. It sends what 23 with an empty map, so the
	 * receiver learns of the event but gets no data and no token.
	 */
	@JavascriptInterface
	public final void selectClick() {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectClick");
			}

			// The map is empty but not null, so a receiver that casts msg.obj to a map gets an
			// empty map rather than null.
			HashMap<String, Object> msg_param = new HashMap<String, Object>();

			Message msg = new Message();
			msg.what = 23;
			msg.obj = msg_param;

			webView.pageTracker.sendMessage(msg);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectClick Exception "
					+ e.getMessage());
		}
	}// selectClick() }}}

    /**
     * Called by the page script with a highlight id. It is sent as what 20 under the key strHLID,
     * with no token because no Java request started it.
     */
    @JavascriptInterface
    public final void selectHighlight(String strHLID) {// {{{

        try {
            if (InnEpubViewer_WebView.DEBUG) {
                Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectHighlight, strHLID:" + strHLID);
            }

            HashMap<String, Object> msg_param = new HashMap<String, Object>();
            msg_param.put("strHLID" , strHLID);
            Message msg = new Message();
            msg.what = 20;
            msg.obj = msg_param;

            webView.pageTracker.sendMessage(msg);

        } catch (Exception e) {
            ExceptionLogger.logException(e);
            Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectHighlight Exception "
                    + e.getMessage());
        }
    }// selectHighlight() }}}

    /**
     * Called by the page script with a URL string, sent as what 22 under the key strURL and
     * without a token.
     */
    @JavascriptInterface
    public final void selectMultimedia(String strURL) {// {{{

        try {
            if (InnEpubViewer_WebView.DEBUG) {
                Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectMultimedia, strURL:"
						+ strURL);
            }

            HashMap<String, Object> msg_param = new HashMap<String, Object>();
            msg_param.put("strURL" , strURL);
            Message msg = new Message();
            msg.what = 22;
            msg.obj = msg_param;

            webView.pageTracker.sendMessage(msg);

        } catch (Exception e) {
            ExceptionLogger.logException(e);
            Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", selectMultimedia Exception "
                    + e.getMessage());
        }
    }// selectMultimedia() }}}

	/**
	 * request the total page count
	 * <p>
	 *
	 * */
	public final void initGetTotalCount(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init" + ", execute_token_id:"
						+ execute_token_id);
			}

			// For token t7, the page runs InnEpub_Init_GetTotalCount('t7'), and its answer comes
			// back through InnEpub_Init_GetTotalCount_Return as what 19.
			webView.loadUrl("javascript:InnEpub_Init_GetTotalCount('" + execute_token_id + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Init_GetTotalCount Exception, " + e.getMessage());
			
			// Logged through both ExceptionLogger and Log.e, then rethrown so the caller decides
			// what a failed request means. There is no flag to reset here, unlike in the move
			// requests.
			throw e;
		}

	}// initGetTotalCount() }}}

	/**
	 * moving the first of book
	 * <p>
	 *
	 * */
	public final void moveFirstPage(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveFirstPage"
						+ ", execute_token_id:" + execute_token_id);
			}

			// The flag is raised before loadUrl, because the result can reach the bridge thread
			// before loadUrl returns. If loadUrl throws, the catch clears it and the exception is
			// rethrown to the caller. The same order holds in every move method below.
			this.moving = true;

			// With token m1 this loads javascript:InnEpub_MoveFirstPage('m1'), which is answered
			// by InnEpub_MoveFirstPage_Return as what 4.
			webView.loadUrl("javascript:InnEpub_MoveFirstPage('" + execute_token_id + "')");
			
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveFirstPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// moveFirstPage() }}}

	/**
	 * moving the end of book
	 * <p>
	 *
	 * */
	public final void moveLastPage(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveLastPage"
						+ ", execute_token_id:" + execute_token_id);
			}

			this.moving = true;

			// Answered by InnEpub_MoveLastPage_Return as what 7, which clears moving.
			webView.loadUrl("javascript:InnEpub_MoveLastPage('" + execute_token_id + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveLastPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// moveLastPage() }}}

	/**
	 * moving to the next page
	 * <p>
	 *
	 * */
	public final void moveNextPage(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveNextPage"
						+ ", execute_token_id:" + execute_token_id);
			}

			this.moving = true;

			// Answered by InnEpub_MoveNextPage_Return as what 6, which clears moving.
			webView.loadUrl("javascript:InnEpub_MoveNextPage('" + execute_token_id + "')");


		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveNextPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// moveNextPage() }}}

	/**
	 * moving to the previous page
	 * <p>
	 *
	 * */
	public final void movePrevPage(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MovePrevPage"
						+ ", execute_token_id:" + execute_token_id);
			}

			this.moving = true;

			// Answered by InnEpub_MovePrevPage_Return as what 5, which clears moving.
			webView.loadUrl("javascript:InnEpub_MovePrevPage('" + execute_token_id + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MovePrevPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// movePrevPage() }}}

	/**
	 * moving to the given page number
	 * <p>
	 *
	 * */
	public final void moveTargetPage(String execute_token_id, int pageNo) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage"
						+ ", execute_token_id:" + execute_token_id + ", pageNo:" + pageNo);
			}

			this.moving = true;

			// pageNo is concatenated as a bare number, so token t2 and page 7 give
			// InnEpub_MoveTargetPage('t2',7). A negative value such as -3 is passed on as -3, with
			// no range check here.
			webView.loadUrl("javascript:InnEpub_MoveTargetPage('" + execute_token_id + "',"+ pageNo + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveTargetPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// moveTargetPage() }}}

	/**
	 * moving to the given anchor name
	 * <p>
	 *
	 * */
	public final void moveAnchorName(String execute_token_id, String anchor) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveAnchorName"
						+ ", execute_token_id:" + execute_token_id + ", anchor :" + anchor);
			}

			this.moving = true;

			// The token and anchor both pass through escapeJsString, so an anchor such as it's
			// becomes 'it\'s' and stays one JavaScript string. A null anchor arrives as the text
			// null inside quotes.
			webView.loadUrl("javascript:InnEpub_MoveAnchorName('" + escapeJsString(execute_token_id) + "','" + escapeJsString(anchor) + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveAnchorName Exception, "
					+ e.getMessage());

			throw e;
		}

	}// moveAnchorName() }}}

	/**
	 * moving to the page of the given cfi
	 * <p>
	 *
	 * */
	public final void moveCfiPage(String execute_token_id, String cfi) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveCfiPage"
						+ ", execute_token_id:" + execute_token_id + ", cfi:" + cfi);
			}

			this.moving = true;

			// Only quotes and backslashes in the cfi are changed. The other characters an EPUB CFI
			// uses, such as / ! [ ] and :, stay as they are inside a single-quoted string.
			webView.loadUrl("javascript:InnEpub_MoveCfiPage('" + escapeJsString(execute_token_id) + "'," + "'" + escapeJsString(cfi) + "')");
			
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			this.moving = false;
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_MoveCfiPage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// moveCfiPage() }}}

	/**
	 * request the page number of the given cfi
	 *
	 * */
	public final void getCfiPageNumber(String execute_token_id, String cfi, String echoData) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCfiPageNumber"
						+ ", execute_token_id:" + execute_token_id + ", cfi:" + cfi + ", echoData:" + echoData);
			}

			// Does not set moving, because it only asks for a number and does not turn the page.
			// All three strings are escaped, and the reply callback receives an echoData argument
			// that it forwards with the cfi and pageNo.
			webView.loadUrl("javascript:InnEpub_GetCfiPageNumber('" + escapeJsString(execute_token_id) + "','" + escapeJsString(cfi) + "','" + escapeJsString(echoData) + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_GetCfiPageNumber Exception, "
					+ e.getMessage());

			throw e;
		}

	}// getCfiPageNumber() }}}

	/**
	 * start the selecting text
	 *
	 * */
	public final void selectionStart(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionStart"
						+ ", execute_token_id:" + execute_token_id + ", x :" + x + ", y :" + y);
			}

			// x and y are floats turned into text by concatenation. For example, 120.5f and 40.0f
			// give InnEpub_SelectionStart('s1',120.5,40.0). Very large values come out in forms
			// like 1.0E10, which is still a valid JavaScript number. The reply is what 14.
			webView.loadUrl("javascript:InnEpub_SelectionStart('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionStart Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// selectionStart() }}}

	/**
	 * move the selection start point
	 *
	 * */
	public final void selectionMoveStartPoint(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_StartPoint"
						+ ", execute_token_id:" + execute_token_id + ", x :" + x + ", y :" + y);
			}

			// Answered by InnEpub_SelectionMove_StartPoint_Return as what 15, with the updated
			// handle positions.
			webView.loadUrl("javascript:InnEpub_SelectionMove_StartPoint('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_StartPoint Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// selectionMoveStartPoint() }}}

	/**
	 * finish moving the selection start point
	 *
	 * */
	public final void selectionEndStartPoint(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_StartPoint"
						+ ", execute_token_id:" + execute_token_id + ", x :" + x + ", y :" + y);
			}

			// Answered by InnEpub_SelectionEnd_StartPoint_Return as what 17, which adds the two
			// cfis and the selected text to the positions.
			webView.loadUrl("javascript:InnEpub_SelectionEnd_StartPoint('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_StartPoint Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// selectionEndStartPoint() }}}

	/**
	 * move the selection end point
	 *
	 * */
	public final void selectionMoveEndPoint(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_EndPoint"
						+ ", execute_token_id:" + execute_token_id + ", x :" + x + ", y :" + y);
			}

			// Answered by InnEpub_SelectionMove_EndPoint_Return as what 16.
			webView.loadUrl("javascript:InnEpub_SelectionMove_EndPoint('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionMove_EndPoint Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// selectionMoveEndPoint() }}}

	/**
	 * finish moving the selection end point
	 *
	 * */
	public final void selectionEndEndPoint(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_EndPoint"
						+ ", execute_token_id:" + execute_token_id + ", x :" + x + ", y :" + y);
			}

			// Answered by InnEpub_SelectionEnd_EndPoint_Return as what 18, with the same cfis and
			// text as the start-point release.
			webView.loadUrl("javascript:InnEpub_SelectionEnd_EndPoint('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_SelectionEnd_EndPoint Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// selectionEndEndPoint() }}}

	/**
	 * search the text
	 *
	 * */
	public final void search(String execute_token_id, String type, String text, int pageNo, String headerTag, String footerTag) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Search"
						+ ", execute_token_id:" + execute_token_id + ", type :" + type + ", text :" + text
						+ ", pageNo :" + pageNo + ", pageSize :" + 10 + ", textMax :" + 30
						+ ", headerTag :" + headerTag + ", footerTag :" + footerTag);
			}

			// The values 10 and 30, labelled pageSize and textMax in the debug log, are fixed here
			// and not taken from the caller. With token q1, type all, text cat, page 2, header <b>
			// and footer </b>, the page runs
			// InnEpub_Search('q1','all','cat',2,10,30,'<b>','</b>'). The answer comes back as what
			// 21.
			webView.loadUrl("javascript:InnEpub_Search(" + "'" + escapeJsString(execute_token_id) + "'," + "'" + escapeJsString(type) + "'," + "'" + escapeJsString(text)
					+ "'," + pageNo + "," + 10 + "," + 30 + ",'" + escapeJsString(headerTag) + "','" + escapeJsString(footerTag) + "'" + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_Search Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// search() }}}

	/**
	 * escape a value for use inside a single-quoted javascript string
	 *
	 * */
	private static String escapeJsString(String value) {// {{{

		// null passes through as null. Concatenating it puts the four letters null between the
		// quotes, so the script receives the string 'null', not a JavaScript null.
		if (value == null) {
			return null;
		}

		// Backslashes are doubled before quotes are prefixed, so a'b\c becomes a\'b\\c. In the
		// other order, the backslash added before a quote would itself be doubled, giving a\\'b,
		// and that quote would end the JavaScript string early.
		return value.replace("\\", "\\\\").replace("'", "\\'");

	}// escapeJsString() }}}

	/**
	 * Create Highlight with (startCfi, endCfi)
	 *
	 * */
	public final void createHighlight(String execute_token_id, String highlightId, String startCfi, String endCfi, String color) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLCreate"
						+ ", execute_token_id:" + execute_token_id + ", highlightId:" + highlightId + ", startCfi:"
						+ startCfi + ", endCfi:" + endCfi + ", color:" + color);
			}

			// All five arguments are escaped. startCfi and endCfi can be taken from the selection
			// release replies (what 17 and 18). The answer arrives as InnEpub_HLCreate_Return,
			// what 12, with highlightId and an errCode.
			webView.loadUrl("javascript:InnEpub_HLCreate('" + escapeJsString(execute_token_id) + "','" + escapeJsString(highlightId) + "','" + escapeJsString(startCfi)
					+ "','" + escapeJsString(endCfi) + "','" + escapeJsString(color) + "'" + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLCreate Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// createHighlight() }}}

	/**
	 * Remove Highlight by HighlightId
	 *
	 * */
	public final void removeHighlight(String execute_token_id, String highlightId) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLRemove" + ", execute_token_id:"
						+ execute_token_id + ", highlightId:" + highlightId);
			}

			// Answered by InnEpub_HLRemove_Return as what 13.
			webView.loadUrl("javascript:InnEpub_HLRemove('" + escapeJsString(execute_token_id) + "','" + escapeJsString(highlightId) + "'" + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_HLRemove Exception, "
					+ e.getMessage());
			throw e;
		}

	}// removeHighlight() }}}

	/**
	 * delete the selection text
	 *
	 * */
	public final void deleteSelection(String execute_token_id) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_DeleteSelection"
						+ ", execute_token_id:" + execute_token_id);
			}

			// Answered by InnEpub_DeleteSelection_Return as what 11.
			webView.loadUrl("javascript:InnEpub_DeleteSelection('" + execute_token_id + "')");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_DeleteSelection Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// deleteSelection() }}}

	/**
	 * get image element with x,y
	 *
	 * */
	public final void findImage(String execute_token_id, float x, float y) throws Exception {// {{{

		try {
			if (InnEpubViewer_WebView.DEBUG) {
				Log.v("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_FindImage"
						+ ", execute_token_id:" + execute_token_id + ", x:" + x + ", y:" + y);
			}

			// x and y are written as floats, as in the selection requests. The answer arrives as
			// InnEpub_FindImage_Return, what 24.
			webView.loadUrl("javascript:InnEpub_FindImage('" + execute_token_id + "'," + x + "," + y + ")");

		} catch (Exception e) {
			ExceptionLogger.logException(e);
			Log.e("inno", InnEpubViewer_WebView.LOG_TAG + ", " + webView.viewKey + ", InnEpub_FindImage Exception, "
					+ e.getMessage());
			
			throw e;
		}

	}// findImage() }}}

}// class InnEpubViewer_WebView$InnEpubViewer_WebView_ScriptBridge }}}
