/*
 * Shows the user's shelf of downloaded books, and in library mode also current loans and
 * reservations from each auto-login library server, sorted, filtered and split into bookcase
 * groups. onCreate reads the launching intent: a download link goes through library login
 * (loginTask), a loan check (schmeDownTask), downLoad and an import run by FileImportUtil. File or
 * content links go to MyFileAddActivity, and any other launch calls getMyBook. Every loader clears
 * and refills the shared getContentList, which backs both adapters, then notifies the visible
 * adapter and calls initBookGroup. Books open through bannerTask and openBookViewer, openPdfViewer
 * or openZipViewer, and isOpenView blocks a second open until onActivityResult clears it.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.OpenableColumns;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.AbookaLoading_Dialog;
import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.dao.AbookaSQLiteChange_BookGroupMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaFileImport_AsynTask;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.util.InnCryptStringUtil;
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
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.bridalor.android.ui.adapter.MyBookLeftListAdapter;
import org.bridalor.android.ui.adapter.MyBookListAdapter;
import org.bridalor.android.ui.dailog.AddBookCaseDaialog;
import org.bridalor.android.ui.dailog.LoginDialog;
import org.bridalor.android.ui.dailog.MoveDialog;
import org.bridalor.android.ui.dailog.ReturnDialog;
import org.bridalor.android.ui.dailog.SearchDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.StringUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * The activity is its own click and touch listener. Every button, menu entry and group row goes
 * through one switch on the view id in onClick, and onTouch lets the bookcase panel close when the
 * user taps outside it.
 */
