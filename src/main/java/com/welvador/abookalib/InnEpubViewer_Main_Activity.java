/*
 * Runs an EPUB reader screen made of stacked overlay layers and drives book loading through
 * message handlers. onCreate reads the viewer parameters from the launching intent, builds the
 * layers and leaves only the loading layer shown. onResume then does one of two things: it starts
 * LoadEpubMetaTask when no metadata is held, or it sends message 101 to webViewLoadHandler to open
 * the last-read spine at its CFI. Load results come back through onWebviewLoadFinish.
 * paramEpubViewer, the shared reading state, is written back to the intent on pause and passed
 * serialized to the subclass through onDataUpdate.
 */
package com.welvador.abookalib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvador.abookalib.epub.EpubMeta;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.abookalib.log.CallerInfo;
import com.welvador.abookalib.log.ExceptionLogger;
import com.welvador.abookalib.ui.InnKeepBright_Activity;
import com.welvador.abookalib.util.MediaPlayerUtil;
import com.welvador.abookalib.util.SerializationUtil;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public abstract class InnEpubViewer_Main_Activity
  extends InnKeepBright_Activity
{
  /**
   * Intent extra key under which the launcher passes the InnEpubViewerParam; readIntentParam and
   * writeIntentParam use the same string literal.
   */
  public static final String INDENT_TYPE_CONTENT_INFO = "CONTENT_INFO";
  static String TAG = "InnEpubViewer_Main_Activity";
  static boolean debugEnabled = false;
  public static final String NAMESPACE = InnEpubViewer_Main_Activity.class.getName();
  private LoadEpubMetaTask loadTask = null;
  /**
   * Current reading position and view options. It comes from the intent or from saved instance
   * state, and writeIntentParam stores it back into the intent, so a later read of the intent sees
   * the latest values.
   */
  public InnEpubViewerParam paramEpubViewer = null;
  /**
   * While this is null, onResume starts a fresh LoadEpubMetaTask instead of sending a spine
   * message.
   */
  public EpubMeta epubMeta = null;
  /**
   * Only its size is read in this class: onResume counts missing spines as ready layers when
   * deciding whether to reload.
   */
  public HashMap spineMap = null;
  InnEpub_FileAccessor fileAccessor = null;
  private TelephonyManager telephonyManager = null;
  private CallStateListener callStateListener = null;
  public InnEpubViewer_Layer_View_FrameLayout viewLayer = null;
  public InnEpubViewer_Layer_Menu_FrameLayout menuLayer = null;
  InnEpubViewer_Layer_Loading_FrameLayout loadingLayer = null;
  InnEpubViewer_Layer_Memo_FrameLayout memoLayer = null;
  InnEpubViewer_Layer_Toc_FrameLayout tocLayer = null;
  InnEpubViewer_Layer_BookMark_FrameLayout bookMarkLayer = null;
  public InnEpubViewer_Layer_Search_FrameLayout searchLayer = null;
  /**
   * Set by the first loadFailAndFinish call, so later failures send no second message to
   * loadFailHandler.
   */
  boolean loadFailed = false;
  private LoadFailHandler loadFailHandler = new LoadFailHandler(this, (byte)0);
  private FrontWebviewFinishHandler frontWebviewFinishHandler = new FrontWebviewFinishHandler(this);
  public int pendingIndex = 0;
  /**
   * Number of page layers in viewLayer.epubLayers; the loop and the arithmetic in onResume use the
   * literal 3 for the same count.
   */
  private final int layerCount = 3;
  public int spineMessage = 101;
  public int initState = 0;
  int moveMessage = 101;
  public final WebViewLoadHandler webViewLoadHandler = new WebViewLoadHandler(this);
  private VideoPlayHandler videoPlayHandler = new VideoPlayHandler(this, (byte)0);
  private ImageViewerRequestHandler imageViewerHandler = new ImageViewerRequestHandler(this, (byte)0);
  private ContextMenuLayout contextMenuLayout = null;
  final TextClipboard textClipboard = new TextClipboard(this);

  /**
   * Requests portrait when screenOrientationIndex is 1 and landscape for any other value. This
   * happens only when a theme is set and the requested orientation differs from the stored index.
   * The index is compared with the platform constants, where portrait is 1 and landscape is 0. For
   * example, a stored 1 while portrait is already requested changes nothing, and a stored 0 while
   * portrait is requested switches to landscape.
   */
  private void applyOrientation()
  {
    if ((this.paramEpubViewer != null) && (this.paramEpubViewer.viewOptionInfo != null) && (this.paramEpubViewer.viewOptionInfo.themeModeIndex != -1) && (getRequestedOrientation() != this.paramEpubViewer.viewOptionInfo.screenOrientationIndex))
    {
      if (this.paramEpubViewer.viewOptionInfo.screenOrientationIndex == 1)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      else
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    // Page layers are hidden whether or not the orientation changed.
    this.viewLayer.hideAll();
  }

  final void showLoading()
  {
    this.loadingLayer.setVisibility(View.VISIBLE);
  }

  /**
   * Throws the close-activity exception with the invalid-parameter message in three cases: there
   * is no intent, the CONTENT_INFO extra is missing, or the extra fails
   * InnEpubViewerParamInternalUtil.isValidateData. On return, paramEpubViewer is non-null.
   */
  private void readIntentParam()
    throws Exception
  {
    Intent intent = getIntent();
    if (intent == null)
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
    this.paramEpubViewer = ((InnEpubViewerParam)intent.getSerializableExtra("CONTENT_INFO"));
    if ((this.paramEpubViewer == null) || (!InnEpubViewerParamInternalUtil.isValidateData(this.paramEpubViewer)))
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
  }

  /**
   * Stores paramEpubViewer back into the intent. A later readIntentParam, such as the one onResume
   * makes when the field was cleared, then sees the current position and options.
   */
  private void writeIntentParam()
    throws Exception
  {
    Intent intent = getIntent();
    if (intent == null)
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
    intent.putExtra("CONTENT_INFO", this.paramEpubViewer);
  }

  public final void showToc()
  {
    this.tocLayer.setVisibility(View.VISIBLE);
  }

  /**
   * The offset goes to ContextMenuLayout.showAt. onBackPressed and onKeyDown hide this menu before
   * any other overlay when it is showing.
   */
  public final void showContextMenu(int xOffset)
  {
    this.contextMenuLayout.showAt(xOffset);
    this.contextMenuLayout.setVisibility(View.VISIBLE);
  }

  /**
   * Reports a load failure at most once. The first call sets loadFailed and sends a message to
   * loadFailHandler with what 0 and the text stored under key "MSG"; later calls only log. If
   * building or sending the message throws, the activity is finished directly.
   */
  public final void loadFailAndFinish(String errorMessage)
  {
    try
    {
      Log.e("inno", TAG + ", call LoadFailAndFinish() " + errorMessage);
      if (!this.loadFailed)
      {
        this.loadFailed = true;
        HashMap data = new HashMap();
        data.put("MSG", errorMessage);
        Message message = new Message();
        message.what = 0;
        message.obj = data;
        this.loadFailHandler.sendMessage(message);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      try
      {
        finish();
      }
      catch (Exception finishException)
      {
        finishException.printStackTrace();
      }
    }
  }

  /**
   * Dispatches on the finished web view's type: "WB_BG" takes the paging path, "WB_SEARCH" starts
   * the search, and any other type is treated as the front view and passed to
   * frontWebviewFinishHandler as message 1. A failed load goes to loadFailAndFinish with the web
   * view's message; exceptions here are only printed.
   */
  public final void onWebviewLoadFinish(String viewType, boolean isSuccess, String errMessage)
  {
    try
    {
      if (debugEnabled)
        Log.i("inno", TAG + ", WebviewLoadFinish InitMoveTarget isSuccess:" + isSuccess + ", errMessage:" + errMessage);
      if (isSuccess)
      {
        if (viewType.equals("WB_BG"))
        {
          // Loading counts as complete only when page info exists for the current key and
          // getNotUpdatedSpineIndex returns -1. Otherwise another start message is posted at once,
          // unless the activity is already finishing.
          String key = InnEpubViewerParamInternalUtil.Paging.getKeyString(this.paramEpubViewer);
          if ((InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(this.paramEpubViewer, key)) && (InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(this.paramEpubViewer, key) == -1))
          {
            finishLoad();
            if (debugEnabled)
              Log.v("inno", TAG + ", InnEpubViewer_LoadWebviewController_Hanlder, Paging, end");
          }
          else if (!isFinishing())
          {
            postStartMessage(0);
          }
        }
        else if (viewType.equals("WB_SEARCH"))
        {
          this.searchLayer.startSearch(true);
        }
        else
        {
          this.frontWebviewFinishHandler.sendEmptyMessage(1);
        }
      }
      else
      {
        loadFailAndFinish(errMessage);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Does nothing unless at least one flag is set. A layout refresh schedules a start message 5000
   * ms later. A theme refresh re-applies orientation and hides the page layers. Both then reopen
   * the last-read spine at its CFI with message 101, the same request onResume sends.
   */
  public final void loadEpub(boolean refreshLayout, boolean refreshTheme)
  {
    if ((refreshLayout) || (refreshTheme))
    {
      this.loadingLayer.setProgressText(getApplicationContext().getResources().getString(this.resources.string.abookalib_loading_text_get_file_load));
      if (refreshLayout)
        postStartMessage(5000);
      if (refreshTheme)
        applyOrientation();
      HashMap map = new HashMap();
      map.put("MSG_PARAM_EPUB_SPINE_INDEX", this.paramEpubViewer.contentInfo.lastReadSpineId);
      map.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
      map.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", this.paramEpubViewer.contentInfo.lastReadCfi);
      Message message = new Message();
      message.what = 101;
      message.obj = map;
      this.webViewLoadHandler.sendMessage(message);
    }
  }

  public final void showMemo()
  {
    this.memoLayer.setVisibility(View.VISIBLE);
  }

  /**
   * Posts a SendStartMessageRunnable on webViewLoadHandler after delayMillis. A delay of 0 queues
   * it behind messages already pending; failures to post are only printed.
   */
  public final void postStartMessage(int delayMillis)
  {
    try
    {
      this.webViewLoadHandler.postDelayed(new SendStartMessageRunnable(this), delayMillis);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * The path travels as the message object with what left at 0 and is handled by videoPlayHandler;
   * showImage hands its path to imageViewerHandler the same way.
   */
  public final void playVideo(String videoPath)
  {
    Message message = new Message();
    message.obj = videoPath;
    this.videoPlayHandler.sendMessage(message);
  }

  public final void showBookMark()
  {
    this.bookMarkLayer.setVisibility(View.VISIBLE);
  }

  public final void showImage(String imagePath)
  {
    Message message = new Message();
    message.obj = imagePath;
    this.imageViewerHandler.sendMessage(message);
  }

  public final void showSearch()
  {
    this.searchLayer.setVisibility(View.VISIBLE);
  }

  /**
   * Shows the page layers with the last-read spine in front.
   */
  final void showReadingView()
  {
    this.viewLayer.setVisibility(View.VISIBLE);
    // Integer.parseInt throws NumberFormatException unless lastReadSpineId holds a decimal
    // integer.
    this.viewLayer.showSpine(Integer.parseInt(this.paramEpubViewer.contentInfo.lastReadSpineId));
  }

  /**
   * Called on the LoadEpubMetaTask worker thread once the spine map is known; the page layers
   * are reset on the UI thread ahead of the first spine message.
   */
  final void createViewerWindows()
  {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        InnEpubViewer_Main_Activity.this.viewLayer.hideAll();
      }
    });
  }

  public final void showMenu()
  {
    this.menuLayer.setVisibility(View.VISIBLE);
  }

  public final void hideMenu()
  {
    this.menuLayer.setVisibility(View.INVISIBLE);
  }

  /**
   * Saves state in two independent steps. A failed intent write triggers loadFailAndFinish, yet
   * the serialized parameters are still passed to onDataUpdate, whose own failures are only
   * logged.
   */
  protected final void updateData()
  {
    try
    {
      writeIntentParam();
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(e.getMessage());
    }
    catch (Exception e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
    try
    {
      if (debugEnabled)
        Log.v("inno", TAG + ", DataUpdate - CallerInfo : " + CallerInfo.describeCaller(5));
      onDataUpdate(this.paramEpubViewer.contentInfo.contentId, SerializationUtil.serialize(this.paramEpubViewer));
    }
    catch (Exception e)
    {
      Log.e("inno", TAG + ", Exception, " + e.getMessage());
    }
  }

  @Override
  protected final String getDebugClassName()
  {
    return TAG;
  }

  @Override
  protected final Boolean getDebugEnable()
  {
    return debugEnabled;
  }

  @Override
  protected final String getDebugTagName()
  {
    return "inno";
  }

  protected abstract Intent getImageActivityIntent();

  @Override
  protected final long getKeepBrightTime()
  {
    return 900000L;
  }

  @Override
  protected final String getNamespace()
  {
    return NAMESPACE;
  }

  public abstract InnEpub_FileAccessor getNewFileAccessor(String contentDrmName);

  public abstract InnEpubViewer_HighLight_Dialog getNewHighLightDialog();

  public abstract InnEpubViewer_Setting_Dialog getNewSettingDialog();

  protected abstract Intent getVideoActivityIntent();

  /**
   * Reached from onWebviewLoadFinish once paging needs no more updates: persists the parameters
   * first, then refreshes every page layer.
   */
  public final void finishLoad()
  {
    updateData();
    this.viewLayer.refreshAll();
  }

  /**
   * Each press closes only the first open overlay, checked in a fixed order: context menu,
   * bookmark, memo, menu, table of contents, then search. With none open, the subclass's
   * onExitBackPressed decides what happens.
   */
  @Override
  public void onBackPressed()
  {
    if (this.contextMenuLayout.getVisibility() == View.VISIBLE)
      this.contextMenuLayout.setVisibility(View.INVISIBLE);
    else if (this.bookMarkLayer.getVisibility() == View.VISIBLE)
      this.bookMarkLayer.setVisibility(View.INVISIBLE);
    else if (this.memoLayer.getVisibility() == View.VISIBLE)
      this.memoLayer.setVisibility(View.INVISIBLE);
    else if (this.menuLayer.getVisibility() == View.VISIBLE)
      this.menuLayer.setVisibility(View.INVISIBLE);
    else if (this.tocLayer.getVisibility() == View.VISIBLE)
      this.tocLayer.setVisibility(View.INVISIBLE);
    else if (this.searchLayer.getVisibility() == View.VISIBLE)
      this.searchLayer.setVisibility(View.INVISIBLE);
    else
      onExitBackPressed();
  }

  /**
   * Builds the screen even when the intent parameters are bad. A failure while building the layers
   * reports the init-failure text through loadFailAndFinish.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    try
    {
      try
      {
        // Failure here is ignored, and the viewer runs without call tracking.
        this.telephonyManager = ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE));
        if (this.telephonyManager != null)
        {
          // Kept in a field so onDestroy can unregister this same listener instance.
          this.callStateListener = new CallStateListener(this);
          this.telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      try
      {
        readIntentParam();
        // Applies the same orientation rule as applyOrientation, but before the layout is
        // inflated. applyOrientation cannot be used yet because it calls viewLayer.hideAll() and
        // viewLayer is still null.
        if ((this.paramEpubViewer != null) && (this.paramEpubViewer.viewOptionInfo != null) && (this.paramEpubViewer.viewOptionInfo.themeModeIndex != -1) && (getRequestedOrientation() != this.paramEpubViewer.viewOptionInfo.screenOrientationIndex))
        {
          if (this.paramEpubViewer.viewOptionInfo.screenOrientationIndex == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
      }
      catch (Exception e)
      {
        // Clearing the field makes onResume call readIntentParam again, where the same failure
        // reaches loadFailAndFinish.
        this.paramEpubViewer = null;
      }
      // The content view is sized to the helper's display width and content-and-title height
      // rather than filling the window.
      addContentView(LayoutInflater.from(getApplicationContext()).inflate(this.resources.layout.abookalib_activity_epubviewer, null), new ViewGroup.LayoutParams(this.helper.displayWidth, this.helper.contentAndTitleHeight));
      this.viewLayer = ((InnEpubViewer_Layer_View_FrameLayout)findViewById(this.resources.id.abookalib_layer_view));
      this.menuLayer = ((InnEpubViewer_Layer_Menu_FrameLayout)findViewById(this.resources.id.abookalib_layer_menu));
      this.loadingLayer = ((InnEpubViewer_Layer_Loading_FrameLayout)findViewById(this.resources.id.abookalib_layer_loading));
      this.memoLayer = ((InnEpubViewer_Layer_Memo_FrameLayout)findViewById(this.resources.id.abookalib_layer_memo));
      this.tocLayer = ((InnEpubViewer_Layer_Toc_FrameLayout)findViewById(this.resources.id.abookalib_layer_toc));
      this.bookMarkLayer = ((InnEpubViewer_Layer_BookMark_FrameLayout)findViewById(this.resources.id.abookalib_layer_bookmark));
      this.searchLayer = ((InnEpubViewer_Layer_Search_FrameLayout)findViewById(this.resources.id.abookalib_layer_search));
      FrameLayout rootLayer = (FrameLayout)findViewById(this.resources.id.abooka_root_layer);
      this.contextMenuLayout = new ContextMenuLayout(this, getApplicationContext());
      // Added after the inflated layers, so the root FrameLayout draws it above them.
      rootLayer.addView(this.contextMenuLayout);
      this.viewLayer.setup(this, this.resources);
      this.menuLayer.setup(this, this.resources);
      this.loadingLayer.setup(this, this.resources);
      this.memoLayer.setup(this, this.resources);
      this.tocLayer.setup(this, this.resources);
      this.bookMarkLayer.initialize(this, this.resources);
      this.searchLayer.setup(this, this.resources);
      getApplicationContext();
      this.contextMenuLayout.setupViews();
      this.loadingLayer.setProgressText(getApplicationContext().getResources().getString(this.resources.string.abookalib_loading_text_init));
      // Every overlay starts hidden, and the loading layer alone shows until a page is ready.
      this.menuLayer.setVisibility(View.INVISIBLE);
      this.memoLayer.setVisibility(View.INVISIBLE);
      this.tocLayer.setVisibility(View.INVISIBLE);
      this.bookMarkLayer.setVisibility(View.INVISIBLE);
      this.searchLayer.setVisibility(View.INVISIBLE);
      this.contextMenuLayout.setVisibility(View.INVISIBLE);
      showLoading();
    }
    catch (Exception e)
    {
      Log.e("inno", TAG + ", onCreate Exception : " + e.getMessage());
      ExceptionLogger.logException(e);
      e.printStackTrace();
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  /**
   * Receives the content id and paramEpubViewer as serialized by SerializationUtil each time
   * updateData runs, for example when finishLoad completes paging.
   */
  protected abstract void onDataUpdate(String contentId, String serializedParam);

  /**
   * Stops any active media playback and unregisters the call-state listener with LISTEN_NONE, so
   * the telephony service stops calling into this activity. It also asks a running
   * LoadEpubMetaTask to stop.
   */
  @Override
  protected void onDestroy()
  {
    if (MediaPlayerUtil.isActive())
      MediaPlayerUtil.stopPlayback();
    if ((this.telephonyManager != null) && (this.callStateListener != null))
    {
      this.telephonyManager.listen(this.callStateListener, PhoneStateListener.LISTEN_NONE);
      this.callStateListener = null;
    }
    if (this.loadTask != null)
    {
      this.loadTask.threadStopDataUtil.requestStop();
      this.loadTask = null;
    }
    super.onDestroy();
  }

  protected abstract void onErrorActivityFinish(String message);

  protected abstract void onExitBackPressed();

  /**
   * The menu key toggles the menu. An open menu closes together with the context menu. While any
   * other overlay is open, the key is consumed with no effect; otherwise the menu opens. All other
   * keys go to the superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      if (this.menuLayer.getVisibility() == View.VISIBLE)
      {
        if (this.contextMenuLayout.getVisibility() == View.VISIBLE)
          this.contextMenuLayout.setVisibility(View.INVISIBLE);
        this.menuLayer.setVisibility(View.INVISIBLE);
        return true;
      }
      if ((this.contextMenuLayout.getVisibility() == View.VISIBLE) || (this.bookMarkLayer.getVisibility() == View.VISIBLE) || (this.memoLayer.getVisibility() == View.VISIBLE) || (this.menuLayer.getVisibility() == View.VISIBLE) || (this.tocLayer.getVisibility() == View.VISIBLE) || (this.searchLayer.getVisibility() == View.VISIBLE))
        return true;
      showMenu();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Empty hooks for bookmark, memo and copy events; a subclass overrides the ones it needs.
   */
  public void onObserver_AddBookMark(Context context, int bookmarkId, int spineIndex, String cfi, String pageText, Date date)
  {
  }

  public void onObserver_AddMemo(Context context, int highlightId, int spineIndex, String startCfi, String endCfi, String selectedText, String memo, Date date)
  {
  }

  public void onObserver_DeleteBookMark(Context context, int bookmarkId)
  {
  }

  public void onObserver_DeleteMemo(Context context, int highlightId)
  {
  }

  public void onObserver_ModifyMemo(Context context, int highlightId, String memo, Date date)
  {
  }

  public void onTextCopied()
  {
  }

  /**
   * Writes the current parameters back to the intent on every pause; a missing intent is reported
   * through loadFailAndFinish.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    try
    {
      writeIntentParam();
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(e.getMessage());
    }
    catch (Exception e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  /**
   * Restores the parameters saved under "LAST_PARAM_EPUB_VIEWER". With nothing saved,
   * paramEpubViewer keeps whatever onCreate read from the intent.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    Serializable savedParam = savedInstanceState.getSerializable("LAST_PARAM_EPUB_VIEWER");
    if (savedParam != null)
      this.paramEpubViewer = ((InnEpubViewerParam)savedParam);
  }

  /**
   * Returns early when the visible pages are already complete. Otherwise it re-applies orientation
   * and either restarts metadata loading or reopens the last-read spine.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    try
    {
      if (this.paramEpubViewer == null)
        readIntentParam();
      // count the layers that already hold a finished page
      int i = 0;
      for (int j = 0; j < 3; j++)
      {
        if ((this.viewLayer.epubLayers[j].webView.getSpineIndex() != -1) && (this.viewLayer.epubLayers[j].webView.loadState.getLoadStatus() == 4))
          i++;
      }
      // Spines the book lacks count as ready layers, so a short book does not force a reload. With
      // 2 spines and 2 ready layers, k is 2 + (3 - 2) = 3 and the method returns; with 10 spines
      // and 2 ready layers, k is 2 and loading goes on. A null spineMap skips the check entirely.
      if (this.spineMap != null)
      {
        int k = i;
        if (this.spineMap.size() < 3)
          k += 3 - this.spineMap.size();
        if (k == 3)
          return;
      }
      applyOrientation();
      if (this.epubMeta == null)
      {
        // An earlier task is asked to stop and dropped before a new one starts, so only one
        // LoadEpubMetaTask is tracked at a time.
        if (this.loadTask != null)
        {
          this.loadTask.threadStopDataUtil.requestStop();
          this.loadTask = null;
        }
        this.loadTask = new LoadEpubMetaTask(this, (byte)0);
        this.loadTask.execute(new Void[0]);
        return;
      }
      // Same request as in loadEpub: message 101 carrying the last-read spine id, target type
      // "CFI" and the stored CFI.
      HashMap map = new HashMap();
      map.put("MSG_PARAM_EPUB_SPINE_INDEX", this.paramEpubViewer.contentInfo.lastReadSpineId);
      map.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
      map.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", this.paramEpubViewer.contentInfo.lastReadCfi);
      Message message = new Message();
      message.what = 101;
      message.obj = map;
      this.webViewLoadHandler.sendMessage(message);
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(e.getMessage());
    }
    catch (Exception e)
    {
      ExceptionLogger.logException(e);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  /**
   * Saves the parameters only when present; onRestoreInstanceState reads them back under the same
   * key.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    if (this.paramEpubViewer != null)
      outState.putSerializable("LAST_PARAM_EPUB_VIEWER", this.paramEpubViewer);
    super.onSaveInstanceState(outState);
  }
}
