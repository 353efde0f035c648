/*
 * Shows one library category's book list, fetched as an XML feed, in a grid mode (three books per
 * row) or a list mode (one book per row), and runs the per-book actions: download, rent, reserve,
 * cancel a reservation and open. A page of data moves in this order: initData requests the feed,
 * getDetailCategoryCallBack hands it to listTask, listTask appends entries to tempEntries,
 * checkRental fetches the rental list, and initUI in getCheckRentalCallBack rebuilds left_list and
 * right_list from all accumulated entries. tempEntries grows with each page, so both lists must be
 * cleared before every rebuild. isLoading and moreUrl are shared by scroll paging, mode switching
 * and the callbacks. Successful rentals and reservations rerun the rental check and then open the
 * detail screen.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.bridalor.android.ui.adapter.DetailCategoryLeftListAdapter;
import org.bridalor.android.ui.adapter.DetailCategoryRightListAdapter;
import org.bridalor.android.ui.dailog.SearchDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.StringUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * Acts as its own click, touch and scroll listener. Row buttons reach it through
 * returnEventListener.categoryClick, and row taps through eventHandler.
 */
public class DetailCategoryListActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
														AbsListView.OnScrollListener{
	
	/**
	 * Application object; KeyDelegate reads its keyManager to get keys for encrypted EPUB content.
	 */
	private BridalorApplication 		app;
	private ListView 				listView;
	/**
	 * Grid rows for left_adapter: each map holds up to three books, with keys suffixed 1, 2 or 3
	 * by column (for example "title2").
	 */
	private List<HashMap<String, Object>> left_list	= new ArrayList<HashMap<String,Object>>();
	/**
	 * List rows for right_adapter: one map per book, with unsuffixed keys.
	 */
	private List<HashMap<String, Object>> right_list= new ArrayList<HashMap<String,Object>>();
	private DetailCategoryLeftListAdapter  left_adapter;
	private DetailCategoryRightListAdapter right_adapter;
	/**
	 * Paging footer. It is attached only while moreUrl names a further page.
	 */
	private View 					footer;
	
	/**fiel Import Task*/
	private AbookaFileImport_AsynTask        epubTask       = null;
	/**다이얼로그*/
	private AbookaLoading_Dialog             dlgFileImport    = null;
	
	
	/**
	 * Owns the download/import flow and the handlers that receive its progress, success and
	 * failure messages.
	 */
	private FileImportUtil 		  			 mFileImport = new FileImportUtil();
	/**
	 * TAG_NAME decides whether rental and reservation replies are parsed as HTML or XML. url keeps
	 * the first-page address, which is reloaded after returning from another screen.
	 */
	private String 	MAIN_URL, 		// 도서관 코드
					TAG_NAME,		// 태그이름(html, xml)
					url;			// 데이터 URL
	/**
	 * 27 is the grid and 26 is the list (see modeChange). initUI uses it to pick which adapter to
	 * notify.
	 */
	private int 	type 	= 27;	// 화면 상태
	private AQuery aq;
	/**
	 * Every non-button entry from all loaded pages, in feed order. initUI rebuilds both row lists
	 * from this whole list each time.
	 */
	private List<XmlDom> 			tempEntries	 	= new ArrayList<XmlDom>();
	/**
	 * Adapters post what 24 with the tapped row map in obj and its column in arg1 (0 for list
	 * rows, 1 to 3 for grid columns).
	 */
	private Handler 				eventHandler 	= new Handler (new Handler.Callback(){ 
    	/**
    	 * 버튼 클릭마다 분기를 타는부분.
    	 * (화면 이동 or 처리) 
    	 */
    	@Override 
    	public boolean handleMessage(Message msg) { 
    		switch (msg.what) {
    		case 24 :
    			
    			hideMenu();
    			
    			// arg1 reaches setIntentData as its type, which picks the detail_url key to read.
    			Intent intent = new Intent(DetailCategoryListActivity.this, DetailCategoryActivity.class);
    			setIntentData((HashMap<String, Object>)msg.obj, intent, msg.arg1);
    	        startActivityForResult(intent, 17);
    			
    			break;
    		} // end switch
    		return false; 
    	} // end handleMessage
    	
    }); 
	
	/**
	 * Of its callbacks, only search and categoryClick have bodies here; the rest are left empty.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener(){

		@Override
		public void login(int type, HashMap<String, String> map) {
			
		}
		
		@Override
		public void logout(HashMap<String, String> map) {
			
		}
		
		@Override
		public void search(String search) {
			// The search URL replaces url, so a later reload from onActivityResult repeats the
			// search.
			url 		= UrlParserUtil.searchUrl(MAIN_URL, search) + "&UDID="+App_DB.getUDID(DetailCategoryListActivity.this);
			SUB_TITLE 	= "검색>"+search;
			
			// Clearing the accumulated entries makes the search results replace the current list
			// instead of being appended to it.
			tempEntries.clear();
			aq.id(R.id.tv_sub_title).text(SUB_TITLE + " 총 ");
			aq.id(R.id.tv_count).text("0");
			// Loads the first page of results with the loading dialog, through the same feed path
			// as onCreate.
			initData(url, true);
		}
		
		@Override
		public void StoreLoginEvnet(String search) {

		}
		
		@Override
		public void bookCase(int type, String id, String title) {
			
		}
		
		@Override
		public void categoryClick(int type, 
								  HashMap<String, Object> map, 
								  int idFlag, 
								  String lib_cd) {
			// The menu is closed before acting so it does not stay over dialogs or new screens.
			hideMenu();
			clickBtn(type, map, idFlag, lib_cd);
		}
		
		@Override
		public void orderBy(String orderby) {
			
		}
		
		@Override
		public void checked(boolean isEnabled, int index) {
			
		}
		
		@Override
		public void downBook(String eanCode, int type) {
			
		}
		
		@Override
		public void moveBookGroup(int group) {
			
		}
		
		@Override
		public void returnOk(int type) {
			
		}
		
		@Override
		public void showReturnBookDialog(String eanCode) {
			
		}
		
	};
	
	/**
	 * moreUrl is empty when the feed has no further page. COUNT is the total shown in tv_count.
	 */
	private String SUB_TITLE  	= "" , TITLE  	= "" , 
				   moreUrl    	= "";
	
	/**
	 * Once true, listTask takes COUNT from the button link's count attribute and no longer from
	 * the number of entries.
	 */
	private boolean isMore = false;
	
	private String COUNT	= "0";
	
	/**
	 * Written by bannerTask in the background and read in its onPostExecute. When a request fails,
	 * img_url and target_url keep their earlier values.
	 */
	private boolean isBanner = false;
	private String img_url = "", target_url = "";
	
	/**
	 * Reads MAIN_URL, URL, TITLE and SUB_TITLE from the starting intent, builds both adapters and
	 * loads the first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_category_list);
		
		app = (BridalorApplication)this.getApplication();
		
		initScreen();
		
		listView 	= (ListView)findViewById(R.id.listView);
		listView.setOnTouchListener(this);
		footer 		= getLayoutInflater().inflate(R.layout.footer, null);
		
		// Prepares the import helper; its Init body is empty.
		mFileImport.Init();
		
		MAIN_URL = getIntent().getStringExtra("MAIN_URL");
		url 	 = getIntent().getStringExtra("URL");
		TITLE 	 = getIntent().getStringExtra("TITLE");
		SUB_TITLE= getIntent().getStringExtra("SUB_TITLE");
		
		// A lookup exception or a null result both fall back to "html", so TAG_NAME is never null
		// when clickBtn compares it.
		try { TAG_NAME = AbookaSQLiteChange_LibraryMasterBiz.getTagName(AbookaSQLiteManager.getHelper(this), MAIN_URL); }
		catch (Exception e) { e.printStackTrace(); TAG_NAME = "html"; }
		
		if(TAG_NAME == null) TAG_NAME = "html";
		
		aq = new AQuery(DetailCategoryListActivity.this);
		
		aq.id(R.id.tv_sub_title).text(SUB_TITLE + " 총 ");
		
		aq.id(R.id.image_left_range).clicked(this);
		aq.id(R.id.image_left_range).image(getResources().getDrawable(R.drawable.lib_list_album_on));
		aq.id(R.id.image_right_range).clicked(this);
		aq.id(R.id.image_right_range).image(getResources().getDrawable(R.drawable.lib_list_list));
		
		// The screen height in pixels is passed to the grid adapter.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		left_adapter = new DetailCategoryLeftListAdapter(DetailCategoryListActivity.this, 
														 left_list, 
														 returnEventListener, 
														 eventHandler, 
														 displayMetrics.heightPixels);
		right_adapter = new DetailCategoryRightListAdapter(DetailCategoryListActivity.this,
														  right_list, 
														  returnEventListener, 
														  eventHandler);
		
		// The activity starts in grid mode, matching the initial type of 27.
		listView.setAdapter(left_adapter);
		listView.setOnScrollListener(this);
		
		setMenuOnClickListener(this);
		setTitleOnClickListener(this, TITLE, 28);
		
		// The first load shows the loading dialog; dismissal happens in the callbacks.
		initData(url, true);
	}
	
	/**
	 * 리스트 데이터 초기화
	 * @param url 데이터 URL
	 * @param isStart 로딩 다이얼로그 생성 여부
	 */
	private void initData(String url, boolean isStart){
		// Scroll paging passes isStart false, so the dialog is not reopened for each page.
		if(isStart)
			showDialog();
		
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		// A connection type of 0 leads to the no-network message. isLoading is reset here so a
		// later scroll can try to page again.
		if(connType == 0){
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			dismissDialog();
			isLoading = false;
		}else{
			// The reply goes to getDetailCategoryCallBack, which passes the XML on to listTask.
			ajaxXmlDomCallBack(aq, url, getDetailCategoryCallBack());
		}
	}
	
	/**
	 * 버튼 클릭 처리
	 * @param type 버튼 클릭 분기. (다운로드, 대여, 열람, 반납, 예약, 예약 취소 등)
	 * @param map 상세페이지에 넘겨 주어야할 데이터 값
	 * @param idFlag 
	 * @param lib_cd 도서관 id
	 */
	private void clickBtn(int type, HashMap<String, Object> map, int idFlag, String lib_cd){
		
		// All values for the row are read through getStringValue with idFlag before the switch, so
		// every case sees the same book. The dialog and callbacks capture them as effectively
		// final locals.
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		
		String id 			= getStringValue(map, "id", idFlag), 
			   cm_writer 	= getStringValue(map, "name", idFlag),
			   cm_title 	= getStringValue(map, "title", idFlag),
			   cm_publisher	= getStringValue(map, "dc:publisher", idFlag),
			   cm_image 	= getStringValue(map, "image", idFlag),
			   description	= getStringValue(map, "description", idFlag);

		switch (type) {
			case 12 : // 다운로드 체크
				if(connType == 0){
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				}else{
					
					// Download asks for confirmation first. Yes calls downLoad with the captured
					// values; No only closes the dialog.
					AlertDialog.Builder dialog = new AlertDialog.Builder(this);
					dialog.setMessage(getResources().getString(R.string.download_message))
							           .setCancelable(false)
							           .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int dialogId) {
							            	   downLoad(id, url, cm_writer, cm_title, cm_publisher, cm_image, 
							            			    			 lib_cd);
							               }
							           })
							           .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							               public void onClick(DialogInterface dialog, int dialogId) {
							            	   dialog.cancel();
							               }
							           });
					dialog.setTitle(getResources().getString(R.string.download));
					dialog.show();
					
				}
				break;
			// Rental picks the HTML or XML endpoint and parser by TAG_NAME. Both callbacks receive
			// the flag, map and idFlag so they can reopen the detail screen afterwards.
			case 13 : // 인터넷 대여
				if(connType == 0){
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				}else{
					showDialog();
					if(TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.rentalUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalCallBack(13, map, idFlag));
					else								  ajaxXmlDomCallBack(aq, UrlParserUtil.rentalXmlUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalXmlCallBack(13, map, idFlag));
				}
				break;
			// Rents like 13 but passes 14, so no completion toast is shown.
			case 14 :
				if(connType == 0){
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				}else{
					showDialog();
					if(TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.rentalUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalCallBack(14, map, idFlag));
					else								  ajaxXmlDomCallBack(aq, UrlParserUtil.rentalXmlUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalXmlCallBack(14, map, idFlag));
				}
				break;
			// Opens a downloaded book. The extension is taken from the last dot of the stored
			// path: ".../123.EPUB" gives ".EPUB". EPUB files go through bannerTask before the
			// viewer, and PDF files go straight to opnePdfViewer. Other extensions do nothing. A
			// path with no dot makes substring(-1) throw, and the catch then shows the viewer
			// error.
			case 31: // 열기
				
				try {
					HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(DetailCategoryListActivity.this), 
							   MAIN_URL, 
							   lib_cd);
					
					int index = hm.get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
					String extension = hm.get("CM_ORG_FILE_FULL_PATH").substring(index);
					
					if(extension.equalsIgnoreCase(".EPUB")){
						new bannerTask(hm).execute();
					} else if (extension.equalsIgnoreCase(".PDF")) {
						opnePdfViewer(hm, extension);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					toastMessage("뷰어를 여는중 에러가 발생하였습니다.");
				}
				
				break;
			// Reservation uses reserveUrl for both the HTML and the XML form. Only the parser
			// differs.
			case 34 : // 예약
				if(connType == 0){
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				}else{
					showDialog();
					if(TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.reserveUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalCallBack(34, map, idFlag));
					else								  ajaxXmlDomCallBack(aq, UrlParserUtil.reserveUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalXmlCallBack(34, map, idFlag));
				}
				break;
			// Shows the row's description text; no request is made.
			case 35 : // 안내 메시지 표시
				toastMessage(description);
				break;
			// Reservation cancel follows the same pattern, with flag 36 for the completion
			// message.
			case 36 : // 예약 취소
				if(connType == 0){
					toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
				}else{
					showDialog();
					if(TAG_NAME.equalsIgnoreCase("html")) ajaxStringDomCallBack(aq, UrlParserUtil.reservecancelUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalCallBack(36, map, idFlag));
					else								  ajaxXmlDomCallBack(aq, UrlParserUtil.reservecancelUrl(DetailCategoryListActivity.this, MAIN_URL, id), getRentalXmlCallBack(36, map, idFlag));
				}
				break;
		} // end switch
		
	}
		
	/**
    * EPUB 뷰어 열기
    * @param hm 책 정보
    */
    public void openBookViewer(HashMap<String, String> hm) {

        hideMenu();

        try {

            // CM_CONTENT_ID must parse as an int, or the catch below ends the call.
            int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
            String title = hm.get("CM_TITLE");
            String creator = hm.get("CM_WRITER");

            boolean isRTL;

            // Each stored flag is false only for the exact string "0"; any other value counts as
            // true.
            if (hm.get("CM_ISRTN").equals("0")) {
                isRTL = false;
            }
            else {
                isRTL = true;
            }

            boolean isRead;
            if (hm.get("CM_ISREAD").equals("0")) {
                isRead = false;
            }
            else{
                isRead = true;
            }

            boolean isVerticalWriting;
            if (hm.get("CM_ISVERTICALWRITING").equals("0")) {
                isVerticalWriting = false;
            }
            else{
                isVerticalWriting = true;
            }

            // The saved reading position is stored as text and parsed to double. CM_SPREAD and
            // CM_ORIENTATION are parsed to int.
            double cm_page_index = Double.parseDouble(hm.get("CM_PAGE_INDEX"));
            int spread = Integer.parseInt(hm.get("CM_SPREAD"));
            int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));

            // The library id combines with CM_LIB_CD to name the temp extract folder,
            // "libraryId_libcd".
            HashMap<String, String> library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(this),
                    hm.get("CM_MAIN_URL"));
            String libraryId = library.get("LM_LIBRARY_ID");

            String contentFolderPath = "";
            String fileName = "";

            contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(DetailCategoryListActivity.this,
                    libraryId + "_" + hm.get("CM_LIB_CD"));
            fileName = hm.get("CM_LIB_CD") + ".EPUB";

            // getBookInformation runs before this accessor is checked for null, so a null accessor
            // still aborts with a toast, just after the book information is built.
            InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM",
                    hm.get("CM_CONTENT_ID"),
                    hm.get("CM_MAIN_URL"),
                    hm.get("CM_LIB_CD"),
                    contentFolderPath);

            BookInformation bookInfomation = getBookInformation(fileName, contentFolderPath, "");

            boolean isFixedLayout = bookInfomation.isFixedLayout;

            if (fileAccessor == null) {
                toastMessage("파일을 읽는데 실패하였습니다.");
                return;
            }
            // The viewer library's storage directory is set to the app files directory only when
            // none has been set yet.
            if (SkySetting.getStorageDirectory() == null) {
                SkySetting.setStorageDirectory(getFilesDir().getAbsolutePath(), "bridalor");
            }

            Intent intent = null;
            // isFixedLayout comes from the parsed book: reflowable books open in BookViewActivity,
            // fixed-layout books in MagazineActivity.
            if (!isFixedLayout) {
                intent = new Intent(this, BookViewActivity.class);
            } else {
                intent = new Intent(this, MagazineActivity.class);
            }

            intent.putExtra("BOOKCODE", bookCode);

            intent.putExtra("TITLE", title);
            intent.putExtra("AUTHOR", creator);

            intent.putExtra("BOOKNAME", fileName);
            intent.putExtra("BOOKPATH", contentFolderPath);

            // A right-to-left book that has never been read starts at position 1.00. Every other
            // case resumes at CM_PAGE_INDEX.
            if (isRTL && !isRead) {
                intent.putExtra("POSITION", 1.00d);
            }
            else {
                intent.putExtra("POSITION", cm_page_index);
            }

            intent.putExtra("RTL",isRTL);
            intent.putExtra("VERTICALWRITING", isVerticalWriting);

            intent.putExtra("SPREAD", spread);
            intent.putExtra("ORIENTATION", orientation);

            // The values are "Y" or "N" and the two URLs placed in hm by bannerTask.onPostExecute.
            intent.putExtra("BANNER_USE", hm.get("BANNER_USE"));
            intent.putExtra("IMG_URL", hm.get("IMG_URL"));
            intent.putExtra("TARGET_URL", hm.get("TARGET_URL"));

            // Request code 17 is handled in onActivityResult, which forwards returned data and
            // finishes.
            startActivityForResult(intent, 17);

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    /**
     * Builds the book description the EPUB viewer needs. SkyProvider is given the book and a
     * KeyDelegate so encrypted content can be decrypted during makeInformation; the caller then
     * reads isFixedLayout.
     */
    public BookInformation getBookInformation(String fileName, String baseDirectory, String coverPath) {
        BookInformation bi = null;

        SkyProvider skyProvider = new SkyProvider();
        bi = new BookInformation();
        bi.setFileName(fileName);
        bi.setBaseDirectory(baseDirectory);
        bi.setContentProvider(skyProvider);

        File coverFile = new File(coverPath);
        // setCoverPath is called only when no file exists at coverPath.
        if (!coverFile.exists()) {
            bi.setCoverPath(coverPath);
        }

        // The provider is given the book and key listener before makeInformation runs.
        skyProvider.setBook(bi.getBook());
        skyProvider.setKeyListener(new KeyDelegate());

        bi.makeInformation();

        return bi;
    }

    /**
     * Unpacks the stored PDF into a temp folder named by content id, then starts
     * ReaderWithControllerActivity with the saved positions. The temp path is the folder string
     * joined directly to id plus extension: id 42 with ".PDF" gives folder + "42.PDF".
     */
    public void opnePdfViewer(HashMap<String, String> hm, String extension) {
        hideMenu();
		
		String targetFilePath = hm.get("CM_ORG_FILE_FULL_PATH");
		String cm_contentId = hm.get("CM_CONTENT_ID");
		String contentFolderPath =
				AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, Integer.parseInt(cm_contentId));

        // Both positions are stored as text. A missing or non-numeric value throws here, before
        // anything is unpacked.
        double position = Double.parseDouble(hm.get("CM_POSITION"));
		double last_position = Double.parseDouble(hm.get("CM_LAST_POSITION"));

		File contentFolderFile = new File(contentFolderPath);

		// The folder is created first so the unpack step can write into it.
		if(!contentFolderFile.exists())						
			contentFolderFile.mkdirs();	
		
		String fileName = cm_contentId + extension;
		
		String tempDecodeFilePath = contentFolderPath + fileName;
		
		// The device UDID is passed to the unpack step. It returns an empty string on success and
		// a message on failure.
		String result = AbookaZipUtil.unzip_opms_talsara(this, 
				  				 						 targetFilePath, 
				  				 						 tempDecodeFilePath,
				  				 						 App_DB.getUDID(this), 1);

		// A non-empty result is shown to the user and the reader is not started.
		if (!"".equals(result)) {
			toastMessage(result);
		} else {
            Intent intent = new Intent(DetailCategoryListActivity.this, ReaderWithControllerActivity.class);
            intent.putExtra("FILE_PATH", contentFolderPath);
            intent.putExtra("FILE_NAME", fileName);
			intent.putExtra("CM_POSITION", position);
			intent.putExtra("CM_LAST_POSITION", last_position);
			intent.putExtra("CM_CONTENT_ID", cm_contentId);

            startActivityForResult(intent, 17);
        }
	}
	
	/**
	 * 책 다운로드 전용 페이지
	 * @param id 
	 * @param url
	 * @param cm_writer 작가
	 * @param cm_title 책제목
	 * @param cm_publisher 출판사
	 * @param cm_image 표지
	 * @param lib_cd 도서관 코드
	 */
	private void downLoad(String id, String url, String cm_writer, String cm_title, String cm_publisher, 
						  String cm_image, String lib_cd){
		// Requests the download parameters for lib_cd. getFileImportCallBack then builds the
		// download URL and starts the import with the metadata.
		ajaxXmlDomCallBack(aq, UrlParserUtil.getParamUrl(DetailCategoryListActivity.this, MAIN_URL, lib_cd), getFileImportCallBack(cm_writer, 
																																  cm_title, 
																																  cm_publisher, 
																																  cm_image, 
																																  lib_cd));
	}

	/**
	 * 도서관 렌탈 리스트
	 */
	private void checkRental() {
		// Entry point after list loads, mode switches and canceled imports. When offline it undoes
		// what those callers set up: the dialog, the footer and isLoading.
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		if(connType == 0){
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			dismissDialog();
			listView.removeFooterView(footer);
			isLoading = false;
		}else{
			checkRental(null, -1, false);
		}
	
	}

	/**
	 * 도서관 렌탈 리스트
	 * @param map 상세페이지에이동시 넘겨줄 데이터값
	 * @param idFlag
	 * @param isIntent 리스트에서 상세페이지 이동했는지 유무. 대여후 다시 리스트를 불러와 상세페이지 이동시 필요한값.
	 */
	private void checkRental(final HashMap<String, Object> map, 
							 final int idFlag, 
							 final boolean isIntent) {
		// With isIntent true, initUI reopens the detail screen for map/idFlag after rebuilding,
		// which happens after a successful rental or reservation.
		ajaxXmlDomCallBack(aq, UrlParserUtil.rentalCheckUrl(DetailCategoryListActivity.this, MAIN_URL), getCheckRentalCallBack(map, idFlag, isIntent));
	}

    /**
     * 책 정보 XML Callback
     * @return
     */
    private AjaxCallback<XmlDom> getCheckRentalCallBack(final HashMap<String, Object> map, final int idFlag, final boolean isIntent){
        // The callback runs after the feed page is in tempEntries. It joins those entries with the
        // rental list to set lib_cd and downcheck on each row.
        return new AjaxCallback<XmlDom>() {
        	@Override
        	public void callback(String url, XmlDom xml, AjaxStatus status) {
        		super.callback(url, xml, status);
            
	            // A failed request clears the loading state so paging and mode changes are allowed
	            // again.
	            if(xml == null){
	            	toastMessage(getErrorMessage(status));
	            	dismissDialog();
	            	listView.removeFooterView(footer);
	            	isLoading = false;
	        	}else{

	        		// Only the entry elements of the rental reply are passed on.
	        		initUI(xml.tags("entry"));
	        	}
	        		            	
        	}
        	
        	// Walks all accumulated entries. Each entry is added to the current grid row and also
        	// becomes one list row, so both lists always hold the same books.
        	private void initUI(final List<XmlDom> entry){
        		HashMap<String, Object> hash 	= null;
        		int horizontalCount					= 0;
        		boolean downcheck					= false;
        		
        		// hash is created lazily when a new grid row starts and set back to null once the
        		// row is stored.
        		for(int i=0; i<tempEntries.size(); i++){
        			if(hash == null)
        				hash 	= new HashMap<String, Object>();

        			// Runs 1, 2, 3, giving the column suffix for this book's keys in the grid row.
        			horizontalCount++;
        			
        			hash.put("title" + horizontalCount, 		StringUtil.getString(tempEntries, i, "title"));
        			hash.put("id" + horizontalCount, 			StringUtil.getString(tempEntries, i, "id"));
        			hash.put("dc:publisher" + horizontalCount, 	StringUtil.getString(tempEntries, i, "dc:publisher"));
        			hash.put("name" + horizontalCount, 			StringUtil.getTagString(tempEntries, i, "author", "name"));
        			hash.put("summary" + horizontalCount, 		StringUtil.getString(tempEntries, i, "summary"));
        			hash.put("updated" + horizontalCount, 		StringUtil.getString(tempEntries, i, "updated"));
        			hash.put("image" + horizontalCount, 		StringUtil.getTagsString(tempEntries, i, "link", 0, "href"));
        			// The link elements are read by position: link 0 gives the cover image, link 2
        			// the file URL plus lending and reservation attributes, and link 3 the detail
        			// page.
        			hash.put("url" + horizontalCount, 			StringUtil.getTagsString(tempEntries, i, "link", 2, "href"));
        			hash.put("lending_yn" + horizontalCount,	StringUtil.getTagsString(tempEntries, i, "link", 2, "lending_yn"));
        			hash.put("lending_cnt" + horizontalCount,	StringUtil.getTagsString(tempEntries, i, "link", 2, "lending_cnt"));
        			hash.put("dc:format" + horizontalCount, 	StringUtil.getTagsTextString(tempEntries, i, "link", 2, "dc:format"));
        			hash.put("detail_url" + horizontalCount, 	StringUtil.getTagsString(tempEntries, i, "link", 3, "href"));
        			
        			String lib_cd = "";
        			downcheck	= false;
        			// lib_cd is set when a rental entry's eancode equals this book's id. If
        			// several match, the last one wins; if none match, lib_cd stays "".
        			for(int j=0; j<entry.size(); j++){
        				if(entry.get(j).text("eancode").equals(StringUtil.getString(tempEntries, i, "id"))){
        					lib_cd = entry.get(j).text("id");
        				}
        			}
        			
        			// Books with no lib_cd skip the database lookup and keep downcheck false. A
        			// lookup error also leaves it false.
        			if(!"".equals(lib_cd)){
	        			try {
							downcheck = AbookaSQLiteView_ContentBiz.isDownCheck(AbookaSQLiteManager.getHelper(DetailCategoryListActivity.this), 
											   									MAIN_URL, 
											   									lib_cd);
						} catch (Exception e) {
							e.printStackTrace();
							downcheck  = false;
						}
        			}
        			
        			hash.put("lib_cd" + horizontalCount, 		  lib_cd);
        			hash.put("downcheck" + horizontalCount, 	  downcheck ? "true" : "false");
        			hash.put("reserve_yn" + horizontalCount, 	  StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_yn"));
        			hash.put("reserve_cnt" + horizontalCount, 	  StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_cnt"));
        			hash.put("reserve_usecnt" + horizontalCount, StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_usecnt"));
        			hash.put("description" + horizontalCount, 	  StringUtil.getString(tempEntries, i, "description"));
        			
        			// A row closes at three books or at the last entry. For 7 entries this gives
        			// rows of 3, 3 and 1, and the last row has no keys with suffix 2 or 3.
        			if(horizontalCount == 3 || i == tempEntries.size()-1){
        				horizontalCount = 0;
        				left_list.add(hash);
        				hash = null;
        			}
        			
        			HashMap<String, Object> hm = new HashMap<String, Object>();
        			hm.put("title",  					StringUtil.getString(tempEntries, i, "title"));
        			hm.put("id", 						StringUtil.getString(tempEntries, i, "id"));
        			hm.put("dc:publisher", 				StringUtil.getString(tempEntries, i, "dc:publisher"));
        			hm.put("name", 						StringUtil.getTagString(tempEntries, i, "author", "name"));
        			hm.put("summary", 					StringUtil.getString(tempEntries, i, "summary"));
        			hm.put("updated", 					StringUtil.getString(tempEntries, i, "updated"));
        			hm.put("image", 					StringUtil.getTagsString(tempEntries, i, "link", 0, "href"));
        			hm.put("url", 						StringUtil.getTagsString(tempEntries, i, "link", 2, "href"));
        			hm.put("lending_yn", 				StringUtil.getTagsString(tempEntries, i, "link", 2, "lending_yn"));
        			hm.put("lending_cnt",				StringUtil.getTagsString(tempEntries, i, "link", 2, "lending_cnt"));
        			hm.put("dc:format", 				StringUtil.getTagsTextString(tempEntries, i, "link", 2, "dc:format"));
        			hm.put("detail_url", 				StringUtil.getTagsString(tempEntries, i, "link", 3, "href"));
        			hm.put("lib_cd",     				lib_cd);
        			hm.put("downcheck",  				downcheck ? "true" : "false");
        			hm.put("reserve_yn", 	  			StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_yn"));
        			hm.put("reserve_cnt", 	  			StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_cnt"));
        			hm.put("reserve_usecnt", 			StringUtil.getTagsString(tempEntries, i, "link", 2, "reserve_usecnt"));
        			hm.put("description", 	  			StringUtil.getString(tempEntries, i, "description"));

        			right_list.add(hm);
        		}
        		
        		// The footer is removed before it is added back, so at most one footer is
        		// attached. It is re-added only when another page exists.
        		listView.removeFooterView(footer);
        		isLoading = false;
        		
        		if(!moreUrl.equals("")) listView.addFooterView(footer);
        		// Only the adapter of the visible mode is notified. modeChange clears and reloads
        		// the other list when the user switches.
        		if(DetailCategoryListActivity.this.type == 27) 	left_adapter.notifyDataSetChanged();
        		else if(DetailCategoryListActivity.this.type == 26)	right_adapter.notifyDataSetChanged();

        		dismissDialog();
        		
        		// Reopens the detail screen for the row that was just rented or reserved, now with
        		// refreshed data behind the list.
        		if(isIntent){
	        		
	        		Intent intent = new Intent(DetailCategoryListActivity.this, DetailCategoryActivity.class);
	    			setIntentData(map, intent, idFlag);
	    			startActivityForResult(intent, 17);
        		}
        	}
        };
        
    	
    }
    
    /**
     * 책 다운로드 콜백
     * @param cm_writer 작가
	 * @param cm_title 책제목
	 * @param cm_publisher 출판사
	 * @param cm_image 표지
     * @param lib_cd
     * @return
     */
	private AjaxCallback<XmlDom> getFileImportCallBack(final String cm_writer, 
													  final String cm_title, 
													  final String cm_publisher, 
													  final String cm_image, 
													  final String lib_cd){
	    // N4_ERROR_CODE "0", compared ignoring case, starts the import. Any other value shows
	    // ERROR_MESSAGE. An exception while reading the XML or starting the import shows a generic
	    // file error.
	    return new AjaxCallback<XmlDom>() {
	    	@Override
	    	public void callback(String url, XmlDom xml, AjaxStatus status) {
	            
	        	if(xml == null){
	            	toastMessage(getErrorMessage(status));
	        	}else{
	        		try{
		        		if(xml.text("N4_ERROR_CODE").equalsIgnoreCase("0")){
		        			
		        			String downUrl = UrlParserUtil.downloadUrl(DetailCategoryListActivity.this, MAIN_URL, xml);
		        			mFileImport.FileImportOneFile(downUrl, xml, cm_writer, cm_title, cm_publisher, cm_image, 
		    											lib_cd);
		        			
		        		}else{
		        			toastMessage(xml.text("ERROR_MESSAGE"));
		        		}
	        		}catch(Exception e){
	        			toastMessage("파일을 여는중 오류가 발생했습니다.");
	        		}
	        		
	        	}
	        }
	    };
	}

	/**
	 * 인터넷 대여 콜백(HTML)
	 * @param flag
	 * @param map 상세페이지에 넘겨 주어야할 데이터 값
	 * @param idFlag
	 * @return
	 */
	private AjaxCallback<String> getRentalCallBack(final int flag, 
												   final HashMap<String, Object> map, 
												   final int idFlag){
	    // HTML rental, reservation and cancel replies count as failures when any script element's
	    // data contains "alert"; otherwise they count as successes.
	    return new AjaxCallback<String>() {
	    	@Override
	        public void callback(String url, String html, AjaxStatus status) {
	            super.callback(url, html, status);
	            
	            if(html == null){
	            	toastMessage(getErrorMessage(status));
	            	dismissDialog();
	        	}else{ 
	        		Document doc = Jsoup.parse(html.toString());
	
	        		// A script containing "alert" sends the response down the failure
	        		// branch.
	        		Element alertScript = null;
	        		for(Element script : doc.select("script")){
	        			if(script.data().contains("alert")){ alertScript = script; break; }
	        		}
	        		if(alertScript != null){
	        			// The message is the script's first statement with "alert", quotes and
	        			// parentheses removed. For example, alert('Already rented');history.back()
	        			// becomes "Already rented". Quotes or parentheses inside the message text
	        			// are removed as well.
	        			String message = alertScript.data()
	        								 .split(";")[0]
							        		 .replaceAll("alert", "")
							        		 .replaceAll("'", "")
							        		 .replaceAll("\\(", "")
							        		 .replaceAll("'", "")
							        		 .replaceAll("\\)", "");
	        			toastMessage(message);
	        			dismissDialog();
	        		}else{
	        			
	        			// Only flags 13, 34 and 36 show a completion toast; flag 14 reloads without
	        			// one.
	        			if(flag == 13) toastMessage("대여를 완료하였습니다.");
	        			else if(flag == 34) toastMessage("예약이 완료되었습니다.");
	        			else if(flag == 36) toastMessage("예약취소가 완료되었습니다.");
	        			
	        			// Both lists are cleared because initUI rebuilds them from all of
	        			// tempEntries. Without this every book would appear twice.
	        			left_list.clear();
	        			right_list.clear();
	        			
	        			// Refreshes the lending and reservation state, then reopens the detail
	        			// screen.
	        			checkRental(map, idFlag, true);
	        		}
	        	}
	        }
	    };
	    
	}

	/**
	 * 인터넷 대여 콜백(XML)
	 * @param flag
	 * @param map 상세페이지에 넘겨 주어야할 데이터 값
	 * @param idFlag
	 * @return
	 */
	private AjaxCallback<XmlDom> getRentalXmlCallBack(final int flag, 
													  final HashMap<String, Object> map, 
													  final int idFlag){
	    // An XML reply fails only when FLAG equals "false", ignoring case. Any other FLAG value,
	    // including a missing one, goes down the success path.
	    return new AjaxCallback<XmlDom>() {
	    	@Override
	        public void callback(String url, XmlDom xml, AjaxStatus status) {
	            super.callback(url, xml, status);
	            
	            if(xml == null){
	            	toastMessage(getErrorMessage(status));
	            	dismissDialog();
	        	}else{ 
	        		if(xml.text("FLAG").equalsIgnoreCase("false")){
	        			toastMessage(xml.text("ERROR_MESSAGE"));
	        			dismissDialog();
	        		}else{
	        			
	        			if(flag == 13)	     toastMessage("대여를 완료하였습니다.");
	        			else if(flag == 34)  toastMessage("예약이 완료되었습니다.");
	        			else if(flag == 36)  toastMessage("예약취소가 완료되었습니다.");
	        			
	        			// As in the HTML callback, both lists are cleared before the rental check
	        			// rebuilds them.
	        			left_list.clear();
	        			right_list.clear();
	        			
	        			checkRental(map, idFlag, true);
	        		}
	        	}
	        }
	    };
	}

	/**
	 * 도서관 리스트 콜백
	 * @return
	 */
	private AjaxCallback<XmlDom> getDetailCategoryCallBack(){
	    // The reply is handed to listTask so the entries are walked off the UI thread.
	    return new AjaxCallback<XmlDom>() {
	    	@Override
	        public void callback(String url, XmlDom xml, AjaxStatus status) {
	            super.callback(url, xml, status);
	            
	            if(xml == null){
	            	toastMessage(getErrorMessage(status));
	            	dismissDialog();
	            	listView.removeFooterView(footer);
	            	isLoading = false;
	        	}else{ 
	        		new listTask().execute(xml);

	        	}
	        }
	    };
	}

	/**
	 * 상세페이지로 넘길 데이터 설정
	 * @param hm 리스트 항목 데이터
	 * @param intent 상세페이지 인텐트
	 * @param type 항목 위치 (0 : 리스트형, 1~3 : 그리드형 열 번호)
	 */
	private void setIntentData(HashMap<String, Object> hm, Intent intent, int type){
		// Passes the list context to the detail screen so it can show the same library, titles and
		// total.
		intent.putExtra("MAIN_URL", 	MAIN_URL);
		intent.putExtra("TITLE", 		TITLE);
		intent.putExtra("SUB_TITLE", 	SUB_TITLE);
		intent.putExtra("COUNT", 		COUNT);
		intent.putExtra("TYPE", 		"LIST");
		intent.putExtra("TAG_NAME", 	TAG_NAME);
		
		// Type 0 reads detail_url, and types 1 to 3 read detail_url1 to detail_url3 of a grid row.
		// Any other value adds no DETAIL_URL. A missing key throws on toString.
		switch (type) {
			case 0 :
				intent.putExtra("DETAIL_URL", hm.get("detail_url").toString() + "&UDID=" + App_DB.getUDID(this));
				break;
			case 1 :
				intent.putExtra("DETAIL_URL", hm.get("detail_url1").toString() + "&UDID=" + App_DB.getUDID(this));
				break;
			case 2 :
				intent.putExtra("DETAIL_URL", hm.get("detail_url2").toString() + "&UDID=" + App_DB.getUDID(this));
				break;
			case 3 :
				intent.putExtra("DETAIL_URL", hm.get("detail_url3").toString() + "&UDID=" + App_DB.getUDID(this));
				break;
		}
	}

	/**
	 * Parses a feed page in the background. It sets moreUrl, COUNT and isMore and appends to
	 * tempEntries; onPostExecute, on the UI thread, then starts the rental check that builds the
	 * rows.
	 */
	public class listTask extends AsyncTask<XmlDom, Void, Void> {

	    public listTask() {
	    }

	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Void doInBackground(XmlDom... params) {
	    	
	    	// Assumes a non-null XML with at least one link on each entry; get(0) throws when an
	    	// entry has no links.
	    	List<XmlDom> entries = params[0].tags("entry"); 

            // The button test looks at entry 0 on every pass, so moreUrl and COUNT depend only on
            // whether the page starts with a "button" link. Entries whose own first link is a
            // button are skipped. For 21 entries headed by a button, 20 are kept and COUNT comes
            // from the count attribute of the second link.
            for(int i=0; i<entries.size(); i++){
            	// more option check
            	if (entries.get(0).tags("link").get(0).attr("type").equals("button")) {
            		isMore = true;
            		moreUrl		= entries.get(0).tags("link").get(0).attr("href");
            		COUNT  		= entries.get(0).tags("link").get(1).attr("count");
            	}else{
            		moreUrl		= "";
            	}
            	
                // 버튼 항목은 제외
                if (!entries.get(i).tags("link").get(0).attr("type").equals("button")) {
                	tempEntries.add(entries.get(i));
                }
            }
            
            // Without a more button, COUNT is this page's entry count.
            if(!isMore){
            	COUNT  = entries.size()+"";
            }
	    	
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        
	    	// Shows the total, clears both row lists for the rebuild and starts the rental check
	    	// with the dialog shown.
	    	aq.id(R.id.tv_count).text(COUNT+"");
	    	
	    	left_list.clear();
			right_list.clear();
	    	
	    	showDialog();
			checkRental();
	    }
	    
	}
	
	/**
	 * 리스트형, 그리드형 화면 체크.
	 * @param Range 화면 상태. (27 : 그리드형, 26 : 리스트 형)
	 */
	private void modeChange(int Range){

		if(isLoading){
			toastMessage("로딩중에는 모드변경을 할 수 없습니다.");
		}else{
			// Grid mode: no dividers and a grey background. Only left_list is cleared before
			// checkRental refills it from tempEntries.
			if(Range == 27){
				aq.id(R.id.image_left_range).image(getResources().getDrawable(R.drawable.lib_list_album_on));
				aq.id(R.id.image_right_range).image(getResources().getDrawable(R.drawable.lib_list_list));
				
				type = Range;
				
				left_list.clear();
				
				listView.setDividerHeight(0);
				listView.setCacheColorHint(getResources().getColor(R.color.white));
				listView.setBackgroundColor(getResources().getColor(R.color.grey2));
				
				// Setting the adapter again makes the list show the grid rows under the new
				// styling.
				listView.setAdapter(left_adapter);
				
				showDialog();
				checkRental();
			}else{
				aq.id(R.id.image_left_range).image(getResources().getDrawable(R.drawable.lib_list_album));
				aq.id(R.id.image_right_range).image(getResources().getDrawable(R.drawable.lib_list_list_on));
				
				type = Range;
				
				right_list.clear();

				// List mode: one-pixel dividers on white, with right_list refilled by the same
				// rental check.
				listView.setDividerHeight(1);
				listView.setCacheColorHint(getResources().getColor(R.color.white));
				listView.setBackgroundColor(getResources().getColor(R.color.white));
				listView.setAdapter(right_adapter);
				
				showDialog();
				checkRental();
			}
		}
	}
	
	/**
	 * Every view except the menu button closes the open menu first. Navigation items end this
	 * screen and return a DATA_TYPE code for the caller to act on.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() != R.id.btn_menu)
			hideMenu();
		Intent intent;
		switch (v.getId()) {
			case R.id.tv_library :
				// The starting intent is reused as the result, so its extras return along with
				// DATA_TYPE.
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 4);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_login :
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 4);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_mybook :
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 3);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.btn_search :
				// Search input comes back through returnEventListener.search.
				SearchDialog sd = new SearchDialog(DetailCategoryListActivity.this, returnEventListener);
		    	sd.show();
				break;
			case R.id.image_left_range :
				modeChange(27);
				break;
			case R.id.image_right_range :
				modeChange(26);
				break;
			case R.id.btn_menu :
				createMenu();
				break;
			case R.id.tv_mybook :
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 3);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_localfile_add :
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 32);
				setResult(RESULT_OK, intent);
				finish();
				break;
			case R.id.tv_setting :
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 18);
				setResult(RESULT_OK, intent);
				finish();
				break;
		}
	}
	
	// 도서 파일 관련
	private class FileImportUtil{
		/**
		 * The three handlers are created on the UI thread when the activity is built, so the
		 * import task's messages update the dialog on that thread.
		 */
		private ImportFail_Handler 		mImportFailHandler 		= new ImportFail_Handler();
		private ImportSuccess_Handler 	mImportSuccessHandler 	= new ImportSuccess_Handler();
		private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
		
		public void Init(){
		}
		
		/**
		 * 책 다운로드
		 * @param downUrl 다운로드 URL
		 * @param xml 키 number
		 * @param cm_writer 작가
		 * @param cm_title 책제목
		 * @param cm_publisher 출판사
	 	 * @param cm_image 표지
		 * @param lib_cd 도서관 코드
		 */
		public void FileImportOneFile(final String downUrl,final XmlDom xml, 
									  final String cm_writer, final String cm_title, 
									  final String cm_publisher,final String cm_image, 
									  final String lib_cd){ 
			
			// Any running import is canceled first, so only one import task exists at a time.
			if(epubTask != null){
				epubTask.setCancel();
				epubTask = null;
			}
		  
			// One loading dialog is created and reused across imports.
			if(dlgFileImport == null)
				dlgFileImport = new AbookaLoading_Dialog(DetailCategoryListActivity.this);
			
			dlgFileImport.show();
			// Dismissing the dialog cancels the import and drops the task reference.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    		
	    		@Override
	    		public void onDismiss(DialogInterface dialog) {
	    			if(epubTask != null){
						epubTask.setCancel();
						epubTask = null;
					}
	    		}
		    });
			
			dlgFileImport.InitUI();
			dlgFileImport.ui_title_layer.setVisibility(View.GONE);
			dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록중입니다.");
			// The dialog text view's tag holds lib_cd, so the success handler can look the book up
			// again.
			dlgFileImport.ui_progress_text.setTag(lib_cd);
			
			epubTask = new AbookaFileImport_AsynTask(DetailCategoryListActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
			
			// The metadata map uses the same CM_ column names that the content table returns
			// later.
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put("CM_WRITER", 	cm_writer);
			hm.put("CM_LIB_CD", 	lib_cd);
			hm.put("CM_MAIN_URL", 	MAIN_URL);
			hm.put("CM_TITLE", 		cm_title);
			hm.put("CM_PUBLISHER", 	cm_publisher);
			hm.put("CM_IMAGE", 		cm_image);
			
			epubTask.execute(downUrl, xml, hm);
		}
		
		// 파일 등록 중
		private class ProgressMessage_Handler extends Handler 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				// msg.obj holds the progress text. If the dialog is null, the update is skipped.
				super.handleMessage(msg);
				try {
					if(dlgFileImport != null)
						dlgFileImport.ui_progress_text.setText(msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 파일 등록 성공
		private class ImportSuccess_Handler extends Handler 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				try {
					if(dlgFileImport != null){
						dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");	
					}
					
					// After a successful import, the user can open the new book now or just
					// refresh the list.
					new AlertDialog.Builder(DetailCategoryListActivity.this)
		   			 	  .setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
		   			 	  .setPositiveButton("확인", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if(dlgFileImport != null)
									dlgFileImport.cancel();
								
								HashMap<String, String> hm = null;
								
								// lib_cd is read back from the tag set when the import started.
								String lib_cd = dlgFileImport.ui_progress_text.getTag().toString();
								
								try {
									// Looks up the imported row by library and lib_cd. A failed or
									// empty lookup leaves hm null and shows an error.
									hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(DetailCategoryListActivity.this), 
											   								 MAIN_URL, lib_cd);
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if(hm == null){
									toastMessage("데이터를 가져오는 중 에러가 발생하였습니다.");
								}else{
									// The same extension routing as clickBtn case 31: EPUB through
									// bannerTask, PDF straight to the reader.
									int index = hm.get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
									String extension = hm.get("CM_ORG_FILE_FULL_PATH").substring(index);
									
									if(extension.equalsIgnoreCase(".EPUB")){
										new bannerTask(hm).execute();
									} else if (extension.equalsIgnoreCase(".PDF")) {
										opnePdfViewer(hm, extension);
									}
								}
								
							}
		       		    })
		       		   .setNegativeButton("취소", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								
								if(dlgFileImport != null){
									dlgFileImport.cancel();
								}
								
								// Declining reloads the rental state so the newly imported book
								// shows as downloaded.
								left_list.clear();
					        	right_list.clear();
								
								showDialog();
								checkRental();
							}
		       		   }).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// 파일 등록 실패
		private class ImportFail_Handler extends Handler 
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				try {
					// msg.obj holds the failure text shown in the alert. Confirming closes the
					// import dialog.
					new AlertDialog.Builder(DetailCategoryListActivity.this).setMessage(msg.obj.toString())
	   				 	  			 		.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	   										public void onClick(DialogInterface dialog, int which) {
	   											if(dlgFileImport != null)
	   												dlgFileImport.cancel();
	   										}
	   						       			}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}	
	}
	
	
	/**
	 * Lets the EPUB engine ask for decryption keys. They come from the application's keyManager by
	 * content and EPUB id. getBook always returns null.
	 */
	class KeyDelegate implements KeyListener
    {
        public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub) {
            String key = app.keyManager.getKey(uuidForContent, uuidForEpub);
            return key;
        }
        public Book getBook() {
            return null;
        }
    }
    
    /**
     * Request 17 covers the detail screen and both viewers. Data returned from them is passed up
     * to this screen's caller and this screen finishes. Otherwise temp files are removed and the
     * list reloads from its first page.
     */
    @Override 
	protected void onActivityResult(int requestCode, int resultCode, 
									Intent data) { 
		super.onActivityResult(requestCode, resultCode, data); 
		
		initScreen();
		
		if( requestCode == 17 && data != null){
			setResult(RESULT_OK, data);
			finish();
		}else{
			try {
				// Removes temp files, such as the extracted book copies; a failure is only
				// printed.
				TalsaRaUtil.removeTempFile(getApplicationContext());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// Cleared so the reload starts from an empty list instead of appending to the old
			// entries.
			tempEntries.clear();
			initData(url, true);
		}
	}
    
    /**
     * Checks for a reader banner before opening an EPUB. The result is carried in fields, and
     * onPostExecute always opens the viewer, whether or not a banner was found.
     */
    public class bannerTask extends AsyncTask<XmlDom, Boolean, Boolean> {
		
		HashMap<String, String> hm ;
		
		public bannerTask(HashMap<String, String> hm){
			this.hm = hm;
		}
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }

	    @Override
	    protected Boolean doInBackground(XmlDom... params) {
	    	
	    	 String eancode = "", url;
	    	 
	    	 // CM_EBOOK_INFO selects the book-specific banner URL; if it is empty or missing, the
	    	 // general banner URL is used.
	    	 try { eancode = hm.get("CM_EBOOK_INFO"); } catch (Exception e) { e.printStackTrace(); }
	    		
	    	 if(eancode != null && !eancode.equals(""))    url = UrlParserUtil.getBannerUrl(eancode);
	    	 else										   url = UrlParserUtil.getBannerUrl();
	   
	 	      AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
	 	      cb.timeout(1000).url(url).type(XmlDom.class);
	 	      // aq.sync blocks until the reply or the 1000 ms timeout, which is why it runs in
	 	      // doInBackground.
	 	      aq.sync(cb);
	 	      
	 	      XmlDom xml = cb.getResult();
	 	      
	 	     if(xml == null){
	    		 isBanner = false;
	         }else{
		        try {
		            	// ERR_CODE "0", after trimming, means a banner exists; its image and
		            	// target come from BANNER_INFO. Any parse exception counts as no banner.
		            	if(!xml.text("ERR_CODE").trim().equals("0")){
		            		isBanner = false;
		       		    }else{
		       		    	isBanner = true;
		       		    	img_url    =  xml.tag("BANNER_INFO").text("IMG_URL").trim();
		       		    	target_url =  xml.tag("BANNER_INFO").text("TARGET_URL").trim();
		       		    }	
	       		    
	       		} catch (Exception e) {
	
	       		    isBanner = false;
	       		}
	 	     }
	    	
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// The banner result is added to the content map so openBookViewer can pass it to the
	    	// viewer.
	    	hm.put("BANNER_USE", isBanner ? "Y" : "N");
	    	hm.put("IMG_URL", img_url);
	    	hm.put("TARGET_URL", target_url);
	    	
	    	openBookViewer(hm);
	    }
	}
    
    @Override
    public void onBackPressed() {
    	// After the default back handling, finish is also called while an import task exists and
    	// is not marked canceled.
    	super.onBackPressed();
    	
    	if(epubTask != null && !epubTask.isCancelled()){
    		finish();
    	}
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// A running import is canceled when the activity is destroyed.
		if(epubTask != null){
			epubTask.setCancel();
			epubTask = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch to the list, so scrolling still works; the menu just
		// closes.
		hideMenu();
		return false;
	}
	
	/**
	 * True when the last row is visible, as computed in onScroll.
	 */
	private boolean lastitemVisibleFlag = false;
	/**
	 * Set true when a scroll starts a page load, and reset by initUI, by the error callbacks and
	 * by offline paths.
	 */
	boolean isLoading=false;
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		
		// For example, 10 + 5 >= 15 is true with 15 items. An empty list never counts as at the
		// bottom.
		lastitemVisibleFlag = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Paging starts only once scrolling stops, so one fling loads at most one page.
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			if(lastitemVisibleFlag && !isLoading && !moreUrl.equals("")){
				isLoading = true;
				// UDID is added to moreUrl in place. listTask replaces moreUrl with the next
				// page's href when that page loads.
				moreUrl = moreUrl+"&UDID="+App_DB.getUDID(this);
				initData(moreUrl, false);
			}
		}
		
	}

}
