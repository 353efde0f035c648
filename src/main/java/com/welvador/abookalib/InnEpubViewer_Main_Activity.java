package com.welvador.abookalib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

/**
 * Abstract reader screen that stacks the view, menu, loading, memo, TOC, bookmark and search
 * layers plus a context menu. Subclasses supply the file accessor, the dialogs, the image and
 * video intents, data persistence and the final exit on back.
 */
public abstract class InnEpubViewer_Main_Activity
  extends InnKeepBright_Activity
{
  public static final String INDENT_TYPE_CONTENT_INFO = "CONTENT_INFO";
  static String TAG = "InnEpubViewer_Main_Activity";
  static boolean debugEnabled = false;
  public static final String NAMESPACE = InnEpubViewer_Main_Activity.class.getName();
  private LoadEpubMetaTask loadTask = null;
  public InnEpubViewerParam paramEpubViewer = null;
  public EpubMeta epubMeta = null;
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
  boolean loadFailed = false;
  /**
   * Only the first load failure reaches this handler, because loadFailAndFinish guards it with
   * loadFailed.
   */
  private LoadFailHandler loadFailHandler = new LoadFailHandler(this, (byte)0);
  private FrontWebviewFinishHandler frontWebviewFinishHandler = new FrontWebviewFinishHandler(this);
  public int pendingIndex = 0;
  private final int layerCount = 3;
  public int spineMessage = 101;
  public int initState = 0;
  int moveMessage = 101;
  public final WebViewLoadHandler webViewLoadHandler = new WebViewLoadHandler(this);
  private VideoPlayHandler videoPlayHandler = new VideoPlayHandler(this, (byte)0);
  private ImageViewerRequestHandler imageViewerHandler = new ImageViewerRequestHandler(this, (byte)0);
  private ContextMenuLayout contextMenuLayout = null;
  final TextClipboard textClipboard = new TextClipboard(this);

  private void applyOrientation()
  {
    // Orientation is changed only when view options exist and themeModeIndex is not -1. A
    // screenOrientationIndex of 1 requests portrait, and any other value requests landscape.
    if ((this.paramEpubViewer != null) && (this.paramEpubViewer.viewOptionInfo != null) && (this.paramEpubViewer.viewOptionInfo.themeModeIndex != -1) && (getRequestedOrientation() != this.paramEpubViewer.viewOptionInfo.screenOrientationIndex))
    {
      if (this.paramEpubViewer.viewOptionInfo.screenOrientationIndex == 1)
        setRequestedOrientation(1);
      else
        setRequestedOrientation(0);
    }
    // Runs even when orientation is unchanged, so every call also hides all view layers.
    this.viewLayer.hideAll();
  }

  final void showLoading()
  {
    this.loadingLayer.setVisibility(0);
  }

  private void readIntentParam()
    throws Exception
  {
    Intent localIntent = getIntent();
    if (localIntent == null)
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
    // Uses the same key as INDENT_TYPE_CONTENT_INFO. A missing extra or one that fails validation
    // throws, and callers route that to loadFailAndFinish.
    this.paramEpubViewer = ((InnEpubViewerParam)localIntent.getSerializableExtra("CONTENT_INFO"));
    if ((this.paramEpubViewer == null) || (!InnEpubViewerParamInternalUtil.isValidateData(this.paramEpubViewer)))
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
  }

  private void writeIntentParam()
    throws Exception
  {
    Intent localIntent = getIntent();
    if (localIntent == null)
      throw new InnEpubViewer_Main_CloseActivity_UIException(getApplicationContext(), this.resources.string.abookalib_error_init_invalid_param);
    // Writes the current parameters back into the intent, so a later readIntentParam (onResume
    // with a null param) picks up the latest reading position and options.
    localIntent.putExtra("CONTENT_INFO", this.paramEpubViewer);
  }

  public final void showToc()
  {
    this.tocLayer.setVisibility(0);
  }

  public final void showContextMenu(int paramInt)
  {
    this.contextMenuLayout.showAt(paramInt);
    this.contextMenuLayout.setVisibility(0);
  }

  public final void loadFailAndFinish(String paramString)
  {
    try
    {
      Log.e("inno", new StringBuilder(String.valueOf(TAG)).append(", call LoadFailAndFinish() ").append(paramString).toString());
      // loadFailed is never reset here, so repeated failures only log and at most one fail message
      // is sent.
      if (!this.loadFailed)
      {
        this.loadFailed = true;
        HashMap localHashMap = new HashMap();
        localHashMap.put("MSG", paramString);
        Message localMessage = new Message();
        localMessage.what = 0;
        localMessage.obj = localHashMap;
        this.loadFailHandler.sendMessage(localMessage);
      }
    }
    catch (Exception localException1)
    {
      localException1.printStackTrace();
      // If posting the fail message throws, close the activity directly.
      try
      {
        finish();
      }
      catch (Exception localException2)
      {
        localException2.printStackTrace();
      }
    }
  }

  public final void onWebviewLoadFinish(String paramString1, boolean paramBoolean, String paramString2)
  {
    try
    {
      if (debugEnabled)
        Log.i("inno", new StringBuilder(String.valueOf(TAG)).append(", WebviewLoadFinish InitMoveTarget isSuccess:").append(paramBoolean).append(", errMessage:").append(paramString2).toString());
      if (paramBoolean)
      {
        // For the background paging webview, loading is finished only when page info exists for
        // the current key and no spine is left un-updated (-1). Otherwise paging restarts at once
        // unless the activity is finishing.
        if (paramString1.equals("WB_BG"))
        {
          String str = InnEpubViewerParamInternalUtil.Paging.getKeyString(this.paramEpubViewer);
          if ((InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(this.paramEpubViewer, str)) && (InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(this.paramEpubViewer, str) == -1))
          {
            finishLoad();
            if (debugEnabled)
              Log.v("inno", new StringBuilder(String.valueOf(TAG)).append(", InnEpubViewer_LoadWebviewController_Hanlder, Paging, end").toString());
          }
          else if (!isFinishing())
          {
            postStartMessage(0);
          }
        }
        else if (paramString1.equals("WB_SEARCH"))
        {
          this.searchLayer.startSearch(true);
        }
        else
        {
          // Any id other than WB_BG or WB_SEARCH is treated as the front webview.
          this.frontWebviewFinishHandler.sendEmptyMessage(1);
        }
      }
      else
      {
        loadFailAndFinish(paramString2);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void loadEpub(boolean paramBoolean1, boolean paramBoolean2)
  {
    // With both flags false nothing happens. The first flag also schedules a paging start 5000 ms
    // later, and the second reapplies orientation, which also hides the view layers.
    if ((paramBoolean1) || (paramBoolean2))
    {
      this.loadingLayer.setProgressText(getApplicationContext().getResources().getString(this.resources.string.abookalib_loading_text_get_file_load));
      if (paramBoolean1)
        postStartMessage(5000);
      if (paramBoolean2)
        applyOrientation();
      HashMap localHashMap = new HashMap();
      // Message 101 reopens the last-read spine at its stored CFI.
      localHashMap.put("MSG_PARAM_EPUB_SPINE_INDEX", this.paramEpubViewer.contentInfo.lastReadSpineId);
      localHashMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
      localHashMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", this.paramEpubViewer.contentInfo.lastReadCfi);
      Message localMessage = new Message();
      localMessage.what = 101;
      localMessage.obj = localHashMap;
      this.webViewLoadHandler.sendMessage(localMessage);
    }
  }

  public final void showMemo()
  {
    this.memoLayer.setVisibility(0);
  }

  public final void postStartMessage(int paramInt)
  {
    try
    {
      // Delay is in milliseconds. Posting through webViewLoadHandler runs the start on that
      // handler's thread.
      this.webViewLoadHandler.postDelayed(new SendStartMessageRunnable(this), paramInt);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public final void playVideo(String paramString)
  {
    Message localMessage = new Message();
    localMessage.obj = paramString;
    this.videoPlayHandler.sendMessage(localMessage);
  }

  public final void showBookMark()
  {
    this.bookMarkLayer.setVisibility(0);
  }

  public final void showImage(String paramString)
  {
    Message localMessage = new Message();
    localMessage.obj = paramString;
    this.imageViewerHandler.sendMessage(localMessage);
  }

  public final void showSearch()
  {
    this.searchLayer.setVisibility(0);
  }

  /**
   * Shows the page layers with the last-read spine in front.
   */
  final void showReadingView()
  {
    this.viewLayer.setVisibility(0);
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
    this.menuLayer.setVisibility(0);
  }

  public final void hideMenu()
  {
    this.menuLayer.setVisibility(4);
  }

  protected final void updateData()
  {
    try
    {
      // A write failure starts the fail path but does not stop onDataUpdate below. A null param
      // there throws, and that is only logged.
      writeIntentParam();
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException localInnEpubViewer_Main_CloseActivity_UIException)
    {
      ExceptionLogger.logException(localInnEpubViewer_Main_CloseActivity_UIException);
      loadFailAndFinish(localInnEpubViewer_Main_CloseActivity_UIException.getMessage());
    }
    catch (Exception localException1)
    {
      ExceptionLogger.logException(localException1);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
    try
    {
      if (debugEnabled)
        Log.v("inno", new StringBuilder(String.valueOf(TAG)).append(", DataUpdate - CallerInfo : ").append(CallerInfo.describeCaller(5)).toString());
      onDataUpdate(this.paramEpubViewer.contentInfo.contentId, SerializationUtil.serialize(this.paramEpubViewer));
    }
    catch (Exception localException2)
    {
      Log.e("inno", new StringBuilder(String.valueOf(TAG)).append(", Exception, ").append(localException2.getMessage()).toString());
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
    return Boolean.valueOf(debugEnabled);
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
    // 900000 ms keeps the screen bright for 15 minutes.
    return 900000L;
  }

  @Override
  protected final String getNamespace()
  {
    return NAMESPACE;
  }

  public abstract InnEpub_FileAccessor getNewFileAccessor(String paramString);

  public abstract InnEpubViewer_HighLight_Dialog getNewHighLightDialog();

  public abstract InnEpubViewer_Setting_Dialog getNewSettingDialog();

  protected abstract Intent getVideoActivityIntent();

  public final void finishLoad()
  {
    updateData();
    this.viewLayer.refreshAll();
  }

  @Override
  public void onBackPressed()
  {
    // Back closes one overlay per press in a fixed order, starting with the context menu. Only
    // when none is visible does it reach onExitBackPressed.
    if (this.contextMenuLayout.getVisibility() == 0)
      this.contextMenuLayout.setVisibility(4);
    else if (this.bookMarkLayer.getVisibility() == 0)
      this.bookMarkLayer.setVisibility(4);
    else if (this.memoLayer.getVisibility() == 0)
      this.memoLayer.setVisibility(4);
    else if (this.menuLayer.getVisibility() == 0)
      this.menuLayer.setVisibility(4);
    else if (this.tocLayer.getVisibility() == 0)
      this.tocLayer.setVisibility(4);
    else if (this.searchLayer.getVisibility() == 0)
      this.searchLayer.setVisibility(4);
    else
      onExitBackPressed();
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    try
    {
      try
      {
        // Listen flag 32 is PhoneStateListener.LISTEN_CALL_STATE. Failure here is ignored, and the
        // viewer runs without call tracking.
        this.telephonyManager = ((TelephonyManager)getSystemService("phone"));
        if (this.telephonyManager != null)
        {
          this.callStateListener = new CallStateListener(this);
          this.telephonyManager.listen(this.callStateListener, 32);
        }
      }
      catch (Exception localException1)
      {
        localException1.printStackTrace();
      }
      try
      {
        readIntentParam();
        // Same rule as applyOrientation, but without hideAll, because the view layer is not
        // inflated yet.
        if ((this.paramEpubViewer != null) && (this.paramEpubViewer.viewOptionInfo != null) && (this.paramEpubViewer.viewOptionInfo.themeModeIndex != -1) && (getRequestedOrientation() != this.paramEpubViewer.viewOptionInfo.screenOrientationIndex))
        {
          if (this.paramEpubViewer.viewOptionInfo.screenOrientationIndex == 1)
            setRequestedOrientation(1);
          else
            setRequestedOrientation(0);
        }
      }
      catch (Exception localException2)
      {
        // An invalid parameter does not stop creation. onResume retries readIntentParam while the
        // param is null.
        this.paramEpubViewer = null;
      }
      addContentView(LayoutInflater.from(getApplicationContext()).inflate(this.resources.layout.abookalib_activity_epubviewer, null), new ViewGroup.LayoutParams(this.helper.displayWidth, this.helper.contentAndTitleHeight));
      this.viewLayer = ((InnEpubViewer_Layer_View_FrameLayout)findViewById(this.resources.id.abookalib_layer_view));
      this.menuLayer = ((InnEpubViewer_Layer_Menu_FrameLayout)findViewById(this.resources.id.abookalib_layer_menu));
      this.loadingLayer = ((InnEpubViewer_Layer_Loading_FrameLayout)findViewById(this.resources.id.abookalib_layer_loading));
      this.memoLayer = ((InnEpubViewer_Layer_Memo_FrameLayout)findViewById(this.resources.id.abookalib_layer_memo));
      this.tocLayer = ((InnEpubViewer_Layer_Toc_FrameLayout)findViewById(this.resources.id.abookalib_layer_toc));
      this.bookMarkLayer = ((InnEpubViewer_Layer_BookMark_FrameLayout)findViewById(this.resources.id.abookalib_layer_bookmark));
      this.searchLayer = ((InnEpubViewer_Layer_Search_FrameLayout)findViewById(this.resources.id.abookalib_layer_search));
      FrameLayout localFrameLayout = (FrameLayout)findViewById(this.resources.id.abooka_root_layer);
      this.contextMenuLayout = new ContextMenuLayout(this, getApplicationContext());
      localFrameLayout.addView(this.contextMenuLayout);
      // Each layer must be set up before any show or hide call, since they need this activity and
      // the resources.
      this.viewLayer.setup(this, this.resources);
      this.menuLayer.setup(this, this.resources);
      this.loadingLayer.setup(this, this.resources);
      this.memoLayer.setup(this, this.resources);
      this.tocLayer.setup(this, this.resources);
      this.bookMarkLayer.initialize(this, this.resources);
      this.searchLayer.setup(this, this.resources);
      ContextMenuLayout localContextMenuLayout = this.contextMenuLayout;
      // The returned context is discarded.
      getApplicationContext();
      localContextMenuLayout.setupViews();
      this.loadingLayer.setProgressText(getApplicationContext().getResources().getString(this.resources.string.abookalib_loading_text_init));
      // Every overlay starts INVISIBLE (4) and only the loading layer is shown (VISIBLE, 0).
      this.menuLayer.setVisibility(4);
      this.memoLayer.setVisibility(4);
      this.tocLayer.setVisibility(4);
      this.bookMarkLayer.setVisibility(4);
      this.searchLayer.setVisibility(4);
      this.contextMenuLayout.setVisibility(4);
      showLoading();
    }
    catch (Exception localException3)
    {
      Log.e("inno", new StringBuilder(String.valueOf(TAG)).append(", onCreate Exception : ").append(localException3.getMessage()).toString());
      ExceptionLogger.logException(localException3);
      localException3.printStackTrace();
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  protected abstract void onDataUpdate(String paramString1, String paramString2);

  @Override
  protected void onDestroy()
  {
    // Stops shared media playback so audio does not outlive the reader.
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

  protected abstract void onErrorActivityFinish(String paramString);

  protected abstract void onExitBackPressed();

  @Override
  public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent)
  {
    // 82 is the menu key
    if (paramInt == 82)
    {
      // Menu key while the menu is open closes it together with any context menu.
      if (this.menuLayer.getVisibility() == 0)
      {
        if (this.contextMenuLayout.getVisibility() == 0)
          this.contextMenuLayout.setVisibility(4);
        this.menuLayer.setVisibility(4);
        return true;
      }
      // Any other overlay being open consumes the key without opening the menu.
      if ((this.contextMenuLayout.getVisibility() == 0) || (this.bookMarkLayer.getVisibility() == 0) || (this.memoLayer.getVisibility() == 0) || (this.menuLayer.getVisibility() == 0) || (this.tocLayer.getVisibility() == 0) || (this.searchLayer.getVisibility() == 0))
        return true;
      showMenu();
      return true;
    }
    return super.onKeyDown(paramInt, paramKeyEvent);
  }

  /**
   * No-op observer hooks. Subclasses override the ones they need.
   */
  public void onObserver_AddBookMark(Context paramContext, int paramInt1, int paramInt2, String paramString1, String paramString2, Date paramDate)
  {
  }

  public void onObserver_AddMemo(Context paramContext, int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4, Date paramDate)
  {
  }

  public void onObserver_DeleteBookMark(Context paramContext, int paramInt)
  {
  }

  public void onObserver_DeleteMemo(Context paramContext, int paramInt)
  {
  }

  public void onObserver_ModifyMemo(Context paramContext, int paramInt, String paramString, Date paramDate)
  {
  }

  public void onTextCopied()
  {
  }

  @Override
  public void onPause()
  {
    super.onPause();
    try
    {
      // Persists reading state to the intent on every pause, so recreation from the intent resumes
      // at the same place.
      writeIntentParam();
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException localInnEpubViewer_Main_CloseActivity_UIException)
    {
      ExceptionLogger.logException(localInnEpubViewer_Main_CloseActivity_UIException);
      loadFailAndFinish(localInnEpubViewer_Main_CloseActivity_UIException.getMessage());
    }
    catch (Exception localException)
    {
      ExceptionLogger.logException(localException);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    Serializable localSerializable = paramBundle.getSerializable("LAST_PARAM_EPUB_VIEWER");
    // A saved instance state takes precedence over the intent, because onResume reads the intent
    // only when the param is null.
    if (localSerializable != null)
      this.paramEpubViewer = ((InnEpubViewerParam)localSerializable);
  }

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
      // Spines missing from a map smaller than 3 count as ready. For example, size 2 with 2 ready
      // layers gives 2 + 1 = 3, and the reload is skipped. Only exactly 3 skips it, and a null map
      // always reloads.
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
        // Stops any earlier metadata task before starting a new one, so only one load runs.
        if (this.loadTask != null)
        {
          this.loadTask.threadStopDataUtil.requestStop();
          this.loadTask = null;
        }
        this.loadTask = new LoadEpubMetaTask(this, (byte)0);
        this.loadTask.execute(new Void[0]);
        return;
      }
      HashMap localHashMap = new HashMap();
      // Metadata is already present, so reopen the last-read spine and CFI directly.
      localHashMap.put("MSG_PARAM_EPUB_SPINE_INDEX", this.paramEpubViewer.contentInfo.lastReadSpineId);
      localHashMap.put("MSG_PARAM_EPUB_SPINE_TARGET_TYPE", "CFI");
      localHashMap.put("MSG_PARAM_EPUB_SPINE_TARGET_VALUE", this.paramEpubViewer.contentInfo.lastReadCfi);
      Message localMessage = new Message();
      localMessage.what = 101;
      localMessage.obj = localHashMap;
      this.webViewLoadHandler.sendMessage(localMessage);
    }
    catch (InnEpubViewer_Main_CloseActivity_UIException localInnEpubViewer_Main_CloseActivity_UIException)
    {
      ExceptionLogger.logException(localInnEpubViewer_Main_CloseActivity_UIException);
      loadFailAndFinish(localInnEpubViewer_Main_CloseActivity_UIException.getMessage());
    }
    catch (Exception localException)
    {
      ExceptionLogger.logException(localException);
      loadFailAndFinish(getResources().getString(this.resources.string.abookalib_error_init_fail));
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle paramBundle)
  {
    // Only a non-null param is saved, and onRestoreInstanceState ignores a missing one.
    if (this.paramEpubViewer != null)
      paramBundle.putSerializable("LAST_PARAM_EPUB_VIEWER", this.paramEpubViewer);
    super.onSaveInstanceState(paramBundle);
  }
}
