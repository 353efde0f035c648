/*
 * Shows the detail page of one library e-book and drives lending, reservation, cancel, download
 * and opening of it. onCreate reads the URLs from the launching intent, then initDetailData runs
 * detailTask, which copies the item's metadata into the activity's string fields, and then
 * checkTask, which sets LIB_CD when the user already holds the item and gives btn_rental a
 * background and a tag. A click on the button dispatches on that tag. It can send a lend, reserve
 * or cancel request whose callback reloads the page, import a download through FileImportUtil, or
 * open the local copy through bannerTask and openBookViewer for EPUB or opnePdfViewer for PDF. The
 * tasks and callbacks share state only through the activity fields, so the down and view actions
 * depend on LIB_CD left by checkTask. Viewers start with request code 17, and onActivityResult
 * either forwards their result or clears temp files and reloads.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.AbookaLoading_Dialog;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaFileImport_AsynTask;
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
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.StringUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * <p>
 * 컨텐츠 분류의 [대출/예약] 기능을 구현한  Activity.
 * </p>
 */
public class DetailCategoryActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener {
	/**
	 * Shared AQuery instance, used for view binding on the UI thread and for the synchronous
	 * requests in detailTask, checkTask and bannerTask.
	 */
	private AQuery aq;
	/**
	 * Item metadata filled by detailTask from the first feed entry; ID is later matched against
	 * checkTask's entries, and the YN and count fields choose the button state.
	 */
	private String URL, NAME, TITLE, CONTENT, ID, BOOK_TITLE, IMAGE, TYPE, LENDING_YN, RESERVE_YN;
	private String SUB_TITLE = "", COUNT = "";
	private String PUBLISHER, RESERVE_CNT, LENDING_CNT, DESCRIPTION, RESERVE_USE_CNT;

	/**
	 * DETAIL_URL and MAIN_URL come from the intent; TAG_NAME picks the HTML or XML request form;
	 * LIB_CD is the user's holding id, set by checkTask on a match and cleared after a failed
	 * download, a viewer launch or a declined open.
	 */
	private String DETAIL_URL, LIB_CD, MAIN_URL, TAG_NAME;
	
