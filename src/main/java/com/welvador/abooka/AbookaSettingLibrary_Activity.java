/*
 * Shows a library-setting web page inside an InnWebView and turns special links on it into native
 * actions: phone, SMS, mail and store intents, a login scheme that moves on to the main screen,
 * and a download scheme that imports a file into the local library. onCreate wires the top bar and
 * an overlay navigation menu, checks the connection, then loads the start page behind a loading
 * dialog that onPageFinished closes. Downloads go through FileImportUtil, which starts an
 * AbookaFileImport_AsynTask and gets its progress, success and failure on three Handlers that
 * update a second loading dialog. The menu key and menu button toggle the same overlay, and back
 * hides it first.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvador.abooka.util.AbookaFileImport_AsynTask;
import com.welvador.common.ui.InnBase_Activity;
import com.welvador.common.ui.InnContextMenu_FrameLayout;
import com.welvador.common.ui.InnWebView;
import com.welvador.common.util.InnDisplayInfoUtil;
import com.welvador.common.util.InnNetworkStatusUtil;

import org.bridalor.android.ui.util.App_Config;
import org.bridalor.android.ui.util.App_GenURL;
import org.bridalor.android.ui.util.App_WebReturn;

//-------------------------------------------------------------
public class AbookaSettingLibrary_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	//
	private static String CLASS = AbookaSettingLibrary_Activity.class.getSimpleName();
	private static boolean D = false;
	// ---------------------------------------------
	public static final String BROADCAST_MY_NAME = AbookaSettingLibrary_Activity.class.getName();
	// ---------------------------------------------
	protected InnWebView ui_webview = null;
	/**
	 * Created in onCreate only when a connection is present; offline it stays null, so each later
	 * use checks for null first.
	 */
	private AbookaLoading_Dialog dlgLoading = null;
	//--
	private FileImportUtil mFileImport = new FileImportUtil();
	/**
	 * The running import task, or null. FileImportOneFile replaces it, the import dialog's dismiss
	 * listener cancels and clears it, and onBackPressed reads it to decide between finishing and
	 * navigating.
	 */
	private AbookaFileImport_AsynTask epubTask = null;
	private AbookaLoading_Dialog dlgFileImport = null;
	//-------------------------------------------------------------
	@Override protected String getDebugClassName() { return CLASS; }
	@Override protected String getDebugTagName() { return TAG; }
	@Override protected Boolean getDebugEnable() { return D; }
	@Override protected String getNamespace() { return AbookaSettingLibrary_Activity.class.getName(); }
	protected Activity getMyActivity() { return AbookaSettingLibrary_Activity.this; }
	//-------------------------------------------------------------
	private Handler showLoginOK = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AbookaActivityLauncher.startMainActivity(getMyActivity());
		}
	};
	//-------------------------------------------------------------
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ---------------------------------------------
		setContentView(R.layout.activity_setting_library);
		// ---------------------------------------------
		FrameLayout ui_root = (FrameLayout) findViewById(R.id.gnb_context_menu);
		// Built in code and added to the layout's FrameLayout, then filled by InitUI, and kept
		// invisible until the menu button or menu key shows it.
		layout_ContextMenu = new ContextMenu_FrameLayout(getApplicationContext());
		ui_root.addView(layout_ContextMenu);
		layout_ContextMenu.InitUI(getApplicationContext());
		layout_ContextMenu.setVisibility(View.INVISIBLE);
		// ---------------------------------------------
		RelativeLayout ui_gnb_menu_menu_btn = (RelativeLayout)findViewById(R.id.gnb_menu_menu_btn);
		ui_gnb_menu_menu_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (layout_ContextMenu.getVisibility()==View.VISIBLE) {
					layout_ContextMenu.setVisibility(View.INVISIBLE);
				} else {
					// Places the menu panel 48 dp below the top, converted to pixels with the
					// screen density, before showing it; onKeyDown repeats this same toggle for
					// the menu key.
					layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
					layout_ContextMenu.setVisibility(View.VISIBLE);
				}
			}
		});
		// ---------------------------------------------
		RelativeLayout ui_gnb_prev_btn = (RelativeLayout)findViewById(R.id.gnb_prev_btn);
		ui_gnb_prev_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// ---------------------------------------------
		ui_webview = (InnWebView)findViewById(R.id.webview);
		ui_webview.InitDefaultSetting(getApplicationContext());
		ui_webview.setWebChromeClient(new InnWebView.InnWebChromeClient() {});
		ui_webview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each finished page closes the loading dialog opened before its load.
				if (dlgLoading != null) dlgLoading.cancel();
				try {
					String pageTitle = view.getTitle();
					TextView ui_txt_title = (TextView)findViewById(R.id.gnb_txt_title);
					if (ui_txt_title != null) { 
						// A missing or blank page title falls back to the title-bar string
						// resource; the non-blank title is trimmed before display.
						if(pageTitle != null && pageTitle.trim().length() > 0 ) {	
							ui_txt_title.setText(view.getTitle().trim());// view의 제목정보 읽어 오기 ......
						}
						else {
							ui_txt_title.setText(getApplicationContext().getString(R.string.titlebar_setting_login_text));
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			// Returns true for every url it handles natively so the WebView does not load it; only
			// the final branch sets false and lets the WebView navigate itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				//-- Lower-case copy of the url for scheme checks.
				String url_lowerCase =	url.toLowerCase();
				//-----------------------------------------------------------------------------------------------------------------
				if (url_lowerCase.startsWith("sms:")) {
					Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				} else if (url_lowerCase.startsWith("tel:")) {
					Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				} else if (url.startsWith("market:")) {
					// The market:, openview: and store-host checks use the original url, so they
					// match only these exact lower-case prefixes, unlike the sms:, tel: and
					// mailto: checks on the lower-cased copy.
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(i);
					} catch (ActivityNotFoundException e) {
					}
				} else if (url.startsWith("openview:")) { // open the rest of the url outside the webview
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring("openview:".length())));
					startActivity(i);
				} else if (url.startsWith("http://market.android.com/") || url.startsWith("https://market.android.com/")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else if (url.startsWith("http://play.google.com/") || url.startsWith("https://play.google.com/")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(i);
				} else if (url_lowerCase.startsWith("mailto:")) {
					String[] email = url.split(":", -1);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(Intent.EXTRA_EMAIL, new String[] { email[1] });
					startActivity(i);
				}
				else if(url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_LOGIN)) {
					// processLogin handles the url; only a true result sends the message that
					// opens the main activity, and the url is consumed either way.
					if (App_WebReturn.processLogin(getApplicationContext(), url)) {
						showLoginOK.sendEmptyMessage(0);
					}
				} 
				else if(url_lowerCase.startsWith(App_Config.DABOOK_SCHEME_DOWNLOAD)) {
					try {
						// The whole download url is passed on. An exception thrown while starting
						// the import shows a failure toast here, while failures inside the task
						// arrive on ImportFail_Handler.
						mFileImport.FileImportOneFile(url);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getApplicationContext(), "\ub4f1\ub85d\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
					}
				}
				else {
					// Only urls starting with http reshow the loading dialog, and only if it was
					// created; every url in this branch still returns false so the WebView loads
					// it.
					if (url.toLowerCase().startsWith("http") &&  dlgLoading != null) {
						dlgLoading.show();
						dlgLoading.isBlockBackPressed = true;
						dlgLoading.InitUI();
						dlgLoading.ui_title_layer.setVisibility(View.GONE);
						dlgLoading.ui_progress_text.setText("\ud398\uc774\uc9c0\ub97c \ub85c\ub529\uc911 \uc785\ub2c8\ub2e4.");
						dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
									// Back routes to the CancelLoading prompt and closes the
									// loading dialog at once; returning false leaves the key to
									// default dialog handling.
									CancelLoading();
									dlgLoading.cancel();
								}
								return false;
							}
						});
					}
					ret = false;
				}
				return ret;
			}
		});
		// ---------------------------------------------
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(getApplicationContext());
		// A connection type of 0 shows a toast and loads about:blank without creating dlgLoading;
		// any type other than 0 or 1 shows a different toast before loading continues.
		if (connType == 0) {
			Toast.makeText(getApplicationContext(), "\ud604\uc7ac \ub124\ud2b8\uc6cc\ud06c\uc5d0 \uc5f0\uacb0\ub418\uc5b4 \uc788\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			ui_webview.loadUrl("about:blank");
		} else {
			if (connType != 1) Toast.makeText(getApplicationContext(), "\uc774\ub3d9\ud1b5\uc2e0\uc0ac\uc758 3G/4G\ub85c \uc5f0\uacb0\ub418\uc5b4 \uc788\uc2b5\ub2c8\ub2e4.", Toast.LENGTH_LONG).show();
			// The dialog is opened before loadUrl so it covers the first page until onPageFinished
			// cancels it.
			if (dlgLoading == null) dlgLoading = new AbookaLoading_Dialog(AbookaSettingLibrary_Activity.this);
			dlgLoading.show();
			dlgLoading.isBlockBackPressed = true;
			dlgLoading.InitUI();
			dlgLoading.ui_title_layer.setVisibility(View.GONE);
			dlgLoading.ui_progress_text.setText("\ud398\uc774\uc9c0\ub97c \ub85c\ub529 \uc911\uc785\ub2c8\ub2e4.");
			// ---------------------------------------------
			dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						new AlertDialog.Builder(getApplicationContext())
						.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("\ud648\uc73c\ub85c \uac00\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
						.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								finish();
							}
						}).setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).show();
					}
					return false;
				}
			});
			// ---------------------------------------------
			ui_webview.loadUrl(App_GenURL.getUrl(getApplicationContext(), App_Config.DABOOK_URL_UNIV_CHOISE) );
			// ---------------------------------------------
			dlgLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
						CancelLoading();
						dlgLoading.cancel();
					}
					return false;
				}
			});
		}
	}
	//-------------------------------------------------------------
	@Override protected void onResume() {
		super.onResume();
	}
	//-------------------------------------------------------------
	@Override protected void onDestroy() {
		// Both dialogs are dismissed before super.onDestroy so no dialog window outlives the
		// activity.
		if (dlgLoading != null) dlgLoading.dismiss();
		if (dlgFileImport != null) dlgFileImport.dismiss();
		super.onDestroy();
	}
	//-------------------------------------------------------------
	private void CancelLoading() {
		// Confirming stops the WebView load, which leaves the page as far as it got; the negative
		// button only closes the prompt.
		new AlertDialog.Builder(this)
		.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("\ub85c\ub529\uc744 \ucde8\uc18c\ud569\ub2c8\ub2e4.")
		.setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					ui_webview.stopLoading();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}).setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}
	//-------------------------------------------------------------
	private class ContextMenu_FrameLayout extends InnContextMenu_FrameLayout {
		//-------------------------------------------------------------
		private LinearLayout ui_context_menu = null;
		// ---------------------------------------------
		private RelativeLayout ui_gnb_menu_view_list_btn = null;
		private RelativeLayout ui_gnb_menu_view_thumbnail_btn = null;
		private RelativeLayout ui_gnb_menu_order_new_btn = null;
		private RelativeLayout ui_gnb_menu_order_read_btn = null;
		private RelativeLayout ui_gnb_menu_order_title_btn = null;
		private RelativeLayout ui_gnb_menu_navi_home_btn = null;
		private RelativeLayout ui_gnb_menu_navi_mybooks_btn = null;
		private RelativeLayout ui_gnb_menu_navi_group_btn = null;
		private RelativeLayout ui_gnb_menu_navi_setting_btn = null;
		private LinearLayout ui_gnb_menu_view_mode_layer = null;
		private RelativeLayout ui_gnb_menu_navi_library_btn = null;
		//-------------------------------------------------------------
		public ContextMenu_FrameLayout(Context context) { super(context); }
		public ContextMenu_FrameLayout(Context context, AttributeSet attrs) { super(context, attrs); }
		public ContextMenu_FrameLayout(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
		//-------------------------------------------------------------
		private void hideLayer() {
			setVisibility(View.INVISIBLE);
		}
		public void setStartTopPx(int startTopPx) {
			// Aligns the inflated menu panel to the right edge at the given top offset in pixels.
			setAlignRight_StartTopPx(ui_context_menu, startTopPx);
		}
		//-------------------------------------------------------------
		public void InitUI(Context context) {
			// The inflated context_gnb layout is added as this frame's child, so the findViewById
			// calls below search inside it.
			LayoutInflater inflate = (LayoutInflater) getApplication().getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflate.inflate(R.layout.context_gnb, null);
			addView(view);
			// A tap that reaches the frame itself rather than a menu entry hides the overlay.
			setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (layout_ContextMenu.getVisibility()==View.VISIBLE) layout_ContextMenu.setVisibility(View.INVISIBLE);
				}
			});
			ui_context_menu = (LinearLayout) findViewById(R.id.gnb_root);
			// ---------------------------------------------
			ui_gnb_menu_view_list_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_list_btn);
			ui_gnb_menu_view_thumbnail_btn = (RelativeLayout)findViewById(R.id.gnb_menu_view_thumbnail_btn);
			ui_gnb_menu_order_new_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_new_btn);
			ui_gnb_menu_order_read_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_read_btn);
			ui_gnb_menu_order_title_btn = (RelativeLayout)findViewById(R.id.gnb_menu_order_title_btn);
			ui_gnb_menu_navi_home_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_home_btn);
			ui_gnb_menu_navi_mybooks_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_mybooks_btn);
			ui_gnb_menu_navi_group_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_group_btn);
			ui_gnb_menu_navi_setting_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_setting_btn);
			ui_gnb_menu_view_mode_layer = (LinearLayout) findViewById(R.id.gnb_menu_view_mode_layer);
			ui_gnb_menu_navi_library_btn = (RelativeLayout)findViewById(R.id.gnb_menu_navi_library_btn);
			// View-mode and sort entries are hidden on this screen; only the navigation entries
			// remain and get listeners below.
			ui_gnb_menu_view_mode_layer.setVisibility(View.GONE);
			ui_gnb_menu_order_new_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_read_btn.setVisibility(View.GONE);
			ui_gnb_menu_order_title_btn.setVisibility(View.GONE);
			// ---------------------------------------------
			ui_gnb_menu_navi_home_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each navigation entry hides the overlay first; home starts the main activity
					// with no key, the others post it with a section key such as BOOKLIST,
					// BOOKGROUP, BUYLIST or SETTING.
					hideLayer();
					AbookaActivityLauncher.startMainActivity(getMyActivity());
				}
			});
			ui_gnb_menu_navi_mybooks_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKLIST");
				}
			});
			ui_gnb_menu_navi_group_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BOOKGROUP");
				}
			});
			ui_gnb_menu_navi_library_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "BUYLIST");
				}
			});
			ui_gnb_menu_navi_setting_btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hideLayer();
					AbookaActivityLauncher.postMainActivity(getMyActivity(), "SETTING");
				}
			});
		}
		// -------------------------------------------------------------------
	}
	/**
	 * Declared after the inner class but assigned in onCreate, so it is non-null by the time the
	 * click, key and back handlers use it.
	 */
	private ContextMenu_FrameLayout layout_ContextMenu = null;
	//-------------------------------------------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The menu key toggles the overlay at 48 dp and is consumed; every other key falls through
		// to the base activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			ret = true;
			if (layout_ContextMenu.getVisibility()==View.VISIBLE) {
				layout_ContextMenu.setVisibility(View.INVISIBLE);
			} else {
				layout_ContextMenu.setStartTopPx(InnDisplayInfoUtil.convertDPToPixel(displayInfo.density, 48));
				layout_ContextMenu.setVisibility(View.VISIBLE);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	//-------------------------------------------------------------
	@Override public void onBackPressed() {
		// After super runs, the order is: hide a visible overlay and stop; finish if an import
		// task is still held; otherwise step back through the WebView history, finishing when
		// there is none.
		super.onBackPressed();
		if (layout_ContextMenu.getVisibility()==View.VISIBLE) { 
			layout_ContextMenu.setVisibility(View.INVISIBLE);	
			return;
		}
		// A held task not reported as cancelled makes back finish the activity instead of
		// navigating the page.
		if (epubTask != null && epubTask.isCancelled() == false) {
			finish();
			return;
		}
		if (ui_webview.canGoBack()) {
			ui_webview.goBack();
		} else {
			finish();
		}
	}
	//-------------------------------------------------------------
	private class FileImportUtil {
		//-------------------------------------------------------------
		private ImportFail_Handler mImportFailHandler = new ImportFail_Handler();
		/**
		 * These handlers are created along with the activity instance, and the no-argument Handler
		 * constructor binds them to that thread's looper, so their messages run on the main thread
		 * and may touch dlgFileImport and show dialogs.
		 */
		private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler();
		private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
		//-------------------------------------------------------------
		public void Init() {
		}
		//-------------------------------------------------------------
		public void FileImportOneFile(String absolutePath) throws Exception {
			//-------------------------------------------------------------
			if (epubTask != null) { epubTask.setCancel(); epubTask = null; };
			// Any earlier import is cancelled and dropped first, so only one task is held at a
			// time; the same import dialog is reused across downloads.
			if (dlgFileImport == null) dlgFileImport = new AbookaLoading_Dialog(AbookaSettingLibrary_Activity.this);
			dlgFileImport.show();
			// Dismissing the dialog, including through the cancel calls in the result handlers,
			// cancels and clears the task, which lets back navigate the page again.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					if (epubTask != null) { epubTask.setCancel(); epubTask = null; };
				}
			});
			dlgFileImport.InitUI();
			dlgFileImport.ui_title_layer.setVisibility(View.GONE);
			dlgFileImport.ui_progress_text.setText("\ud30c\uc77c\uc744 \ub0b4\uc11c\uc7ac\uc5d0 \ub4f1\ub85d\uc911\uc785\ub2c8\ub2e4.");
			//-------------------------------------------------------------
			epubTask = new AbookaFileImport_AsynTask(AbookaSettingLibrary_Activity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler );
			// getDownloadParams turns the download url into the task's arguments; from here on
			// results return only through the three handlers.
			epubTask.execute(App_WebReturn.getDownloadParams(AbookaSettingLibrary_Activity.this, absolutePath));
		}
		//-------------------------------------------------------------
		private class ImportFail_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// msg.obj carries the failure text; confirming closes the import dialog, whose
					// dismiss listener releases the task. A missing obj throws inside the try and
					// is only logged.
					new AlertDialog.Builder(AbookaSettingLibrary_Activity.this).setMessage(msg.obj.toString()).setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (dlgFileImport != null) dlgFileImport.cancel();
						}
					}).show();
				} catch (Exception e) {
					Log.e(TAG, CLASS + ", ImportFail_Handler Exception, " + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		//-------------------------------------------------------------
		private class ImportSuccess_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Success first updates the progress text, then asks whether to open the most
					// recently registered content; both buttons close the import dialog, and
					// confirm also starts the viewer.
					if (dlgFileImport != null) dlgFileImport.ui_progress_text.setText("\ud30c\uc77c\uc744 \ub0b4\uc11c\uc7ac\uc5d0 \ub4f1\ub85d \ud558\uc600\uc2b5\ub2c8\ub2e4.");
					new AlertDialog.Builder(AbookaSettingLibrary_Activity.this).setMessage("\ucee8\ud150\uce20\ub97c \ub4f1\ub85d\ud558\uc600\uc2b5\ub2c8\ub2e4. \ucd5c\uadfc \ub4f1\ub85d\ud55c \ucc45\uc744 \uc5ec\uc2dc\uaca0\uc2b5\ub2c8\uae4c?").setPositiveButton("\ud655\uc778", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if (dlgFileImport != null) dlgFileImport.cancel();
							AbookaActivityLauncher.startLastRegistContentViewerActivity(AbookaSettingLibrary_Activity.this);
						}
					}).setNegativeButton("\ucde8\uc18c", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { 
							if (dlgFileImport != null) dlgFileImport.cancel();
						}
					}).show();
				} catch (Exception e) {
					Log.e(TAG, CLASS + ", ImportSuccess_Handler Exception, " + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		//-------------------------------------------------------------
		private class ProgressMessage_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// Each progress message replaces the dialog text with msg.obj; a null
					// dlgFileImport skips the update, and a missing obj is caught and logged.
					if (dlgFileImport != null) dlgFileImport.ui_progress_text.setText(msg.obj.toString());
				} catch (Exception e) {
					Log.e(TAG, CLASS + ", ProgressMessage_Handler Exception, " + e.getMessage());
					e.printStackTrace();
				}
			}
		};
		//-------------------------------------------------------------
	}
	//-------------------------------------------------------------
}
