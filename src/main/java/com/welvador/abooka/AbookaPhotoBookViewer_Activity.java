/*
 * Shows one stored content item as a page-curl book, in COMIC mode (one entry of the comic page
 * list per page) or PHOTO mode (photos on the front and back of each sheet). The content id comes
 * from the launching intent. A background task then loads the database row and the image archive,
 * fills fd, imageFileInfo and currentIndex, and attaches a PageProvider to the curl view. The menu
 * buttons switch mode, reverse the reading order or jump with a seek bar after a confirm dialog.
 * Each of these remaps currentIndex, hands the curl view a new start page and saves the reading
 * status. Every menu handler reads fd, so they all rely on the load task having finished.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.drm.AbookaImageZipFileAccessor;
import com.welvador.abooka.imageviewer.AbookaImageFileData;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnAnimationCurlView;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.util.InnSerializableUtil;
import com.welvador.common.util.InnThreadStopDataUtil;

import fi.harism.curl.InnCurlPage;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AbookaPhotoBookViewer_Activity extends InnBase_Activity {
	
	// ========================================================================================================================================
	//
	// Defines
	//
	// ========================================================================================================================================
	
	private static final String TAG = "inno";
	/**
	 * Debug identity returned by the overrides below; with D false, debug output from the base
	 * class is presumably off.
	 */
	private static String CLASS = AbookaPhotoBookViewer_Activity.class.getSimpleName();
	private static boolean D = false;
	public static final String BROADCAST_MY_NAME = AbookaPhotoBookViewer_Activity.class.getName();

	@Override protected String getDebugClassName() { return CLASS; }
	@Override protected String getDebugTagName() { return TAG; }
	@Override protected Boolean getDebugEnable() { return D; }
	@Override protected String getNamespace() { return AbookaPhotoBookViewer_Activity.class.getName(); }
	protected Activity getMyActivity() { return this; }

	//========================================================================================================================================
	//
	// Intent 데이터
	//
	//========================================================================================================================================

	private static final String INDENT_TYPE_CONTENT_ID = "CONTENT_ID";
	/**
	 * Builds the only intent LoadIntent accepts: it carries the content id under
	 * INDENT_TYPE_CONTENT_ID.
	 */
	public static Intent getIntentMaker(Context context, int cm_contentId) {
		Intent intent = new Intent().setClass(context, AbookaPhotoBookViewer_Activity.class);
		intent.putExtra(INDENT_TYPE_CONTENT_ID, cm_contentId);
		return intent;
	}

	/**
	 * -1 marks "no content"; LoadIntent throws if the intent still yields -1, so a real id must
	 * never be -1.
	 */
	private int cm_contentId = -1;

	//========================================================================================================================================
	//
	// 멤버 변수
	//
	//========================================================================================================================================
	
	private AbookaImageZipFileAccessor fileAccess = null;
	/**
	 * Image and layout state from the archive (mode, reverse flag, page counts, photobook flag).
	 * It is set in doInBackground and then changed in place by the mode and reverse buttons. It is
	 * stored whole with every status save.
	 */
	private AbookaImageFileData fd = null;
	/**
	 * Database row for the content, read in doInBackground; only its title is used here.
	 */
	private AbookaSQLiteView_ContentBizRow row = null;
	
	//========================================================================================================================================
	//
	// UI 변수
	//
	//========================================================================================================================================
	
	private LinearLayout ui_gnb_layer = null;
	private RelativeLayout ui_toolbar_content_layer = null;
	private InnAnimationCurlView curl_viewer = null;
	private AbookaLoading_Dialog dlgLoading = null; 

	private TextView ui_gnb_title = null;
	
	private ImageView ui_mode_change_image = null;

	private SeekBar ui_seekbar = null;
	private SeekBar ui_seekbar_reverse = null;
	private FrameLayout ui_seekbar_layer = null;
	private LinearLayout ui_seekbar_pos_layer = null;
	private FrameLayout ui_seekbar_pos_textlayer = null;
	private RelativeLayout ui_seekbar_pos_textbox = null;
	private TextView ui_seekbar_pos_text = null;

	private FrameLayout ui_layout_exif_visible = null;
	private FrameLayout ui_layout_exif_invisible = null;
	private RelativeLayout ui_exif_visible_btn = null;
	private LinearLayout ui_exif_invisible_btn = null;


	/**
	 * Created once, in onPostExecute. After that the same instance is handed back to the curl view
	 * whenever the start page changes.
	 */
	private PageProvider pageProvider = null;
	/**
	 * Page list passed to every bitmap getter, so its order decides which image an index shows. It
	 * is reversed in place whenever fd.isReverse flips, and again at load time if the saved state
	 * is reversed.
	 */
	private List<AbookaImageFileData.AbookaImageFileInfo> imageFileInfo = new ArrayList<AbookaImageFileData.AbookaImageFileInfo>();
	/**
	 * Filled in onCreate. Used for the curl view's view mode and for the reduced height in PHOTO
	 * layout.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	/**
	 * Curl directions passed to setCurrentIndex: CURL_LEFT steps back a page, any other value
	 * steps forward.
	 */
	final int CURL_LEFT = 1;
	final int CURL_RIGHT = 2;

	private AbookaPhotoBookViewer_Activity getActivity() {
		return this;
	}
	
	//========================================================================================================================================
	//
	// Activity Life cycle 시작부분. (Oncreate 혹은 Option Menu 시작 부분들)
	//
	//========================================================================================================================================
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photobook_viewer);
		// Screen metrics must be read before the load task runs, because onPostExecute passes them
		// to setViewMode.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		curl_viewer = (InnAnimationCurlView)findViewById(R.id.curViewer);
		curl_viewer.SetActivity(this);
		// 기본 GNB 내용
		ui_gnb_layer = (LinearLayout)findViewById(R.id.gnb_layer);
		// The top menu starts hidden; the menu key or OnClickMenuArea shows it.
		ui_gnb_layer.setVisibility(View.INVISIBLE);

		//화면을 터치하면 메뉴를 숨긴다.
		ui_toolbar_content_layer = (RelativeLayout)findViewById(R.id.toolbar_content_layer);
		// Reacts to every touch action, not just ACTION_DOWN, and consumes it. Any touch on the
		// content layer therefore hides the menu. In photobook PHOTO mode it also shows the
		// collapsed EXIF layer.
		ui_toolbar_content_layer.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				setGnbVisibility(View.INVISIBLE);
				if(fd.isPhotoBook && fd.mode.equals("PHOTO")){
					ui_layout_exif_visible.setVisibility(View.GONE);
					ui_layout_exif_invisible.setVisibility(View.VISIBLE);
				}
				return true;
			}
		});

		// GNB 타이틀 문구를 처리한다.
		
		ui_gnb_title = (TextView)findViewById(R.id.gnb_title);
		
		// 왼쪽 상단 목록으로 돌아가는 버튼이다.
		RelativeLayout ui_prev_book = (RelativeLayout) findViewById(R.id.gnb_prev_btn);
		ui_prev_book.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN acts, so one gesture saves and asks to close once rather than
				// on every move or up event.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					SaveDB_CurrentStatus();

					CloseBook();
				}
				return true;
			}
		});
		
		// GNB 의 만화모드, 포토북 모드 전환을 처리한다. 
		RelativeLayout ui_gnb_mode_change_btn = (RelativeLayout) findViewById(R.id.gnb_mode_change_btn);
		ui_mode_change_image = (ImageView) findViewById(R.id.gnb_mode_change_image);
		ui_gnb_mode_change_btn.setOnTouchListener(new View.OnTouchListener() {
			private String prevMode = "";
			public boolean onTouch(View v, MotionEvent event) {
				// One comic page per image half becomes one photo index, and back again, hence the
				// halving and doubling below.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if (fd.mode.equals("COMIC")) {
						ui_mode_change_image.setBackgroundResource(R.drawable.toolbar_photo);
						fd.mode = "PHOTO";
						onVisible_MenuUI_Update();
						setGnbVisibility(View.INVISIBLE);
						// Example: comic index 7 becomes photo index 3, or 4 when reversed. Going
						// back, photo index 3 becomes comic index 6, or 5 when reversed.
						currentIndex = currentIndex / 2;
						Toast.makeText(getApplicationContext(), "포토모드로 설정했습니다. 모든 이미지는 한 화면에 보이게 됩니다.", Toast.LENGTH_LONG).show();
						if(fd.isReverse == true){
							currentIndex = currentIndex + 1;
						}
					} else {
						ui_mode_change_image.setBackgroundResource(R.drawable.toolbar_cartoon);
						fd.mode = "COMIC";
						onVisible_MenuUI_Update();
						setGnbVisibility(View.INVISIBLE);
						currentIndex = currentIndex * 2;
						Toast.makeText(getApplicationContext(), "만화모드로 설정했습니다. 가로가 긴 이미지는 두 페이지로 나뉘어 보이게 됩니다.", Toast.LENGTH_LONG).show();
						if(fd.isReverse == true){
							currentIndex = currentIndex - 1;
						}
					}
					// Clamping keeps the converted index inside the page range. Comic indices stop
					// at totalComicCount - 1. Photo indices may reach totalPhotoCount, the same
					// top value the reverse mirror produces.
					if(currentIndex < 0){
						currentIndex = 0;
					}
					if(fd.mode.equals("COMIC")){
						if(currentIndex >= fd.totalComicCount)
							currentIndex = fd.totalComicCount - 1;
					}else{
						if(currentIndex > fd.totalPhotoCount)
							currentIndex = fd.totalPhotoCount;
					}
					
					// The curl view is given the provider again so it restarts at the converted
					// index. The view mode is then switched: 1 for COMIC, 2 for PHOTO.
					curl_viewer.setPageProvider(pageProvider, currentIndex, false);
					curl_viewer.setViewMode(fd.mode.equals("COMIC") ? 1 : 2, displayMetrics);
					SaveDB_CurrentStatus();

				}
				return true;
			}
		});

		RelativeLayout ui_toolbar_reverse_btn = (RelativeLayout) findViewById(R.id.toolbar_reverse_btn);
		ui_toolbar_reverse_btn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					setGnbVisibility(View.INVISIBLE);
					// The flag, the image list order and currentIndex must all flip together.
					// Otherwise the saved position and the image shown at an index would disagree.
					fd.isReverse = !fd.isReverse;
					Collections.reverse(imageFileInfo);
					
					// Mirrors the current position. With 10 comic pages, index 2 becomes 7. With
					// 10 photos, index 3 becomes 7, since photo indices run from 0 to
					// totalPhotoCount.
					if(fd.mode.equals("COMIC")){
						currentIndex = fd.totalComicCount - currentIndex - 1;
					}else{
						currentIndex = fd.totalPhotoCount - currentIndex;
					}
					curl_viewer.setPageProvider(pageProvider, currentIndex, false);
					SaveDB_CurrentStatus();

					if(fd.isReverse) {
						Toast.makeText(getApplicationContext(), "만화모드에서 두 페이지로 보일때 오른쪽부터 불러옵니다. 터치영역은 왼쪽이 다음페이지 입니다.", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), "만화모드에서 두 페이지로 보일때 왼쪽부터 불러옵니다. 터치영역은 오른쪽이 다음페이지 입니다.", Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}
		});
		

		//하단의 진행상황을 보여주는 layer
		//하단의 seekbar 값이 변화하는 경우 숫자 배너가 아래 layer 안에서 x 좌표가 이동되게 된다.
		ui_seekbar_layer = (FrameLayout) findViewById(R.id.toolbar_seekbar_layer);
		// The page-number banner sits in this layer. The seek bar listener moves it sideways by
		// changing its left margin.
		ui_seekbar_pos_layer = (LinearLayout) findViewById(R.id.toolbar_seekbar_pos_layer);
		ui_seekbar_pos_textlayer = (FrameLayout) findViewById(R.id.toolbar_seekbar_pos_textlayer);
		ui_seekbar_pos_textbox = (RelativeLayout) findViewById(R.id.toolbar_seekbar_pos_textbox);
		ui_seekbar_pos_text = (TextView) findViewById(R.id.toolbar_seekbar_pos_text);
		
		// Two bars share one listener; onVisible_MenuUI_Update shows exactly one of them,
		// according to fd.isReverse.
		ui_seekbar = (SeekBar) findViewById(R.id.toolbar_seekbar);
		ui_seekbar.setOnSeekBarChangeListener(seekbarChangeListner);
		ui_seekbar_reverse = (SeekBar) findViewById(R.id.toolbar_seekbar_reverse);
		ui_seekbar_reverse.setOnSeekBarChangeListener(seekbarChangeListner);

		ui_layout_exif_visible = (FrameLayout) findViewById(R.id.layout_exif_visible);
		ui_layout_exif_invisible = (FrameLayout) findViewById(R.id.layout_exif_invisible);
		ui_exif_visible_btn = (RelativeLayout) findViewById(R.id.exif_visible_btn);
		ui_exif_invisible_btn = (LinearLayout) findViewById(R.id.exif_invisible_btn);
		// Both EXIF layers stay hidden until the first image is loaded; onPostExecute decides what
		// to show.
		ui_layout_exif_visible.setVisibility(View.GONE);
		ui_layout_exif_invisible.setVisibility(View.GONE);

		ui_exif_visible_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, CLASS + "on Visible button click");

				ui_layout_exif_visible.setVisibility(View.VISIBLE);
				ui_layout_exif_invisible.setVisibility(View.GONE);
			}
		});

		ui_exif_invisible_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, CLASS + "on inVisible button click");

				ui_layout_exif_visible.setVisibility(View.GONE);
				ui_layout_exif_invisible.setVisibility(View.VISIBLE);
			}
		});
		
		// A missing or invalid content id throws from LoadIntent. The error handler then shows the
		// message and finishes the activity once it is confirmed.
		try {
			LoadIntent();
			// Any running load task is cancelled before a new one starts, so only one task can
			// write fd and currentIndex.
			if(loadFirstImageTask != null) { loadFirstImageTask.setCancel(); loadFirstImageTask = null; }
			loadFirstImageTask = new LoadFirstImage_AsynTask(this);
			loadFirstImageTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			mErrorFinishHandler.sendErrorMessage("초기화에 실패하였습니다.");
		}
	}
	
	//========================================================================================================================================
	//
	// Activity Life cycle 이 아닌 부분
	//
	//========================================================================================================================================

	private void LoadIntent() throws Exception {
		// Throws instead of returning, so onCreate's catch turns a bad intent into the error
		// dialog.
		Intent intent = getIntent();
		if(intent == null) { throw new Exception("invalid intent"); }
		
		cm_contentId = intent.getIntExtra(INDENT_TYPE_CONTENT_ID, -1);
		if(cm_contentId == -1) { throw new Exception("invalid intent"); }
	}
	
	private void setGnbVisibility(int visibility) {
		ui_gnb_layer.setVisibility(visibility);
	}
	
	/**
	 * Integer division happens before formatting, so the decimal pattern never shows a fraction.
	 * For example, 3,500,000 bytes gives "3 MB" and 1,500 bytes gives "1 KB". Exactly 1,048,576 is
	 * not greater than 1024*1024, so it prints "1024 KB"; exactly 1024 prints "1024 B".
	 */
	public String GetFileSize(int size_int) {
		long size = size_int;
		return size > 1024*1024 ? new StringBuilder().append(new DecimalFormat("#####.##").format(size/1024/1024)).append(" MB").toString() :
			size > 1024 ? new StringBuilder().append(new DecimalFormat("#####").format(size/1024)).append(" KB").toString() :
			new StringBuilder().append(size).append(" B").toString();
	}
	
	/**
	 * Refreshes the seek bar from fd and currentIndex, and does nothing before fd is loaded. The
	 * bar's max is total - 1, so progress 0..max matches page index 0..total-1.
	 */
	private void onVisible_MenuUI_Update() {
		if(fd != null) {
			//exif 정보는 가리고, seekbar 를 다시 보여주기 위함.
			ui_layout_exif_visible.setVisibility(View.GONE);
			ui_layout_exif_invisible.setVisibility(View.GONE);
			
			int total;
			int cur;
			
			if(fd.mode.equals("COMIC")){
				total = fd.totalComicCount;
				cur = currentIndex;
			}else{
				total = fd.totalPhotoCount;
				cur = currentIndex;
			}
			
			// Only the bar that matches the reading direction is shown; the other is removed from
			// the layout.
			if(fd.isReverse){
				ui_seekbar_reverse.setMax(total - 1);
				ui_seekbar_reverse.incrementProgressBy(1);
				ui_seekbar_reverse.setProgress(cur);
				ui_seekbar_reverse.setVisibility(View.VISIBLE);
				ui_seekbar.setVisibility(View.GONE);
			}else{
				ui_seekbar.setMax(total - 1);
				ui_seekbar.incrementProgressBy(1);
			    ui_seekbar.setProgress(cur);
			    ui_seekbar.setVisibility(View.VISIBLE);
				ui_seekbar_reverse.setVisibility(View.GONE);
			}
			ui_seekbar_layer.setVisibility(View.VISIBLE);
			// setProgress above fires onProgressChanged, which makes the number banner visible.
			// This line hides it again after the refresh.
			ui_seekbar_pos_layer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shared by both seek bars. Progress is turned into a 1-based page number shown to the user,
	 * and the jump is applied only after the confirm dialog.
	 */
	private SeekBar.OnSeekBarChangeListener seekbarChangeListner = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(final SeekBar seekBar) {
			try {
				// Both values are shifted to 1-based, so a bar with max 9 and progress 3 gives
				// page 4 of 10.
				final int seekBar_getProgress = seekBar.getProgress() + 1;
				final int seekBar_getMax = seekBar.getMax() + 1;
				final int curr;

				// on seekbar change action, 이제 더이상 변경할 필요없음.
				ui_seekbar_pos_layer.setVisibility(View.INVISIBLE);

				// In reverse the displayed page counts from the other end. With max 9 and progress
				// 3 in reverse, curr = 10 - 4 + 1 = 7.
				if(fd.isReverse) {
					curr = seekBar_getMax - seekBar_getProgress + 1;
				} else {
					curr = seekBar_getProgress;
				}

				final int curPageNo_InTotalPage = curr;
				new AlertDialog.Builder(getActivity())
				.setMessage(new StringBuilder().append(curPageNo_InTotalPage).append(" ").append(getActivity().getResources().getString(R.string.abookalib_menu_page_move)).toString())
				.setPositiveButton(getActivity().getResources().getString(R.string.abookalib_common_confirm_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									if (fd.isPhotoBook && fd.mode.equals("PHOTO")) {
										ui_layout_exif_visible.setVisibility(View.GONE);
										ui_layout_exif_invisible.setVisibility(View.VISIBLE);
									}

									// Converts back to a 0-based index. In reverse it is mirrored
									// again, so page 7 of 10 gives index 6 and then 10 - 6 - 1 =
									// 3: the bar's own progress.
									currentIndex = curPageNo_InTotalPage - 1;
									if (fd.isReverse) {
										if (fd.mode.equals("COMIC"))
											currentIndex = fd.totalComicCount - currentIndex - 1;
										else
											currentIndex = fd.totalPhotoCount - currentIndex - 1;
									}
									// Restarts the curl view at the chosen index, then saves the
									// status. If anything throws, the seek bar is refreshed back
									// to the current position.
									curl_viewer.setPageProvider(pageProvider, currentIndex, true);
									SaveDB_CurrentStatus();
									setGnbVisibility(View.INVISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
									onVisible_MenuUI_Update();
								}
							}

						}).setNegativeButton(getActivity().getResources().getString(R.string.abookalib_common_confirm_cancel), new DialogInterface.OnClickListener() {
					// Cancel leaves currentIndex alone and just resets the bar to it.
					public void onClick(DialogInterface dialog, int which) {
						onVisible_MenuUI_Update();
					}
				}).show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Shows "page/total" in the banner as soon as the drag starts. It uses the same reverse
		// mapping as the confirm dialog, so the number matches the page that will be offered.
		public void onStartTrackingTouch(SeekBar seekBar) {
			try {
				final int seekBar_getProgress = seekBar.getProgress() + 1;
				final int seekBar_getMax = seekBar.getMax() + 1;
				
				ui_seekbar_pos_layer.setVisibility(View.VISIBLE);
				if(fd.isReverse) {
					ui_seekbar_pos_text.setText(new StringBuilder().append(seekBar_getMax - seekBar_getProgress + 1).append("/").append(seekBar_getMax).toString());
				} else {
					ui_seekbar_pos_text.setText(new StringBuilder().append(seekBar_getProgress).append("/").append(seekBar_getMax).toString());
				}
				
				// 텍스트 배너가 이동되는 것 시작
				int layer_width = ui_seekbar_pos_textlayer.getWidth();
				int box_width = ui_seekbar_pos_textbox.getWidth();

				// The banner's left edge follows the thumb's share of the layer width, then is
				// clamped to stay inside it. With layer 1000, box 100 and page 5 of 10: startPos
				// 500, centred to margin 450. Page 1 of 10 gives 100, which is not more than 50
				// above half the box... 100 > 50, so margin 50.
				int startPos = (seekBar_getProgress * layer_width) / seekBar_getMax;
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ui_seekbar_pos_textbox.getLayoutParams();
				
				// Near the left end the banner sticks to 0. Near the right end it stops at
				// layer_width - box_width - 2. Otherwise it is centred on the thumb.
				if(startPos <= box_width / 2) { startPos = 0; params.setMargins(startPos, 0, 0, 0); }
				else if(startPos >= (layer_width - box_width - 2)) { startPos = (layer_width - box_width - 2); params.setMargins(startPos, 0, 0, 0); }
				else { startPos = startPos - (box_width / 2); params.setMargins(startPos, 0, 0, 0); }
				
				params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
				ui_seekbar_pos_textbox.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Same text and placement as onStartTrackingTouch. It also runs when setProgress is called
		// from code, which is why onVisible_MenuUI_Update hides the banner afterwards.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				final int seekBar_getProgress = seekBar.getProgress() + 1;
				final int seekBar_getMax = seekBar.getMax() + 1;
				
				ui_seekbar_pos_layer.setVisibility(View.VISIBLE);
				if(fd.isReverse) {
					ui_seekbar_pos_text.setText(new StringBuilder().append(seekBar_getMax - seekBar_getProgress + 1).append("/").append(seekBar_getMax).toString());
				} else {
					ui_seekbar_pos_text.setText(new StringBuilder().append(seekBar_getProgress).append("/").append(seekBar_getMax).toString());
				}
				
				// 텍스트 배너가 이동되는 것 시작
				int layer_width = ui_seekbar_pos_textlayer.getWidth();
				int box_width = ui_seekbar_pos_textbox.getWidth();

				int startPos = (seekBar_getProgress * layer_width) / seekBar_getMax;
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ui_seekbar_pos_textbox.getLayoutParams();
				
				if(startPos <= box_width / 2) { startPos = 0; params.setMargins(startPos, 0, 0, 0); }
				else if(startPos >= (layer_width - box_width - 2)) { startPos = (layer_width - box_width - 2); params.setMargins(startPos, 0, 0, 0); }
				else { startPos = startPos - (box_width / 2); params.setMargins(startPos, 0, 0, 0); }
				
				params.gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
				ui_seekbar_pos_textbox.setLayoutParams(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};      //seekbarChangeListner Class

	/**
	 * Page index in the current mode and order, shared by the menu handlers, setCurrentIndex and
	 * the status save. It is -1 until doInBackground reads the saved position.
	 */
	private int currentIndex = -1;
	/**
	 * Saves the position in unreversed order. In reverse mode the index is mirrored back as the
	 * reverse button mirrors it (comic count - index - 1, photo count - index), so the load step
	 * can mirror it again. The rate is "page/total" in whole 1-based pages, as the shelves read it.
	 * The whole fd is stored as Base64 as well. Failures are logged and never reach the caller.
	 */
	private void SaveDB_CurrentStatus() {
		try {
			double cm_last_position;
			double cm_position;
			String cm_position_rate;
			// Examples with 10 pages: COMIC index 4 saves position 4, rate "5/10". PHOTO index 10
			// saves position 10, and the min caps the rate at "10/10". Reversed COMIC index 7
			// saves position 2, rate "3/10". Reversed PHOTO index 10 saves position 0, rate
			// "1/10".
			if (fd.isReverse) {
				if (fd.mode.equals("COMIC")) {
					cm_last_position = fd.totalComicCount;
					cm_position = cm_last_position - currentIndex - 1;
					cm_position_rate = new StringBuilder().append((int) Math.min(cm_position + 1, cm_last_position)).append("/").append((int) cm_last_position).toString();
				} else {
					cm_last_position = fd.totalPhotoCount;
					cm_position = cm_last_position - currentIndex;
					cm_position_rate = new StringBuilder().append((int) Math.min(cm_position + 1, cm_last_position)).append("/").append((int) cm_last_position).toString();
				}
			} else {
				if (fd.mode.equals("COMIC")) {
					cm_last_position = fd.totalComicCount;
					cm_position = currentIndex;
					cm_position_rate = new StringBuilder().append((int) Math.min(cm_position + 1, cm_last_position)).append("/").append((int) cm_last_position).toString();
				} else {
					cm_last_position = fd.totalPhotoCount;
					cm_position = currentIndex;
					cm_position_rate = new StringBuilder().append((int) Math.min(cm_position + 1, cm_last_position)).append("/").append((int) cm_last_position).toString();
				}
			}
			
			// The stored values are exactly what doInBackground reads back: cm_position becomes
			// the start index, and fd is saved as Base64 alongside it.
			AbookaSQLiteChange_ContentMasterBiz.UpdateLastReadStatus_Image(AbookaSQLiteManager.getHelper(this), cm_contentId, new Date(), cm_position_rate, InnSerializableUtil.toBase64(fd), cm_position, cm_last_position);
		} catch (Exception e) {
			e.printStackTrace();
			InnExceptionLog.LogStackTrace(e);
		}
	}
	
	/**
	 * Public entry used to move one page by curl direction. Each single step is saved to the
	 * database at once, so the last page turned is what reopens.
	 */
	public void setCurrentIndex(int curlType) {
		if(curlType == CURL_LEFT){
			currentIndex--;
		}else{
			currentIndex++;
		}
		
		SaveDB_CurrentStatus();
	}
	
	public Bitmap curImage = null;
	/**
	 * Recycles curImage at most once (the isRecycled check guards a second call) and drops the
	 * reference.
	 */
	private void RecycleBitmap(){
		
		if(curImage != null) {
			if(curImage.isRecycled() == false) {
				curImage.recycle();
			}
			curImage = null;
		}
		
	}

	@Override protected void onResume() {
		super.onResume();
	}
	
	@Override protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Releases the archive accessor, stops a still-running load task, frees the bitmap and closes
	 * the loading dialog, so none of them outlives the activity.
	 */
	@Override protected void onDestroy() { 
		super.onDestroy();

		if(fileAccess != null){
			fileAccess.onDestory();
			fileAccess = null;
		}

		if(loadFirstImageTask != null) { loadFirstImageTask.setCancel(); loadFirstImageTask = null; }
		
		RecycleBitmap();
		
		if(dlgLoading != null) { dlgLoading.cancel(); dlgLoading = null; }
	}

	//========================================================================================================================================
	//
	// GNB 의 리스너 부분 : 키보드와, 물리버튼 리스너
	//
	//========================================================================================================================================
	

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the top menu and is consumed; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if(ui_gnb_layer.getVisibility() == View.VISIBLE) {
				setGnbVisibility(View.INVISIBLE);
			} else {
				setGnbVisibility(View.VISIBLE);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The base call runs first. The menu is then hidden if it was shown; otherwise the close
	 * confirmation opens.
	 */
	@Override public void onBackPressed() {
		super.onBackPressed();
		if(ui_gnb_layer.getVisibility() == View.VISIBLE) {
			setGnbVisibility(View.INVISIBLE);
		}else{
			CloseBook();
		}
	}

	/**
	 * Asks before leaving. Only the positive button finishes the activity; the negative button
	 * just dismisses the dialog.
	 */
	private void CloseBook(){
		new AlertDialog.Builder(getActivity()).setTitle(R.string.app_name).setMessage("책을 닫습니다.")
		.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}
	
	/**
	 * Opens the menu only if it is hidden, refreshing the seek bar first so it shows the current
	 * page. In photobook PHOTO mode both EXIF layers are kept hidden while the menu is up.
	 */
	public void OnClickMenuArea(){
		if(ui_gnb_layer.getVisibility() != View.VISIBLE){
			onVisible_MenuUI_Update();
			setGnbVisibility(View.VISIBLE);
			if(fd.isPhotoBook && fd.mode.equals("PHOTO")){
				ui_layout_exif_visible.setVisibility(View.GONE);
				ui_layout_exif_invisible.setVisibility(View.GONE);
			}
		}
	}

	//========================================================================================================================================
	//
	// handler
	//
	//========================================================================================================================================
	
	private ErrorActivityFinish_Handler mErrorFinishHandler = new ErrorActivityFinish_Handler();
	/**
	 * Created with the activity on the main thread, so its messages are handled there. That lets
	 * the load path report errors as a dialog whose OK button finishes the activity.
	 */
	private class ErrorActivityFinish_Handler extends Handler {
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
			
			try {
				new AlertDialog.Builder(getMyActivity())
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage(msg.obj.toString())
				.setPositiveButton("확인",
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
			} catch (Exception e) {
				Log.e(TAG, new StringBuilder().append(CLASS).append(", InnLoadFailFinishHandler Exception, ").append(e.getMessage()).toString());
				e.printStackTrace();
			}
		}
		
		/**
		 * The text rides in msg.obj and becomes the dialog message.
		 */
		public void sendErrorMessage(String msgText) {
			Message msg = new Message();
			msg.obj = msgText;
			sendMessage(msg);
		}
	}
	
	
	
	//========================================================================================================================================
	//
	// AsynTask 가장 처음 이미지 로딩 부분
	//
	//========================================================================================================================================
	private LoadFirstImage_AsynTask loadFirstImageTask = null;
	/**
	 * Loads everything the viewer needs off the main thread. It writes row, fileAccess, fd,
	 * imageFileInfo and currentIndex, which onPostExecute then reads. The result string is "OK" on
	 * success; otherwise it is the message shown before the activity finishes.
	 */
	private class LoadFirstImage_AsynTask extends AsyncTask<ArrayList<AbookaSQLiteView_ContentBizRow>, String, String>{
		/**
		 * Cancel flag kept next to AsyncTask.cancel; setCancel sets both.
		 */
		private InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();
		private WeakReference<Context> refContext;

		public LoadFirstImage_AsynTask(Context context) {
			mThreadStop.Init();
			refContext = new WeakReference<Context>(context);
		}

		public void setCancel() {
			this.cancel(true);
			mThreadStop.setCancel();
		}

		@Override protected void onCancelled() {
			super.onCancelled();

			if(refContext != null) {
				refContext.clear();
				refContext = null;
			}
		}

		@Override protected void onPreExecute() {
			super.onPreExecute();

			try {
				if(dlgLoading != null) {
					dlgLoading.cancel();
					dlgLoading = null;
				}

				dlgLoading = new AbookaLoading_Dialog(AbookaPhotoBookViewer_Activity.this);
				dlgLoading.show();
				// Blocks the dialog's back handling. The key listener below instead opens the
				// close confirmation and returns false, so the key still reaches the dialog.
				dlgLoading.isBlockBackPressed = true;
				dlgLoading.InitUI();

				// ui : 타이틀 숨김
				dlgLoading.ui_title_layer.setVisibility(View.GONE);

				// ui: 진행상황 문구 변경
				dlgLoading.ui_progress_text.setText("파일을 로딩 중입니다. 용량에 따라 시간이 오래 걸릴 수 있습니다.");
				dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {CloseBook();}
						return false;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Anything other than "OK" is an error text and goes to the error handler, which ends
			// the activity.
			if (result.equalsIgnoreCase("OK")) {
				try {
					ui_gnb_title.setText(row.cm_title);

					if(fd.mode.equals("COMIC")){
						ui_mode_change_image.setBackgroundResource(R.drawable.toolbar_cartoon);
					}else{
						ui_mode_change_image.setBackgroundResource(R.drawable.toolbar_photo);
					}
					
					if(fd.isPhotoBook && fd.mode.equals("PHOTO")){
						ui_layout_exif_visible.setVisibility(View.GONE);
						ui_layout_exif_invisible.setVisibility(View.VISIBLE);
					}
					
					// Photobooks hide both the mode switch area and the reverse button, so their
					// mode and order stay as loaded.
					if(fd.isPhotoBook){
						(( LinearLayout)getMyActivity().findViewById(R.id.gnb_change)).setVisibility(View.GONE);
						RelativeLayout ui_toolbar_reverse_btn2 = (RelativeLayout) getMyActivity().findViewById(R.id.toolbar_reverse_btn);
						ui_toolbar_reverse_btn2.setVisibility(View.GONE);
					}
					
					if(dlgLoading != null) {
						dlgLoading.cancel();
						dlgLoading = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The provider is attached only once, starting at the index doInBackground
				// computed.
				if(pageProvider == null){
					pageProvider = new PageProvider();
					curl_viewer.setPageProvider(pageProvider, currentIndex, fd.mode.equals("COMIC"));
				}
				
				// View mode 1 is used for COMIC and 2 for PHOTO; the same numbers are used by the
				// mode button and by setLayoutParam.
				if(fd.mode.equals("COMIC")){
					curl_viewer.setViewMode(1, displayMetrics);
				} else {
					curl_viewer.setViewMode(2, displayMetrics);
				}
			} else {
				mErrorFinishHandler.sendErrorMessage(result);
			}
			// Called on both success and error, which marks the task stopped once its result has
			// been handled.
			setCancel();
		}

		@Override protected String doInBackground(ArrayList<AbookaSQLiteView_ContentBizRow>... v) {
			// Starts as the term-expired message. The AbookaDrmTermExpireException catch leaves it
			// unchanged, so that is what the user sees then.
			String returnString = "해당 컨텐츠의 사용기간이 만료되었습니다.";
			try {
				// A missing row ends the load with a "not found" message; fileAccess and fd are
				// left untouched.
				row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(AbookaPhotoBookViewer_Activity.this), cm_contentId);
				if(row == null) {
					returnString = "해당 컨텐츠의 정보를 찾을 수 없습니다.";
				} else {
					fileAccess = new AbookaImageZipFileAccessor(getApplicationContext(), cm_contentId);
					fd = fileAccess.fd;
					// imageFileInfo only grows here, and it is empty the first time, since this
					// task is the only caller of addAll.
					imageFileInfo.addAll(fd.mapComicPageInfo);
					// The saved position is in unreversed order, see SaveDB_CurrentStatus. In
					// reverse mode it is mirrored here: with 10 comic pages, a saved position of 2
					// opens at index 7; with 10 photos, 0 (the cover) opens at index 10.
					currentIndex = (int) row.cm_position;
					if(fd.isReverse){
						if(fd.mode.equals("COMIC"))
							currentIndex = fd.totalComicCount - currentIndex - 1;
						else
							currentIndex = fd.totalPhotoCount - currentIndex;
						
						Collections.reverse(imageFileInfo);
					}
					returnString = "OK";
				}
			} catch (AbookaDrmTermExpireException e) {
			} catch (Exception e) {
				returnString = "오류가 발생하였습니다.";
			}
			return returnString;
		}
	}

	/**
	 * Supplies page count and textures to the curl view from fd, fileAccess and imageFileInfo. It
	 * also sets the view's size for each view mode.
	 */
	private class PageProvider implements InnAnimationCurlView.PageProvider {
		/**
		 * PHOTO mode counts totalPhotoCount pages; any other mode counts comic pages.
		 */
		@Override
		public int getPageCount() {
			if(fd.mode.equals("PHOTO"))
				return fd.totalPhotoCount;
			
			return fd.totalComicCount;
		}
		/**
		 * Fills one curl page: texture 1 is the front and texture 2 the back. Image numbers passed
		 * to the getters are 1-based. Each getter failure is caught on its own, and its bitmap is
		 * left null.
		 */
		@Override
		public void updatePage(InnCurlPage page, int width, int height, int index){
			Bitmap front_bitmap = null;
			Bitmap back_bitmap = null;
			
			// Without reverse, page index i shows photo i+1 on the front and i+2 on the back. The
			// last page (index + 1 == page count) instead puts photo 1 on its back, and the first
			// page uses its own flags for the front.
			if(fd.mode.equals("PHOTO")){
				if(fd.isReverse){ //좌우반전이 된 경우
					// In reverse, page 0 takes the last photo (totalPhotoCount) on the front and
					// photo 1 on the back. The last page takes totalPhotoCount on its back. Other
					// pages show photo index on the front and index+1 on the back.
					if(index == 0){
						try{
							front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), fd.totalPhotoCount, false, false, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
							back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), 1, true, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}else if(index + 1 == getPageCount()){
						try{
						front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index, false, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
						back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), fd.totalPhotoCount, true, false, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}else{
						try{
						front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index, false, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
						back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 1, true, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}
				}else{
					if(index == 0){
						try{
						front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 1, true, false, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
						back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 2, true, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}else if(index + 1 == getPageCount()){
						try{
						front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 1, false, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
						back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), 1, false, false, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}else{
						try{
						front_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 1, false, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}try{
						back_bitmap = fileAccess.getBitmapPhoto2(getApplicationContext(), index + 2, true, true, imageFileInfo);
						}catch(Exception e){e.printStackTrace();
						}
					}
				}
			} else {
				// In COMIC mode both sides use the same entry, number index + 1, so page 0 shows
				// entry 1.
				try{
				front_bitmap = fileAccess.getBitmapComic(getApplicationContext(), index + 1, imageFileInfo);
				}catch(Exception e){e.printStackTrace();
				}try{
				back_bitmap = fileAccess.getBitmapComic(getApplicationContext(), index + 1, imageFileInfo);
				}catch(Exception e){e.printStackTrace();
				}
			}
			
			page.setTexture(front_bitmap, 1);
			page.setTexture(back_bitmap, 2);
		}

		/**
		 * Sizes the curl view for a view mode. Mode 2 limits the height to the screen height /
		 * 2.5, for example 1920 pixels gives 768. Every other mode fills the parent.
		 */
		@Override
		public void setLayoutParam(final int viewMode) {

			// Posted with runOnUiThread so the layout change is made on the UI thread, whichever
			// thread calls this.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER_VERTICAL);
					if (viewMode == 2) {
						params.height = (int) ((double) displayMetrics.heightPixels / 2.5);
					}
					curl_viewer.setLayoutParams(params);
				}
			});
		}


	}
}