	private Button btn_rental;
	/**
	 * Gives KeyDelegate access to the application's key manager.
	 */
	private BridalorApplication app;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_category);
		
		app = (BridalorApplication) getApplication();
		
		
		initScreen();
		
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);

		TITLE = getIntent().getStringExtra("TITLE");
		SUB_TITLE = getIntent().getStringExtra("SUB_TITLE");
		COUNT = getIntent().getStringExtra("COUNT");

		setMenuOnClickListener(this);

		setTitleOnClickListener(this, TITLE, 28);

		aq = new AQuery(this);
		
		// The sub-title label ends with " 총 " so that COUNT and the quantity label complete it;
		// when COUNT is missing both count views are hidden rather than left blank.
		if (SUB_TITLE != null && !SUB_TITLE.equals("")) ((AQuery) aq.id(R.id.tv_sub_title)).text(SUB_TITLE + " 총 ");
		else ((AQuery) aq.id(R.id.tv_sub_title)).visibility(View.GONE);
		
		if (COUNT != null && !COUNT.equals("")) ((AQuery) aq.id(R.id.tv_count)).text(COUNT);
		else {
			((AQuery) aq.id(R.id.tv_count)).visibility(View.GONE);
			((AQuery) aq.id(R.id.tv_bookqty)).visibility(View.GONE);
		}
		
		DETAIL_URL = getIntent().getStringExtra("DETAIL_URL");
		MAIN_URL = getIntent().getStringExtra("MAIN_URL");
		
		// TAG_NAME is looked up per library by MAIN_URL; an exception or a null result falls back
		// to "html", which selects the HTML requests and getRentalCallBack.
		try {
			TAG_NAME = AbookaSQLiteChange_LibraryMasterBiz.getTagName(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), MAIN_URL);
		} catch (Exception e) {	e.printStackTrace();
			TAG_NAME = "html";
		}
		
		if (TAG_NAME == null) TAG_NAME = "html";

		// The button stays hidden until checkTask has given it a tag, so a click never meets a
		// null tag.
		btn_rental = (Button) findViewById(R.id.btn_rental);
		btn_rental.setVisibility(View.GONE);
		btn_rental.setOnClickListener(this);
		
		// The detail load starts last, after the views and TAG_NAME it relies on are ready.
		initDetailData();
	}
	
	/**
	 * Loading dialog and import task for the current download; FileImportOneFile reuses the dialog
	 * and cancels any earlier task before it starts a new one.
	 */
	private AbookaLoading_Dialog dlgFileImport = null;
	private AbookaFileImport_AsynTask epubTask = null;
	
	/**
	 * Entry point for loading and reloading the page. With no connection (type 0) it only shows a
	 * toast and leaves the screen as it is; otherwise detailTask runs and then chains checkTask.
	 */
	private void initDetailData() {
		
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		if (connType == 0) {
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		} else {
			new detailTask().execute();
		}
	}

	/**
	 * Builds the download-parameter request from MAIN_URL and LIB_CD and hands the reply to
	 * getFileImportCallBack, so LIB_CD from checkTask must be set.
	 */
	private void downLoad(String id, String url) {

		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);

		if (connType == 0) {
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		} else {

			ajaxXmlDomCallBack(aq,
					UrlParserUtil.getParamUrl(DetailCategoryActivity.this, MAIN_URL, LIB_CD),
					getFileImportCallBack());
		}
	}
	
	/**
	 * A null document shows the status error. N4_ERROR_CODE "0" derives the file URL from the same
	 * XML and starts the import, and any other code shows ERROR_MESSAGE. Each failure path clears
	 * LIB_CD, so a later down or view needs checkTask to set it again.
	 */
	private AjaxCallback<XmlDom> getFileImportCallBack() {

		return new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {

				if (xml == null) {
					toastMessage(getErrorMessage(status));
					LIB_CD = null;
				} else {

					try {
						if (xml.text("N4_ERROR_CODE").equalsIgnoreCase("0")) {
							String downUrl = UrlParserUtil.downloadUrl(DetailCategoryActivity.this, MAIN_URL, xml);
							mFileImport.FileImportOneFile(downUrl, xml);
						} else {
							toastMessage(xml.text("ERROR_MESSAGE"));
							LIB_CD = null;
						}
					} catch (Exception e) {
						toastMessage("파일을 여는중 오류가 발생했습니다.");
						LIB_CD = null;
					}
				}
			}
		};
	}
	
	private AjaxCallback<String> getRentalCallBack() {

		return new AjaxCallback<String>() {

			@Override
			public void callback(String url, String html, AjaxStatus status) {
				
				if(html == null) {
					
					toastMessage(getErrorMessage(status));
					dismissDialog();
					
				}else {
					
					// Callback for the HTML form of rental, reservation and cancel requests. The
					// server reports failures as a JavaScript alert in the page head, so when such
					// a script exists its text is shown and the page is not reloaded.
					Document doc = Jsoup.parse(html.toString());
					
					Element alertScript = null;
					for (Element script : doc.head().select("script")) {
						if (script.data().contains("alert")) { alertScript = script; break; }
					}
					if (alertScript != null) {
						
						// The message is taken from the first script in the head that contains
						// "alert", up to the first ';', with "alert", quotes and parentheses
						// stripped. For example, alert('Done'); becomes Done.
						String message = alertScript.data().split(";")[0].replaceAll("alert", "").replaceAll("'", "").replaceAll("\\)","").replaceAll("\\(","");
						toastMessage(message);
						dismissDialog();
						
					} else {

						// The tag still names the action that was clicked, because only checkTask
						// changes it. On success the loading dialog is not dismissed here; the
						// reload started by initDetailData dismisses it when its tasks finish.
						String tag = btn_rental.getTag().toString();

						if (tag.equals("rental")) {

							toastMessage("대여를 완료하였습니다.");
							initDetailData();

						} else if (tag.equals("reserve")) {

							toastMessage("예약이 완료되었습니다.");
							initDetailData();

						} else if (tag.equals("rescancel")) {

							toastMessage("예약취소가 완료되었습니다.");
							initDetailData();

						} else {
							// Tag "" (the reservation image from the last checkTask branch) sends
							// a rental request and lands here with no message.
							initDetailData();
						}
					}
				}
			}
		};
	}
	
	/**
	 * XML counterpart of getRentalCallBack, used when TAG_NAME is not html. A FLAG of "false" in
	 * any letter case is a failure that shows ERROR_MESSAGE; any other FLAG text counts as success
	 * and reloads the page.
	 */
	private AjaxCallback<XmlDom> getRentalXmlCallBack() {

		return new AjaxCallback<XmlDom>() {

			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				
				if (xml == null) {

					toastMessage(getErrorMessage(status));
					dismissDialog();
				
				} else {
					
					if (xml.text("FLAG").equalsIgnoreCase("false")) {
						
						toastMessage(xml.text("ERROR_MESSAGE"));
						dismissDialog();
						
					} else {
						
						String tag = btn_rental.getTag().toString();

						if (tag.equals("rental")) {

							toastMessage("대여를 완료하였습니다.");
							initDetailData();

						} else if (tag.equals("reserve")) {

							toastMessage("예약이 완료되었습니다.");
							initDetailData();

						} else if (tag.equals("rescancel")) {

							toastMessage("예약취소가 완료되었습니다.");
							initDetailData();

						} else {

							initDetailData();
						}
					}
				}
			}
		};
	}
	
	
	/**
	 * Opens a downloaded EPUB in the reader. hm is a content row from the local database plus the
	 * BANNER_USE, IMG_URL and TARGET_URL keys added by bannerTask. Flag columns are "0" for false
	 * and any other value for true; numeric columns that do not parse throw to the caller.
	 */
	public void openBookViewer(HashMap<String, String> hm) throws Exception 
	{
		
		hideMenu();
    	
    	int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));

    	String title = hm.get("CM_TITLE");
    	String creator = hm.get("CM_WRITER");
    	
    	boolean isRTL;
    	if(hm.get("CM_ISRTN").equals("0")) {
    		isRTL = false;
    	}else {
    		isRTL = true;
    	}
    	
    	boolean isRead;
    	if(hm.get("CM_ISREAD").equals("0")) {
    		isRead = false;
    	}else {
    		isRead = true;
    	}
    	
    	boolean isVerticalWriting;
    	if(hm.get("CM_ISVERTICALWRITING").equals("0")) {
    		isVerticalWriting = false; 
    	}else {
    		isVerticalWriting = true;
    	}
		
	    double position = Double.parseDouble(hm.get("CM_POSITION"));

		int spread = Integer.parseInt(hm.get("CM_SPREAD"));
	    int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));
		
	    // The unpacked book lives in a folder per library and item: library id "L1" and CM_LIB_CD
	    // "123" give the folder for "L1_123" and the file name "123.EPUB".
	    HashMap<String, String> library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), hm.get("CM_MAIN_URL"));
		String libraryId = library.get("LM_LIBRARY_ID");
		
		String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, libraryId + "_" + hm.get("CM_LIB_CD"));
		
		String fileName = hm.get("CM_LIB_CD")+".EPUB";
		
		InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM", hm.get("CM_CONTENT_ID"), hm.get("CM_MAIN_URL"), hm.get("CM_LIB_CD"), contentFolderPath);

		// The book information decides the viewer: fixed-layout books go to MagazineActivity and
		// reflowable ones to BookViewActivity.
		BookInformation bookInfomation = getBookInformation(fileName, contentFolderPath, "");
		boolean isFixedLayout = bookInfomation.isFixedLayout;
    	
		if (fileAccessor == null) {
			toastMessage("파일을 읽는데 실패하였습니다.");
			
		} else {

			
			// The reader's storage directory is set to the app's files directory only when none is
			// set yet.
			if (SkySetting.getStorageDirectory() == null) {
				SkySetting.setStorageDirectory(getFilesDir().getAbsolutePath(), "bridalor");
			}
			
			Intent intent = null;
			
			if(!isFixedLayout)
				intent = new Intent(this, BookViewActivity.class);
			else
				intent = new Intent(this, MagazineActivity.class);

			
			intent.putExtra("BOOKCODE", bookCode);
			intent.putExtra("TITLE", title);
			intent.putExtra("AUTHOR", creator);
			intent.putExtra("BOOKNAME", fileName);
			intent.putExtra("BOOKPATH", contentFolderPath);
			
			// A right-to-left book that has never been read starts at 1.0 instead of the stored
			// position; for example CM_ISRTN "1" and CM_ISREAD "0" give 1.0 whatever CM_POSITION
			// holds.
			if (((isRTL) && (!isRead))  ) {
				intent.putExtra("POSITION", 1.0);
			} else {
				intent.putExtra("POSITION", position);
			}
			
			intent.putExtra("RTL", isRTL);
			intent.putExtra("VERTICALWRITING", isVerticalWriting);
			intent.putExtra("SPREAD", spread);
			intent.putExtra("ORIENTATION", orientation);
			
			intent.putExtra("BANNER_USE", hm.get("BANNER_USE"));
			intent.putExtra("IMG_URL", hm.get("IMG_URL"));
			intent.putExtra("TARGET_URL", hm.get("TARGET_URL"));
			
			// Request code 17 is the one onActivityResult checks before it forwards the viewer's
			// result.
			startActivityForResult(intent, 17);
		}
		
		// LIB_CD is cleared whether or not the viewer opened.
		LIB_CD = null;
	}
	
	
	/**
	 * Builds the reader's book information for fileName in baseDirectory. A SkyProvider is tied to
	 * the book and given a KeyDelegate so encrypted content can be decrypted with keys from the
	 * application's key manager. makeInformation then reads the book before the caller checks
	 * isFixedLayout.
	 */
	public BookInformation getBookInformation(String fileName, String baseDirectory, String coverPath){
    	BookInformation bi = new BookInformation();
    	
    	SkyProvider skyProvider = new SkyProvider();
    	
    	bi = new BookInformation();
    	bi.setFileName(fileName);
    	bi.setBaseDirectory(baseDirectory);
    	bi.setContentProvider(skyProvider);
    	
    	File cover = new File(coverPath);
    	if (cover.exists()== false) {
    		bi.setCoverPath(coverPath);
    	}
    	
    	skyProvider.setBook(bi.getBook());
    	skyProvider.setKeyListener(new KeyDelegate());
    	
    	bi.makeInformation();
    	    	
    	return bi;
    }
	
	/**
	 * pdf file 뷰어 호출
	 * @param hm
	 * @param extension
	 */
	public void opnePdfViewer(HashMap<String, String> hm, String extension) {
		
		hideMenu();

    	String targetFilePath = hm.get("CM_ORG_FILE_FULL_PATH");
		String cm_contentId  = hm.get("CM_CONTENT_ID");

		// The PDF is decoded into a temporary folder keyed by the numeric content id and created
		// if missing; CM_CONTENT_ID must be an integer and both position columns must parse as
		// doubles.
		String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, Integer.parseInt(cm_contentId));
		double position = Double.parseDouble(hm.get("CM_POSITION"));
		double last_position = Double.parseDouble(hm.get("CM_LAST_POSITION"));

		File contentFolderFile = new File(contentFolderPath);
		if (!contentFolderFile.exists()) contentFolderFile.mkdirs();

		// The output name is the content id plus the original extension, appended directly to the
		// folder path: id "42" with ".PDF" gives contentFolderPath + "42.PDF".
		String fileName = cm_contentId + extension;
		String tempDecodeFilePath = contentFolderPath + fileName;
		
		// Unpacking uses the device UDID. An empty result means success, and any other string is
		// an error message that is shown instead of opening the reader.
		String result = AbookaZipUtil.unzip_opms_talsara(this, targetFilePath, tempDecodeFilePath, App_DB.getUDID(this), 1);
		if (!"".equals(result)) toastMessage(result);
    	else {
   			Intent intent = new Intent(this, ReaderWithControllerActivity.class);
   			intent.putExtra("FILE_PATH", contentFolderPath);
   			intent.putExtra("FILE_NAME", fileName);
   			intent.putExtra("CM_POSITION", position);
   			intent.putExtra("CM_LAST_POSITION", last_position);
   			intent.putExtra("CM_CONTENT_ID", cm_contentId);
   			startActivityForResult(intent, 17);
    	}
	}
	/**
	 * Banner outcome written by bannerTask on its background thread and read in its onPostExecute;
	 * img_url and target_url change only on a successful reply, so BANNER_USE tells the viewer
	 * whether they apply.
	 */
	private boolean isBanner = false;
	private String img_url="", target_url="";
	
	/**
	 * Fetches banner information before an EPUB opens, then calls openBookViewer on the UI thread
	 * with the banner keys added to hm. doInBackground returns null, and the outcome travels
	 * through the activity fields.
	 */
	public class bannerTask extends AsyncTask<XmlDom, Boolean, Boolean> {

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
		    
			String url ; 
			String eancode = "";
			
			try {
				eancode = hm.get("CM_EBOOK_INFO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// A non-empty CM_EBOOK_INFO selects the item-specific banner URL; otherwise the
			// general banner URL is used.
			if (eancode != null && !eancode.equals("")) {
				url = UrlParserUtil.getBannerUrl(eancode);
			} else {
				url = UrlParserUtil.getBannerUrl();
			}
		    
		    // The request runs synchronously on this background thread with a 1000 ms timeout; a
		    // null result means no banner.
		    AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
	        cb.timeout(1000);
	        cb.url(url).type(XmlDom.class);
	        aq.sync(cb);
	        
	        XmlDom xml = cb.getResult();
	        
	        if(xml == null) {
	        	isBanner = false;
	           
	        } else {
	        	try {
	        		// Only ERR_CODE "0" after trimming turns the banner on; any other code, or an
	        		// exception while reading the tags, turns it off.
	        		if (!(xml.text("ERR_CODE").trim()).equals("0")) {
	        			 isBanner = false;
	        		} else {
	        			isBanner = true;
	        			img_url = (xml.tag("BANNER_INFO").text("IMG_URL")).trim();
	        			target_url = (xml.tag("BANNER_INFO").text("TARGET_URL")).trim();
	        		}
	        		
	        	} catch (Exception e) {
	        		isBanner = false;
	        	}
	        }
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		    
			hm.put("BANNER_USE", (isBanner) ? "Y" : "N");
			hm.put("IMG_URL", img_url);
			hm.put("TARGET_URL", target_url);
			
			// Errors from openBookViewer, such as a column that does not parse, end in a toast
			// here instead of escaping the task.
			try {
				openBookViewer(hm);
			} catch (Exception e) {
				e.printStackTrace();
				toastMessage("뷰어를 여는중 에러가 발생하였습니다.");
			}
		}
	}
	
	/**
	 * Owns the download import. It runs the import task and reacts to its progress, success and
	 * failure through three Handlers. These are created with the activity on the main thread, so
	 * their UI work runs there.
	 */
	private FileImportUtil mFileImport = new FileImportUtil();

	private class FileImportUtil {

		public void Init() {

		}

		/**
		 * Starts importing one downloaded file. Any running import is cancelled first, and
		 * dismissing the loading dialog cancels the current task, so closing the dialog aborts the
		 * import.
		 */
		public void FileImportOneFile(String downUrl, XmlDom xml) {
			
		    if (epubTask != null) {
			    epubTask.setCancel();
			    epubTask = null;
		    }
		    
			if (dlgFileImport == null) dlgFileImport = new AbookaLoading_Dialog(DetailCategoryActivity.this);
			dlgFileImport.show();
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
			
			epubTask = new AbookaFileImport_AsynTask(DetailCategoryActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
			// Metadata from detailTask and LIB_CD from checkTask travel with the download; after
			// success, getInfo looks the row up by the same MAIN_URL and LIB_CD.
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("CM_WRITER", NAME);
			hm.put("CM_LIB_CD", LIB_CD);
			hm.put("CM_MAIN_URL", MAIN_URL);
			hm.put("CM_TITLE", BOOK_TITLE);
			hm.put("CM_PUBLISHER", PUBLISHER);
			hm.put("CM_IMAGE", IMAGE);
			epubTask.execute(downUrl, xml, hm);
		}

		private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
		
		/**
		 * Shows the text of each progress message's obj in the loading dialog; a message without
		 * obj only prints a stack trace.
		 */
		private class ProgressMessage_Handler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					if (dlgFileImport != null) dlgFileImport.ui_progress_text.setText(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler();
		
		/**
		 * After a successful import, asks whether to open the book now. Confirming looks up the
		 * new row and opens it the way a view click does; declining clears LIB_CD and reloads the
		 * page.
		 */
		private class ImportSuccess_Handler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
				    
				    if (dlgFileImport != null) dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
				    
					new AlertDialog.Builder(DetailCategoryActivity.this).setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						    
							// cancel also dismisses the dialog, so its dismiss listener cancels
							// and clears epubTask.
							if (dlgFileImport != null) dlgFileImport.cancel();
							
							HashMap<String, String> hm = null;
							
							try {
								hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), MAIN_URL, LIB_CD);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(hm == null) {
								toastMessage("데이터를 가져오는 중 에러가 발생하였습니다.");
								LIB_CD = null;
							} else {
								// The viewer is chosen by the extension after the last dot,
								// matched in any letter case: "/x/book.epub" gives ".epub"; other
								// extensions open nothing.
								int index = hm.get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
								String extension = hm.get("CM_ORG_FILE_FULL_PATH").substring(index);
								
								if (extension.equalsIgnoreCase(".EPUB")) new bannerTask(hm).execute();
								else if (extension.equalsIgnoreCase(".PDF")) opnePdfViewer(hm, extension);
							}
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						    
							if (dlgFileImport != null) dlgFileImport.cancel();
							LIB_CD = null;
							initDetailData();
						}
					}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		private ImportFail_Handler mImportFailHandler = new ImportFail_Handler();
		
		/**
		 * Shows the failure text from msg.obj in an alert; confirming closes the loading dialog,
		 * which also cancels the task.
		 */
		private class ImportFail_Handler extends Handler {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {

					new AlertDialog.Builder(DetailCategoryActivity.this).setMessage(msg.obj.toString()).setPositiveButton("확인", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						    
							if (dlgFileImport != null) dlgFileImport.cancel();
						}
					}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * First stage of initDetailData: fetches DETAIL_URL synchronously on a background thread and
	 * copies the first entry into the activity fields, returning "" on success or the status error
	 * message when no document came back.
	 */
	public class detailTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {

			showDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = "";
			AjaxCallback<XmlDom> detailCallBack = new AjaxCallback<XmlDom>();
			detailCallBack.url(DETAIL_URL).type(XmlDom.class);
			aq.sync(detailCallBack);
			XmlDom detailXmlDom = detailCallBack.getResult();

			if (detailXmlDom == null) {
				result = getErrorMessage(detailCallBack.getStatus());
			} else {
				// With no entries the fields keep their earlier values and the result is still "",
				// so checkTask runs anyway.
				List<XmlDom> entries = detailXmlDom.tags("entry");

				if (entries != null && entries.size() > 0) {

					BOOK_TITLE = StringUtil.getString(entries, 0, "title");
					PUBLISHER = StringUtil.getString(entries, 0, "dc:publisher");
					CONTENT = StringUtil.getString(entries, 0, "content");
					ID = StringUtil.getString(entries, 0, "id");
					DESCRIPTION = StringUtil.getString(entries, 0, "description");
					NAME = StringUtil.getTagString(entries, 0, "author", "name");
					IMAGE = StringUtil.getTagsString(entries, 0, "link", 1, "href");
					LENDING_YN = StringUtil.getTagsString(entries, 0, "link", 0, "lending_yn");
					// A blank lending_cnt becomes "0" so that checkTask can parse it; otherwise
					// the raw attribute of the first link is kept.
					LENDING_CNT = StringUtil.getTagsString(entries, 0, "link", 0, "lending_cnt").trim().equals("") ? "0" : entries.get(0).tags("link").get(0).attr("lending_cnt");
					// In the first entry, link 0 carries the download href and the lending and
					// reservation attributes, and link 1 carries the cover image; "#UDID" is
					// removed from the href.
					URL = StringUtil.getTagsString(entries, 0, "link", 0, "href").replaceAll("#UDID", "");
					// Only a dc:format of application/pdf marks PDF; every other format counts as
					// EPUB.
					TYPE = (StringUtil.getTagsTextString(entries, 0, "link", 0, "dc:format").equalsIgnoreCase("application/pdf")) ? "PDF" : "EPUB";
					RESERVE_YN = StringUtil.getTagsString(entries, 0, "link", 0, "reserve_yn");
					RESERVE_CNT = StringUtil.getTagsString(entries, 0, "link", 0, "reserve_cnt");
					RESERVE_USE_CNT = StringUtil.getTagsString(entries, 0, "link", 0, "reserve_usecnt");
				}
			}
			

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Success chains to checkTask, which needs the ID set by this task; an error stops
			// here with a toast.
			if (result.equals("")) {
				
				dismissDialog();

				new checkTask().execute();
			} else {
				dismissDialog();
				toastMessage(result);
			}
		}
	}
	
	/**
	 * Second stage: fetches the user's holdings for this library, sets LIB_CD from the entry whose
	 * eancode equals ID, then picks the button state.
	 */
	public class checkTask extends AsyncTask<Object, Void, String> {

		@Override
		protected void onPreExecute() {

			showDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {
			String result = "";
			AjaxCallback<XmlDom> checkCallBack = new AjaxCallback<XmlDom>();
			checkCallBack.url(UrlParserUtil.rentalCheckUrl(DetailCategoryActivity.this, MAIN_URL)).type(XmlDom.class);
			aq.sync(checkCallBack);
			XmlDom checkXmlDom = checkCallBack.getResult();

			if (checkXmlDom == null) {
				result = getErrorMessage(checkCallBack.getStatus());
			} else {
				List<XmlDom> entries = checkXmlDom.tags("entry");
				
				// When several entries match, the last one wins; with no match, LIB_CD is left as
				// it was.
				for(int i = 0; i < entries.size(); i++){
					
					if(entries.get(i).text("eancode").equals(ID))
						LIB_CD = entries.get(i).text("id");
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// States in order. Lendable with copies left and not held gives rental. Held (LIB_CD
			// set) gives view when the file is in the local database, else down. Reservable with
			// free slots gives reserve, and already reserved gives rescancel. Otherwise the tag is
			// unknown when no slots remain, or "" with the reservation image. For example
			// LENDING_YN "Y", LENDING_CNT "2" and no LIB_CD give rental showing 2.
			if (result.equals("")) {
				
				// LENDING_CNT is parsed only when LENDING_YN is "Y", and it must then be an
				// integer string.
				if ("Y".equals(LENDING_YN) && Integer.parseInt(LENDING_CNT) > 0) {
					
					if (LIB_CD != null) {
						
						try {
							// A database error is handled like a missing file, so download is
							// offered.
							if (AbookaSQLiteView_ContentBiz.isDownCheck(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), MAIN_URL, LIB_CD)) {
								btn_rental.setBackgroundResource(R.drawable.my_btn_view);
								btn_rental.setTag("view");
							} else {
								btn_rental.setBackgroundResource(R.drawable.my_btn_down);
								btn_rental.setTag("down");
							}
						} catch (Exception e) {
							e.printStackTrace();
							btn_rental.setBackgroundResource(R.drawable.my_btn_down);
							btn_rental.setTag("down");
						}
						
						((AQuery) aq.id(R.id.tv_lenging_yn)).text("");
					} else {
						btn_rental.setBackgroundResource(R.drawable.lib_btn_rental);
						btn_rental.setTag("rental");
						((AQuery) aq.id(R.id.tv_lenging_yn)).textColor(getResources().getColor(R.color.return_color_blue));
						((AQuery) aq.id(R.id.tv_lenging_yn)).text("대여가능 : " + LENDING_CNT);
					}		
				} else if (LIB_CD != null) {
					
					try {
						if (AbookaSQLiteView_ContentBiz.isDownCheck(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), MAIN_URL, LIB_CD)) {
							btn_rental.setBackgroundResource(R.drawable.my_btn_view);
							btn_rental.setTag("view");
						} else {
							btn_rental.setBackgroundResource(R.drawable.my_btn_down);
							btn_rental.setTag("down");
						}
					} catch (Exception e) {
						e.printStackTrace();
						btn_rental.setBackgroundResource(R.drawable.my_btn_down);
						btn_rental.setTag("down");
					}
					
					((AQuery) aq.id(R.id.tv_lenging_yn)).text("");
				} else if ("N".equals(RESERVE_YN) && !"0".equals(RESERVE_USE_CNT)) {
					btn_rental.setBackgroundResource(R.drawable.lib_btn_reservation);
					btn_rental.setTag("reserve");
					((AQuery) aq.id(R.id.tv_lenging_yn)).textColor(getResources().getColor(R.color.return_color_blue));
					((AQuery) aq.id(R.id.tv_lenging_yn)).text("예약가능 : " + RESERVE_USE_CNT);
				} else if ("Y".equals(RESERVE_YN)) {
					btn_rental.setBackgroundResource(R.drawable.lib_btn_rescancel);
					btn_rental.setTag("rescancel");
					((AQuery) aq.id(R.id.tv_lenging_yn)).text("");
				} else {
					if ("0".equals(RESERVE_USE_CNT)) {
						btn_rental.setBackgroundResource(R.drawable.lib_btn_rentalno);
						btn_rental.setTag("unknown");
						((AQuery) aq.id(R.id.tv_lenging_yn)).textColor(getResources().getColor(R.color.return_color_red));
						((AQuery) aq.id(R.id.tv_lenging_yn)).text("대여 및 예약 불가능");
					}
					else {
						btn_rental.setBackgroundResource(R.drawable.lib_btn_reservation);
						btn_rental.setTag("");
						((AQuery) aq.id(R.id.tv_lenging_yn)).textColor(getResources().getColor(R.color.return_color_red));
						((AQuery) aq.id(R.id.tv_lenging_yn)).text(getResources().getString(R.string.rental_msg2));
					}
				}
				
				// Every branch above has set a tag, so the button appears only now, together with
				// the fetched details.
				btn_rental.setVisibility(View.VISIBLE);
				((AQuery) aq.id(R.id.tv_content)).text(CONTENT);
				((AQuery) aq.id(R.id.image)).image(IMAGE);
				((AQuery) aq.id(R.id.tv_name)).text(NAME);
				((AQuery) aq.id(R.id.tv_publisher)).text(PUBLISHER);
				((AQuery) aq.id(R.id.tv_title1)).text(BOOK_TITLE);

				dismissDialog();
			} else {
				dismissDialog();
				toastMessage(result);
			}
		}
	}
	
	/**
	 * A click on anything but the menu button closes the menu first; menu entries hand a DATA_TYPE
	 * code back to the caller through setResult and finish this screen.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() != R.id.btn_menu) hideMenu();
		Intent intent;
		
		switch (v.getId()) {
		
		case R.id.btn_rental:
			// The rental button acts on the tag set by checkTask, and all its actions need a
			// network connection.
			int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
			if (connType == 0) {
				toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				
			} else {
				
				if (v.getTag().toString().equals("down")) {
					
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage(getResources().getString(R.string.download_message)).setCancelable(false)
							.setPositiveButton(getResources().getString(R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											
											// downLoad builds its request from MAIN_URL and
											// LIB_CD.
											downLoad(ID, URL);
										}
									})
							.setNegativeButton(getResources().getString(R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
					dialog.setTitle(getResources().getString(R.string.download));
					dialog.show();
					
				} else if (v.getTag().toString().equals("view")) {
					
					// Opening a held copy reads its row from the local database by MAIN_URL and
					// LIB_CD, then dispatches on the file extension in the same way as the import
					// success dialog.
					HashMap<String, String> hm = null;
					
					try {
						hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(DetailCategoryActivity.this), MAIN_URL, LIB_CD);
					} catch (Exception e) {
						e.printStackTrace();
						toastMessage("뷰어를 여는중 에러가 발생하였습니다.");
						break;
					}
					
					
					if(hm == null) {
						toastMessage("뷰어를 여는중 에러가 발생하였습니다.");
						return;
					} 
					
					try {
						int index = hm.get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
						String extension = hm.get("CM_ORG_FILE_FULL_PATH").substring(index);
						
						if (extension.equalsIgnoreCase(".EPUB")) new bannerTask(hm).execute();
						else if (extension.equalsIgnoreCase(".PDF")) opnePdfViewer(hm, extension);
					} catch (Exception e) {
						e.printStackTrace();
						toastMessage("뷰어를 여는중 에러가 발생하였습니다.");
					}					
					
				} else if (v.getTag().toString().equals("rental")){ 
					
					showDialog();
					
					// TAG_NAME "html", which is also the fallback, sends the HTML request handled
					// by getRentalCallBack; any other value uses the XML URL and
					// getRentalXmlCallBack.
					if (TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.rentalUrl(this, MAIN_URL, ID), getRentalCallBack());
					else ajaxXmlDomCallBack(aq, UrlParserUtil.rentalXmlUrl(this, MAIN_URL, ID), getRentalXmlCallBack());
					
				} else if (v.getTag().toString().equals("unknown")) {
					
					toastMessage(DESCRIPTION);
					
				} else if (v.getTag().toString().equals("rescancel")) {
					
					showDialog();
					
					// Cancel and reserve use the same URL in both forms; only the callback that
					// parses the reply differs.
					if (TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.reservecancelUrl(this, MAIN_URL, ID), getRentalCallBack());
					else ajaxXmlDomCallBack(aq, UrlParserUtil.reservecancelUrl(this, MAIN_URL, ID), getRentalXmlCallBack());
					
				} else if (v.getTag().toString().equals("reserve")) {
					
					showDialog();
					
					if (TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.reserveUrl(this, MAIN_URL, ID), getRentalCallBack());
					else ajaxXmlDomCallBack(aq, UrlParserUtil.reserveUrl(this, MAIN_URL, ID), getRentalXmlCallBack());
					
				} else {
					
					// Any other tag, including "", sends a rental request.
					showDialog();
					if (TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.rentalUrl(this, MAIN_URL, ID), getRentalCallBack());
					else ajaxXmlDomCallBack(aq, UrlParserUtil.rentalXmlUrl(this, MAIN_URL, ID), getRentalXmlCallBack());
				}
			}
			
			break;
		case R.id.btn_login:

			// The launching intent goes back with a DATA_TYPE code for the caller to act on; login
			// and library both send 4, and the two my-book entries send 3.
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_mybook:

			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		case R.id.tv_library:

			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_mybook:

			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_localfile_add:

			intent = getIntent();
			intent.putExtra("DATA_TYPE", 32);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_setting:

			intent = getIntent();
			intent.putExtra("DATA_TYPE", 18);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	/**
	 * Supplies the decryption key for encrypted EPUB content, looked up in the application's key
	 * manager by the content and EPUB UUIDs.
	 */
	class KeyDelegate implements KeyListener {
    	public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub) {
    		String key = null;
    		
    		key = app.keyManager.getKey(uuidForContent, uuidForEpub);

    		return key;
    	}

		@Override
		public Book getBook() {
			return null;
		}
        
    }
	
	/**
	 * Touching the scroll area closes the menu; returning false leaves the touch to the ScrollView
	 * so scrolling still works.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		hideMenu();
		return false;
	}
	
	/**
	 * With request code 17 and RESULT_OK, non-null data is passed up and this screen closes, and
	 * null data changes nothing further. Any other combination clears temporary files and reloads
	 * the details.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		initScreen();
		if (17 == requestCode && resultCode == RESULT_OK) {
			if(data != null) {
				setResult(RESULT_OK, data);
				finish();
			}
		} else {
			
			try {
				TalsaRaUtil.removeTempFile(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			initDetailData();
		}
	}
}
