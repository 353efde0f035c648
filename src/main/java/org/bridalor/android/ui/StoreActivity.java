/*
 * Runs the web bookstore inside a WebView and turns certain store links into native actions:
 * purchase downloads, login and logout dialogs, and hand-off to external payment and security
 * apps. A download runs in this order: downBook, a cover-image request, getImageUrlCallBack, a
 * license request, then getDownloadCallBack. That last step parses the license into the
 * SPID/USER/CID/... activity fields, stops if the local content DB already holds the book, and
 * otherwise starts FileImportUtil's async import. The import's handlers then offer to open the new
 * book in an EPUB, PDF or image viewer, chosen by file extension, and they read the same license
 * fields again to find the stored record. onActivityResult routes replies from child screens
 * (request 17) and from the bank-pay app (REQ_KFTC) back into WebView navigation.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.AbookaLoading_Dialog;
import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaBuyFileImport_AsynTask;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.common.util.InnNetworkStatusUtil;
import com.sky.epub.BookViewActivity;
import com.sky.epub.MagazineActivity;
import com.sky.epub.BridalorApplication;
import com.sky.epub.SkySetting;
import com.skytree.epub.Book;
import com.skytree.epub.BookInformation;
import com.skytree.epub.KeyListener;
import com.skytree.epub.SkyProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.bridalor.android.ui.dailog.LibrarySearchDialog;
import org.bridalor.android.ui.dailog.LoginDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.Constant;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * The activity is its own click and touch listener, so menu buttons and touches on the WebView
 * share the same menu-hiding logic.
 */
