/*
 * Displays one EPUB spine item in a WebView and coordinates it with the reader activity, a
 * JavaScript bridge, and overlay views for loading, text selection and bookmarks. A load starts
 * with loadPage, which stores the HTML and target in loadState and calls reloadContent. Once the
 * page is ready, initMoveTarget asks the bridge to jump to an anchor, CFI or page, and
 * webviewLoadFinish hides the loading overlay, drives the page-turn animation and reports back to
 * the activity. Page turns inside the spine go through the bridge, while turns past either end
 * post a message so the activity loads the neighbouring spine. Every bridge call carries viewKey,
 * which is rebuilt whenever the view type, spine, reload reason, version or paging settings
 * change, and initView must run first because later methods dereference the overlays, clients and
 * bridge it binds.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.util.ColorUtil;
import com.welvador.abookalib.util.DisplayInfoUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InnEpubViewer_WebView extends WebView {
    /**
     * When true, most methods log their steps and the progress text stays visible on the loading
     * overlay.
     */
    static boolean DEBUG = false;
    static String LOG_TAG = "InnEpubViewer_WebView";
    private static int counter = 0;
    /**
     * Overlay shown while content loads or moves; isLayerHidden and the synthetic taps depend on
     * its visibility.
     */
    FrameLayout loadingLayout = null;
    /**
     * Spine item shown here; -1 means none, as performReset sets it. It is compared as a string
     * against the activity's last-read spine id.
     */
    int spineIndex = -1;
    /**
     * Scroll position that onScrollChanged pins the view to; loadPage and performReset put it back
     * at 0,0.
     */
    int forceScrollX = 0;
    int forceScrollY = 0;
    /**
     * Views typed "WB_BG" or "WB_SEARCH" never push reading position or bookmark changes to the
     * activity's updateData.
     */
    String viewType = "UNKNOWN";
    /**
     * Identifies the current load in every bridge call and log line; rebuilt by updateViewKey.
     */
    String viewKey = "";
    InnEpubViewer_Main_Activity mainActivity = null;
    private InnEpubViewer_SubLayer_EpubView_FrameLayout epubLayout = null;
    /**
     * Bumped by increaseVersion on each reload and reset, so successive loads get distinct
     * viewKeys.
     */
    public int version = 0;
    Context context = null;
    /**
     * Location and text of the page now shown, cleared on each load; toggleBookmark refuses to
     * bookmark while currentCfi is empty.
     */
    String currentCfi = "";
    String currentPageText = "";

    public InnEpubViewer_WebView(Context context) {
        super(context);
    }

    public InnEpubViewer_WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InnEpubViewer_WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private WebViewChromeClient chromeClient = null;
    private WebViewPageClient viewClient = null;
    InnEpubViewer_WebView$InnEpubViewer_WebView_ScriptBridge scriptBridge = null;
    WebViewScriptHandler pageTracker = new WebViewScriptHandler(this);
    /**
     * Reason passed to loadPage, or "resetUI" after performReset; it forms part of viewKey.
     */
    private String reloadingReason = "";
    InnR resourceIds = null;
    private boolean dirty = false;
    /**
     * Pixel size given to initView, used to clamp the selection menu instead of the live getWidth
     * and getHeight.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Bookmarks on this spine, held as page numbers and CFIs; cleared on each reload and used to
     * decide whether the bookmark icon shows.
     */
    public ArrayList<BookmarkEntry> bookmarks = new ArrayList<>();
    InnEpubViewer_HighLight_Dialog highlightDialog = null;
    /**
     * Listeners handed to the highlight dialog; which of them are attached depends on whether a
     * saved highlight or a fresh selection is being edited.
     */
    View.OnClickListener memoSaveListener = new AddHighlightClickListener(this);
    View.OnClickListener memoModifyListener = new ModifyMemoClickListener(this);
    View.OnClickListener memoDeleteListener = new DeleteHighlightClickListener(this);
    View.OnClickListener memoCancelListener = new CancelClickListener(this);
    private ImageView selectionStartImage = null;
    private ImageView selectionEndImage = null;
    private FrameLayout selectionMenuLayout = null;
    private ImageView deleteButton = null;
    private ImageView color1Button = null;
    private ImageView color2Button = null;
    private ImageView color3Button = null;
    private ImageView memoButton = null;
    private ImageView searchButton = null;
    TextView progressText = null;
    public PageState2 selectionState = new PageState2(this);
    public PageState pageState = new PageState(this);
    public ClickState clickState = new ClickState(this);
    public LoadStateHolder loadState = new LoadStateHolder(this);
    TouchHandler touchHandler = new TouchHandler(this);
    GestureDetector gestureDetector = null;
    public final WebViewGestureListener gestureHandler = new WebViewGestureListener(this);
    /**
     * Page count and current page within this spine, as last known; -1 means not yet known, which
     * makes either page-turn method hand off to the neighbouring spine.
     */
    int localEpubTotalPages = -1;
    int localEpubCurrentPage = -1;

    /**
     * Called when a load fails. While fewer than four retries have been made, it bumps the
     * counter, marks status 1 and reloads the same stored content, so at most four reloads run
     * (counts 0 to 3) before status 5 and a failed finish are reported. An exception during a
     * retry also ends in a failed finish, with its message appended to the reason.
     */
    static void performPageReload(InnEpubViewer_WebView view, String reason) throws Exception {
        try {
            if (DEBUG) {
                Log.e("inno", String.valueOf(LOG_TAG) + ", " + view.viewKey + ", - performPageReload - " + reason);
            }
            // retry loading a few times before reporting a failure
            if (view.loadState.getRetryCount() < 4) {
                view.loadState.incrementRetry();
                view.progressText.setText(String.valueOf(view.viewKey) + ", page reloading...");
                // Status 1 puts the view back in the loading phase, so moveToTarget only records
                // targets until the reload is ready.
                view.loadState.setLoadStatus(1);
                view.reloadContent();
            }
            else {
                view.loadState.setLoadStatus(5);
                view.webviewLoadFinish(false, reason);
            }
        }
        catch (Exception e) {
            view.loadState.setLoadStatus(5);
            view.webviewLoadFinish(false, String.valueOf(reason) + ", " + e.getMessage());
        }
    }

    /**
     * Static route to webviewLoadFinish for callers that hold only the view.
     */
    static void callWebviewLoadFinish(InnEpubViewer_WebView view, boolean success, String msg) {
        view.webviewLoadFinish(success, msg);
    }

    /**
     * Ends a load or move. It hides the overlay and, only if this view shows the last-read spine,
     * picks an animation by comparing the activity's pendingIndex with this spine. Equal hides the
     * animation, a larger pendingIndex runs it with false and a smaller one with true; for
     * example, spine 5 with pendingIndex 6 calls runAnimation(5, false). The result then goes to
     * the activity with viewKey prefixed to the message.
     */
    final void webviewLoadFinish(boolean success, String msg) {
        if (DEBUG) {
            Log.d("inno", String.valueOf(LOG_TAG) + " LAYER_LOADING [" + this.viewKey + "]- WebviewLoadFinish(" + success + "," + msg + ") spineIndex:" + this.mainActivity.paramEpubViewer.contentInfo.lastReadSpineId + " vs " + this.spineIndex);
        }
        // The overlay is hidden for every outcome, success or not.
        this.loadingLayout.setVisibility(View.INVISIBLE);
        if (this.mainActivity.paramEpubViewer.contentInfo.lastReadSpineId.equals(String.valueOf(this.spineIndex))) {
            if (this.mainActivity.pendingIndex == this.spineIndex) {
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + this.viewKey + "   ANIMATION     NONE - closeAnimation");
                }
                this.mainActivity.viewLayer.hideAnimation();
            }
            else if (this.mainActivity.pendingIndex > this.spineIndex) {
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + this.viewKey + "   ANIMATION     PREV - runAnimation");
                }
                this.mainActivity.viewLayer.runAnimation(this.spineIndex, false);
            }
            else {
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + this.viewKey + "   ANIMATION     NEXT - runAnimation");
                }
                this.mainActivity.viewLayer.runAnimation(this.spineIndex, true);
            }
        }
        if (success) {
            // Saved highlights are drawn only after a successful finish, before the activity hears
            // of it.
            createSavedHighlights();
            this.mainActivity.onWebviewLoadFinish(this.viewType, success, String.valueOf(this.viewKey) + ", " + msg);
        }
        else {
            this.mainActivity.onWebviewLoadFinish(this.viewType, success, String.valueOf(this.viewKey) + ", " + msg);
        }
    }

    /**
     * Forwards a JSON request to the bridge only when status is 4, which initMoveTarget sets once
     * a move is issued. In any other state, or if the bridge call throws, the search layer
     * receives a failure with no data.
     */
    public final void performJsonCall(final String targetName, final int mode, final String identifier, final String data) {
        if (this.loadState.getLoadStatus() == 4) {
            try {
                this.scriptBridge.search(this.viewKey, "JSON", targetName, mode, identifier, data);
            }
            catch (Exception e) {
                e.printStackTrace();
                reportJsonResult(false, null);
            }
        }
        else {
            reportJsonResult(false, null);
        }
    }

    /**
     * Entry point for moving to a target. While status is 1, 2 or 3 the page is still loading, so
     * the target is only stored in loadState; otherwise the move runs at once through
     * initMoveTarget. The overlay is shown in both cases and is hidden again by webviewLoadFinish.
     */
    public final void moveToTarget(String targetType, String targetValue) {
        if (DEBUG) {
            Log.v("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", InitMoveTarget [" + this.loadState.getLoadStatus() + "] targetType:" + targetType + ", targetValue:" + targetValue);
        }
        this.loadingLayout.setVisibility(View.VISIBLE);
        if (DEBUG) {
            this.progressText.setText(String.valueOf(this.viewKey) + ", InitMoveTarget...");
        }
        // while the page is still loading, only remember the target
        if (this.loadState.getLoadStatus() == 1 || this.loadState.getLoadStatus() == 2 || this.loadState.getLoadStatus() == 3) {
            this.loadState.setAnchorId(targetType);
            this.loadState.setSpineTarget(targetValue);
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", InitMoveTarget 값만 바꾸기 [" + this.loadState.getLoadStatus() + "] targetType:" + targetType + ", targetValue:" + targetValue);
                return;
            }
            return;
        }
        if (DEBUG) {
            Log.v("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", InitMoveTarget 실제 이동 [" + this.loadState.getLoadStatus() + "] targetType:" + targetType + ", targetValue:" + targetValue);
        }
        initMoveTarget(targetType, targetValue);
    }

    /**
     * Performs the move by target type. "" or "NONE", and "CFI" with a null or empty value, finish
     * at once with success. "ANCHOR", a non-empty "CFI" and "PAGE" set status 4 and hand the move
     * to the bridge without calling webviewLoadFinish here. "PAGE" accepts "FIRST", "LAST" or a
     * page number, and any other type gives status 5 and a failed finish. A null targetType throws
     * inside the try and also ends as a failure.
     */
    final void initMoveTarget(String targetType, String targetValue) {
        if (DEBUG) {
            Log.v("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", InitMoveTargetImpl [" + this.loadState.getLoadStatus() + "] targetType:" + targetType + ", targetValue:" + targetValue);
        }
        try {
            this.progressText.setText(String.valueOf(this.viewKey) + ", page move ...(" + targetType + "=" + targetValue + ")");
            if (targetType.equals("") || targetType.equals("NONE")) {
                this.loadState.setLoadStatus(4);
                webviewLoadFinish(true, "");
            }
            else if (targetType.equals("ANCHOR")) {
                this.loadState.setLoadStatus(4);
                this.scriptBridge.moveAnchorName(this.viewKey, targetValue);
            }
            else if (targetType.equals("CFI")) {
                if (targetValue != null && !targetValue.equals("")) {
                    this.loadState.setLoadStatus(4);
                    this.scriptBridge.moveCfiPage(this.viewKey, targetValue);
                }
                else {
                    this.loadState.setLoadStatus(4);
                    webviewLoadFinish(true, "");
                }
            }
            else if (targetType.equals("PAGE")) {
                this.loadState.setLoadStatus(4);
                if (targetValue.equals("FIRST")) {
                    this.scriptBridge.moveFirstPage(this.viewKey);
                }
                else if (targetValue.equals("LAST")) {
                    this.scriptBridge.moveLastPage(this.viewKey);
                }
                else {
                    // A non-numeric value such as "12a" makes parseInt throw
                    // NumberFormatException, which the catch below turns into status 5 and a
                    // failed finish.
                    int page = Integer.parseInt(targetValue);
                    this.scriptBridge.moveTargetPage(this.viewKey, page);
                }
            }
            else {
                this.loadState.setLoadStatus(5);
                webviewLoadFinish(false, "Unknown targetType : InitMoveTarget [" + this.viewKey + "] targetType:" + targetType + ", targetValue:" + targetValue);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("inno", String.valueOf(LOG_TAG) + " LAYER_LOADING [" + this.viewKey + "]- InitMoveTarget Exception, " + e.getMessage());
            this.loadingLayout.setVisibility(View.INVISIBLE);
            this.loadState.setLoadStatus(5);
            webviewLoadFinish(false, "InitMoveTarget Exception [" + this.viewKey + "] targetType:" + targetType + ", targetValue:" + targetValue + " , " + e.getMessage());
        }
    }

    /**
     * Pushes data to the activity unless this is a background or search view.
     */
    static void notifyViewer(InnEpubViewer_WebView view) {
        if (!view.viewType.equals("WB_BG") && !view.viewType.equals("WB_SEARCH")) {
            view.mainActivity.updateData();
        }
    }

    /**
     * Turns forward. When the next page number would exceed the spine's page count, the frame is
     * captured for the animation, the overlay is shown, and message 102 is posted to the
     * activity's load handler with this spine index and a "NONE" target; otherwise the bridge
     * turns the page. For example, page 10 of 10 gives 11 > 10 and posts the message, while page 9
     * of 10 turns inside the spine. With both counts still -1, 0 > -1 also posts.
     */
    static void moveNextPage(InnEpubViewer_WebView view) {
        if (DEBUG) {
            Log.v("inno", String.valueOf(LOG_TAG) + ", " + view.viewKey + ", MOVE_NEXT_PAGE cur/tot = " + view.localEpubCurrentPage + "/" + view.localEpubTotalPages);
        }
        if (view.localEpubCurrentPage + 1 > view.localEpubTotalPages) {
            // last page of this spine: let the activity load the next spine
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + "   ANIMATION     captureAnimation (MoveNextPage)");
            }
            view.mainActivity.viewLayer.captureAnimation(view.spineIndex);
            view.loadingLayout.setVisibility(View.VISIBLE);
            if (DEBUG) {
                view.progressText.setText(String.valueOf(view.viewKey) + ", MoveNextPage...");
            }
            // The map names the current spine and an empty target for the handler to act on.
            HashMap<String, Object> map = new HashMap<>();
            map.put("MSG_PARAM_EPUB_SPINE_INDEX", view.spineIndex);
            map.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "NONE");
            map.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", "");
            Message message = new Message();
            message.what = 102;
            message.obj = map;
            view.mainActivity.webViewLoadHandler.sendMessage(message);
        }
        else {
            try {
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + "   ANIMATION     captureAnimation (MoveNextPage)");
                }
                view.mainActivity.viewLayer.captureAnimation(view.spineIndex);
                view.scriptBridge.moveNextPage(view.viewKey);
            }
            catch (Exception e) {
                // Bridge errors are only printed; no failure is reported and the overlay is not
                // touched.
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns back, mirroring moveNextPage. Page 1 or anything lower gives 0 or less and posts
     * message 103 for the previous spine, while page 2 and above turn inside the spine through the
     * bridge.
     */
    static void movePrevPage(InnEpubViewer_WebView view) {
        if (view.localEpubCurrentPage - 1 <= 0) {
            // first page of this spine: let the activity load the previous spine
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + "   ANIMATION     captureAnimation (MovePrevPage)");
            }
            view.mainActivity.viewLayer.captureAnimation(view.spineIndex);
            view.loadingLayout.setVisibility(View.VISIBLE);
            if (DEBUG) {
                view.progressText.setText(String.valueOf(view.viewKey) + ", MovePrevPage...");
            }
            HashMap<String, Object> map = new HashMap<>();
            map.put("MSG_PARAM_EPUB_SPINE_INDEX", view.spineIndex);
            map.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "NONE");
            map.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", "");
            Message message = new Message();
            message.what = 103;
            message.obj = map;
            view.mainActivity.webViewLoadHandler.sendMessage(message);
        }
        else {
            try {
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + "   ANIMATION     captureAnimation (MovePrevPage)");
                }
                view.mainActivity.viewLayer.captureAnimation(view.spineIndex);
                view.scriptBridge.movePrevPage(view.viewKey);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any tap routed here opens the activity's menu.
     */
    static void onPageTap(InnEpubViewer_WebView view) {
        view.mainActivity.showMenu();
    }

    /**
     * Asks the view layer to refresh the layer for this spine.
     */
    static void refreshAnimation(InnEpubViewer_WebView view) {
        view.mainActivity.viewLayer.refreshSpine(view.spineIndex);
    }

    static void checkState() throws Exception {
    }

    /**
     * Updates the bookmark icon by scanning the local bookmark list. The first entry on the
     * current page shows the icon and stops the scan, and each entry passed before it hides the
     * icon. With an empty list the icon is left as it is.
     */
    static void checkBookMarkAndVisibleCurrPage(InnEpubViewer_WebView view) {
        try {
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + ", checkBookMarkAndVisible_CurrPage");
            }
            for (int index = 0; index < view.bookmarks.size(); index++) {
                BookmarkEntry bookmark = view.bookmarks.get(index);
                if (DEBUG) {
                    Log.v("inno", String.valueOf(LOG_TAG) + view.viewKey + ", BookmarkMapping, cfi:" + bookmark.cfi + ", pageNo:" + bookmark.pageIndex);
                }
                if (bookmark.pageIndex == view.localEpubCurrentPage) {
                    view.mainActivity.viewLayer.getLayerBySpine(view.spineIndex).setBookmarkVisible(true);
                    return;
                }
                view.mainActivity.viewLayer.getLayerBySpine(view.spineIndex).setBookmarkVisible(false);
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized together with updateViewKey, so the version and the key built from it change as
     * one step.
     */
    private synchronized void increaseVersion() {
        this.version++;
        updateViewKey();
    }

    /**
     * Must be called after any part of the key changes, as setSpineIndex, loadPage and
     * increaseVersion do.
     */
    private synchronized void updateViewKey() {
        // reason and version share the one part the init reply may differ in (the page was built before both changed)
        this.viewKey = "[" + this.viewType + ":" + String.valueOf(this.spineIndex) + ":" + this.reloadingReason + "/" + this.version + ":" + InnEpubViewerParamInternalUtil.Paging.getKeyString(this.mainActivity.paramEpubViewer) + "]";
    }

    /**
     * Loads a blank page and then the stored HTML, each under its own fresh viewKey given to the
     * page client as request tag, so the two loads carry different keys. Bookmarks are cleared
     * before the content load because they belong to the page about to be built. Base URL and HTML
     * come from loadState, which is why retries can reuse them.
     */
    final void reloadContent() {
        increaseVersion();
        this.viewClient.setRequestTag(this.viewKey);
        loadUrl("about:blank");
        increaseVersion();
        this.viewClient.setRequestTag(this.viewKey);
        this.bookmarks.clear();
        loadDataWithBaseURL(this.loadState.getBaseUrl(), this.loadState.getSpineValue(), "text/html", "utf-8", null);
    }

    /**
     * Writes the reading position into the shared content info when this foreground view shows the
     * last-read spine. A blank CFI keeps the previous one and a page number below 1 keeps the
     * previous page; the activity is then told to update.
     */
    static void saveLastReadPosition(InnEpubViewer_WebView view) {
        if (!view.viewType.equals("WB_BG") && !view.viewType.equals("WB_SEARCH")
                && view.mainActivity.paramEpubViewer.contentInfo.lastReadSpineId.equals(String.valueOf(view.spineIndex))) {
            if (view.currentCfi != null && !view.currentCfi.trim().equals("")) {
                view.mainActivity.paramEpubViewer.contentInfo.lastReadCfi = view.currentCfi;
            }
            if (view.localEpubCurrentPage > 0) {
                view.mainActivity.paramEpubViewer.contentInfo.lastReadPageNo = view.localEpubCurrentPage;
            }
            view.mainActivity.updateData();
        }
    }

    /**
     * Instance form of the filter in notifyViewer.
     */
    private void notifyMainActivity() {
        if (this.viewType.equals("WB_BG") || this.viewType.equals("WB_SEARCH")) {
            return;
        }
        this.mainActivity.updateData();
    }

    /**
     * Shows the highlight dialog, creating it on first use. In "HIGHLIGHT_CLICK" mode it edits the
     * saved highlight whose id is pageState.selectedHighlightId, offering modify, delete and
     * cancel with that highlight's text and memo. Otherwise it offers save and cancel for the
     * current selection with an empty memo.
     */
    static void showHighlightDialog(InnEpubViewer_WebView view) {
        if (view.highlightDialog == null) {
            view.highlightDialog = view.mainActivity.getNewHighLightDialog();
        }
        view.highlightDialog.show();
        if (view.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
            // editing an existing highlight
            InnEpubViewerParam.HighlightInfo highlightData = InnEpubViewerParamInternalUtil.Highlight.getHighlightData(view.mainActivity.paramEpubViewer, view.pageState.selectedHighlightId);
            view.highlightDialog.setButtonListeners(null, view.memoModifyListener, view.memoDeleteListener, view.memoCancelListener, null);
            view.highlightDialog.setTexts(highlightData.selectedText, highlightData.memo);
        }
        else {
            view.highlightDialog.setButtonListeners(view.memoSaveListener, null, null, view.memoCancelListener, null);
            view.highlightDialog.setTexts(view.selectionState.selectedText, "");
        }
    }

    /**
     * Redraws every saved highlight whose spine index matches this view. Each id is removed
     * through the bridge before it is created again with its start CFI, end CFI and color, so
     * running this after each successful load re-applies the same ids. A bridge failure stops the
     * loop and is only printed.
     */
    private void createSavedHighlights() {
        try {
            for (int index = 0; index < this.mainActivity.paramEpubViewer.contentInfo.arrHighlightInfo.size(); index++) {
                InnEpubViewerParam.HighlightInfo info = (InnEpubViewerParam.HighlightInfo) this.mainActivity.paramEpubViewer.contentInfo.arrHighlightInfo.get(index);
                if (info.spineIndex == this.spineIndex) {
                    this.scriptBridge.removeHighlight(this.viewKey, String.valueOf(info.id));
                    this.scriptBridge.createHighlight(this.viewKey, String.valueOf(info.id), info.startCfi, info.endCfi, info.color);
                    if (DEBUG) {
                        Log.v("inno", String.valueOf(LOG_TAG) + " createSavedHL [" + this.viewKey + "]  " + info.id);
                    }
                }
            }
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the loading overlay is not visible. A failure, such as an overlay not yet bound,
     * answers false, so the synthetic taps then do nothing.
     */
    private boolean isLayerHidden() {
        try {
            if (this.loadingLayout.getVisibility() == View.VISIBLE) {
                return false;
            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final int getSpineIndex() {
        return this.spineIndex;
    }

    /**
     * The key includes the spine, so it is rebuilt here.
     */
    public final void setSpineIndex(int spine) {
        this.spineIndex = spine;
        updateViewKey();
    }

    /**
     * Places the selection menu around a held point, but only in "HIGHLIGHT_CLICK" mode. X and Y
     * are shifted by edge, a scaled 24-unit margin, and clamped to a box widened by two edges. For
     * example, with edge 48, viewWidth 1000 and a 400-wide menu, holdX 10 gives penX 58 < 200 so
     * left is 0; holdX 900 gives 948 + 200 > 1096 so left is 696; holdX 500 gives left 348.
     */
    public final void showSelectionMenu(int holdX, int holdY) {
        try {
            if (this.clickState.getMode().equals("HIGHLIGHT_CLICK")) {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.selectionMenuLayout.getLayoutParams();
                int menuWidth = this.selectionMenuLayout.getWidth();
                int menuHeight = this.selectionMenuLayout.getHeight();
                int edge = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 24);
                int maxX = this.viewWidth + edge * 2;
                int maxY = this.viewHeight + edge * 2;
                int penX = holdX + edge;
                int penY = holdY + edge;
                int left = penX < menuWidth / 2 ? 0 : penX + (menuWidth / 2) > maxX ? maxX - menuWidth : penX - (menuWidth / 2);
                // Vertically the menu centres on the point; it moves to 0 if its top goes
                // negative, or up so its bottom meets maxY.
                int top = penY - (menuHeight / 2);
                int bottom = penY + (menuHeight / 2);
                if (top < 0) {
                    top = 0;
                }
                else if (bottom > maxY) {
                    top = maxY - menuHeight;
                }
                // Only the left and top margins are set; gravity stays as the layout defines it.
                layoutParams.setMargins(left, top, 0, 0);
                this.selectionMenuLayout.setLayoutParams(layoutParams);
                this.selectionMenuLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Positions both selection handles from their indicator points. When showMenu is true it also
     * places the selection menu near the handle being extended; otherwise it makes the menu
     * invisible.
     */
    public final void showSelectionMenu3(int startIndicatorX, int startIndicatorY, int startHeight, int endIndicatorX, int endIndicatorY, int endHeight, final boolean showMenu) {
        try {
            FrameLayout.LayoutParams sl = (FrameLayout.LayoutParams) this.selectionStartImage.getLayoutParams();
            // The start handle is 28 scaled units wide and extends baseHeight above the indicator,
            // and its left margin pulls it left by its width minus half of baseHeight. If the
            // scaled values were 28 and 15, startLeft is 21, so an indicator at x 300, y 200 puts
            // the handle at 279, 185 with height startHeight + 15.
            int startWidth = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 28);
            int baseHeight = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 15);
            int startLeft = startWidth - (baseHeight / 2);
            sl.width = startWidth;
            sl.height = startHeight + baseHeight;
            int startTop = startIndicatorY - baseHeight;
            sl.setMargins(startIndicatorX - startLeft, startTop, 0, 0);
            sl.gravity = Gravity.TOP | Gravity.LEFT;
            this.selectionStartImage.setLayoutParams(sl);
            this.selectionStartImage.setVisibility(View.VISIBLE);
            // The end handle starts at the indicator's top and is pulled left by only half its
            // margin, so it hangs to the right of the selection end; with a 15 margin, x 300 puts
            // it at 293.
            FrameLayout.LayoutParams el = (FrameLayout.LayoutParams) this.selectionEndImage.getLayoutParams();
            int endWidth = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 28);
            int endMargin = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 15);
            int endLeft = endMargin / 2;
            el.width = endWidth;
            el.height = endHeight + endMargin;
            int endBottom = endIndicatorY + endMargin;
            el.setMargins(endIndicatorX - endLeft, endIndicatorY, 0, 0);
            el.gravity = Gravity.TOP | Gravity.LEFT;
            this.selectionEndImage.setLayoutParams(el);
            this.selectionEndImage.setVisibility(View.VISIBLE);
            if (showMenu) {
                // endBottom, the end handle's lower edge plus 30, is the first spot tried for the
                // menu below the selection.
                endBottom += 30;
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.selectionMenuLayout.getLayoutParams();
                int menuWidth = this.selectionMenuLayout.getWidth();
                int menuHeight = this.selectionMenuLayout.getHeight();
                int edge = DisplayInfoUtil.scaleValue(this.mainActivity.helper.density, 24);
                int maxX = this.viewWidth + edge * 2;
                int maxY = this.viewHeight + edge * 2;
                // Both candidate positions are shifted by edge to match the widened maxX and maxY
                // box used for clamping.
                int startIndicatorY2 = startTop + edge;
                int endIndicatorY2 = endBottom + edge;
                int left;
                // When the start handle is being extended, the menu is centred horizontally on it
                // and placed above it whenever menuHeight fits above startIndicatorY2; otherwise
                // it stays below the end unless that would reach maxY.
                if (this.clickState.getSelectExtendDirection().equals("START_IMAGE")) {
                    left = startIndicatorX < menuWidth / 2 ? 0 : (menuWidth / 2) + startIndicatorX > maxX ? maxX - menuWidth : startIndicatorX - (menuWidth / 2);
                    if (menuHeight < startIndicatorY2) {
                        endIndicatorY2 = startIndicatorY2 - menuHeight;
                    }
                    else if (endIndicatorY2 + menuHeight >= maxY) {
                        endIndicatorY2 = endIndicatorY2 - startIndicatorY2 - (menuHeight / 2);
                    }
                }
                else {
                    // Otherwise the menu follows the end handle. It sits below the selection by
                    // default and goes above the start only when the lower spot would reach maxY
                    // and there is room above.
                    left = endIndicatorX < menuWidth / 2 ? 0 : (menuWidth / 2) + endIndicatorX > maxX ? maxX - menuWidth : endIndicatorX - (menuWidth / 2);
                    if (endIndicatorY2 + menuHeight >= maxY) {
                        if (menuHeight < startIndicatorY2) {
                            endIndicatorY2 = startIndicatorY2 - menuHeight;
                        }
                        else {
                            endIndicatorY2 = endIndicatorY2 - startIndicatorY2 - (menuHeight / 2);
                        }
                    }
                }
                layoutParams.setMargins(left, endIndicatorY2, 0, 0);
                this.selectionMenuLayout.setLayoutParams(layoutParams);
                this.selectionMenuLayout.setVisibility(View.VISIBLE);
            }
            else {
                this.selectionMenuLayout.setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds this view to the activity, the resource ids and the layout holding the overlays, and
     * records the pixel size used for menu clamping. Scrollbars, click flags and the touch
     * listener are set first. In the web settings, JavaScript and DOM storage are on and the cache
     * mode is LOAD_NO_CACHE.
     */
    public final void initView(InnEpubViewer_Main_Activity main, Context context, InnR resourceIds, InnEpubViewer_SubLayer_EpubView_FrameLayout mainLayout, int viewWidthPixel, int viewHeightPixel) {
        this.context = context;
        this.mainActivity = main;
        this.resourceIds = resourceIds;
        this.epubLayout = mainLayout;
        this.viewWidth = viewWidthPixel;
        this.viewHeight = viewHeightPixel;
        setClickable(true);
        setLongClickable(true);
        setScrollContainer(false);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setAnimation(null);
        setAnimationCacheEnabled(false);
        setOnTouchListener(this.touchHandler);
        WebSettings settings = getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setLightTouchEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setGeolocationEnabled(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setPluginsEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The overlay and its widgets are looked up in epubLayout, not in this view, so that
        // layout must contain these ids.
        this.loadingLayout = (FrameLayout) this.epubLayout.findViewById(this.resourceIds.id.abookalib_webview_loading_layout);
        this.loadingLayout.setVisibility(View.INVISIBLE);
        this.progressText = (TextView) this.loadingLayout.findViewById(this.resourceIds.id.abookalib_progress_text);
        this.progressText.setVisibility(View.INVISIBLE);
        if (DEBUG) {
            this.progressText.setVisibility(View.VISIBLE);
        }
        // The handles start GONE and the menu INVISIBLE; isSelectionVisible reads these states.
        this.selectionStartImage = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_start_image);
        this.selectionStartImage.setVisibility(View.GONE);
        this.selectionStartImage.setOnTouchListener(null);
        this.selectionEndImage = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_end_image);
        this.selectionEndImage.setVisibility(View.GONE);
        this.selectionEndImage.setOnTouchListener(null);
        this.selectionMenuLayout = (FrameLayout) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_menu_layout);
        this.selectionMenuLayout.setVisibility(View.INVISIBLE);

        this.deleteButton = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_del_btn);
        this.color1Button = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_color1_btn);
        this.color2Button = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_color2_btn);
        this.color3Button = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_color3_btn);
        this.memoButton = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_memo_btn);
        this.searchButton = (ImageView) this.epubLayout.findViewById(this.resourceIds.id.abookalib_selection_search_btn);
        // Each handle, the menu and every menu button get a listener that holds this view.
        this.selectionStartImage.setOnTouchListener(new SelectionTouchListener(this));
        this.selectionEndImage.setOnTouchListener(new EndHandleTouchListener(this));
        this.selectionMenuLayout.setOnTouchListener(new MenuTouchListener(this));
        this.deleteButton.setOnClickListener(new DeleteButtonListener(this));
        this.color1Button.setOnClickListener(new Color1ButtonListener(this));
        this.color2Button.setOnClickListener(new BlueHighlightClickListener(this));
        this.color3Button.setOnClickListener(new RedHighlightClickListener(this));
        this.memoButton.setOnClickListener(new SelectionMemoClickListener(this));
        this.searchButton.setOnClickListener(new SelectionSearchClickListener(this));
        // The chrome client, page client, bridge and gesture detector are each created only when
        // still null, so calling initView again does not register a second "android" interface.
        if (this.chromeClient == null) {
            this.chromeClient = new WebViewChromeClient(this, (byte) 0);
            setWebChromeClient(this.chromeClient);
        }
        if (this.viewClient == null) {
            this.viewClient = new WebViewPageClient(this);
            setWebViewClient(this.viewClient);
        }
        if (this.scriptBridge == null) {
            this.scriptBridge = new InnEpubViewer_WebView$InnEpubViewer_WebView_ScriptBridge(this);
            // Page scripts reach the bridge under the name "android".
            addJavascriptInterface(this.scriptBridge, "android");
        }
        if (this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this.gestureHandler);
        }
        if (DEBUG) {
            Log.v("inno", String.valueOf(LOG_TAG) + ", Init getWidth() :" + getWidth() + ", viewWidthPixel:" + viewWidthPixel);
        }
        // Load state is reset last, after everything loadPage relies on is bound.
        this.loadState.reset();
    }

    public final void setViewType(String viewType) {
        this.viewType = viewType;
    }

    /**
     * Starts loading a spine's HTML. The reason is stored and the key rebuilt first, so the
     * progress text already shows it. Load state is then reset to status 1 with the base URL,
     * request URL, target and HTML, and all per-page state (selection, highlight id, CFI, text,
     * page counts, forced scroll) is cleared before reloadContent. A failure hides the overlay,
     * logs and rethrows.
     */
    public final void loadPage(String baseUrl, String requestUrl, String reason, String loadContents, String targetType, String targetValue) throws Exception {
        try {
            this.reloadingReason = reason;
            updateViewKey();
            this.loadingLayout.setVisibility(View.VISIBLE);
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + " LAYER_LOADING [" + this.viewKey + "]- performPageLoad setVisible");
                Log.v("inno", String.valueOf(LOG_TAG) + " BASE URL : " + baseUrl);
            }
            this.progressText.setText(String.valueOf(this.viewKey) + ", page loading...");
            this.loadState.reset();
            this.loadState.setLoadStatus(1);
            this.loadState.setBaseUrl(baseUrl);
            this.loadState.setRequestUrl(requestUrl);
            // setAnchorId receives the target type and setSpineTarget the value, the same pairing
            // moveToTarget uses.
            this.loadState.setAnchorId(targetType);
            this.loadState.setSpineTarget(targetValue);
            this.loadState.setSpineValue(loadContents);
            this.selectionState.reset();
            this.pageState.selectedHighlightId = -1;
            this.currentCfi = "";
            this.currentPageText = "";
            this.localEpubTotalPages = -1;
            this.localEpubCurrentPage = -1;
            this.forceScrollX = 0;
            this.forceScrollY = 0;
            reloadContent();
            return;
        }
        catch (Exception e) {
            this.loadingLayout.setVisibility(View.INVISIBLE);
            Log.e("inno", String.valueOf(LOG_TAG) + ", performPageLoad, Exception, " + e.getMessage());
            ExceptionLogger.logException(e);
            throw e;
        }
    }

    /**
     * Hands search or JSON results to the activity's search layer; performJsonCall sends a null
     * result with success false.
     */
    public final void reportJsonResult(final boolean success, final PageData result) {
        this.mainActivity.searchLayer.onSearchResult(success, result);
    }

    public final String getViewKey() {
        return this.viewKey;
    }

    /**
     * Removes a highlight from the page only, leaving shared data unchanged; a bridge failure
     * shows a toast.
     */
    public final void deleteMemo(int id) {
        try {
            this.scriptBridge.removeHighlight(this.viewKey, String.valueOf(id));
        }
        catch (Exception e) {
            Toast.makeText(getContext(), this.mainActivity.getResources().getString(this.resourceIds.string.abookalib_view_memo_del_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Removes the first local bookmark whose CFI matches. If it was on the current page and no
     * other local bookmark remains on that page, the spine's bookmark icon is hidden; otherwise
     * the icon is left alone. Shared bookmark data is not changed here.
     */
    public final void removeBookmark(String moveCfi) {
        try {
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + this.viewKey + ", removeBookMarkInterface");
            }
            for (int k = 0; k < this.bookmarks.size(); k++) {
                if (this.bookmarks.get(k).cfi.equals(moveCfi)) {
                    int pageIndex = this.bookmarks.get(k).pageIndex;
                    this.bookmarks.remove(k);
                    if (pageIndex == this.localEpubCurrentPage) {
                        boolean pageExist = false;
                        int j = 0;
                        while (true) {
                            if (j < this.bookmarks.size()) {
                                if (this.bookmarks.get(j).pageIndex == pageIndex) {
                                    pageExist = true;
                                    break;
                                }
                                j++;
                            }
                            else {
                                break;
                            }
                        }
                        if (!pageExist) {
                            this.mainActivity.viewLayer.getLayerBySpine(this.spineIndex).setBookmarkVisible(false);
                            return;
                        }
                        return;
                    }
                    return;
                }
            }
            return;
        }
        catch (Exception e) {
            Toast.makeText(getContext(), this.mainActivity.getResources().getString(this.resourceIds.string.abookalib_view_bookmark_del_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * Shows an image found by the page, ignoring null or blank results.
     */
    public final void onFindImageResult(final String dataUrl) {
        if (DEBUG) {
            Log.e("inno", String.valueOf(LOG_TAG) + "returnFindImageResult : " + dataUrl);
        }
        if (dataUrl != null && !dataUrl.trim().equals("")) {
            this.mainActivity.showImage(dataUrl);
        }
    }

    public final int getViewWidth() {
        return this.viewWidth;
    }

    /**
     * Adds only debug logging around the default behaviour.
     */
    @Override // android.view.View
    protected void drawableStateChanged() {
        if (DEBUG) {
            Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", drawableStateChanged");
        }
        super.drawableStateChanged();
    }

    public final int getViewHeight() {
        return this.viewHeight;
    }

    /**
     * Schedules a redraw through invalidate.
     */
    public final void forceRedraw() {
        if (DEBUG) {
            Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", forceReDraw START");
        }
        invalidate();
    }

    /**
     * Adds or removes the bookmark for the current page. It refuses with a toast when the current
     * page is 0 or no CFI is known. If any local bookmark is on this page, every one on it is
     * deleted from the shared data and reported to the activity's observer. Otherwise a new
     * BookmarkInfo with the next common sequence key, this CFI, the page text and a GMT date
     * string is added to the shared data and the local list, and the icon is shown.
     */
    public final void toggleBookmark() {
        int i;
        try {
            if (DEBUG) {
                Log.v("inno", String.valueOf(LOG_TAG) + this.viewKey + ", toggleBookMarkInterface");
            }
            if (this.localEpubCurrentPage == 0 || this.currentCfi == null || this.currentCfi.equals("")) {
                Toast.makeText(getContext(), this.mainActivity.getResources().getString(this.resourceIds.string.abookalib_view_bookmark_not_able), Toast.LENGTH_SHORT).show();
                return;
            }
            int i2 = 0;
            while (true) {
                if (i2 >= this.bookmarks.size()) {
                    i = 0;
                    break;
                }
                else if (this.bookmarks.get(i2).pageIndex == this.localEpubCurrentPage) {
                    i = 1;
                    break;
                }
                else {
                    i2++;
                }
            }
            if (i != 0) {
                // The list is walked from the end so that removals do not shift entries still to
                // be checked; entries 0 and 1 on the page are removed as 1, then 0.
                for (int i3 = this.bookmarks.size() - 1; i3 >= 0; i3--) {
                    if (this.bookmarks.get(i3).pageIndex == this.localEpubCurrentPage) {
                        int bookmarkId = InnEpubViewerParamInternalUtil.BookMark.deleteBookmarkData(this.mainActivity.paramEpubViewer, this.spineIndex, this.bookmarks.get(i3).cfi);
                        notifyMainActivity();
                        this.mainActivity.onObserver_DeleteBookMark(this.context, bookmarkId);
                        this.bookmarks.remove(i3);
                    }
                }
                this.mainActivity.viewLayer.getLayerBySpine(this.spineIndex).setBookmarkVisible(false);
                return;
            }
            InnEpubViewerParamInternalUtil.debugPrint_Bookmark(this.mainActivity.paramEpubViewer, "PREV");
            // The key comes from a sequence shared with other stored items, and the same key is
            // passed to the observer.
            int lastKey = InnEpubViewerParamInternalUtil.getNextCommonSequenceKeyNumber(this.mainActivity.paramEpubViewer);
            Date currentDate = new Date();
            this.mainActivity.paramEpubViewer.contentInfo.arrBookmarkInfo.add(new InnEpubViewerParam.BookmarkInfo(this.spineIndex, lastKey, this.currentCfi, this.currentPageText, currentDate.toGMTString()));
            notifyMainActivity();
            this.mainActivity.onObserver_AddBookMark(getContext(), lastKey, this.spineIndex, this.currentCfi, this.currentPageText, currentDate);
            InnEpubViewerParamInternalUtil.debugPrint_Bookmark(this.mainActivity.paramEpubViewer, "NEXT");
            this.bookmarks.add(new BookmarkEntry(this, this.currentCfi, this.localEpubCurrentPage));
            this.mainActivity.viewLayer.getLayerBySpine(this.spineIndex).setBookmarkVisible(true);
        }
        catch (Exception e) {
            // Any failure shows the bookmark failure message from resources.
            Toast.makeText(getContext(), this.mainActivity.getResources().getString(this.resourceIds.string.abookalib_view_bookmark_fail), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Returns the view to an empty state: reason "resetUI", spine -1, cleared load, selection and
     * page state, and a hidden overlay. When a theme is set (themeModeIndex not -1), the default
     * font size and the overlay background color are taken from the view options. The version is
     * then bumped and the new key is given to the page client.
     */
    public final void performReset() {
        try {
            this.reloadingReason = "resetUI";
            // The key is rebuilt with the new reason before spineIndex becomes -1, so it still
            // names the old spine until increaseVersion rebuilds it below.
            updateViewKey();
            this.loadState.reset();
            this.spineIndex = -1;
            this.selectionState.reset();
            this.pageState.selectedHighlightId = -1;
            this.currentCfi = "";
            this.currentPageText = "";
            this.localEpubTotalPages = -1;
            this.localEpubCurrentPage = -1;
            this.forceScrollX = 0;
            this.forceScrollY = 0;
            this.loadingLayout.setVisibility(View.INVISIBLE);
            if (!(this.mainActivity.paramEpubViewer == null || this.mainActivity.paramEpubViewer.viewOptionInfo == null || this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex == -1)) {
                getSettings().setDefaultFontSize(InnEpubViewerParam_Config.getTextSize(this.context, this.mainActivity.paramEpubViewer.viewOptionInfo.textSizeIndex));
                this.loadingLayout.setBackgroundColor(ColorUtil.parseColor(InnEpubViewerParam_Config.getThemeModeConfig(this.resourceIds, InnEpubViewerParam_Config.getThemeMode(this.mainActivity.paramEpubViewer.viewOptionInfo.themeModeIndex)).backgroundColor, "55"));
            }
            increaseVersion();
            this.viewClient.setRequestTag(this.viewKey);
        }
        catch (Exception e) {
            // Failures are logged and not rethrown, unlike in loadPage.
            Log.e("inno", String.valueOf(LOG_TAG) + ", performReset, Exception, " + e.getMessage());
            ExceptionLogger.logException(e);
        }
    }

    /**
     * Simulates a tap at the right edge on the top row by dispatching a down event and an up event
     * with the same time, so the tap goes through the same touch handling as a real one. Does
     * nothing while the loading overlay is visible.
     */
    public final void tapNextArea() {
        try {
            if (!isLayerHidden()) {
                return;
            }
            long downTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, getWidth(), 0.0f, 0);
            dispatchTouchEvent(downEvent);
            MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, getWidth(), 0.0f, 0);
            dispatchTouchEvent(motionEvent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as tapNextArea, but at x 0, the left edge.
     */
    public final void tapPrevArea() {
        try {
            if (!isLayerHidden()) {
                return;
            }
            long downTime = SystemClock.uptimeMillis();
            MotionEvent downEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0.0f, 0.0f, 0);
            dispatchTouchEvent(downEvent);
            MotionEvent motionEvent = MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_UP, 0.0f, 0.0f, 0);
            dispatchTouchEvent(motionEvent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True while the start handle or the menu is visible; the end handle is not checked.
     */
    public final boolean isSelectionVisible() {
        if (this.selectionStartImage.getVisibility() != View.VISIBLE && this.selectionMenuLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    /**
     * Hides both handles and the menu, then asks the page to drop its selection.
     */
    public final void hideSelectionMenu() {
        try {
            this.selectionStartImage.setVisibility(View.GONE);
            this.selectionEndImage.setVisibility(View.GONE);
            this.selectionMenuLayout.setVisibility(View.INVISIBLE);
            this.scriptBridge.deleteSelection(this.viewKey);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets selection state only; the handles and menu keep their current visibility.
     */
    public final void clearSelection() {
        this.selectionState.reset();
        this.pageState.selectedHighlightId = -1;
    }

    public final int getCurrentPage() {
        return this.localEpubCurrentPage;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Adds only debug logging before the default restore.
     */
    @Override // android.webkit.WebView, android.view.View
    protected void onRestoreInstanceState(Parcelable state) {
        if (DEBUG) {
            Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", onRestoreInstanceState");
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * After the default handling, any scroll away from forceScrollX and forceScrollY snaps back
     * unless the bridge reports a move in progress. Because loadPage and performReset set both to
     * 0, the page stays at the origin unless they are changed elsewhere.
     */
    @Override // android.webkit.WebView, android.view.View
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        if (DEBUG) {
            Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", onScrollChanged,  " + newX + ", " + newY + ", " + oldX + ", " + oldY);
        }
        super.onScrollChanged(newX, newY, oldX, oldY);
        // keep the view at the forced position unless the script bridge is moving the page
        if (!this.scriptBridge.moving && (newX != this.forceScrollX || newY != this.forceScrollY)) {
            if (DEBUG) {
                Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", onScrollChanged, FORCE SCROLL  " + newX + ", " + newY + ", " + oldX + ", " + oldY + "  FORCE " + this.forceScrollX + ", " + this.forceScrollY);
            }
            scrollTo(this.forceScrollX, this.forceScrollY);
        }
    }

    /**
     * Returns false without calling the superclass, so the standard View long-click path,
     * including its listener, is not run through this method.
     */
    @Override // android.view.View
    public boolean performLongClick() {
        return false;
    }

    /**
     * Adds only debug logging before the default check.
     */
    @Override // android.webkit.WebView, android.view.View
    protected boolean verifyDrawable(Drawable who) {
        if (DEBUG) {
            Log.i("inno", String.valueOf(LOG_TAG) + ", " + this.viewKey + ", verifyDrawable");
        }
        return super.verifyDrawable(who);
    }
}