public class MyBookActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	// 커스텀 리스트 어댑터
	private MyBookListAdapter adapter;
	/**
	 * Grid adapter. It wraps the same getContentList object as the list adapter, so changing that
	 * list changes both views, and only notifyDataSetChanged on the visible one is needed after a
	 * reload.
	 */
	private MyBookLeftListAdapter left_adapter;
	private AQuery aq;
	/**
	 * Sort label read by itemCompare. The three labels checked there pick last-read, title or
	 * author order, and any other value, including the empty string many reloads reset it to,
	 * sorts by content id with the newest first.
	 */
	String orderBy = "";
	private BridalorApplication app;

	private LinearLayout linear_bookcase;
	private LinearLayout linear_edit;
	private LinearLayout linear_book_total;
	private LinearLayout linear_book_append;

	/**
	 * Book details taken from intent extras in onCreate. book_id is later compared with each
	 * entry's eancode in schmeDownTask to pick the book's metadata out of the rental feed.
	 */
	String book_id;
	String domain;
	String title;
	String author;
	String image;
	String publisher;
	String lib_name;
	boolean isJpegImage;

	/**
	 * lib_seq and the fields below are filled only from the download link's query. domain together
	 * with lib_seq is the key used to look up the book's local row with getInfo.
	 */
	String lib_seq;
	private String user_id;
	private String user_pass;
	private String appType;
	private String fileType;

	/**
	 * Metadata of the linked book, written by schmeDownTask and read by the two-argument
	 * FileImportOneFile to build the import map. They stay null when no feed entry matched
	 * book_id.
	 */
	private String cm_image;
	private String cm_publisher;
	private String cm_title;
	private String cm_wirter;

	// order by 하는 상수
	final int NEWORDER = 0;
	final int LATELY_CLOSE = 1;
	final int SUBJECT = 2;
	final int NAME = 3;

	// 컨텐츠 리스트
	private ArrayList<HashMap<String, String>> getContentList = new ArrayList<HashMap<String, String>>();
	/**
	 * True while the bookcase panel shows rename and delete icons on group rows. The tv_edit
	 * button sets it, and btn_ok and hideBookCase clear it.
	 */
	private boolean editMode = false;
	/**
	 * 27 while the grid is shown and 26 while the list is shown, as set in onClick. Every reload
	 * reads it to choose which adapter to notify.
	 */
	private int type = 27;

	/**
	 * Banner result that bannerTask writes on its background thread and copies into the book map
	 * in onPostExecute. On a failed fetch only isBanner is reset, so the two URLs keep whatever
	 * the previous run stored and go out with BANNER_USE "N".
	 */
	private boolean isBanner = false;
	private String img_url = "";
	private String target_url = "";
	/**
	 * Guards against opening two viewers. bannerTask and openPdfViewer set it, failure paths and
	 * onActivityResult clear it, and downBook ignores taps on a downloaded book while it is true.
	 */
	boolean isOpenView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybook);

		app = (BridalorApplication) getApplication();

		initScreen();

		linear_bookcase = (LinearLayout) findViewById(R.id.linear_bookcase);
		linear_edit = (LinearLayout) findViewById(R.id.linear_edit);
		linear_book_total = (LinearLayout) findViewById(R.id.linear_book_total);
		linear_book_append = (LinearLayout) findViewById(R.id.linear_book_append);

		setTitleOnClickListener(this, "", 30);
		setMenuOnClickListener(this);

		// Only the screen height is used, passed to the grid adapter.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnTouchListener(this);
		adapter = new MyBookListAdapter(this, getContentList, returnEventListener);
		listView.setAdapter(adapter);

		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnTouchListener(this);
		left_adapter = new MyBookLeftListAdapter(this, getContentList, returnEventListener, displayMetrics.heightPixels);
		gridView.setAdapter(left_adapter);

		// This AQuery instance handles click binding here, the async XML calls made through the
		// base class, and the blocking aq.sync calls run inside the AsyncTasks below.
		aq = new AQuery(this);
		((AQuery) aq.id(R.id.btn_orderby)).clicked(this);
		((AQuery) aq.id(R.id.tv_bookgroup_name)).clicked(this);
	    
		((AQuery) aq.id(R.id.linear_addbookcase)).clicked(this);
		((AQuery) aq.id(R.id.tv_addbookcase)).clicked(this);
		((AQuery) aq.id(R.id.tv_edit)).clicked(this);
		((AQuery) aq.id(R.id.btn_ok)).clicked(this);
		((AQuery) aq.id(R.id.btn_eidt)).clicked(this);
		((AQuery) aq.id(R.id.linear_left)).clicked(this);
		((AQuery) aq.id(R.id.linear_right)).clicked(this);
		((AQuery) aq.id(R.id.btn_success)).clicked(this);
		((AQuery) aq.id(R.id.btn_delete)).clicked(this);
		((AQuery) aq.id(R.id.btn_move)).clicked(this);
		((AQuery) aq.id(R.id.btn_allcheck)).clicked(this);

		// 외부에서 실행 했을때는 intent로 정보가 전달
		Intent intent = getIntent();
		// Extras are read on every launch. For a download link most of these fields are
		// overwritten just below from the link's query.
		if (intent != null) {
			book_id = intent.getStringExtra("book_id");
			domain = intent.getStringExtra("domain");
			title = intent.getStringExtra("title");
			author = intent.getStringExtra("author");
			image = intent.getStringExtra("image");
			publisher = intent.getStringExtra("publisher");
			lib_name = intent.getStringExtra("lib_name");
			isJpegImage = intent.getBooleanExtra("is_jpeg", true);
		}

		// The prefix test runs on the lower-cased data string, so the scheme is matched in any
		// case. A link without "type" or "filetype" falls back to appType "B2B" and fileType
		// "EPUB".
		if ((getIntent().getDataString() != null) && (getIntent().getDataString().toLowerCase().startsWith("bridalor2://download?"))) {
			domain = getIntent().getData().getQueryParameter("host");
			book_id = getIntent().getData().getQueryParameter("book_id");
			lib_seq = getIntent().getData().getQueryParameter("lib_seq");
			user_id = getIntent().getData().getQueryParameter("user_id");
			user_pass = getIntent().getData().getQueryParameter("user_pass");
			appType = getIntent().getData().getQueryParameter("type");
			fileType = getIntent().getData().getQueryParameter("filetype");

			if ((appType == null) || (appType.equals(""))) {
				appType = "B2B";
			}
			if ((fileType == null) || (fileType.equals(""))) {
				fileType = "EPUB";
			}

			// The stored mode drives much of the class: getMyBook, onClick, onKeyDown and
			// onActivityResult all branch on whether it equals "BRIDALOR". "B2B" stores "LIBRARY",
			// and any other type stores "BRIDALOR".
			if (appType.equals("B2B")) {
				App_DB.setBridalorUse(this, "LIBRARY");
			} else {
				App_DB.setBridalorUse(this, "BRIDALOR");
			}

			HashMap<String, String> library = null;
			HashMap<String, String> contentInfo = null;
			try {
				// A failed lookup leaves library null, which is handled the same as an unknown
				// domain: log in and register the library first.
				library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(this), domain);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (library == null) {
				// loginTask registers the library on success and then starts schmeDownTask itself,
				// so the download continues without another step here.
				new loginTask(UrlParserUtil.getParseUrl(domain, user_id, user_pass, "ANDROID", App_DB.getUDID(this))).execute();
			} else {
				// The stored user id is decrypted to compare with the link's user. If decryption
				// fails the id stays "", so any non-empty user_id counts as a different user.
				String localUserId = "";
				try {
					localUserId = InnCryptStringUtil.decrypt("idinnolibrary", library.get("LM_USER_ID"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A different user on the same library domain wipes that library's content and
				// record before a fresh login, so one account's books do not stay under another.
				if (!localUserId.equalsIgnoreCase(user_id)) {
					deleteLocalData(library);
					new loginTask(UrlParserUtil.getParseUrl(domain, user_id, user_pass, "ANDROID", App_DB.getUDID(this))).execute();
				} else {
					// When auto-login was off, the link's credentials are stored encrypted and
					// auto-login is switched to "Y".
					if (library.get("LM_AUTO_LOGIN").equals("N")) {
						try {
							AbookaSQLiteChange_LibraryMasterBiz.updateLibrary(AbookaSQLiteManager.getHelper(this), null, domain, InnCryptStringUtil.encrypt("idinnolibrary", user_id), InnCryptStringUtil.encrypt("pwinnolibrary", user_pass), "Y");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					try {
						contentInfo = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), domain, lib_seq);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// No local row means the book is not downloaded yet, so the loan is checked
					// and the file fetched. A local row opens at once by fileType: PDF, EPUB
					// through the banner fetch, and any other type as a ZIP photo book.
					if (contentInfo == null) {
						new schmeDownTask().execute();
					} else {
						if (fileType.equalsIgnoreCase("PDF")) {
							openPdfViewer(contentInfo);
						} else if (fileType.equalsIgnoreCase("EPUB")) {
							new bannerTask(contentInfo).execute();
						} else {
							openZipViewer(contentInfo);
						}
					}
				}
			}
		} else if ((getIntent().getDataString() != null) && (getIntent().getDataString().toLowerCase().startsWith("file://"))) {

			// The file path goes to the import screen under request code 17, the code
			// onActivityResult checks.
			String path = getIntent().getData().getPath();

			Intent myfileAddIntent = new Intent(this, MyFileAddActivity.class);
			myfileAddIntent.putExtra("PATH", path);
			startActivityForResult(myfileAddIntent, 17);
		}else if ((getIntent().getDataString() != null) && (getIntent().getDataString().toLowerCase().startsWith("content://gmail-ls"))) {
			
			// This content URI is not a file path, so Content_AsyncTask first copies it into the
			// public Downloads folder on a background thread and then opens the import screen.
			Uri uri=getIntent().getData();
			
			content_AsyncTask=new Content_AsyncTask();
			content_AsyncTask.execute(uri);
		}else {
			// A null search keeps every title, and -1 means no book is opened after the reload.
			getMyBook(null, -1);
		}
	}

	/**
	 * Removes every local content row whose main URL is this library's domain, then the library
	 * record itself. An error on one row is logged and the loop moves to the next row, so one bad
	 * row does not stop the wipe.
	 */
	private void deleteLocalData(HashMap<String, String> library) {
		try {
			ArrayList<HashMap<String, String>> contentList = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), library.get("LM_DOMAIN"));
			if (contentList != null) {
				for (int i = 0; i < contentList.size(); i++) {
					try {
						// DeleteContent returning 1 counts as success, and only then are the
						// original file and the extracted images removed, so a failed row delete
						// leaves its files in place. An empty id or group id is passed as 0.
						if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(this), Integer.parseInt(contentList.get(i).get("CM_CONTENT_ID").toString().equals("") ? "0" : contentList.get(i).get("CM_CONTENT_ID").toString()), Integer.parseInt(contentList.get(i).get("BM_GROUP_ID").toString().equals("") ? "0" : contentList.get(i).get("BM_GROUP_ID").toString()))) {

							File file = new File(contentList.get(i).get("CM_ORG_FILE_FULL_PATH").toString());
							if ((file != null) && (file.exists())) {
								file.delete();
							}

							try {
								TalsaRaUtil.removeImageFile(this, contentList.get(i).get("CM_CONTENT_ID").toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			AbookaSQLiteChange_LibraryMasterBiz.deleteLibray(AbookaSQLiteManager.getHelper(this), library.get("LM_DOMAIN"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 상단에 북그룹 리스트를 보여 준다.
	private void initBookGroup() {
		// Rebuilds the bookcase panel from the database: the header name, an "all" row with id -1,
		// and one row per stored group with its current count. It is called after every reload and
		// group change because counts and selection are read fresh each time.
		try {
			// 그룹 - 상단부분
			if (App_DB.getGroupId(getApplicationContext()) == -1) {
				// 그룹명 표시
				((AQuery) aq.id(R.id.tv_bookgroup_name)).text("전체");
			} else {
				// 그룹명 표시
				String defaultGroupName = AbookaSQLiteChange_BookGroupMasterBiz.selectBookGroupName(AbookaSQLiteManager.getHelper(getApplicationContext()), App_DB.getGroupId(getApplicationContext()));
				((AQuery) aq.id(R.id.tv_bookgroup_name)).text(defaultGroupName);
			}

			// Only shows the edit bar. btn_ok and hideBookCase hide it again.
			if (editMode) {
				linear_edit.setVisibility(View.VISIBLE);
			}

			// 그룹 - 리스트부분
			linear_book_total.removeAllViews();
			// Both containers are emptied so that repeated calls replace the rows instead of
			// adding duplicates.
			linear_book_append.removeAllViews();

			// 전체
			View v = (View) getLayoutInflater().inflate(R.layout.book_group_row, null);
			// The "all" row uses id -1, the same value the loaders check to query every group at
			// once.
			String BM_GROUP_TITLE = "전체";
			String BM_GROUP_ID = "-1";

			TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
			tv_title.setText(BM_GROUP_TITLE);
			TextView tv_count = (TextView) v.findViewById(R.id.tv_count);
			String count = AbookaSQLiteView_ContentBiz.getGroupCount(AbookaSQLiteManager.getHelper(getApplicationContext()));
			tv_count.setText(count);

			// The row whose id equals the stored group id is drawn in the selected colour. For the
			// "all" row that happens when the stored id is -1.
			if (Integer.parseInt(BM_GROUP_ID) == App_DB.getGroupId(getApplicationContext())) {
				tv_title.setTextColor(getResources().getColor(R.color.group_name_color_selected));
				tv_count.setTextColor(getResources().getColor(R.color.group_name_color_selected));
			} else {
				tv_title.setTextColor(getResources().getColor(R.color.group_name_color_default));
				tv_count.setTextColor(getResources().getColor(R.color.group_count_color_default));
			}

			LinearLayout image_update = (LinearLayout) v.findViewById(R.id.image_update);
			LinearLayout image_delete = (LinearLayout) v.findViewById(R.id.image_delete);

			LinearLayout linear_book_group_row = (LinearLayout) v.findViewById(R.id.linear_book_group_row);
			// The "all" row never offers rename or delete, in edit mode or out of it.
			image_update.setVisibility(View.GONE);
			image_delete.setVisibility(View.GONE);

			linear_book_group_row.setOnClickListener(this);
			// The Integer tag is cast back in the linear_book_group_row case of onClick and stored
			// as the selected group.
			linear_book_group_row.setTag(Integer.parseInt(BM_GROUP_ID));
			linear_book_total.addView(v);

			// 개별그룹리스트
			ArrayList<HashMap<String, String>> list = AbookaSQLiteChange_BookGroupMasterBiz.selectBookGroupList(AbookaSQLiteManager.getHelper(getApplicationContext()));

			for (int i = 0; i < list.size(); i++) {

				View v1 = (View) getLayoutInflater().inflate(R.layout.book_group_row, null);
				String BM_GROUP_TITLE1 = list.get(i).get("BM_GROUP_TITLE");
				String BM_GROUP_ID1 = list.get(i).get("BM_GROUP_ID");

				TextView tv_title1 = (TextView) v1.findViewById(R.id.tv_title);
				tv_title1.setText(BM_GROUP_TITLE1);
				TextView tv_count1 = (TextView) v1.findViewById(R.id.tv_count);
				// 컨텐츠 리스트
				String count1 = AbookaSQLiteView_ContentBiz.getGroupCount(AbookaSQLiteManager.getHelper(getApplicationContext()), Integer.parseInt(BM_GROUP_ID1));
				tv_count1.setText(count1);

				if (Integer.parseInt(BM_GROUP_ID1) == App_DB.getGroupId(getApplicationContext())) {
					tv_title1.setTextColor(getResources().getColor(R.color.group_name_color_selected));
					tv_count1.setTextColor(getResources().getColor(R.color.group_name_color_selected));
				} else {
					tv_title1.setTextColor(getResources().getColor(R.color.group_name_color_default));
					tv_count1.setTextColor(getResources().getColor(R.color.group_count_color_default));
				}

				LinearLayout image_update1 = (LinearLayout) v1.findViewById(R.id.image_update);
				LinearLayout image_delete1 = (LinearLayout) v1.findViewById(R.id.image_delete);

				LinearLayout linear_book_group_row1 = (LinearLayout) v1.findViewById(R.id.linear_book_group_row);

				// In edit mode the icons carry the whole group map as their tag for the
				// image_update and image_delete cases, and the row's click listener is removed so
				// a tap while editing does not switch groups.
				if (editMode) {
					// 기본 그룹(0)은 이름 변경과 삭제를 할 수 없다.
					if (!BM_GROUP_ID1.equals("0")) {
						image_update1.setVisibility(View.VISIBLE);
						image_update1.setTag(list.get(i));
						image_update1.setOnClickListener(this);

						image_delete1.setVisibility(View.VISIBLE);
						image_delete1.setTag(list.get(i));
						image_delete1.setOnClickListener(this);
					} else {
						image_update1.setVisibility(View.GONE);
						image_delete1.setVisibility(View.GONE);
					}
					linear_book_group_row1.setOnClickListener(null);
				} else {
					image_update1.setVisibility(View.GONE);
					image_update1.setOnClickListener(null);

					image_delete1.setVisibility(View.GONE);
					image_delete1.setOnClickListener(null);

					linear_book_group_row1.setOnClickListener(this);
					linear_book_group_row1.setTag(Integer.parseInt(BM_GROUP_ID1));

				}
				linear_book_append.addView(v1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 내 컨텐츠를 가져온다(로컬DB or 서버+기기동기화)
	private void getMyBook(String search, int position) {

		// The shared list is cleared first so each loader appends to an empty list. In "BRIDALOR"
		// mode only the local database is read. In library mode, no network (type 0) reads local
		// data and any connection goes to getServerData, which also carries the position of a book
		// to open.
		getContentList.clear();

		if(App_DB.getBridalorUse(this).equals("BRIDALOR")){
			getDownBookData(search);
		}else{
			int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);

			if (connType == 0) {
				getLocalData(search);
			} else {
				getServerData(search, position);
			}
		}
	}

	// 서버에서 라이브러리 정보를 가져와서 기기로 동기화한다.
	private void getServerData(String search, int position) {

		// Reads the local content of the selected group, or of all groups for -1, and the
		// libraries with auto-login "Y". With no such library the result comes from the local rows
		// alone. Otherwise addBookTask merges them with the server lists in the background.
		ArrayList<HashMap<String, String>> contentList = null;
		ArrayList<HashMap<String, String>> libraryList = null;
		int groupId = App_DB.getGroupId(getApplicationContext());

		try {
			if (groupId == -1) { // 기본 디폴트그룹(전체리스트)
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this));
			} else {
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this), groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			libraryList = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(AbookaSQLiteManager.getHelper(this), "Y");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No active library and no local rows: the empty adapter is refreshed and a notice shown.
		// No active library but some local rows: getLocalData rebuilds from those rows.
		if ((libraryList == null) || (libraryList.size() == 0)) {
			if (contentList == null || contentList.size() == 0) {
				if (type == 27) {
					left_adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				toastMessage("조회 내역이 없습니다.");
				initBookGroup();
			} else {
				getLocalData(search);
			}
		} else {
			new addBookTask().execute(libraryList, contentList, search, position);
		}
	}

	/**
	 * Rebuilds the list from the database only. Each row is re-read in full by main URL and lib
	 * code, filtered by title, and then deleted when checkDate is true for its registration date,
	 * or added with CHECK "false" and CM_GUBN "DOWN". Any error on one row skips that row.
	 */
	private void getLocalData(String search) {
		ArrayList<HashMap<String, String>> contentList = null;
		int groupId = App_DB.getGroupId(getApplicationContext());

		try {
			if (groupId == -1) { // 기본 디폴트그룹(전체리스트)
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this));
			} else {
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this), groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (contentList != null && contentList.size() != 0) {

			for (int i = 0; i < contentList.size(); i++) {
				try {
					HashMap<String, String> contentInfo = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), contentList.get(i).get("CM_MAIN_URL"), contentList.get(i).get("CM_LIB_CD"));

					HashMap<String, String> library = null;
					try {
						library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(this), contentList.get(i).get("CM_MAIN_URL"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The title match ignores case on both sides, so search "abc" keeps "The ABC
					// Book". A null or empty search keeps every row.
					if ((search != null && (contentInfo.get("CM_TITLE").toUpperCase().contains(search.toUpperCase())) || search == null) || ("".equals(search))) {
						// The thumbnail path comes from the content id. A row whose main URL has a
						// library record is marked B2B with that library's title, and any other
						// row B2C with an empty title.
						contentInfo.put("CM_IMAGE", AbookaFilePathUtil.CheckAndBaseThumbFilePath(this, Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString())));
						contentInfo.put("LM_TITLE", library == null ? "" : library.get("LM_TITLE"));
						contentInfo.put("LM_LIBRARY_TYPE", library == null ? "B2C" : "B2B");
						// Only the first ten characters of the date reach checkDate. A shorter
						// value throws, and the outer catch drops the row.
						if (checkDate(contentInfo.get("CM_REG_DATE").toString().substring(0, 10))) {
							try {

								if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(this), Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString().equals("") ? "0" : contentInfo.get("CM_CONTENT_ID").toString()), Integer.parseInt(contentInfo.get("BM_GROUP_ID").toString().equals("") ? "0" : contentInfo.get("BM_GROUP_ID").toString()))) {

									File file = new File(contentInfo.get("CM_ORG_FILE_FULL_PATH").toString());
									if ((file != null) && (file.exists())) {
										file.delete();
									}

									try {
										TalsaRaUtil.removeImageFile(this, contentInfo.get("CM_CONTENT_ID").toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {

							contentInfo.put("CHECK", "false");
							contentInfo.put("CM_GUBN", "DOWN");
							contentInfo.put("CM_EANCODE", "");
							getContentList.add(contentInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Sorted by the current orderBy through itemCompare, after the whole list is built.
			Collections.sort(getContentList, itemCompare);

			if (type == 27) {
				left_adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			toastMessage("조회 내역이 없습니다.");
			if (type == 27) {
				left_adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		initBookGroup();
	}

	/**
	 * Loader for "BRIDALOR" mode, read from the local database only. It follows getLocalData,
	 * except the thumbnail, library title and type are added only to rows that are kept rather
	 * than deleted.
	 */
	private void getDownBookData(String search) {
		ArrayList<HashMap<String, String>> contentList = null;
		int groupId = App_DB.getGroupId(getApplicationContext());

		try {
			if (groupId == -1) { // 기본 디폴트그룹(전체리스트)
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this));
			} else {
				contentList = AbookaSQLiteView_ContentBiz.getContentList(AbookaSQLiteManager.getHelper(this), groupId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (contentList != null && contentList.size() != 0) {

			for (int i = 0; i < contentList.size(); i++) {
				HashMap<String, String> library = null;
				try {
					library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(this), contentList.get(i).get("CM_MAIN_URL"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					HashMap<String, String> contentInfo = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), contentList.get(i).get("CM_MAIN_URL"), contentList.get(i).get("CM_LIB_CD"));

					if ((search != null && (contentInfo.get("CM_TITLE").toUpperCase().contains(search.toUpperCase())) || search == null) || ("".equals(search))) {

						if (checkDate(contentInfo.get("CM_REG_DATE").toString().substring(0, 10))) {
							try {

								if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(this), Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString().equals("") ? "0" : contentInfo.get("CM_CONTENT_ID").toString()), Integer.parseInt(contentInfo.get("BM_GROUP_ID").toString().equals("") ? "0" : contentInfo.get("BM_GROUP_ID").toString()))) {

									File file = new File(contentInfo.get("CM_ORG_FILE_FULL_PATH").toString());
									if ((file != null) && (file.exists())) {
										file.delete();
									}

									try {
										TalsaRaUtil.removeImageFile(this, contentInfo.get("CM_CONTENT_ID").toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							contentInfo.put("CM_IMAGE", AbookaFilePathUtil.CheckAndBaseThumbFilePath(this, Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString())));
							contentInfo.put("CHECK", "false");
							contentInfo.put("LM_TITLE", library == null ? "" : library.get("LM_TITLE"));
							contentInfo.put("LM_LIBRARY_TYPE", library == null ? "B2C" : "B2B");
							contentInfo.put("CM_GUBN", "DOWN");
							contentInfo.put("CM_EANCODE", "");
							getContentList.add(contentInfo);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Collections.sort(getContentList, itemCompare);
			if (type == 27) {
				left_adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			toastMessage("조회 내역이 없습니다.");
			if (type == 27) {
				left_adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		initBookGroup();
	}

	/**
	 * Download for the book named by the link, which is not in the list. The callback imports it
	 * using the metadata schmeDownTask saved in the cm_ fields.
	 */
	private void downLoad(String mainUrl, String libCd) {
		ajaxXmlDomCallBack(aq, UrlParserUtil.getParamUrl(this, mainUrl, libCd), getDownloadCallBack(mainUrl));
	}

	/**
	 * Download for a list row. The callback reads getContentList.get(position) again when it runs,
	 * so the list must not be reloaded while the request is pending.
	 */
	private void downLoad(int position) {
		ajaxXmlDomCallBack(aq, UrlParserUtil.getParamUrl(this, getContentList.get(position).get("CM_MAIN_URL").toString(), getContentList.get(position).get("CM_LIB_CD").toString()), getDownloadCallBack(position));
	}

	private void reservecancel(int position){
		// CM_EANCODE is filled only for reservation rows from addReservation, and it identifies
		// the reservation to cancel.
		String mainUrl = getContentList.get(position).get("CM_MAIN_URL").toString();
		String tagName = null;
		try {
			tagName = AbookaSQLiteChange_LibraryMasterBiz.getTagName(AbookaSQLiteManager.getHelper(this), mainUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// like the detail screens: "html" libraries answer with a page, the others with XML
		if (tagName == null || tagName.equalsIgnoreCase("html"))
			ajaxStringDomCallBack(aq, UrlParserUtil.reservecancelUrl(this, mainUrl, getContentList.get(position).get("CM_EANCODE").toString()), getReservecancelCallBack(position));
		else
			ajaxXmlDomCallBack(aq, UrlParserUtil.reservecancelUrl(this, mainUrl, getContentList.get(position).get("CM_EANCODE").toString()), getReservecancelXmlCallBack());
	}

	/**
	 * Handles an XML cancel reply. No document shows the network status message, FLAG "false" in
	 * any case shows the server's error message, and anything else counts as success and reloads
	 * the shelf.
	 */
	private AjaxCallback<XmlDom> getReservecancelXmlCallBack() {
		return new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);

				if (xml == null) {
					toastMessage(getErrorMessage(status));
				} else if ("false".equalsIgnoreCase(xml.text("FLAG"))) {
					toastMessage(xml.text("ERROR_MESSAGE"));
					dismissDialog();
				} else {
					toastMessage("예약취소가 완료되었습니다.");
					getMyBook(null, -1);
				}
			}
		};
	}
	
	/**
	 * Return is refused offline with a notice. Otherwise the return URL is built from the row map
	 * and the reply goes to getReturnCallBack.
	 */
	private void returnBook(HashMap<String, String> hm) {
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);

		if (connType == 0) {
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		} else {
			ajaxXmlDomCallBack(aq, UrlParserUtil.returnUrl(this, hm), getReturnCallBack(hm));
		}
	}

	/**
	 * Only FLAG exactly "True" counts as a successful return, and then the local row, its file and
	 * images are removed and the shelf reloaded. A failed local delete is reported separately from
	 * a refused return.
	 */
	private AjaxCallback<XmlDom> getReturnCallBack(final HashMap<String, String> hm) {
		return new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				super.callback(url, xml, status);

				if (xml == null) {
					toastMessage(getErrorMessage(status));
				} else {
					if ((xml.text("FLAG").equals("True"))) {
						try {
							if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(MyBookActivity.this), Integer.parseInt(hm.get("CM_CONTENT_ID").toString().equals("") ? "0" : hm.get("CM_CONTENT_ID").toString()), Integer.parseInt(hm.get("BM_GROUP_ID").toString().equals("") ? "0" : hm.get("BM_GROUP_ID").toString()))) {

								File baseBook = new File(hm.get("CM_ORG_FILE_FULL_PATH").toString());
								if ((baseBook != null) && (baseBook.exists())) {
									baseBook.delete();
								}

								try {
									TalsaRaUtil.removeImageFile(MyBookActivity.this, hm.get("CM_CONTENT_ID").toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
								toastMessage("반납이 완료 되었습니다.");
								getMyBook(null, -1);
							} else {
								toastMessage("로컬디비 삭제에 실패하였습니다.");
							}
						} catch (Exception e) {
							toastMessage("로컬디비 삭제에 실패하였습니다.");
						}
					} else {
						toastMessage("반납에 실패 하였습니다.");
					}
				}
			}
		};
	}

	/**
	 * N4_ERROR_CODE "0" means the server allowed the download. The file URL is then derived from
	 * the reply and imported. Any other code shows the server message, and any exception, such as
	 * a missing tag, shows a generic open error.
	 */
	private AjaxCallback<XmlDom> getDownloadCallBack(final String mainUrl) {
		return new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				if (xml == null) {
					toastMessage(getErrorMessage(status));
				} else {
					try {
						if (xml.text("N4_ERROR_CODE").equalsIgnoreCase("0")) {
							String downUrl = UrlParserUtil.downloadUrl(MyBookActivity.this, mainUrl, xml);
							mFileImport.FileImportOneFile(downUrl, xml);
						} else {
							toastMessage(xml.text("ERROR_MESSAGE"));
						}
					} catch (Exception e) {
						toastMessage("파일을 여는중 오류가 발생했습니다.");
					}
				}
			}
		};
	}
	
	/**
	 * Same as the link variant, but the main URL and the import map come from the list row at
	 * position, which must still be the same book when the reply arrives.
	 */
	private AjaxCallback<XmlDom> getDownloadCallBack(final int position) {
		return new AjaxCallback<XmlDom>() {
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status) {
				if (xml == null) {
					toastMessage(getErrorMessage(status));
				} else {
					try {
						if (xml.text("N4_ERROR_CODE").equalsIgnoreCase("0")) {
							String downUrl = UrlParserUtil.downloadUrl(MyBookActivity.this, getContentList.get(position).get("CM_MAIN_URL").toString(), xml);
							mFileImport.FileImportOneFile(downUrl, xml, position);
						} else {
							toastMessage(xml.text("ERROR_MESSAGE"));
						}
					} catch (Exception e) {
						toastMessage("파일을 여는중 오류가 발생했습니다.");
					}
				}
			}
		};
	}

	/**
	 * The HTML reply is parsed with Jsoup. A script containing "alert" means the server rejected
	 * the cancel, and its text is cut down to the message: script data "alert('Not
	 * allowed');history.back();" becomes "Not allowed". No such script means success, and the
	 * shelf reloads.
	 */
	private AjaxCallback<String> getReservecancelCallBack(final int position) {
		return new AjaxCallback<String>() {
			@Override
			public void callback(String url, String html, AjaxStatus status) {
				super.callback(url, html, status);

				if (html == null) {

					toastMessage(getErrorMessage(status));
				} else {

					Document doc = Jsoup.parse(html.toString());

					Element alertScript = null;
					for (Element script : doc.select("script")) {
						if (script.data().contains("alert")) { alertScript = script; break; }
					}
					if (alertScript != null) {
						String message = alertScript.data().split(";")[0].replaceAll("alert", "").replaceAll("'", "").replaceAll("\\(", "").replaceAll("'", "").replaceAll("\\)", "");
						toastMessage(message);
						dismissDialog();
					} else {
						toastMessage("예약취소가 완료되었습니다.");
						getMyBook(null, -1);
					}
				}
			}
		};
	}
	
	// EPUB 뷰어로 연다.
	public void openBookViewer(HashMap<String, String> hm) {
		// Opens an EPUB in one of three ways: a local file in place, a library book with a known
		// library record, or anything else. Each way reads layout from getBookInformation and
		// starts BookViewActivity for reflowable books or MagazineActivity for fixed layout, with
		// the same extras. Any exception clears isOpenView so the book can be tapped again.
		hideMenu();
		String epubFileName = "";
		String epubPath = "";
		HashMap<String, String> library = null;
		try {
			library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(this), hm.get("CM_MAIN_URL"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		//로컬파일인 경우
		if(hm.get("CM_MAIN_URL").equals("localFile")){
			// A local file is opened where it lies. Its name and folder are taken from
			// CM_ORG_FILE_FULL_PATH, and no file accessor is prepared.
			try {
				int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
				String title = hm.get("CM_TITLE");
				String creator = hm.get("CM_WRITER");
				boolean isRTL = (hm.get("CM_ISRTN").equals("0")) ? false : true;
				boolean isRead = (hm.get("CM_ISREAD").equals("0")) ? false : true;
				boolean isVerticalWriting = (hm.get("CM_ISVERTICALWRITING").equals("0")) ? false : true;
				double position = Double.parseDouble(hm.get("CM_PAGE_INDEX"));
				int spread = Integer.parseInt(hm.get("CM_SPREAD"));
				int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));
				
				// For "/books/a.epub" the name is "a.epub" and, after removing it, the path is
				// "/books/".
				String	mBookName = StringUtil.getFileFullName(hm.get("CM_ORG_FILE_FULL_PATH"));
				String	mBookPath = hm.get("CM_ORG_FILE_FULL_PATH").replace(mBookName,"");

				// The viewer's storage directory is set to the app files folder only when nothing
				// has set it yet.
				if( SkySetting.getStorageDirectory() == null )
				{
					SkySetting.setStorageDirectory(this.getFilesDir().getAbsolutePath(), "bridalor");
				}
				
				BookInformation bi = getBookInformation(mBookName,mBookPath,"");
				boolean isFixedLayout = bi.isFixedLayout;
				Intent intent = null;
				
				if (isFixedLayout == false) {
					intent = new Intent(this, BookViewActivity.class);
				} else {
					intent = new Intent(this, MagazineActivity.class);
				}

				intent.putExtra("BOOKCODE", bookCode);
				intent.putExtra("TITLE", title);
				intent.putExtra("AUTHOR", creator);

				intent.putExtra("BOOKNAME", mBookName);
				intent.putExtra("BOOKPATH", mBookPath);

				// A right-to-left book that has never been read starts at position 1.0. Every
				// other book resumes at its stored page index.
				if ((isRTL == true) && (isRead == false)) {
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

				startActivityForResult(intent, 17);
			} catch (Exception e) {
				e.printStackTrace();
				isOpenView = false;
			}
		}else if (!App_DB.getBridalorUse(this).equals("BRIDALOR") && (library != null)) {
			if ((!App_DB.getBridalorUse(this).equals("BRIDALOR")) && (library != null)) {
				try {
					int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
					String title = hm.get("CM_TITLE");
					String creator = hm.get("CM_WRITER");
					boolean isRTL = (hm.get("CM_ISRTN").equals("0")) ? false : true;
					boolean isRead = (hm.get("CM_ISREAD").equals("0")) ? false : true;
					boolean isVerticalWriting = (hm.get("CM_ISVERTICALWRITING").equals("0")) ? false : true;
					double position = Double.parseDouble(hm.get("CM_PAGE_INDEX"));
					int spread = Integer.parseInt(hm.get("CM_SPREAD"));
					int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));
					// The extraction folder is keyed by library id and lib code, and the EPUB name
					// by lib code: library id "12" with lib code "A1" gives the key "12_A1" and
					// the file "A1.EPUB".
					String libraryId = library.get("LM_LIBRARY_ID");
					epubPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, libraryId + "_" + hm.get("CM_LIB_CD"));

					epubFileName = hm.get("CM_LIB_CD") + ".EPUB";

					// The accessor is prepared for the extraction folder before the viewer starts.
					// A null result is reported as a read failure, and no viewer opens.
					InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM", hm.get("CM_CONTENT_ID"), hm.get("CM_MAIN_URL"), hm.get("CM_LIB_CD"), epubPath);
					
					BookInformation bi = getBookInformation(epubFileName,epubPath,"");
					boolean isFixedLayout = bi.isFixedLayout;

					if (fileAccessor == null) {
						toastMessage("파일을 읽는데 실패하였습니다.");
						isOpenView = false;
					} else {
						Intent intent = null;
						
						if( SkySetting.getStorageDirectory() == null )
						{
							SkySetting.setStorageDirectory(this.getFilesDir().getAbsolutePath(), "bridalor");
						}
						
						if (isFixedLayout == false) {
							intent = new Intent(this, BookViewActivity.class);
						} else {
							intent = new Intent(this, MagazineActivity.class);
						}

						intent.putExtra("BOOKCODE", bookCode);
						intent.putExtra("TITLE", title);
						intent.putExtra("AUTHOR", creator);

						intent.putExtra("BOOKNAME", epubFileName);
						intent.putExtra("BOOKPATH", epubPath);

						if ((isRTL == true) && (isRead == false)) {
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
						
						startActivityForResult(intent, 17);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isOpenView = false;
				}
			} else {
				try {
					int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
					String title = hm.get("CM_TITLE");
					String creator = hm.get("CM_WRITER");
					boolean isRTL = (hm.get("CM_ISRTN").equals("0")) ? false : true;
					boolean isRead = (hm.get("CM_ISREAD").equals("0")) ? false : true;
					boolean isVerticalWriting = (hm.get("CM_ISVERTICALWRITING").equals("0")) ? false : true;
					double position = Double.parseDouble(hm.get("CM_PAGE_INDEX"));
					int spread = Integer.parseInt(hm.get("CM_SPREAD"));
					int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));

					// Without a library record the main URL takes the place of the library id in
					// the extraction key.
					if (library == null) {
						epubPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, hm.get("CM_MAIN_URL") + "_" + hm.get("CM_LIB_CD"));
					} else {
						String libraryId = library.get("LM_LIBRARY_ID");
						epubPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, libraryId + "_" + hm.get("CM_LIB_CD"));
					}

					epubFileName = hm.get("CM_LIB_CD") + ".EPUB";

					InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM", hm.get("CM_CONTENT_ID"), hm.get("CM_MAIN_URL"), hm.get("CM_LIB_CD"), epubPath);
					
					BookInformation bi = getBookInformation(epubFileName,epubPath,"");
					boolean isFixedLayout = bi.isFixedLayout;

					if (fileAccessor == null) {
						toastMessage("파일을 읽는데 실패하였습니다.");
						isOpenView = false;
					} else {
						Intent intent = null;
						if( SkySetting.getStorageDirectory() == null )
						{
							SkySetting.setStorageDirectory(this.getFilesDir().getAbsolutePath(), "bridalor");
						}
						
						if (isFixedLayout == false) {
							intent = new Intent(this, BookViewActivity.class);
						} else {
							intent = new Intent(this, MagazineActivity.class);
						}

						intent.putExtra("BOOKCODE", bookCode);
						intent.putExtra("TITLE", title);
						intent.putExtra("AUTHOR", creator);

						intent.putExtra("BOOKNAME", epubFileName);
						intent.putExtra("BOOKPATH", epubPath);

						if ((isRTL == true) && (isRead == false)) {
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
						
						startActivityForResult(intent, 17);
					}
				} catch (Exception e) {
					e.printStackTrace();
					isOpenView = false;
				}
			}
		} else {
			// Reached in "BRIDALOR" mode, or in library mode when no library record matches the
			// book's main URL. The steps match the branch above.
			try {
				int bookCode = Integer.parseInt(hm.get("CM_CONTENT_ID"));
				String title = hm.get("CM_TITLE");
				String creator = hm.get("CM_WRITER");
				boolean isRTL = (hm.get("CM_ISRTN").equals("0")) ? false : true;
				boolean isRead = (hm.get("CM_ISREAD").equals("0")) ? false : true;
				boolean isVerticalWriting = (hm.get("CM_ISVERTICALWRITING").equals("0")) ? false : true;
				double position = Double.parseDouble(hm.get("CM_PAGE_INDEX"));
				int spread = Integer.parseInt(hm.get("CM_SPREAD"));
				int orientation = Integer.parseInt(hm.get("CM_ORIENTATION"));

				if (library == null) {
					epubPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, hm.get("CM_MAIN_URL") + "_" + hm.get("CM_LIB_CD"));
				} else {
					String libraryId = library.get("LM_LIBRARY_ID");
					epubPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, libraryId + "_" + hm.get("CM_LIB_CD"));
				}

				epubFileName = hm.get("CM_LIB_CD") + ".EPUB";

				InnEpub_FileAccessor fileAccessor = getNewFileAccessor("OM", hm.get("CM_CONTENT_ID"), hm.get("CM_MAIN_URL"), hm.get("CM_LIB_CD"), epubPath);
				
				BookInformation bi = getBookInformation(epubFileName,epubPath,"");
				boolean isFixedLayout = bi.isFixedLayout;

				if (fileAccessor == null) {
					toastMessage("파일을 읽는데 실패하였습니다.");
					isOpenView = false;
				} else {
					Intent intent = null;
					
					if( SkySetting.getStorageDirectory() == null )
					{
						SkySetting.setStorageDirectory(this.getFilesDir().getAbsolutePath(), "bridalor");
					}
					
					if (isFixedLayout == false) {
						intent = new Intent(this, BookViewActivity.class);
					} else {
						intent = new Intent(this, MagazineActivity.class);
					}

					intent.putExtra("BOOKCODE", bookCode);
					intent.putExtra("TITLE", title);
					intent.putExtra("AUTHOR", creator);

					intent.putExtra("BOOKNAME", epubFileName);
					intent.putExtra("BOOKPATH", epubPath);

					if ((isRTL == true) && (isRead == false)) {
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
					
					startActivityForResult(intent, 17);
				}
			} catch (Exception e) {
				e.printStackTrace();
				isOpenView = false;
			}
		}
	}

	/**
	 * Builds a BookInformation over the file with a SkyProvider whose key listener supplies
	 * decryption keys, then calls makeInformation so that fields such as isFixedLayout are filled
	 * before callers read them. Every caller here passes an empty coverPath.
	 */
	public BookInformation getBookInformation( String fileName, String baseDirectory, String coverPath ){

		BookInformation bi = new BookInformation();
		SkyProvider skyProvider = new SkyProvider();
		BookInformation bookInfo = new BookInformation();
		bookInfo.setFileName( fileName );
		bookInfo.setBaseDirectory( baseDirectory );
		bookInfo.setContentProvider( skyProvider );

		File cover = new File(coverPath );
		if( !cover.exists() ){
			bookInfo.setCoverPath(coverPath);
		}

		skyProvider.setBook(bookInfo.getBook());
		skyProvider.setKeyListener(new KeyDelegate());


		bookInfo.makeInformation();

		return bookInfo;
	}
	
	/**
	 * Supplies decryption keys from the application's keyManager, looked up by the content and
	 * EPUB ids the reader passes in. getBook returns null.
	 */
	class KeyDelegate implements KeyListener{

		@Override
		public Book getBook() {
			return null;
		}

		@Override
		public String getKeyForEncryptedData(String uuidForContent, String contentName, String uuidForEpub) {
			String key = app.keyManager.getKey(uuidForContent, uuidForEpub);
			return key;
		}

	}
	
	/**
	 * Local PDFs open in place. Downloaded ones are first unpacked with the device UDID into the
	 * content's temp folder as "<content id>.pdf", for example "42.pdf" for id 42. The saved page
	 * and last position are passed along. A non-empty unpack result is an error message, and it
	 * clears isOpenView.
	 */
	public void openPdfViewer(HashMap<String, String> hm) {
		hideMenu();
		isOpenView = true;

		if (hm.get("CM_MAIN_URL").equals("localFile")) {
			String targetFilePath = hm.get("CM_ORG_FILE_FULL_PATH");
			String fileName = new File(targetFilePath).getName();
			String cm_contentId = hm.get("CM_CONTENT_ID");
			double position = Double.parseDouble(hm.get("CM_POSITION"));
			double last_position = Double.parseDouble(hm.get("CM_LAST_POSITION"));			
			
			Intent intent = new Intent(this, ReaderWithControllerActivity.class);
			// For "/docs/report.pdf" the folder passed is "/docs/" and the name is "report.pdf".
			intent.putExtra("FILE_PATH", targetFilePath.substring(0, targetFilePath.length() - fileName.length()));
			intent.putExtra("FILE_NAME", fileName);
			intent.putExtra("CM_POSITION", position);
			intent.putExtra("CM_LAST_POSITION", last_position);
			intent.putExtra("CM_CONTENT_ID", cm_contentId);

			startActivityForResult(intent, 17);
		} else {
			String targetFilePath = hm.get("CM_ORG_FILE_FULL_PATH");
			String cm_contentId = hm.get("CM_CONTENT_ID");
			String contentFolderPath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(this, Integer.parseInt(cm_contentId));
			double position = Double.parseDouble(hm.get("CM_POSITION"));
			double last_position = Double.parseDouble(hm.get("CM_LAST_POSITION"));			
			
			File contentFolderFile = new File(contentFolderPath);
			if (!contentFolderFile.exists()) {
				contentFolderFile.mkdirs();
			}

			String fileName = cm_contentId + ".pdf";
			String tempDecodeFilePath = contentFolderPath + fileName;

			String result = AbookaZipUtil.unzip_opms_talsara(this, targetFilePath, tempDecodeFilePath, App_DB.getUDID(this), 1);

			if (!"".equals(result)) {
				toastMessage(result);
				isOpenView = false;
			} else {
				// pdf열기
				Intent intent = new Intent(this, ReaderWithControllerActivity.class);
				intent.putExtra("FILE_PATH", contentFolderPath);
				intent.putExtra("FILE_NAME", fileName);
				intent.putExtra("CM_POSITION", position);
				intent.putExtra("CM_LAST_POSITION", last_position);
				intent.putExtra("CM_CONTENT_ID", cm_contentId);

				startActivityForResult(intent, 17);
			}
		}
	}

	/**
	 * A null map does nothing. This path does not set isOpenView, and a failed id parse is only
	 * logged.
	 */
	public void openZipViewer(HashMap<String, String> hm) {
		if (hm != null) {
			try {
				Intent intent = new Intent().setClass(this, AbookaPhotoBookViewer_Activity.class);
				intent.putExtra("CONTENT_ID", Integer.parseInt(hm.get("CM_CONTENT_ID")));
				startActivityForResult(intent, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 북케이스를 보여 준다.
	private void showBookCase() {
		// Check marks and the bottom bar are cleared before the panel slides in. The overlay and
		// the panel get touch listeners so onTouch can close on a tap outside and swallow touches
		// inside.
		checkAllClear();
		hideBottomMenu();

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.show_translate);
		linear_bookcase.setVisibility(View.VISIBLE);
		linear_bookcase.setAnimation(animation);

		View view_translucent = findViewById(R.id.view_translucent);
		view_translucent.setOnTouchListener(this);

		LinearLayout bookcase = (LinearLayout) findViewById(R.id.bookcase);
		bookcase.setOnTouchListener(this);

	}
   //북케이스를 숨긴다.
	
	boolean isHide = false;

	/**
	 * isHide blocks a second hide while the animation runs and for 500 ms after it ends, so a
	 * quick double back press or tap is ignored.
	 */
	private void hideBookCase() {
		if (isHide == false) {
			isHide = true;
			editMode = false;
			linear_edit.setVisibility(View.GONE);
			linear_bookcase.setVisibility(View.GONE);
			// The panel is made visible again so the hide animation plays from the shown state,
			// and onAnimationEnd hides it.
			linear_bookcase.setVisibility(View.VISIBLE);

			Animation animation = AnimationUtils.loadAnimation(this, R.anim.hide_translate);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					linear_bookcase.setVisibility(View.GONE);
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							isHide = false;
						}
					}, 500);
				}
			});
			linear_bookcase.setAnimation(animation);
		}
	}

	// 체크된 컨텐츠를 선택한 그룹으로 이동하여 준다.
	private void bookgroupMove(int moveBookGroup) {
		// Every checked row's content id is moved to the chosen group, then the bar is hidden and
		// the shelf reloaded. If any update throws, the remaining rows are skipped and no message
		// is shown.
		try {

			for (int i = 0; i < getContentList.size(); i++) {
				if (getContentList.get(i).get("CHECK").equals("true")) {
					AbookaSQLiteChange_ContentMasterBiz.UpdateBookGroup(AbookaSQLiteManager.getHelper(getApplicationContext()), Integer.parseInt(getContentList.get(i).get("CM_CONTENT_ID")), moveBookGroup);
				}
			}
			hideBottomMenu();
			getMyBook(null, -1);
			toastMessage("해당컨텐츠의 그룹을 이동 하였습니다.");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 선택된 컨텐츠를 삭제한다.
	private void bookgroupDelete() {
		// Each checked row is deleted as in the other delete paths: the file and images go only
		// when the row delete returns 1. A failure on one row is logged and the loop continues,
		// then the shelf reloads.
		try {
			for (int i = 0; i < getContentList.size(); i++) {
				HashMap<String, String> hash = getContentList.get(i);
				if (hash.get("CHECK").equals("true")) {
					try {
						if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(this), Integer.parseInt(hash.get("CM_CONTENT_ID").toString().equals("") ? "0" : hash.get("CM_CONTENT_ID").toString()), Integer.parseInt(hash.get("BM_GROUP_ID").toString().equals("") ? "0" : hash.get("BM_GROUP_ID").toString()))) {

							File file = new File(hash.get("CM_ORG_FILE_FULL_PATH").toString());
							if ((file != null) && (file.exists())) {
								file.delete();
							}

							try {
								TalsaRaUtil.removeImageFile(this, hash.get("CM_CONTENT_ID").toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			hideBottomMenu();
			getMyBook(null, -1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 체크박스가 선택한 컨텐츠가 있는지 확인한다.
	private boolean isChecked() {
		// Every loader sets CHECK on each row it adds, so the string compare always has a value to
		// read.
		for (int i = 0; i < getContentList.size(); i++) {
			if (getContentList.get(i).get("CHECK").equals("true")) {
				return true;
			}
		}
		return false;
	}

	// 체크상태를 모두 해제 해준다.
	private void checkAllClear() {
		// The map is changed in place, so the set call stores the same object again.
		for (int i = 0; i < getContentList.size(); i++) {
			HashMap<String, String> hash = getContentList.get(i);
			hash.put("CHECK", "false");
			getContentList.set(i, hash);
		}
		if (type == 27) {
			left_adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	// 모든 컨텐츠를 선택 한다.
	private void checkAll() {
		// Only rows that have a local database record are checked, so server-only loans and
		// reservations stay unchecked and are not moved or deleted.
		try {
			for (int i = 0; i < getContentList.size(); i++) {
				HashMap<String, String> hash = getContentList.get(i);
				HashMap<String, String> info = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(this), hash.get("CM_MAIN_URL").toString(), hash.get("CM_LIB_CD").toString());

				if (info != null) {
					hash.put("CHECK", "true");
					getContentList.set(i, hash);
				}
			}

			if (type == 27) {
				left_adapter.notifyDataSetChanged();
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// bottombar를 보여준다.
	private void showBottomMenu() {
		// Both adapters enter edit mode together, so switching between grid and list keeps the
		// check boxes.
		aq.id(R.id.btn_eidt).getButton().setBackgroundResource(R.drawable.my_btn_edit_on);
		((AQuery) aq.id(R.id.linear_bottom_menubar)).visibility(View.VISIBLE);
		left_adapter.setEditMode(true);
		left_adapter.notifyDataSetChanged();
		adapter.setEditMode(true);
		adapter.notifyDataSetChanged();

	}

	// bottombar를 숨긴다.
	private void hideBottomMenu() {
		aq.id(R.id.btn_eidt).getButton().setBackgroundResource(R.drawable.my_btn_edit_off);
		((AQuery) aq.id(R.id.linear_bottom_menubar)).visibility(View.GONE);
		left_adapter.setEditMode(false);
		left_adapter.notifyDataSetChanged();
		adapter.setEditMode(false);
		adapter.notifyDataSetChanged();
		
	}

	/**
	 * Touch-down position on the overlay, kept until the matching up event and reset to 0 after
	 * it.
	 */
	float x = 0;
	float y = 0;

	// 클릭 되었는지 비교한다.
	private boolean isClicked(float eventX, float x, float eventY, float y) {
		// A tap counts when the finger moved less than 10 pixels on both axes. Down at (100,200)
		// and up at (108,195) is a tap, and up at (111,200) is not.
		boolean isClicked = false;
		int mistake = 10;
		if (eventX > x) {
			if ((eventX - x) < mistake) {
				isClicked = true;
			}
		} else if (eventX == x) {
			isClicked = true;
		} else {
			if ((x - eventX) < mistake) {
				isClicked = true;
			}
		}

		boolean isClickedY = false;
		if (eventY > y) {
			if ((eventY - y) < mistake) {
				isClickedY = true;
			}
		} else if (eventY == y) {
			isClickedY = true;
		} else {
			if ((y - eventY) < mistake) {
				isClickedY = true;
			}
		}

		return isClicked && isClickedY;
	}

	// 파일다운로드 클래스
	private AbookaFileImport_AsynTask epubTask = null;
	/**
	 * One loading dialog is created and reused for every import. Dismissing it cancels the running
	 * import task.
	 */
	private AbookaLoading_Dialog dlgFileImport = null;
	private FileImportUtil mFileImport = new FileImportUtil();

	/**
	 * The three handlers are created with the activity on the main thread, so messages the import
	 * task sends to them run on the UI thread and may touch the dialog.
	 */
	private class FileImportUtil {

		private ProgressMessage_Handler mProgressMessageHandler = new ProgressMessage_Handler();
		private ImportFail_Handler mImportFailHandler = new ImportFail_Handler();
		private ImportSuccess_Handler mImportSuccessHandler = new ImportSuccess_Handler();

		public void Init() {

		}
		
		/**
		 * Any running import is cancelled first. The dialog tag keeps main URL, lib code and type
		 * joined by "@", for example "host@B1@PDF", so the success handler can find and open the
		 * new row later.
		 */
		public void FileImportOneFile(final String downUrl, final XmlDom xml, final int position) {
			if (epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}

			{
				if (dlgFileImport == null) {
					dlgFileImport = new AbookaLoading_Dialog(MyBookActivity.this);

				}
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
				dlgFileImport.ui_title_layer.setTag(getContentList.get(position).get("CM_MAIN_URL") + "@" + getContentList.get(position).get("CM_LIB_CD") + "@"+getContentList.get(position).get("CM_TYPE"));
				
				 epubTask = new AbookaFileImport_AsynTask(MyBookActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);

				epubTask.execute(downUrl, xml, getContentList.get(position));
			}
		}

		/**
		 * Link variant: the import map is built from the link's domain and lib_seq and the
		 * metadata schmeDownTask saved, and the tag uses the link's fileType.
		 */
		public void FileImportOneFile(final String downUrl, final XmlDom xml) {

			if (epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}

			{
				if (dlgFileImport == null) {
					dlgFileImport = new AbookaLoading_Dialog(MyBookActivity.this);

				}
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
				dlgFileImport.ui_title_layer.setTag(domain + "@" + lib_seq + "@"+fileType);
				
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("CM_MAIN_URL", domain);
				hm.put("CM_LIB_CD", lib_seq);
				hm.put("CM_IMAGE", cm_image);
				hm.put("CM_TITLE", cm_title);
				hm.put("CM_PUBLISHER",cm_publisher);
				hm.put("CM_WRITER",cm_wirter);
				 
				 epubTask = new AbookaFileImport_AsynTask(MyBookActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);

				epubTask.execute(downUrl, xml, hm);
			}
		}

		/**
		 * Puts each progress text from msg.obj into the dialog while it exists.
		 */
		private class ProgressMessage_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					if (dlgFileImport != null) {
						dlgFileImport.ui_progress_text.setText(msg.obj.toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}


		/**
		 * Shows the failure text in an alert, and confirming it cancels the loading dialog.
		 */
		private class ImportFail_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					new AlertDialog.Builder(MyBookActivity.this).setMessage(msg.obj.toString()).setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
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

		/**
		 * After a successful import the user can open the book. Confirm reads the "@" tag back,
		 * loads the new row by main URL and lib code, and opens it as PDF, ZIP, or EPUB through
		 * the banner fetch. Cancel reloads the shelf.
		 */
		private class ImportSuccess_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {

					if (dlgFileImport != null) {
						dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
					}

					new AlertDialog.Builder(MyBookActivity.this).setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?").setPositiveButton("확인", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (dlgFileImport != null) {
								dlgFileImport.cancel();
							}
							try {
								// cancel only dismisses the dialog, and the field still points to
								// it, so the tag can still be read here.
								String domain = dlgFileImport.ui_title_layer.getTag().toString().split("@")[0];
								String lib_seq = dlgFileImport.ui_title_layer.getTag().toString().split("@")[1];
								String cm_type = dlgFileImport.ui_title_layer.getTag().toString().split("@")[2];
								
								HashMap<String, String> contentInfo = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(MyBookActivity.this), domain, lib_seq);
								
								if (cm_type.equalsIgnoreCase("PDF")) {
									openPdfViewer(contentInfo);
								} else if (cm_type.equalsIgnoreCase("ZIP")) {
									openZipViewer(contentInfo);
								} else {
									new bannerTask(contentInfo).execute();
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dlgFileImport != null) {
								dlgFileImport.cancel();
							}
							getMyBook(null, -1);
						}
					}).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Copies a content URI into the public Downloads folder under its display name and passes the
	 * resulting path to the import screen.
	 */
	private class Content_AsyncTask extends AsyncTask<Uri,String,String>{

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String path) {
			super.onPostExecute(path);
			try {
				Intent myfileAddIntent = new Intent(MyBookActivity.this, MyFileAddActivity.class);
				myfileAddIntent.putExtra("PATH", path);
				startActivityForResult(myfileAddIntent, 17);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		@Override
		protected String doInBackground(Uri... v) {
			String path="";
			
			try {
				String name=getContentName(getContentResolver(), v[0]);
				if (name != null) {
					// getName keeps only the last path element of the display name.
					name = new File(name).getName();
				}
				
				path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
				File file = new File(path, name);
				// The canonical path must lie directly inside Downloads, so a name that resolves
				// outside that folder throws instead of writing there.
				if (!file.getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
					throw new Exception("invalid file name: " + name);
				}
				
				// A file that already exists under that name is reused, not overwritten.
				if(!file.exists()){
					InputStream inputStream = getContentResolver().openInputStream(v[0]);
					try {
						OutputStream outStream = new FileOutputStream(file);
						try {
							// Bytes are copied in 1024-byte chunks until read returns 0 or less.
							// Both streams are closed in finally blocks even when the copy fails.
							byte[] buf = new byte[1024];
							int len;
							while ((len = inputStream.read(buf)) > 0) {
								outStream.write(buf, 0, len);
							}
						} finally {
							outStream.close();
						}
					} finally {
						inputStream.close();
					}
				}
				
				path=path + File.separator+name;
				
				return path;
				
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			// a failed copy hands no PATH, so the import screen opens on its folder list
			return null;
		}
		
		/**
		 * Reads the DISPLAY_NAME column of the first row. Returns null when the provider has no
		 * such column, and the cursor is closed either way.
		 */
		public String getContentName(ContentResolver resolver, Uri uri){
		    Cursor cursor = resolver.query(uri, null, null, null, null);
		    try {
		        cursor.moveToFirst();
		        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		        if (nameIndex >= 0) {
		            return cursor.getString(nameIndex);
		        } else {
		            return null;
		        }
		    } finally {
		        if (cursor != null) {
		            cursor.close();
		        }
		    }
		}
	}
	
	private Content_AsyncTask content_AsyncTask=null;
	
	@Override
	public void onDestroy() {
		// The import task is cancelled so it does not keep working for a destroyed activity.
		super.onDestroy();
		if (epubTask != null) {
			epubTask.setCancel();
			epubTask = null;
		}
	}

	@Override
	public void onClick(View v) {

		// Any tap other than the menu button closes the slide menu. Any tap other than the four
		// edit-bar buttons closes the bottom bar, which ends check mode.
		if (v.getId() != R.id.btn_menu) {
			hideMenu();
		}

		if ((v.getId() != R.id.btn_eidt) && (v.getId() != R.id.btn_allcheck) && (v.getId() != R.id.btn_move) && (v.getId() != R.id.btn_delete)) {
			hideBottomMenu();
		}

		Intent intent;
		switch (v.getId()) {
		
		case R.id.btn_orderby: {
			getChoisDialog(returnEventListener);
			break;
		}
		case R.id.tv_bookgroup_name: {
			showBookCase();
			break;
		}
		case R.id.btn_eidt: {
			// The edit button toggles the bottom bar by its current visibility.
			if (aq.id(R.id.linear_bottom_menubar).getView().getVisibility() == View.VISIBLE) {
				hideBottomMenu();
			} else {
				showBottomMenu();
			}
			break;
		}
		case R.id.linear_left: {
			type = 27;
			((AQuery) aq.id(R.id.image_left_range)).image(getResources().getDrawable(R.drawable.lib_list_album_on));
			((AQuery) aq.id(R.id.image_right_range)).image(getResources().getDrawable(R.drawable.lib_list_list));
			((AQuery) aq.id(R.id.listView)).visibility(View.GONE);
			((AQuery) aq.id(R.id.gridView)).visibility(View.VISIBLE);
			left_adapter.notifyDataSetChanged();
			break;
		}
		case R.id.linear_right: {
			type = 26;
			((AQuery) aq.id(R.id.image_left_range)).image(getResources().getDrawable(R.drawable.lib_list_album));
			((AQuery) aq.id(R.id.image_right_range)).image(getResources().getDrawable(R.drawable.lib_list_list_on));
			((AQuery) aq.id(R.id.gridView)).visibility(View.GONE);
			((AQuery) aq.id(R.id.listView)).visibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
			break;
		}
		
		case R.id.btn_ok: {
			editMode = false;
			linear_edit.setVisibility(View.GONE);
			initBookGroup();
			break;
		}
		case R.id.linear_book_group_row: {
			try {
				// The tag set in initBookGroup becomes the selected group, and the panel closes
				// before the shelf reloads for that group.
				int groupId = (Integer) v.getTag();
				App_DB.setGroupId(getApplicationContext(), groupId);
				hideBookCase();
				getMyBook(null, -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.image_update: {

			try {
				HashMap<String, String> hm = (HashMap<String, String>) v.getTag();
				String BM_GROUP_TITLE = hm.get("BM_GROUP_TITLE");
				String BM_GROUP_ID = hm.get("BM_GROUP_ID");

				// 서재 업데이트
				new AddBookCaseDaialog(this, returnEventListener, "책장 이름 변경", "UPDATE", BM_GROUP_TITLE, Integer.parseInt(BM_GROUP_ID)).show();
			} catch (Exception e) {
				e.printStackTrace();
				toastMessage("책장이름 변경을 실패하였습니다.");
			}
			break;
		}
		case R.id.image_delete: {
			try {
				// After the group is deleted its contents are moved by UpdateBookGroup2, and the
				// selection switches to group 0 before the reload.
				HashMap<String, String> hm = (HashMap<String, String>) v.getTag();
				String BM_GROUP_ID = hm.get("BM_GROUP_ID");
				// 북그룹 삭제
				AbookaSQLiteChange_BookGroupMasterBiz.DeleteStorage(AbookaSQLiteManager.getHelper(getApplicationContext()), Integer.parseInt(BM_GROUP_ID));
				// 이동한 컨텐츠를 디폴트 그룹에 넣는다.
				AbookaSQLiteChange_ContentMasterBiz.UpdateBookGroup2(AbookaSQLiteManager.getHelper(getApplicationContext()), Integer.parseInt(BM_GROUP_ID));
				App_DB.setGroupId(getApplicationContext(), 0);
				toastMessage("그룹을 삭제하였습니다.");
				// 컨텐츠 리스트
				getMyBook(null, -1);
			} catch (Exception e) {
				e.printStackTrace();
				toastMessage("그룹삭제를 실패하였습니다.");
			}
			break;
		}
		case R.id.tv_edit: {
			editMode = true;
			initBookGroup();
			break;
		}
		case R.id.linear_addbookcase: {

			new AddBookCaseDaialog(this, returnEventListener, "새 책장 추가", "ADD", "", 0).show();
			break;
		}
		case R.id.tv_addbookcase: {
			new AddBookCaseDaialog(this, returnEventListener, "새 책장 추가", "ADD", "", 0).show();
			break;
		}
		case R.id.btn_allcheck: {
			checkAll();
			break;
		}
		case R.id.btn_move: {
			if (isChecked() == false) {
				toastMessage("이동할 컨텐츠를 선택해 주세요.");
			} else {
				new MoveDialog(this, returnEventListener).show();
			}
			break;
		}
		case R.id.btn_delete: {
			if (isChecked() == false) {
				toastMessage("삭제할 컨텐츠를 선택해 주세요.");
			} else {
				bookgroupDelete();
			}
			break;
		}
		case R.id.btn_success: {
			checkAllClear();
			hideBottomMenu();
			break;
		}
		case R.id.btn_menu: {
			createMenu();
			break;
		}
		case R.id.btn_mybook: {
			// In "BRIDALOR" mode this button returns to the caller with DATA_TYPE 2 and closes. In
			// library mode it resets the sort and reloads.
			if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
				Intent intent1 = getIntent();
				intent1.putExtra("DATA_TYPE", 2);
				setResult(RESULT_OK, intent1);
				finish();
			} else {
				this.orderBy = "";
				getMyBook(null, -1);
			}
			break;
		}
		case R.id.btn_search: {
			new SearchDialog(this, returnEventListener).show();
			break;
		}
		case R.id.btn_login: {
			if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
				if (isLogin()) {
					logoutDialog();
				} else {
					new LoginDialog(this, returnEventListener).show();
				}
			} else {
				intent = new Intent(this, LibraryActivity.class);
				startActivityForResult(intent, 17);
			}
			break;
		}

		case R.id.tv_library: {
			if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 4);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				intent = new Intent(this, LibraryActivity.class);
				startActivityForResult(intent, 17);
			}
			break;
		}
		case R.id.tv_my_shop: {
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 1);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		case R.id.tv_bridalor_store: {
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 2);
			setResult(RESULT_OK, intent);
			finish();
			
			break;
		}
		case R.id.tv_down_book: {
			this.orderBy = "";
			getMyBook(null, -1);
			break;
		}
		case R.id.tv_mybook: {
			if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 0);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				this.orderBy = "";
				getMyBook(null, -1);
			}
			break;
		}
		case R.id.tv_localfile_add: {
			intent = new Intent(this, MyFileAddActivity.class);
			startActivityForResult(intent, 17);
			break;
		}
		case R.id.tv_setting: {
			if (App_DB.getBridalorUse(MyBookActivity.this).equals("BRIDALOR")) {
				intent = new Intent(this, BridalorSettingActivity.class);
				startActivityForResult(intent, 17);
			} else {
				intent = new Intent(this, LibrarySettingActivity.class);
				startActivityForResult(intent, 17);
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {
			createMenu();
			return true;
		}
		case KeyEvent.KEYCODE_BACK: {
			if (linear_bookcase.getVisibility() == View.VISIBLE) {
				hideBookCase();
				return true;
			} else {
				hideMenu();
				if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
					finish();
				} else {
					closeDialog();
				}
				return true;
			}
		}
		}
		return false;
	}

	// 컨텐츠의 정렬
	private Comparator<HashMap<String, String>> itemCompare = new Comparator<HashMap<String, String>>() {
		// Last-read dates sort newest first as strings, title and author sort ascending ignoring
		// case, and the default sorts by content id as a number, newest first: ids "10" and "9"
		// put 10 first, where a string compare would not. An exception, for example an empty id,
		// makes the pair compare equal.
		@Override
		public int compare(HashMap<String, String> arg0, HashMap<String, String> arg1) {
			int value = 0;
			try {
				if (orderBy.equals("최근이용도서순")) {
					value = arg1.get("CM_LAST_READ_DATE").toString().toLowerCase().compareTo(arg0.get("CM_LAST_READ_DATE").toString().toLowerCase());
				} else if (orderBy.equals("제목순")) {
					value = arg0.get("CM_TITLE").toString().toLowerCase().compareTo(arg1.get("CM_TITLE").toString().toLowerCase());
				} else if (orderBy.equals("저자순")) {
					value = arg0.get("CM_WRITER").toString().toLowerCase().compareTo(arg1.get("CM_WRITER").toString().toLowerCase());
				} else {
					// 최신구매순 and the default: newest content id first, compared as numbers
					value = Long.valueOf(arg1.get("CM_CONTENT_ID").toString()).compareTo(Long.valueOf(arg0.get("CM_CONTENT_ID").toString()));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
			return value;
		}
	};

	/**
	 * Fetches banner info for a book before opening it. The blocking request runs off the UI
	 * thread with a 1000 ms timeout and uses CM_EBOOK_INFO as the key when present. The result is
	 * merged into the book map, which goes to openBookViewer.
	 */
	public class bannerTask extends AsyncTask<XmlDom, Boolean, Boolean> {
		HashMap<String, String> hm; 

		public bannerTask(HashMap<String, String> hm){
			this.hm = hm; 
		}
	    
		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// Set before the fetch starts, so taps during the request cannot start a second open.
			isOpenView = true;
		}

		@Override
		protected Boolean doInBackground(XmlDom... params) {
			String eancode = "";
			try{
				eancode = hm.get("CM_EBOOK_INFO");
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			
			String url = "";
			if ((eancode == null) || (eancode.equals(""))) {
				url = UrlParserUtil.getBannerUrl();
			} else {
				url = UrlParserUtil.getBannerUrl(eancode);
			}

			AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
			cb.timeout(1000);
			cb.url(url).type(XmlDom.class);
			aq.sync(cb);
			XmlDom xml = cb.getResult();

			if (xml == null) {
				isBanner = false;
			} else {
				try {
					// Only ERR_CODE "0" turns the banner on. Any parse error counts as no banner.
					if (xml.text("ERR_CODE").trim().equals("0")) {
						isBanner = true;
						img_url = xml.tag("BANNER_INFO").text("IMG_URL").trim();
						target_url = xml.tag("BANNER_INFO").text("TARGET_URL").trim();
					} else {
						isBanner = false;
					}
				} catch (Exception e) {
					isBanner = false;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A null map means no book to open, so the guard is released.
			if (hm == null) {
				isOpenView = false;
				return;
			}
			hm.put("BANNER_USE", (isBanner == true)?"Y":"N");
			hm.put("IMG_URL", img_url);
			hm.put("TARGET_URL", target_url);
			openBookViewer(hm);
		}
	}

	/**
	 * Logs in to a library from the link, then registers it locally. The login URL, a version URL
	 * and the library list named in the version reply are fetched in that order. Each failure
	 * stops with a message, and "" means success, which starts schmeDownTask.
	 */
	public class loginTask extends AsyncTask<XmlDom, String, String> {
		String url = "";

		public loginTask(String url) {
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(XmlDom... params) {
			String errorMessage = "";

			AjaxCallback<XmlDom> loginCallBack = new AjaxCallback<XmlDom>();
			loginCallBack.url(url).type(XmlDom.class);
			aq.sync(loginCallBack);
			XmlDom loginXmlDom = loginCallBack.getResult();

			if (loginXmlDom == null) {
				errorMessage = getErrorMessage(loginCallBack.getStatus());
			} else {
				if (loginXmlDom.text("FLAG").equals("False")) {
					try {
						errorMessage = loginXmlDom.text("ERROR_MESSAGE");
					} catch (Exception e) {
						errorMessage = "로그인중 에러가 발생하였습니다.";
						e.printStackTrace();
					}
				} else {
					try {

						AjaxCallback<XmlDom> versionCallBack = new AjaxCallback<XmlDom>();
						versionCallBack.url(UrlParserUtil.libraryVersiontUrl).type(XmlDom.class);

						aq.sync(versionCallBack);
						XmlDom versionXmlDom = versionCallBack.getResult();

						if (versionXmlDom == null) {
							errorMessage = getErrorMessage(versionCallBack.getStatus());
						} else {
							AjaxCallback<XmlDom> titleCallBack = new AjaxCallback<XmlDom>();
							titleCallBack.url(versionXmlDom.text("URL")).type(XmlDom.class);
							aq.sync(titleCallBack);
							XmlDom titleXmlDom = titleCallBack.getResult();

							if (titleXmlDom == null) {
								errorMessage = getErrorMessage(titleCallBack.getStatus());
							} else {
								try {
									List<XmlDom> ENTRY = titleXmlDom.tags("ENTRY");

									if ((ENTRY == null) || (ENTRY.size() == 0)) {
										errorMessage = "도서관 리스트를 가져오는 중 에러가 발생하였습니다.";
									} else {
										// A new unique key becomes the stored library id that
										// openBookViewer later uses in extraction paths.
										int cm_contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(MyBookActivity.this));
										String id = InnCryptStringUtil.encrypt("idinnolibrary", user_id);
										String pw = InnCryptStringUtil.encrypt("pwinnolibrary", user_pass);
										
										HashMap<String, String> hm = new HashMap<String, String>();
										
										String cm_title = "";
										for (int i = 0; i < ENTRY.size(); i++) {
											// A list entry matches when its MOBILE_URL, with
											// parentheses removed, contains the domain as a
											// substring. When several match, the last one's values
											// win.
											if (ENTRY.get(i).text("MOBILE_URL").trim().replaceAll("\\(", "").replaceAll("\\)", "").contains(domain)) {
												try {
													cm_title = ENTRY.get(i).text("TITLE");
													hm.put("LM_ISMAIN", ENTRY.get(i).text("IS_MAIN"));
													hm.put("LM_ID", ENTRY.get(i).text("ID"));
													hm.put("LM_PROVIDE_TYPE", ENTRY.get(i).text("PROVIDE_TYPE"));
													hm.put("LM_LOGO_URL", ENTRY.get(i).text("LOGO_URL"));
													hm.put("LM_TAG_NAME", ENTRY.get(i).text("TAG_NAME"));
												} catch (Exception e) {
													cm_title = "";
													e.printStackTrace();
												}
											}
										}

										// No title match still registers the library without a
										// title, but only when no record exists for this domain
										// and type. errorMessage stays "", so the download goes on
										// either way.
										if ((cm_title == null) || (cm_title.equals(""))) {
											hm.put("LM_TITLE", "");
											hm.put("LM_DOMAIN", domain);
											hm.put("LM_AUTO_LOGIN", "Y");
											hm.put("LM_USER_ID", id);
											hm.put("LM_USER_PASS", pw);
											hm.put("LM_LIBRARY_ID", String.valueOf(cm_contentId));
											hm.put("LM_LIBRARY_TYPE", appType);

											if (AbookaSQLiteChange_LibraryMasterBiz.getLibrary(AbookaSQLiteManager.getHelper(MyBookActivity.this), domain, appType) == null) {
												AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(MyBookActivity.this), null, hm);
											} 
										} else {
											hm.put("LM_TITLE", cm_title);
											hm.put("LM_DOMAIN", domain);
											hm.put("LM_AUTO_LOGIN", "Y"); 
											hm.put("LM_USER_ID", id);
											hm.put("LM_USER_PASS", pw);
											hm.put("LM_LIBRARY_ID", String.valueOf(cm_contentId));
											hm.put("LM_LIBRARY_TYPE", appType);

											AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(MyBookActivity.this), null, hm);

											errorMessage = "";
										}

									}

								} catch (Exception e) {
									errorMessage = "로그인중 에러가 발생하였습니다.";
									e.printStackTrace();
								}
							}
						}
					} catch (Exception e) {
						errorMessage = "로그인중 에러가 발생하였습니다.";
						e.printStackTrace();
					}
				}
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				new schmeDownTask().execute();
			} else {
				toastMessage(result);
			}
		}
	}

	/**
	 * Checks the loan and collects the book's metadata before downloading. A loan-check reply that
	 * exists, is not a 404 and has FLAG other than "true" stops with the server message, and a
	 * missing reply goes on. The rental feed entry whose eancode equals book_id fills the cm_
	 * fields, then downLoad runs.
	 */
	private class schmeDownTask extends AsyncTask<Object, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg) {
			String error_msg = "";
			String LendingExpireYNUrl = UrlParserUtil.getBookCheckUrl(MyBookActivity.this, domain, lib_seq);
			AjaxCallback<XmlDom> LendingExpireYNCallBack = new AjaxCallback<XmlDom>();
			LendingExpireYNCallBack.url(LendingExpireYNUrl).type(XmlDom.class);
			aq.sync(LendingExpireYNCallBack);
			XmlDom LendingExpireYNXML = LendingExpireYNCallBack.getResult();

			if ((LendingExpireYNXML != null) && (LendingExpireYNCallBack.getStatus().getCode() != 404) && (!LendingExpireYNXML.text("FLAG").equalsIgnoreCase("true"))) {
				error_msg = LendingExpireYNXML.text("ERROR_MESSAGE");
			} else {
				String url = null;
				url = UrlParserUtil.rentalCheckUrl(MyBookActivity.this, domain, lib_seq);
				AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
				cb.url(url).type(XmlDom.class);
				aq.sync(cb);
				XmlDom xml = cb.getResult();

				if (xml != null) {
					List<XmlDom> entries = xml.tags("entry");

					for (int i = 0; i < entries.size(); i++) {
						if (book_id.equals(entries.get(i).text("eancode"))) {
							cm_image = entries.get(i).tags("link").get(0).attr("href");
							cm_title = entries.get(i).text("title");
							cm_publisher = entries.get(i).text("dc:publisher");
							cm_wirter = entries.get(i).tag("author").text("name");
						}
					}
				} else {
					error_msg = "서버와 통신중 에러가 발생하였습니다.";
				}
			}
			return error_msg;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("")) {
				downLoad(domain, lib_seq);
			} else {
				toastMessage(result);
			}
		}
	}

	/**
	 * Builds the merged shelf in taskList on a background thread. Only onPostExecute touches
	 * getContentList, so the adapters never see a half-built list.
	 */
	private class addBookTask extends AsyncTask<Object, String, String> {
		int position=-1;
		private ArrayList<HashMap<String, String>> taskList = new ArrayList<HashMap<String, String>>();
		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... arg) {
			ArrayList<HashMap<String, String>> libraryList = (ArrayList<HashMap<String, String>>) arg[0];
			ArrayList<HashMap<String, String>> contentList = (ArrayList<HashMap<String, String>>) arg[1];
			String search=(String) arg[2];
			position=(Integer) arg[3];
			
			
			// Local rows come first, limited to those whose main URL is not an active library.
			// Then each active library adds its loans and its reservations.
			if ((contentList != null) && (contentList.size() > 0)) {
				for (int i = 0; i < contentList.size(); i++) {
					if (!isLibrary(contentList.get(i).get("CM_MAIN_URL"), libraryList)) {
						addBookList(contentList.get(i), search);
					}
				}
			}

			for (int i = 0; i < libraryList.size(); i++) {
				addBookList(libraryList.get(i).get("LM_DOMAIN"), libraryList.get(i).get("LM_TITLE"), search);
				addReservation(libraryList.get(i).get("LM_DOMAIN"), libraryList.get(i).get("LM_TITLE"));
			}
			return "";
		}

		/**
		 * The main URL is matched exactly against each library's LM_DOMAIN.
		 */
		private boolean isLibrary(String mainUrl, ArrayList<HashMap<String, String>> libraryList) {
			for (int i = 0; i < libraryList.size(); i++) {
				if (mainUrl.equals(libraryList.get(i).get("LM_DOMAIN"))) {
					return true;
				}
			}
			return false;
		}

		/**
		 * A local row is kept only when checkDate is false and its main URL is "localFile". Every
		 * other match of the title filter, including content from libraries that are no longer
		 * active, is deleted with its file and images.
		 */
		private void addBookList(HashMap<String, String> content, String search) {
			try {
				HashMap<String, String> contentInfo = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(MyBookActivity.this), content.get("CM_MAIN_URL"), content.get("CM_LIB_CD"));

				HashMap<String, String> library = null;
				try {
					library = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary2(AbookaSQLiteManager.getHelper(MyBookActivity.this), content.get("CM_MAIN_URL"));
				} catch (Exception e) {
					e.printStackTrace();
				}
								
				if ((search != null && (contentInfo.get("CM_TITLE").toUpperCase().contains(search.toUpperCase())) || search == null) || ("".equals(search))) {
					contentInfo.put("CM_IMAGE", AbookaFilePathUtil.CheckAndBaseThumbFilePath(MyBookActivity.this, Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString())));
					contentInfo.put("LM_TITLE", library == null ? "" : library.get("LM_TITLE"));
					contentInfo.put("LM_LIBRARY_TYPE", library == null ? "B2C" : "B2B");

					if ((!checkDate(contentInfo.get("CM_REG_DATE").toString().substring(0, 10))) && (contentInfo.get("CM_MAIN_URL").equals("localFile"))) {
						contentInfo.put("CHECK", "false");
						contentInfo.put("CM_GUBN", "DOWN");
						contentInfo.put("CM_EANCODE", "");
						taskList.add(contentInfo);
					} else {
						try {
							if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(MyBookActivity.this), Integer.parseInt(contentInfo.get("CM_CONTENT_ID").toString().equals("") ? "0" : contentInfo.get("CM_CONTENT_ID").toString()), Integer.parseInt(contentInfo.get("BM_GROUP_ID").toString().equals("") ? "0" : contentInfo.get("BM_GROUP_ID").toString()))) {

								File file = new File(contentInfo.get("CM_ORG_FILE_FULL_PATH").toString());
								if ((file != null) && (file.exists())) {
									file.delete();
								}

								try {
									TalsaRaUtil.removeImageFile(MyBookActivity.this, contentInfo.get("CM_CONTENT_ID").toString());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Turns one library's rental feed into rows. row is the local copy within the selected
		 * group, and downRow is the local copy in any group. An entry shows when it is in the
		 * group, or when the "all" (-1) or default (0) group is selected and nothing is
		 * downloaded: a book downloaded into group 3 is hidden under group 5.
		 */
		private void addBookList(String domain, String libTitle, String search) {
			AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
			cb.url(UrlParserUtil.rentalCheckUrl(MyBookActivity.this, domain)).type(XmlDom.class);
			aq.sync(cb);
			XmlDom xml = cb.getResult();

			if (xml != null) {
				List<XmlDom> entries = xml.tags("entry");
				int groupId = App_DB.getGroupId(getApplicationContext());

				for (int x = 0; x < entries.size(); x++) {
					if ((search != null && (entries.get(x).text("title").toUpperCase().contains(search.toUpperCase())) || search == null) || ("".equals(search))) {
						HashMap<String, String> row = null;
						HashMap<String, String> downRow = null;

						try {
							if (groupId == -1) {
								row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(MyBookActivity.this), domain, entries.get(x).text("id"));
							} else {

								row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(MyBookActivity.this), domain, entries.get(x).text("id"), groupId);
							}
							downRow = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(MyBookActivity.this), domain, entries.get(x).text("id"));
						} catch (Exception e) {
							e.printStackTrace();
						}

						if ((row != null) || (((groupId == 0) || (groupId == -1)) && (downRow == null))) {

							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("CM_TITLE", entries.get(x).text("title").replaceAll("\\@", ""));
							hm.put("CM_WRITER", entries.get(x).tag("author").text("name"));
							hm.put("CM_REG_DATE", entries.get(x).text("exp_dt"));
							hm.put("CM_LIB_CD", entries.get(x).text("id"));
							hm.put("CM_MAIN_URL", domain);
							hm.put("LM_TITLE", libTitle);
							hm.put("CM_PUBLISHER", entries.get(x).text("dc:publisher"));
							hm.put("CM_IMAGE", entries.get(x).tags("link").get(0).attr("href"));
							if ("application/pdf".equalsIgnoreCase(entries.get(x).tags("link").get(1).attr("type"))) {
								hm.put("CM_TYPE", "PDF");
							}else{
								hm.put("CM_TYPE", "EPUB");
							}
							// Rows never downloaded get zero or empty defaults and CM_GUBN "NONE",
							// which makes downBook offer a download. Downloaded rows copy the
							// local values and get "DOWN".
							if (row == null) {
								hm.put("CM_ORG_FILE_FULL_PATH", "");
								hm.put("BM_GROUP_ID", "");
								hm.put("CM_CONTENT_ID", "");
								hm.put("CM_LAST_READ_DATE", "");
								hm.put("CM_ISRTN", "0");
								hm.put("CM_ISREAD", "0");
								hm.put("CM_PAGE_INDEX", "0.0");
								hm.put("CM_POSITION", "0.0");
								hm.put("CM_LAST_POSITION", "0.0");
								hm.put("CM_ISVERTICALWRITING", "0");
								hm.put("CM_SPREAD", "0");
								hm.put("CM_ORIENTATION", "0");
								hm.put("CM_ISFIXEDLAYOUT", "0");
								hm.put("CM_CONTENT_ID", "0");
								hm.put("CM_EBOOK_INFO", "");
								hm.put("CM_GUBN", "NONE");
								hm.put("CM_EANCODE", "");
							} else {
								hm.put("CM_ORG_FILE_FULL_PATH", row.get("CM_ORG_FILE_FULL_PATH").toString());
								hm.put("BM_GROUP_ID", row.get("BM_GROUP_ID").toString());
								hm.put("CM_CONTENT_ID", row.get("CM_CONTENT_ID").toString());
								hm.put("CM_LAST_READ_DATE", row.get("CM_LAST_READ_DATE").toString());
								hm.put("CM_ISRTN", row.get("CM_ISRTN").toString());
								hm.put("CM_ISREAD", row.get("CM_ISREAD").toString());
								hm.put("CM_PAGE_INDEX", row.get("CM_PAGE_INDEX").toString());
								hm.put("CM_POSITION", row.get("CM_POSITION").toString());
								hm.put("CM_LAST_POSITION", row.get("CM_LAST_POSITION").toString());
								hm.put("CM_ISVERTICALWRITING", row.get("CM_ISVERTICALWRITING").toString());
								hm.put("CM_SPREAD", row.get("CM_SPREAD").toString());
								hm.put("CM_ORIENTATION", row.get("CM_ORIENTATION").toString());
								hm.put("CM_ISFIXEDLAYOUT", row.get("CM_ISFIXEDLAYOUT").toString());
								hm.put("CM_CONTENT_ID", row.get("CM_CONTENT_ID").toString());
								hm.put("CM_EBOOK_INFO", row.get("CM_EBOOK_INFO").toString());
								hm.put("CM_GUBN", "DOWN");
								hm.put("CM_EANCODE", "");
							}

							// A downloaded book is removed locally, and left out of the list, when
							// checkDate is true for its feed expiry date or the server's book
							// check says FLAG "False".
							if ((downRow != null) && ((checkDate(entries.get(x).text("exp_dt").substring(0, 10))) || isDeleteBookUse(downRow.get("CM_MAIN_URL"), downRow.get("CM_LIB_CD")))) {
								try {
									if (1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(MyBookActivity.this), Integer.parseInt(hm.get("CM_CONTENT_ID") == null || hm.get("CM_CONTENT_ID").toString().equals("") ? "0" : hm.get("CM_CONTENT_ID").toString()), Integer.parseInt(hm.get("BM_GROUP_ID") == null || hm.get("BM_GROUP_ID").toString().equals("") ? "0" : hm.get("BM_GROUP_ID").toString()))) {

										File baseBook = new File(hm.get("CM_ORG_FILE_FULL_PATH").toString());
										if ((baseBook != null) && (baseBook.exists())) {
											baseBook.delete();
										}

										try {
											TalsaRaUtil.removeImageFile(MyBookActivity.this, hm.get("CM_CONTENT_ID").toString());
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								hm.put("CHECK", "false");
								hm.put("LM_LIBRARY_TYPE", "B2B");
								taskList.add(hm);
							}
						}

					}
				}
			}

		}

		/**
		 * Each reservation becomes a row with CM_GUBN "RESERVATION" and its eancode, which
		 * downBook and reservecancel use to offer and send a cancel.
		 */
		private void addReservation(String domain, String libTitle) {
			AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
			cb.url(UrlParserUtil.getReservationUrl(MyBookActivity.this, domain)).type(XmlDom.class);
			aq.sync(cb);
			XmlDom xml = cb.getResult();

			if (xml != null) {
				List<XmlDom> entries = xml.tags("entry");

				for (int x = 0; x < entries.size(); x++) {
					HashMap<String, String> hm = new HashMap<String, String>();
					hm.put("CM_TITLE", entries.get(x).text("title").replaceAll("\\@", ""));
					hm.put("CM_WRITER", entries.get(x).tag("author").text("name"));
					hm.put("CM_REG_DATE", entries.get(x).text("exp_dt"));
					hm.put("CM_LIB_CD", entries.get(x).text("id"));
					hm.put("CM_MAIN_URL", domain);
					hm.put("LM_TITLE", libTitle);
					hm.put("CM_PUBLISHER", entries.get(x).text("dc:publisher"));
					hm.put("CM_IMAGE", entries.get(x).tags("link").get(0).attr("href"));
					if ("application/pdf".equalsIgnoreCase(entries.get(x).tags("link").get(1).attr("type"))) {
						hm.put("CM_TYPE", "PDF");
					}else{
						hm.put("CM_TYPE", "EPUB");
					}
					hm.put("CM_ORG_FILE_FULL_PATH", "");
					hm.put("BM_GROUP_ID", "");
					hm.put("CM_CONTENT_ID", "");
					hm.put("CM_LAST_READ_DATE", "");
					hm.put("CM_ISRTN", "0");
					hm.put("CM_ISREAD", "0");
					hm.put("CM_PAGE_INDEX", "0.0");
					hm.put("CM_POSITION", "0.0");
					hm.put("CM_LAST_POSITION", "0.0");
					hm.put("CM_ISVERTICALWRITING", "0");
					hm.put("CM_SPREAD", "0");
					hm.put("CM_ORIENTATION", "0");
					hm.put("CM_ISFIXEDLAYOUT", "0");
					hm.put("CM_CONTENT_ID", "0");
					hm.put("CM_EBOOK_INFO", "");
					hm.put("CHECK", "false");
					hm.put("LM_LIBRARY_TYPE", "B2B");
					hm.put("CM_GUBN", "RESERVATION");
					hm.put("CM_EANCODE", entries.get(x).text("eancode"));
					taskList.add(hm);
				}
			}
		}

		/**
		 * True only when the book-check reply says FLAG exactly "False". No reply or an error
		 * returns false, so the downloaded book is kept.
		 */
		private boolean isDeleteBookUse(String mainUrl, String lib_cd) {
			boolean result = false;
			try {
				AjaxCallback<XmlDom> callBack = new AjaxCallback<XmlDom>();
				callBack.url(UrlParserUtil.getBookCheckUrl(MyBookActivity.this, mainUrl, lib_cd)).type(XmlDom.class);
				aq.sync(callBack);
				XmlDom dom = callBack.getResult();

				if (dom == null) {
					result = false;
				} else {
					result = (dom.text("FLAG").equals("False")) ? true : false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				// The finished list replaces the shown one in one step on the UI thread, then it
				// is sorted and the visible adapter notified.
				getContentList.clear();
				getContentList.addAll(taskList);
				Collections.sort(getContentList, itemCompare);
				if (type == 27) {
					left_adapter.notifyDataSetChanged();
				} else {
					adapter.notifyDataSetChanged();
				}
				dismissDialog();
				
				initBookGroup();
				
				// A non-negative position opens that index of the newly sorted list, chosen by the
				// extension of its stored file path.
				if (position >= 0) {
					int index = getContentList.get(position).get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
					String extension = getContentList.get(position).get("CM_ORG_FILE_FULL_PATH").substring(index);

					if (extension.equalsIgnoreCase(".EPUB")) {
						new bannerTask(getContentList.get(position)).execute();
					} else if (extension.equalsIgnoreCase(".PDF")) {
						openPdfViewer(getContentList.get(position));
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.view_translucent) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				if (isClicked(event.getX(), x, event.getY(), y)) {
					hideBookCase();
				}
				x = 0;
				y = 0;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				x = event.getX();
				y = event.getY();
			}
			return true;
		} else if (v.getId() == R.id.bookcase) {
			return true;
		}
		hideMenu();
		return false;
	}

	/**
	 * Callbacks from the adapters and dialogs. Positions they pass index into getContentList as it
	 * is when the call arrives.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener() {
		public void showReturnBookDialog(String msg) {
			int connType = InnNetworkStatusUtil.checkNetworkConnectType(MyBookActivity.this);
			if (connType == 0) {
				toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			} else {
				ReturnDialog rd = new ReturnDialog(MyBookActivity.this, returnEventListener, msg);
				rd.show();
			}
		}

		// Called after the return dialog is confirmed. A stale position throws and is only logged.
		public void returnOk(int position) {
			try {
				returnBook(getContentList.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void search(String search) {
			getMyBook(search, -1);
		}

		public void categoryClick(int value, HashMap<String, Object> hm, int select_sub, String url) {
		}

		public void logout(HashMap<String, String> hm) {
		}

		@Override
		public void login(int value, HashMap<String, String> hm) {
		}

		// An unknown label falls back to the newest-purchase order. Every choice reloads the shelf
		// so the new order applies.
		public void orderBy(String type) {
			if (type.equals("최신구매순")) {
				orderBy = "최신구매순";
				getMyBook(null, -1);
			} else if (type.equals("최근이용도서순")) {
				orderBy = "최근이용도서순";
				getMyBook(null, -1);
			} else if (type.equals("제목순")) {
				orderBy = "제목순";
				getMyBook(null, -1);
			} else if (type.equals("저자순")) {
				orderBy = "저자순";
				getMyBook(null, -1);
			} else {
				orderBy = "최신구매순";
				getMyBook(null, -1);
			}
		}

	
		// name is the row's CM_GUBN. "NONE" asks before downloading, "DOWN" opens the file by the
		// extension of its path ("/a/b.EPUB" gives ".EPUB"), and any other value asks before
		// cancelling a reservation. A path without a dot throws in substring and is caught.
		public void downBook(String name, final int position) {
			if("NONE".equals(name)){
				AlertDialog.Builder dialog = new AlertDialog.Builder(MyBookActivity.this);
				dialog.setMessage(getResources().getString(R.string.download_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						downLoad(position);
					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog.setTitle(getResources().getString(R.string.download));
				dialog.show();
			}else if("DOWN".equals(name)){	
				try {
					if (!isOpenView) {
						int index = getContentList.get(position).get("CM_ORG_FILE_FULL_PATH").lastIndexOf(".");
						String extension = getContentList.get(position).get("CM_ORG_FILE_FULL_PATH").substring(index);

						if (extension.equalsIgnoreCase(".EPUB")) {
							new bannerTask(getContentList.get(position)).execute();
						} else if (extension.equalsIgnoreCase(".PDF")) {
							openPdfViewer(getContentList.get(position));
						} else if(extension.equalsIgnoreCase(".ZIP")) {
							openZipViewer(getContentList.get(position));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				AlertDialog.Builder dialog = new AlertDialog.Builder(MyBookActivity.this);
				dialog.setMessage("예약취소 하시겠습니까?").setCancelable(false).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						reservecancel(position);
					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				dialog.setTitle("예약취소");
				dialog.show();
			}
		}

		@Override
		public void StoreLoginEvnet(String url) {

			// "LOGIN_OK" only refreshes the login button. Any other value is returned to the
			// caller as URL with DATA_TYPE 33, and the activity closes.
			if (url.equals("LOGIN_OK")) {
				setLoginBtn(false);
			} else {
				Intent intent = getIntent();
				intent.putExtra("URL", url);
				intent.putExtra("DATA_TYPE", 33);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

		@Override
		public void bookCase(int groupId, String type, String groupTitle) {
			// "ADD" inserts a group with the title and "UPDATE" renames groupId. Either way the
			// panel is rebuilt to show it.
			if (type.equals("ADD")) {
				try {
					AbookaSQLiteChange_BookGroupMasterBiz.InsertBookGroup(AbookaSQLiteManager.getHelper(getApplicationContext()), groupTitle);
					toastMessage("그룹을 생성하였습니다.");
					initBookGroup();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (type.equals("UPDATE")) {

				try {
					AbookaSQLiteChange_BookGroupMasterBiz.UpdateGroupName(AbookaSQLiteManager.getHelper(getApplicationContext()), groupId, groupTitle);
					toastMessage("그룹명을 변경하였습니다.");
					initBookGroup();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		public void moveBookGroup(int moveBookGroup) {
			bookgroupMove(moveBookGroup);
		}

		@Override
		public void checked(boolean check, int position) {
			// Only the CHECK flag changes here, and no adapter is notified.
			HashMap<String, String> hm = getContentList.get(position);
			hm.put("CHECK", (check) ? "true" : "false");
			getContentList.set(position, hm);
		}


	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		isOpenView = false;

		setMenuOnClickListener(this);
		initScreen();

		if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
			if (isLogin()) {
				setLoginBtn(false);
			} else {
				setLoginBtn(true);
			}
			if ((requestCode == 17) && (data != null)) {
				setResult(RESULT_OK, data);
				finish();
			} else {
				this.orderBy = "";
				getMyBook(null, -1);
			}
		} 
		else {
			if ((requestCode == 17) && (data != null)) {
				switch (data.getIntExtra("DATA_TYPE", 0)) {
				case 6: {
					// The stored mode is cleared and the app restarts at IntroActivity, which ends
					// this activity.
					App_DB.setBridalorUse(this, "");
					Intent intent = new Intent(this, IntroActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 3: {
					this.orderBy = "";
					getMyBook(null, -1);
					break;
				}
				case 4: {
					Intent intent = new Intent(this, LibraryActivity.class);
					startActivityForResult(intent, 17);
					break;
				}
				case 18: {
					if (App_DB.getBridalorUse(MyBookActivity.this).equals("BRIDALOR")) {
						Intent intent = new Intent(this, BridalorSettingActivity.class);
						startActivityForResult(intent, 17);
					} else {
						Intent intent = new Intent(this, LibrarySettingActivity.class);
						startActivityForResult(intent, 17);
					}
					break;
				}
				case 32: {
					Intent intent = new Intent(this, MyFileAddActivity.class);
					startActivityForResult(intent, 17);
					break;
				}
				default:
					break;
				}
				
			} else {
				try {
					TalsaRaUtil.removeTempFile(getApplicationContext());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				
				this.orderBy = "";
				getMyBook(null, -1);
			}
		}
	}
}