public class StoreActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

   

	/**
	 * One WebView shows every store page. The JS bridge, the clients, the menu buttons and
	 * onActivityResult all navigate this same instance.
	 */
	private WebView webView;
	/**
	 * Application object. KeyDelegate reads its keyManager to get keys for encrypted EPUB content.
	 */
	private BridalorApplication app;
	/**
	 * Created in onCreate before any page loads. It serves both the async download requests and
	 * the blocking banner request in bannerTask.
	 */
	private AQuery aq;
	
	public StoreActivity() {

	}

	
	public class JavaScriptInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		/**
		 * 페이지 Back (웹)
		 */
		@JavascriptInterface
		public void webview_finish() {
			// page script calls this off the UI thread
			webView.post(new Runnable() {
				// Runs on the UI thread, where WebView calls must happen, and moves the WebView
				// one entry back in its history.
				public void run() {
					webView.goBack();
				}
			});
		}

		
	}

	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The access token and aq are ready before the first page loads, so store links clicked on
		// that page can already build download URLs.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		
		//
		app = (BridalorApplication) getApplication();
		
		// 화면 초기화
		initScreen();		
		
		//
		aq = new AQuery(this);
		
		// 로그인 토큰
		try {
			// Copies the token from the local DB into a static field shared with other screens. On
			// any failure it becomes "" rather than null, so the URL builders that read it still
			// get a string.
			Constant.mszAccessToken = App_DB.getLOGIN_TOKEN(this);
		} catch (Exception e1) {
			Constant.mszAccessToken = "";
		}
		
		
		// 임시 저장폴더 삭제 
		try {
			// The temporary extraction folder is cleared on each start. A failure is only logged
			// and startup continues.
			TalsaRaUtil.removeTempFile(getApplicationContext());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		
		//메뉴바 활성화
		setTitleOnClickListener(this, "", 29);
		
		//메뉴 리스너 설정
		setMenuOnClickListener(this);
		
		
		//웹뷰 설정   
		webView = (WebView) findViewById(R.id.webView);
		// onTouch returns false, so touches still reach the WebView after the menu is hidden.
		webView.setOnTouchListener(this);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportMultipleWindows(false);
		webView.getSettings().setDomStorageEnabled(true);
		// Appends to the platform user agent instead of replacing it, so the original agent
		// details are kept.
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "_bridalor");
		
		// 네트워크 연결 device
		int conn = InnNetworkStatusUtil.checkNetworkConnectType(this);  
		// 연결되지 않음
		if(conn == 0) {
			// Connection type 0 means offline. The app then shows a blank page and a toast instead
			// of the store page, and the same check is repeated before each store navigation
			// below.
			webView.loadUrl("about:blank");
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		} else {
			webView.loadUrl(UrlParserUtil.getLoadUrl(this));
		}
		// the clients and the bridge are attached online or not, so later pages are handled too
		{
			webView.setWebViewClient(new WebViewClientInnerClass());
			webView.setWebChromeClient(new WebChromeClient() {
				// Replaces the platform alert with a dialog that cannot be cancelled. Returning
				// true tells the WebView the alert is handled here, and confirm() on OK is what
				// lets the page script continue.
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					
					final JsResult finalRes = result;
					new AlertDialog.Builder(view.getContext())
							.setTitle("bridalor")
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finalRes.confirm();
										}
									}).setCancelable(false).create().show();

					return true;
				}

				// OK maps to confirm(), so JS confirm returns true. Cancel and the back key map to
				// cancel(), so it returns false, and each way of closing the dialog answers the
				// page.
				@Override
				public boolean onJsConfirm(WebView view, String url,
						String message, final JsResult result) {
					
					final JsResult finalRes = result;
					new AlertDialog.Builder(view.getContext())
							.setTitle("bridalor")
							.setMessage(message)
							.setPositiveButton(android.R.string.ok,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finalRes.confirm();
										}
									})
							.setNegativeButton(android.R.string.cancel,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											finalRes.cancel();
										}
									})
							.setCancelable(true)
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {
										public void onCancel(
												DialogInterface dialog) {
											finalRes.cancel();
										}
									})
							.create()
							.show();
					return true;
				}
				
				@Override
				public void onCloseWindow(WebView window) {
					super.onCloseWindow(window);
					webView.goBack();
				}
				
			});
			
			// bridalor  : 웹뷰 자바스크립트 연결
			webView.addJavascriptInterface(new JavaScriptInterface(this),
					"android");
			
		}
		
		
	}
	
	
	@Override
	public void onDestroy() {		
		super.onDestroy();
	}	
	
	

	/**
	 * Set by getCallbackparam from the bank-pay request and posted back in onActivityResult. If
	 * the key never appeared, the field stays null and string concatenation writes it as "null".
	 */
	private String mCallbackparam1;
	private String mCallbackparam2;
	private String mCallbackparam3;
	
	/**
	 * Splits on '&' and keeps the text after each callbackparamN= key. For example,
	 * "a=1&callbackparam2=xy&" sets only mCallbackparam2 to "xy". Missing keys leave the earlier
	 * value, and a repeated key keeps its last value.
	 */
	private void getCallbackparam(String reqParam) {
		String[] arry = reqParam.split("&");
		for(int i = 0; i < arry.length; i++) {
			if(arry[i].startsWith("callbackparam1=")) {
				mCallbackparam1 = arry[i].substring("callbackparam1=".length());
			}else if(arry[i].startsWith("callbackparam2=")) {
				mCallbackparam2 = arry[i].substring("callbackparam2=".length());
			}else if(arry[i].startsWith("callbackparam3=")) {
				mCallbackparam3 = arry[i].substring("callbackparam3=".length());
			}
		}
	}
	
	
	/**
	 * 구매한 책 다운로드 요청
	 * 
	 * @param url sellType=...&buyordernum=... 형식의 파라미터
	 */	
	public void downBook(String url) {
		
		// This progress dialog stays up across both requests and is dismissed in
		// getDownloadCallBack once the license reply arrives.
		showDialog();

		// Removing the key names turns "sellType=A&buyordernum=123" into "A&123", so part 0 is the
		// sell type and part 1 the order number. This relies on that key order, and input with no
		// '&' throws ArrayIndexOutOfBoundsException.
		String s = url.replaceAll("sellType=", "").replaceAll("buyordernum=",
				"");
		String sellType = s.split("&")[0];
		String buyordernum = s.split("&")[1];

		// The download URL carries the current login token, so it is built from whatever
		// Constant.mszAccessToken holds at this moment.
		String downUrl = UrlParserUtil.downBookUrl(Constant.mszAccessToken,
				sellType, buyordernum);
		
		String imageUrl = UrlParserUtil.getImageApiUrl(buyordernum);

		// 표지 이미지 url 조회 후 다운로드 정보 요청
		ajaxXmlDomCallBack(aq, imageUrl, getImageUrlCallBack(downUrl));
	}
	
	
	/**
	 * Chains the two requests. Whatever the cover lookup returns, the license request to downUrl
	 * is still made, and a missing or malformed reply only leaves the cover URL as "".
	 */
	private AjaxCallback<XmlDom> getImageUrlCallBack(final String downUrl) {
		
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
			
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				String imageUrl = "";
				if(xml != null) {
					try {						
						// Takes the first book element. An empty list throws, the exception is
						// caught, and imageUrl stays "".
						XmlDom tempXml = xml.tags("book").get(0);
						imageUrl = tempXml.text("imgurl");				
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				// The license request is made from inside this callback, so the cover URL is known
				// before the license reply is handled.
				ajaxXmlDomCallBack(aq, downUrl, getDownloadCallBack(imageUrl));
			}
		};

		return cb;
	}

	

	/**
	 * 다운로드 콜백 메소드
	 * @return
	 */
	private AjaxCallback<XmlDom> getDownloadCallBack(final String imageUrl) {
		
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				// A null xml means the request failed, and the message comes from status.
				// result_code "0" means success; any other code shows the server's result_message.
				super.callback(url, xml, status);
				dismissDialog();

				if(xml == null) {
					String errMsg = getErrorMessage(status);
					toastMessage(errMsg);
					return;
				}
				String r = xml.text("result_code");
				if ("0".equals(r)) {
					// 성공일때
					String liecense = xml.text("license");
					
					// 라이선스 xml 파싱
					XmlDom xmlDom = null;
					try {
						// The license is itself XML inside the outer reply, so it is parsed
						// separately. A parse failure leaves xmlDom null and stops here with a
						// toast.
						xmlDom = UrlParserUtil.storeDownXml(liecense);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					if (xmlDom == null) {
						toastMessage("다운로드 데이터 파싱중 에러가 발생하였습니다.");
						return;
					}

					// DRM 유무
					String drmType = xml.text("drm_type");
					
					try {
						// Each license field is read in its own try, so one bad field only blanks
						// that field. The values go into activity fields because
						// ImportSuccess_Handler reads SPID and SPPID again after the import
						// finishes.
						SPID = xmlDom.text("SPID");
					} catch (Exception e) {
						e.printStackTrace();
						SPID = "";
					}

					try {
						USER = xmlDom.text("USER");
					} catch (Exception e) {
						e.printStackTrace();
						USER = "";
					}

					try {
						CID = xmlDom.text("CID");
					} catch (Exception e) {
						e.printStackTrace();
						CID = "";
					}

					try {
						// Only STARTDAY and ENDDAY also turn a null tag into "". The other fields
						// keep whatever text() returns.
						STARTDAY = xmlDom.text("STARTDAY") == null ? "" : xmlDom.text("STARTDAY");
					} catch (Exception e) {
						e.printStackTrace();
						STARTDAY = "";
					}

					try {
						ENDDAY = xmlDom.text("ENDDAY") == null ? "" : xmlDom.text("ENDDAY");
					} catch (Exception e) {
						e.printStackTrace();
						ENDDAY = "";
					}

					try {
						FILETYPE = xmlDom.text("FILETYPE");
					} catch (Exception e) {
						e.printStackTrace();
						FILETYPE = "";
					}

					try {
						// The license's PID tag is stored in SPPID, which is then passed to the
						// import as its lib_cd argument.
						SPPID = xmlDom.text("PID");
					} catch (Exception e) {
						e.printStackTrace();
						SPPID = "";
					}

					// 중복으로 다운로드 하는지...
					HashMap<String, String> hm = null;

					try {
						// Looks up by SPID and SPPID. A non-null map means the content is already
						// registered. An exception leaves hm null, so the download goes ahead as
						// if nothing were stored.
						hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(StoreActivity.this), SPID, SPPID);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (hm != null) {
						
						toastMessage("이미 등록된 컨텐츠입니다.");
					} else {

						// 파일을 다운로드.....
						try {
							// The download URL is built from all seven license fields. The parsed
							// license, the DRM type and the cover URL are passed along with it to
							// the import task.
							mFileImport.FileImportOneFile(
									UrlParserUtil.storeDownUrl(StoreActivity.this, SPID, USER, CID, STARTDAY, ENDDAY, FILETYPE, SPPID), xmlDom,
									drmType, 
									SPPID,
									imageUrl);
						} catch (Exception e) {
							
							toastMessage("파일 import중 에러가 발생하였습니다.");
							e.printStackTrace();
						}
					}
				} else {
					// 실패일때
					try {
						toastMessage(xml.text("result_message"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		};
		return cb;
	}
	
	
	/**
	 * Created once with the activity, so its three Handlers are built on the main thread and their
	 * messages are handled there.
	 */
	private FileImportUtil mFileImport = new FileImportUtil();
	
	private class FileImportUtil {

		private ImportFail_Handler mImportFailHandler = new ImportFail_Handler(); // 등록 실패
		private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler(); // 등록 성공
		private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler(); // 등록 현황

		public void Init() {

		}
		
		/**
		 * Cancels any import still in progress before starting another, so epubTask tracks at most
		 * one task. The loading dialog is created once and reused.
		 */
		public void FileImportOneFile(String downUrl, XmlDom xml, String drmType, String lib_cd, String imageUrl) {

			if (epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}

			if (dlgFileImport == null) {
				dlgFileImport = new AbookaLoading_Dialog(StoreActivity.this);
			}
			dlgFileImport.show();
			// Any dismissal of the loading dialog also cancels the running task. The success and
			// failure dialogs close it with cancel(), which also triggers this listener.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {

					if (epubTask != null) {
						epubTask.setCancel();
						epubTask = null;
					}
				}
			});

			dlgFileImport.InitUI();

			dlgFileImport.ui_title_layer.setVisibility(View.GONE);
			dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록중입니다.");

			epubTask = new AbookaBuyFileImport_AsynTask(StoreActivity.this,
					mProgressMessageHandler, mImportSuccessHandler,
					mImportFailHandler);
			// The three handlers let the background task report progress, success and failure back
			// to the UI thread.
			epubTask.execute(downUrl, xml, drmType, lib_cd, imageUrl);
		}

		// 파일 등록 실패
		private class ImportFail_Handler extends Handler {

			/**
			 * msg.obj becomes the dialog text. A null obj throws inside the try and is only
			 * logged, so no failure dialog appears.
			 */
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					new AlertDialog.Builder(StoreActivity.this)
							.setMessage(msg.obj.toString())
							.setPositiveButton(
									"확인",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											if (dlgFileImport != null) {
												dlgFileImport.cancel();
											}
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		

		// 파일 등록 완료
		private class ImportSuccess_Handler extends Handler {

			/**
			 * The first line updates the progress text. The confirm dialog then lets the user open
			 * the book at once or just close the loading dialog.
			 */
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					if (dlgFileImport != null) {
						dlgFileImport.ui_progress_text
								.setText("파일을 내서재에 등록 하였습니다.");
					}

					new AlertDialog.Builder(StoreActivity.this)
							.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
							.setPositiveButton(
									"확인",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,	int which) {

											if (dlgFileImport != null) {
												dlgFileImport.cancel();
											}
											
											HashMap<String, String> hm = null;
											try {
												// Looks the book up again with the license fields
												// saved by getDownloadCallBack, to get its stored
												// path and reading state.
												hm = AbookaSQLiteView_ContentBiz
														.getInfo(AbookaSQLiteManager.getHelper(StoreActivity.this), SPID, SPPID);
											} catch (Exception e) {
												e.printStackTrace();
											}

											if (hm == null) {
												toastMessage("데이터를 가져오는 중 에러가 발생하였습니다.");
												
												// When the lookup fails, the shared license fields
												// are cleared.
												SPID = "";
												USER = "";
												CID = "";
												STARTDAY = "";
												ENDDAY = "";
												FILETYPE = "";
												SPPID = "";
											} else {
												
												
												// The extension is taken from the last '.' onward,
												// dot included. For example, "/x/book.pdf" gives
												// ".pdf", and the comparisons below ignore case. A
												// path with no '.' makes lastIndexOf return -1, and
												// substring then throws.
												int index = hm.get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
												String extension = hm.get("CM_ORG_FILE_FULL_PATH").substring(index);
												
												if(extension.equalsIgnoreCase(".EPUB")){
													//광고
													bannerTask task = new bannerTask(hm);
													// An EPUB opens only after bannerTask has fetched
													// banner data. The task itself then calls
													// openBookViewer.
													task.execute();
												}else{													
													if(extension.equalsIgnoreCase(".PDF")){
														opnePdfViewer( hm, extension);
														
													}else{
														//이미지형 책
														openZipViewer( hm);
														
													}
												}
											
											}
											
										}
									})
							.setNegativeButton(
									"취소",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,	int which) {

											if (dlgFileImport != null) {
												dlgFileImport.cancel();
											}
										}
									}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// 등록현황 출력
		private class ProgressMessage_Handler extends Handler {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					if (dlgFileImport != null) {
						// Shows each progress text the import task sends. A null msg.obj is caught
						// and leaves the previous text.
						dlgFileImport.ui_progress_text.setText(msg.obj.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * 다운로드 받은 파일 뷰어 화면 열기
	 * 
	 * @param hm
	 */
	public void openBookViewer(HashMap<String, String> hm) {
		
		hideMenu();

		try {

			// Any missing key or unparsable number throws and is caught at the bottom, so the
			// viewer simply does not open. For each flag, "0" means false and any other value
			// means true.
			int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
			String title = hm.get("CM_TITLE");
			String creator = hm.get("CM_WRITER");
			boolean isRTL = hm.get("CM_ISRTN").equals("0") ? false : true;
			boolean isRead = hm.get("CM_ISREAD").equals("0") ? false : true;
			boolean isVerticalWriting = hm.get("CM_ISVERTICALWRITING").equals("0") ? false : true;
			double position = Double.parseDouble(hm.get("CM_POSITION"));
			int spread = Integer.parseInt(hm.get("CM_SPREAD"));
			int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));

			// The extraction folder is keyed by main URL plus lib code. For example, "M" and "7"
			// give the key "M_7".
			String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(
					this, hm.get("CM_MAIN_URL") + "_" + hm.get("CM_LIB_CD"));
			
			String fileName = hm.get("CM_LIB_CD") + ".EPUB";

			// Create a file accessor for this book.
			InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM",
					hm.get("CM_CONTENT_ID"), hm.get("CM_MAIN_URL"),
					hm.get("CM_LIB_CD"), contentFolderPath);

			// Check if this book is fixed layout.
			BookInformation bookInfomation = getBookInformation(fileName,
					contentFolderPath, "");
			// A fixed-layout book opens in MagazineActivity and a reflowable one in
			// BookViewActivity.
			boolean isFixedLayout = bookInfomation.isFixedLayout;

			if (fileAccessor == null) {
				toastMessage("파일을 읽는데 실패하였습니다.");
			} else {

				// Sets a default storage directory under the app's files dir, but only if none has
				// been set yet.
				if (SkySetting.getStorageDirectory() == null) {
					SkySetting.setStorageDirectory(getFilesDir().getAbsolutePath(), "bridalor");
				}

				Intent intent = null;

				// book
				if (!isFixedLayout) {
					intent = new Intent(StoreActivity.this,
							BookViewActivity.class);
				}
				// magazine
				else {
					intent = new Intent(StoreActivity.this,
							MagazineActivity.class);
				}

				intent.putExtra("BOOKCODE", bookCode); // 전자책코드
				intent.putExtra("TITLE", title); // 전자책 제목
				intent.putExtra("AUTHOR", creator); // 전자책 저자
				intent.putExtra("BOOKNAME", fileName); // 전자책명
				intent.putExtra("BOOKPATH", contentFolderPath); // 전자책경로

				/*
				 * RTL이 '예' 이면서 열람여부가 '아니오'일때 마지막장으로 간다.
				 */
				if (isRTL && !isRead) {
					intent.putExtra("POSITION", 1.0); // 마지막장
				} else {
					intent.putExtra("POSITION", position); // 저장된 위치
				}

				intent.putExtra("RTL", isRTL); // 열리는 방향
				intent.putExtra("VERTICALWRITING", isVerticalWriting); // 세로쓰기
				intent.putExtra("SPREAD", spread); // SPREAD
				intent.putExtra("ORIENTATION", orientation); // ORIENTATION
				intent.putExtra("BANNER_USE", hm.get("BANNER_USE"));
				intent.putExtra("IMG_URL", hm.get("IMG_URL"));
				intent.putExtra("TARGET_URL", hm.get("TARGET_URL"));

				// Request code 17 makes onActivityResult read DATA_TYPE from the viewer's reply.
				startActivityForResult(intent, 17);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 책 정보 생성
	 * @param fileName
	 * @param baseDirectory
	 * @param coverPath
	 * @return
	 */
	public BookInformation getBookInformation(String fileName, String baseDirectory, String coverPath){
		 
		// The first BookInformation is replaced at once. makeInformation reads the book from
		// baseDirectory through a SkyProvider that asks KeyDelegate for keys to encrypted entries.
		BookInformation bi = new BookInformation();
		 
		SkyProvider skyProvider = new SkyProvider();
		bi = new BookInformation();
		bi.setFileName(fileName);
		bi.setBaseDirectory(baseDirectory);
		
		bi.setContentProvider(skyProvider);
		File coverFile = new File(coverPath);
		if(!coverFile.exists()){
		bi.setCoverPath(coverPath);
		}
		skyProvider.setBook(bi.getBook());
		skyProvider.setKeyListener(
				new KeyDelegate()
		);
		
		bi.makeInformation();
		return bi;
	}
 
	/**
	 * Returns the key stored in the app key manager for a content/EPUB id pair. getBook returns
	 * null.
	 */
	class KeyDelegate implements KeyListener{
		@Override
		public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub) {
			String key = app.keyManager.getKey(uuidForContent, uuidForEpub);
			return key;
		}
		@Override
		public Book getBook() {
			return null;
		}		
	}
	
	
	/**
	 * PDF reader 열기
	 * 
	 * @param hm
	 * @param extension
	 */
	public void opnePdfViewer(HashMap<String, String> hm, String extension) {
		hideMenu();
		
		String targetFilePath = hm.get("CM_ORG_FILE_FULL_PATH");
		String cm_contentId = hm.get("CM_CONTENT_ID");
		// The extraction folder is keyed by the numeric content id. A non-numeric id throws
		// NumberFormatException, which this method does not catch.
		String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, Integer.parseInt(cm_contentId));
		
		double position = Double.parseDouble(hm.get("CM_POSITION"));
		double last_position = Double.parseDouble(hm.get("CM_LAST_POSITION"));
		

		File contentFolderFile = new File(contentFolderPath);
		if(!contentFolderFile.exists()){
			contentFolderFile.mkdirs();
		}

		String fileName = cm_contentId+ extension;
		String tempDecodeFilePath = contentFolderPath+fileName;
		
		// Writes a decoded copy of the stored file to folder + id + extension, for example
		// "42.PDF", using the device UDID. An empty result string means success; anything else is
		// shown as the error.
		String result = AbookaZipUtil.unzip_opms_talsara(this, targetFilePath, tempDecodeFilePath, App_DB.getUDID(this), 1);
		if(!"".equals(result)){

			toastMessage(result);
		}else{

			Intent intent = new Intent(StoreActivity.this, ReaderWithControllerActivity.class );
			
			intent.putExtra("FILE_PATH", contentFolderPath);
			intent.putExtra("FILE_NAME", fileName);
			intent.putExtra("CM_POSITION", position);
			intent.putExtra("CM_LAST_POSITION", last_position);

			intent.putExtra("CM_CONTENT_ID", cm_contentId);
			startActivityForResult(intent, 17);
			
		  }
	}
	
	
	/**
	 * imageType Viewer 열기
	 * 
	 * @param hm
	 */
	public void openZipViewer(HashMap<String, String> hm) {
		
		 if(hm != null) {
		 	try{
		 		Intent intent = new Intent().setClass(StoreActivity.this, AbookaPhotoBookViewer_Activity.class);
		 		// The photo-book viewer receives only the content id as an int. A parse error is
		 		// logged and nothing opens.
		 		intent.putExtra("CONTENT_ID", Integer.parseInt(hm.get("CM_CONTENT_ID")));
				startActivityForResult(intent, 17);
		 	}catch(Exception e){
		 		e.printStackTrace();
		 	}
		 }
	 
	}
	
	
	// #######
	// 버튼 리스너 영역
	// #######
	public void onClick(View v) {
		// Every button except the menu button hides the menu first, so pressing the menu button
		// does not close the menu it is about to open.
		if(v.getId() != R.id.btn_menu) {
			hideMenu();
		}
		
		switch (v.getId()) {

			// 1:로그인
			case R.id.btn_login:
				// The login button works as a toggle: when logged in it offers logout, otherwise
				// it opens the login dialog.
				if (isLogin()) {

					logoutDialog(webView);

				} else {
					LoginDialog ld = new LoginDialog(StoreActivity.this, returnEventListener);
					ld.show();
				}
				break;
	
			// 2:내서재
			case R.id.btn_mybook:
				if (InnNetworkStatusUtil.checkNetworkConnectType(this) == 0) {
					webView.loadUrl("about:blank");
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				} else {
					webView.loadUrl(UrlParserUtil.bridalorStoreUrl);
				}
				break;
	
			// 3:검색
			case R.id.btn_search:
	
				LibrarySearchDialog sd = new LibrarySearchDialog(StoreActivity.this, returnEventListener);
				sd.show();
				break;
				
			// 4:메뉴
			case R.id.btn_menu:
				createMenu();
				break;		
						
			// 5:미키아 상점
			case R.id.tv_bridalor_store:
				if (InnNetworkStatusUtil.checkNetworkConnectType(this) == 0) {
					webView.loadUrl("about:blank");
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				} else {
					webView.loadUrl(UrlParserUtil.bridalorStoreUrl);
				}
				break;	
				
			// 5:다운로드 단행본
			case R.id.tv_down_book:
				// A variable declared in one case stays in scope for the rest of the switch block,
				// so the later cases reuse this intent variable.
				Intent intent = null;
				intent = new Intent(this, MyBookActivity.class);
				startActivityForResult(intent, 17);
				break;	
				
			// 6:내서재
			case R.id.tv_mybook:
				if (InnNetworkStatusUtil.checkNetworkConnectType(this) == 0) {
					webView.loadUrl("about:blank");
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				} else {
					webView.loadUrl(UrlParserUtil.storeMyBook);
				}
				break;
				
			// 7:내 스토어
			case R.id.tv_my_shop:
				if (InnNetworkStatusUtil.checkNetworkConnectType(this) == 0) {
					webView.loadUrl("about:blank");
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				} else {
					webView.loadUrl(UrlParserUtil.myShopUrl);
				}
				break;
				
			// 8:로컬 파일 추가
			case R.id.tv_localfile_add:
				intent = new Intent(this, MyFileAddActivity.class);
				startActivityForResult(intent, 17);
				break;
				
				
			// 9:설정
			case R.id.tv_setting:
				intent = new Intent(this, BridalorSettingActivity.class);
				startActivityForResult(intent, 17);
				break;				
		}
	}
	
	
	// ######
	// 시스템 버튼 영역
	// ######
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back return true, so they count as handled. Every other key returns false and
		// is reported as not handled.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			createMenu();
			break;
		case KeyEvent.KEYCODE_BACK:	
			
			hideMenu();
			// 끝날때 확인 문구
			if (webView.canGoBack() == false) {
				
				// With no page history left, back goes to closeDialog. Otherwise it only steps the
				// WebView back one page.
				closeDialog();
			} else {
				webView.goBack();				
			}
			break;
		default:
			result = false;
		}
		return result;

	}
	
	
	// #######
	private class WebViewClientInnerClass extends WebViewClient {

		/**
		 * Every page start shows the shared progress dialog and every page finish dismisses it.
		 */
		public void onPageFinished(WebView view, String url) {

			dismissDialog();
			super.onPageFinished(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showDialog();
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// A load error on the billing market page sends the WebView back to the previous page
			// instead of leaving it on the error.
			if (failingUrl.startsWith("http://billing.bookstore.example/market")) {
				view.goBack();
			}
		}

		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			boolean result = false;
			
			// Hands the URL to whatever app handles ACTION_VIEW for it. If none is installed, the
			// error is logged and the URL is still treated as handled.
			if( url.startsWith("tel:") == true || url.startsWith("market://") == true){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
			
			// bookstore://download.bookstore.example?sellType=...&buyordernum=...
			if (url.startsWith("bookstore://download.bookstore.example")) { // 다운로드
				// Shows a confirm dialog that cannot be cancelled. The download only starts when
				// the user presses yes.
				result = true;
				
				final AlertDialog.Builder dialog = new AlertDialog.Builder(
						StoreActivity.this);
				dialog.setMessage(getResources().getString(
						R.string.download_message))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										downBook(url.replaceAll("bookstore://download.bookstore.example\\?", ""));
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										dialog.cancel();
									}
								});
				dialog.setTitle(getResources().getString(
						R.string.download));
				dialog.show();
			} else if (url.trim().startsWith("intent://download.bookstore.example")) { // 다운로드
				result = true;

				final AlertDialog.Builder dialog = new AlertDialog.Builder( StoreActivity.this);
				dialog.setMessage(getResources().getString(
						R.string.download_message))
						.setCancelable(false)
						.setPositiveButton(
								getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										// Same as the bookstore scheme, but the URL is trimmed
										// first, so leading or trailing spaces neither block the
										// match nor reach downBook.
										downBook(url.trim().replaceAll("intent://download.bookstore.example\\?", ""));
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int id) {
										dialog.cancel();
									}
								});
				dialog.setTitle(getResources().getString(
						R.string.download));
				dialog.show();
			} else if (url.contains("/mobile/userLoginPage.do")) {
				result = true;

				LoginDialog ld = new LoginDialog(StoreActivity.this, returnEventListener);
				ld.show();
			} else if (url.contains("/mobile/userLogoutMobile.do")) {
				result = true;

				logoutDialog(webView);

			} else if (url.contains("/mobile/libraryBuyBook.do")) {
				result = true;

				// Buy and basket pages need a login. Without one, the login dialog opens and the
				// page is not loaded.
				if (!isLogin()) {
					LoginDialog ld = new LoginDialog(StoreActivity.this,
							returnEventListener);
					ld.show();
				} else {
					view.loadUrl(url);
				}
			} else if (url.contains("/mobile/bookBasketList.do")) {
				result = true;

				if (!isLogin()) {
					LoginDialog ld = new LoginDialog(StoreActivity.this,
							returnEventListener);
					ld.show();
				} else {
					view.loadUrl(url);
				}
			} else {
				
				if (url.startsWith("http://billing.bookstore.example/market")) {
					// The billing market page is always loaded inside this WebView, before the
					// broad "market" pattern below could send it to an external app.
					view.loadUrl(url);
					return true;
				}
				// 외부 앱(결제, 백신 등) 호출
				else if (url.contains("DroidXAntivirus.apk") || url.contains("droidxantivirus")|| url.contains("vguardstart") || url.contains("vguardcheck") || url.contains("vguardend") || url.contains("ahnlabv3mobileplus") || url.contains("smshinhanansimclick") || url.contains("smhyundaiansimclick")
							|| url.contains("hdcardappcardansimclick") || url.contains("http://m.ahnlab.com/kr/site/download") || url.contains(".apk") || url.contains("shinhan-sr-ansimclick") || url.contains("lottesmartpay")
							|| url.contains("mpocket.online.ansimclick") || url.contains("ansimclickscard")|| url.contains("ispmobile") 
							|| url.contains("market") || url.contains("mvaccinestart") || url.contains("kftc-bankpay") || url.contains("cloudpay") || url.contains("hanaansim"))
				   {
					
					try {
						try {
							// URLs matching these patterns are parsed as intent URIs. For an
							// intent: URL with no matching installed activity but with a named
							// package, the app store search for that package opens instead.
							Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

							if (url.startsWith("intent")) {
								if (getPackageManager().resolveActivity(
										intent, 0) == null) {
									String pkgName = intent.getPackage();
									if (pkgName != null) {
										Uri uri = Uri.parse("market://search?q=pname:"
												+ pkgName);
										intent = new Intent(
												Intent.ACTION_VIEW, uri);
										StoreActivity.this
												.startActivity(intent);
										return true;
									}
								}

								
								if (url.contains("kftc-bankpay")) {

									// Cuts the fixed app-scheme prefix off by its length and adds
									// "&" so the last parameter also ends with a separator. For
									// example, prefix + "x=1" becomes "x=1&". The result is then
									// URL-decoded and scanned for the callback params.
									String dataString = intent.getDataString();
									String appSchemeUrl = "kftc-bankpay://eftpay?callbackfunc=poqapptest://https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp";
									dataString = dataString.substring(appSchemeUrl.length()) + "&";
									
									String reqParam = dataString;
									try {
										reqParam = URLDecoder.decode(reqParam, "utf-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									
									getCallbackparam(reqParam);
				 
									// Starts the bank-pay app's main activity directly by
									// component, passing the decoded request. Its reply arrives in
									// onActivityResult under REQ_KFTC.
									Intent kftcIntent = new Intent( "android.intent.action.MAIN");
									kftcIntent.setComponent(new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity"));
									kftcIntent.putExtra("requestInfo",	reqParam);
									startActivityForResult(kftcIntent, REQ_KFTC);
									return true;
								}
								
								// Other intent: URLs are reduced to their data URI and opened with
								// ACTION_VIEW.
								Uri uri = Uri.parse(intent.getDataString());

								intent = new Intent(Intent.ACTION_VIEW, uri);
								StoreActivity.this.startActivity(intent);
								return true;
							} else {
								// Matching URLs that are not intent: URLs are opened as they are
								// by an external viewer.
								Uri uri = Uri.parse(url);
								intent = new Intent(Intent.ACTION_VIEW, uri);
								StoreActivity.this.startActivity(intent);
								return true;
							}

						} catch (URISyntaxException ex) {
							// An unparsable intent URI returns false, which lets the WebView try
							// to load it itself.
							return false;
						}

					} catch (ActivityNotFoundException e) {
						// If no app can take the URL, the method returns false and the WebView
						// handles it.
						result = false;
						e.printStackTrace();
					}
					
				} else {
					// Any URL not matched above is loaded in this same WebView and reported as
					// handled.
					result = true;
					view.loadUrl(url);
				}
			}

			return result;
		}
	}
	

	/**
	 * 화면 터치 이벤트
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		hideMenu();
		
		// Returning false leaves the touch for the WebView to scroll, zoom or click.
		return false;
	}


	/**
	 * @param requestCode
	 *            호출자가 요청 한 request code
	 * @param resultCode
	 *            피호출자가 돌려주는 result code
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 설정화면에서 돌아올경우 처리
		initScreen();		
		
		// the bank app answers with its own request code
		if ((requestCode == REQ_KFTC) && (data != null)) {
					// The three bankpay extras are combined with the saved callback params into
					// one form body.
					String strResultCode = data.getExtras().getString( "bankpay_code");
                    String strResultValue = data.getExtras().getString( "bankpay_value");
                    String strResultEpType = data.getExtras().getString( "hd_ep_type");

					String url = "https://testpg.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp";
					String postData = "bankpay_code=" + strResultCode + "&bankpay_value=" + strResultValue
							+ "&hd_ep_type=" + strResultEpType + "&callbackparam1="	+ mCallbackparam1
							+ "&callbackparam2=" + mCallbackparam2 + "&callbackparam3="	+ mCallbackparam3
							+"&launchmode=android_app";
					  
					  // History is cleared before posting, so the back key cannot return into the
					  // payment steps that came before.
					  webView.clearHistory();
					  webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		} else if ((requestCode == 17) && (data != null)) {

			// The returning screen's DATA_TYPE picks the next step. A missing extra reads as 0,
			// which loads the my-book store page.
			switch (data.getIntExtra("DATA_TYPE", 0)) {
				// 로컬 파일 추가 (이어서 전달받은 URL 로딩)
				case 32:
					// The local-file screen is opened again under request 17, so its own result
					// comes back through this method.
					Intent intent = new Intent(this, MyFileAddActivity.class);
					startActivityForResult(intent, 17);
					break;

				// 전달받은 URL 로딩
				case 33: {
	
					try {
						String url = data.getStringExtra("URL");
	
						int conn = InnNetworkStatusUtil.checkNetworkConnectType(this);  					
						// 연결되지 않음
						if(conn == 0) {
							
							webView.loadUrl("about:blank");
							toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
						} else {
							webView.loadUrl(url);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;

				case 0:

					int conn = InnNetworkStatusUtil.checkNetworkConnectType(this);  					
					// 연결되지 않음
					if(conn == 0) {
						
						webView.loadUrl("about:blank");
						toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
					} else {
						webView.loadUrl(UrlParserUtil.storeMyBook);
					}					
					break;
					
				// 내 상점 보기
				case 1:
					int conn1 = InnNetworkStatusUtil.checkNetworkConnectType(this);  					
					// 연결되지 않음
					if(conn1 == 0) {
						
						webView.loadUrl("about:blank");
						toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
					} else {
						webView.loadUrl(UrlParserUtil.myShopUrl);
					}						
					break;

				// 로그인 상태 갱신 후 첫 화면 로딩
				case 2:
					if (isLogin()) {
						setLoginBtn(false);
					} else {
						setLoginBtn(true);
					}
					int conn2 = InnNetworkStatusUtil.checkNetworkConnectType(this);
					// 연결되지 않음
					if(conn2 == 0) {
						
						webView.loadUrl("about:blank");
						toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
					} else if (data.getStringExtra("URL") != null) {
						// a logout from another screen also ends the web session
						webView.loadUrl(data.getStringExtra("URL"));
					} else {
						webView.loadUrl(UrlParserUtil.getLoadUrl(this));
					}
					break;

				// 다운로드 단행본
				case 3:
					intent = new Intent(this, MyBookActivity.class);
					startActivityForResult(intent, 17);
					break;
					
				// 로그아웃
				case 6:
					// Clears the use flag, opens the intro screen and finishes this activity, so
					// it is not left behind in the back stack.
					App_DB.setBridalorUse(this, "");
					
					intent = new Intent(StoreActivity.this, IntroActivity.class);
					startActivity(intent);
					
					finish();
					break;	
					
				// 설정 불러오기
				case 18:
					 intent = new Intent(this, BridalorSettingActivity.class);
					 
					 startActivityForResult(intent, 17);
					break;
					
				default:
					break;

			}
		} else {
			// Covers any other return: a different request code, or request 17 or REQ_KFTC with
			// null data. It refreshes the login button and reloads the start page.
			if (isLogin()) {
				setLoginBtn(false);
			} else {
				setLoginBtn(true);
			}

			int conn = InnNetworkStatusUtil.checkNetworkConnectType(this);  					
			// 연결되지 않음
			if(conn == 0) {
				webView.loadUrl("about:blank");
				toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			} else {
				
				webView.loadUrl(UrlParserUtil.getLoadUrl(this));
			}
		}
	}
	

 	/**
 	 * Fetches banner info off the UI thread, then on the UI thread writes the result into hm and
 	 * opens the EPUB viewer.
 	 */
 	public class bannerTask extends AsyncTask <XmlDom, Boolean, Boolean> {

		HashMap<String, String> hm;
		
		public bannerTask(HashMap<String, String> hm) {
			this.hm = hm;
		}
		
    	@Override
    	protected void onPreExecute() {
			super.onPreExecute();
    	}
    	
		@Override
		protected Boolean doInBackground(XmlDom... params) {
			
			String url = "";
			String eancode = "";
			
			try {
				// When the book record has an ebook info value, the banner URL is built for that
				// value; otherwise the generic banner URL is used.
				eancode = hm.get("CM_EBOOK_INFO");
			} catch (Exception e) {
				e.printStackTrace();
			}

			if(eancode != null && !eancode.equals("")){
				url = UrlParserUtil.getBannerUrl(eancode);
			}else{
				url = UrlParserUtil.getBannerUrl();
			}
			
			AjaxCallback<XmlDom> cb;
			
			cb = new AjaxCallback<XmlDom>();
			// A 1000 ms timeout limits how long the viewer waits. On timeout xml is null and no
			// banner is used.
			cb.timeout(1000);
			cb.url(url).type(XmlDom.class);
			
			// This is a blocking call, made here on the task's background thread.
			aq.sync(cb);
			
			XmlDom xml = cb.getResult();
			
			if(xml == null) {
				isBanner = false;
			} else {
				try {
					// ERR_CODE "0" means a banner exists. Any other code, a missing tag or a parse
					// error turns the banner off.
					if(!xml.text("ERR_CODE").trim().equals("0")) {
						isBanner = false;
					} else {
						isBanner = true;
						
						img_url = xml.tag("BANNER_INFO").text("IMG_URL").trim();
						target_url = xml.tag("BANNER_INFO").text("TARGET_URL").trim();
					}
				} catch (Exception e) {
					isBanner = false;
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// img_url and target_url are only written when a banner is found. With BANNER_USE "N",
			// they carry whatever values were stored before.
			hm.put("BANNER_USE", (isBanner == true) ? "Y" : "N");
			hm.put("IMG_URL", img_url);
			hm.put("TARGET_URL", target_url);
			
			openBookViewer(hm);
		}
    }




	/**
	 * End of the license period as read from the license XML. It is "" when the tag is absent.
	 */
	String ENDDAY;




	String CID;




	String USER;

	/**
	 * Together with SPPID, it keys the local content lookup, both in the duplicate check and when
	 * opening the book after import.
	 */
	String SPID;




	String FILETYPE;




	String SPPID;




	/**
	 * Set by bannerTask's background work and read in its onPostExecute.
	 */
	private boolean isBanner=false;

	private String img_url="";

	private String target_url="";




	String STARTDAY;
	
	/**
	 * Created lazily on the first import and reused afterwards. Its dismiss listener cancels
	 * epubTask.
	 */
	private AbookaLoading_Dialog dlgFileImport = null;
	/**
	 * The running import, if any. It is cancelled and nulled before a new import starts and
	 * whenever the loading dialog is dismissed.
	 */
	private AbookaBuyFileImport_AsynTask epubTask = null;
	
	/**
	 * Request code for the bank-pay app, kept separate from 17, which the child screens use.
	 */
	private final int REQ_KFTC = 1000000;
	

	/**
	 * Given to the login and search dialogs. Only search and StoreLoginEvnet do anything; the
	 * other callbacks are empty.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener() {
	
		@Override
		public void returnOk(int position) {

		}

		@Override
		public void login(int status, HashMap<String, String> hm) {

		}

		@Override
		public void logout(HashMap<String, String> hm) {
		
		}

		@Override
		public void search(String search) {
			// Each search replaces the current page with the store's search results for the given
			// text.
			webView.loadUrl(UrlParserUtil.searchBookUrl(search));
		}

		@Override
		public void bookCase(int groupId, String type, String groupTitle) {
		
		}

		@Override
		public void moveBookGroup(int moveBookGroup) {
		
		}

		@Override
		public void checked(boolean check, int position) {
			
		}

		@Override
		public void downBook(String flag, int position) {
		
		}

		@Override
		public void orderBy(String selectStr) {
		
		}

		@Override
		public void categoryClick(int type, HashMap<String, Object> map,
				int idFlag, String lib_cd) {
			
		}

		//웹에서 로그인후 
		@Override
		public void StoreLoginEvnet(String url) {
			// "LOGIN_OK" switches the button to its logged-in state and loads the login URL built
			// from the current token. Any other value is loaded as a URL.
			if(url.equals("LOGIN_OK")){
				
				setLoginBtn(false);
				
				webView.loadUrl(UrlParserUtil.bridalorLoginUrl(Constant.mszAccessToken));
				
			}else
				webView.loadUrl(url);
		}

		@Override
		public void showReturnBookDialog(String msg) {
			
		}
		
	};

	
}
