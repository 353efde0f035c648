/*
 * Lets the user browse external storage for EPUB, PDF and ZIP files, register a chosen file in the
 * local library database, and then open it in the matching viewer. reloadItems rebuilds the shared
 * items list that LocalFileList_Adapter draws. Tapping a folder changes curDir and reloads;
 * tapping a file hands it to FileImportUtil, which runs AbookaLocalFileImport_AsynTask behind a
 * loading dialog and reacts through three Handlers. After a successful import, PDFs and ZIPs open
 * directly, while EPUBs first go through bannerTask, which fetches banner data and then calls
 * openBookViewer. Navigation buttons and viewer results close the activity and hand the caller an
 * Intent with DATA_TYPE or the viewer's own result.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;
import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.AbookaLoading_Dialog;
import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaLocalFileImport_AsynTask;
import com.welvador.common.debug.InnExceptionLog;
import com.welvador.common.ui.InnBaseAdapter;
import com.welvador.common.ui.InnBaseAdapter_LinearLayout;
import com.welvador.common.util.InnFilePathUtil;
import com.sky.epub.BookViewActivity;
import com.sky.epub.MagazineActivity;
import com.sky.epub.BridalorApplication;
import com.sky.epub.SkySetting;
import com.skytree.epub.Book;
import com.skytree.epub.BookInformation;
import com.skytree.epub.KeyListener;
import com.skytree.epub.SkyProvider;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.dailog.LoginDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.StringUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

/**
 * Back and menu keys, the title-bar buttons and all viewer launches share one result path: each
 * either finishes with setResult or starts a child with request code 17, whose OK result
 * onActivityResult passes on to this activity's caller.
 */
public class MyFileAddActivity extends BaseActivity implements View.OnClickListener {

	private BridalorApplication app;
	private AQuery	aq;

	/**
	 * Listener given to LoginDialog from the login button. Every callback is empty except
	 * StoreLoginEvnet.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener() {

		@Override
		public void showReturnBookDialog(String execCode) {
		}

		@Override
		public void returnOk(int position) {
		}

		@Override
		public void bookCase(int arg0, String arg1, String arg2) {
			
		}

		@Override
		public void orderBy(String selectStr) {
			
		}

		@Override
		public void categoryClick(int position, HashMap<String, Object> hm, int tapposition, String category_id) {
			
		}
		@Override
		public void moveBookGroup(int arg0) {
			
		}
		@Override
		public void logout(HashMap<String, String> row) {
			
		}
		@Override
		public void login(int status, HashMap<String, String> row) {
			
		}
		@Override
		public void checked(boolean b, int position) {

		}

		@Override
		public void downBook(String url, int position) {

		}

		@Override
		public void search(String text) {
		}

		@Override
		public void StoreLoginEvnet(String targetUrl) {
			// "LOGIN_OK" only switches the login button state and keeps the screen open. Any other
			// value is treated as a target URL and handed back to the caller.
			if(targetUrl.equals("LOGIN_OK"))
				setLoginBtn(false);
			else{
				// The launching Intent is reused as the result, so the caller gets its own extras
				// back along with URL and DATA_TYPE.
				Intent intent = getIntent();
				intent.putExtra("URL", targetUrl);
				intent.putExtra("DATA_TYPE", 33);
				setResult(RESULT_OK, intent);
				finish();	
			}
		}	
	};
	
	/**
	 * 파일정렬
	 */private static final Comparator<HashMap<String, Object>> itemCompare = new Comparator<HashMap<String, Object>>() {
		 
		private final Collator   collator = Collator.getInstance();
		// Sort order for list rows, keyed on each map's "name" entry. Directories and files are
		// sorted in separate passes in reloadItems, so this never compares a folder with a file.
		public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
			// If a map has no "name", the exception is caught and 1 is returned, so such a row is
			// reported as greater than whatever it is compared with.
			int ret = 1;
			try {
				String name1 = a.get("name").toString().toLowerCase();
				String name2 = b.get("name").toString().toLowerCase();
				
				// Names are compared after lower-casing, so "B.pdf" sorts after "a.pdf", and two
				// equal names give 0.
				ret = name1.compareTo(name2);
			} catch (Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
			
			return ret;
		}
	};
	
	
	// 멤버 변수들 =====================================================================================
	private ListView ui_listView					= null;

	// 2.로컬 파일 목록 UI
	private LocalFileList_Adapter adapter_list		= null;
	/**
	 * Created when the activity is instantiated, so the Handlers built in its field initializers
	 * attach to the main thread's looper. That lets them touch the dialog and show AlertDialogs.
	 */
	private FileImportUtil mFileImport				= new FileImportUtil();
	/**
	 * The single import task in flight. Starting a new import or dismissing the loading dialog
	 * cancels it and sets it to null.
	 */
	private AbookaLocalFileImport_AsynTask epubTask	= null;
	/**
	 * Loading dialog created lazily on the first import and reused for all later ones. The
	 * handlers write progress and title text into it.
	 */
	private AbookaLoading_Dialog dlgFileImport		= null;

	// 3.파일 브라우져 기능 변수들.
	private String rootDir 							= Environment.getExternalStorageDirectory().toString(); // 루트 폴더.
	/**
	 * An empty value means "not yet opened". The first reloadItems replaces it with rootDir, and
	 * the back key compares against rootDir to decide whether to leave the screen.
	 */
	private String curDir 							= ""; // 현재 보고 있는 폴더 상태.
	/**
	 * The same list object is handed to the adapter in onCreate, so reloadItems changes it in
	 * place and calls notifyDataSetChanged. It must never be replaced with a new list.
	 */
	private List<HashMap<String, Object>> items 		= new ArrayList<HashMap<String, Object>>();
	/**
	 * Scratch list used to sort directories and files separately before each group is appended to
	 * items.
	 */
	private List<HashMap<String, Object>> items_temp 	= new ArrayList<HashMap<String, Object>>();
	
	// 4. 배너 정보.
	private boolean isBanner = false;
	/**
	 * Written by bannerTask on its background thread and read back in onPostExecute to fill the
	 * row passed to openBookViewer.
	 */
	private String img_url ="";
	private String target_url = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfile_add);
		initScreen();
		app = (BridalorApplication) getApplication();
		aq = new AQuery(this);		

		// 1. 각각의 객체 초기화.
		setTitleOnClickListener(this, "", 28);
		setMenuOnClickListener(this);

		ui_listView = (ListView) this.findViewById(R.id.book_list);
		// The adapter is bound before any import starts, so the success and failure handlers can
		// call reloadItems right away.
		adapter_list = new LocalFileList_Adapter(this.getApplicationContext(), items, R.layout.list_localfile_list);
		ui_listView.setAdapter(adapter_list);
		
		
		// 3. 인텐트 등록을 통해 온 파일에 대한 정보 등록 처리.
		String selectpath =getIntent().getStringExtra("PATH");
		try {
		// A "PATH" extra means the activity was started for a specific file: it is imported at
		// once, without the user browsing to it.
		if(selectpath != null){								
			// The extension and the library code (lib_cd) come from the file name. lib_cd is the
			// key used to check the "localFile" records for a duplicate.
			String extensions =InnFilePathUtil.GetExtensionByFileName(getIntent().getStringExtra("PATH"));
			String targetFileName =InnFilePathUtil.GetExtensionByFileName1(getIntent().getStringExtra("PATH"), extensions);
			
			// Stays null if the lookup throws, so a failed lookup is treated as "not registered"
			// and the import goes ahead.
			HashMap<String, String> row = null; 
			try {		
				row = AbookaSQLiteView_ContentBiz.getInfo(
						AbookaSQLiteManager.getHelper(this),
						"localFile",
						targetFileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Only unregistered names are imported. An existing record produces a toast asking the
			// user to rename the file.
			if(row == null){
				mFileImport.FileImportOneFile(getIntent().getStringExtra("PATH"), targetFileName, extensions);	
			}else{
				toastMessage("이미 등록된 컨텐츠입니다. \n 파일명을 변경해 주세요.");
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),"등록에 실패하였습니다.", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads every time the screen comes back, so folder contents reflect files added or
		// removed while away. Errors are logged, not rethrown.
		try {
			this.reloadItems();
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
		}
	}

	/**
	 * 시스템으로 부터 온 키 설정.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returned as the key result. It is true only when the activity finishes at the root or
		// the menu is opened; any other key, and back inside a subfolder, returns false.
		boolean not_override = false;
		
		File f=null;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {		

					// Back at the root hides the menu and closes the screen. Inside a subfolder it
					// climbs one level instead. For example, curDir "/sdcard/books/comics" becomes
					// "/sdcard/books" and the list is rebuilt.
					if(curDir.equals(rootDir)) {
						hideMenu();
						
						this.finish();
						not_override = true;
				 } else {
					 f = new File(curDir);
					 curDir = f.getParent();
					 this.reloadItems();
				 }
			}
			break;
	 
			case KeyEvent.KEYCODE_MENU:
				not_override = true;
				createMenu();
			break;
		}
		
		return not_override;
	}

	// 5. 화면 UI & DB 연동 처리 함수들. ==============================================================
	/**
	 * 1) 파일 목록을 UI에 넣는 부분.
	 * Note : 이곳엔 서버 요청 같은 네트워크 요청을 안한다.
	 */
	private void reloadItems()
	{
		// Rebuilds items for curDir in a fixed order: an optional "상위폴더" (parent folder) row, then
		// sorted subfolders, then sorted book files. No network access happens here.
		File read_dir = null;
		
		try {
			// 1. 리스트 다 날리기.
			items.clear(); 

			
			// Notifying right after clearing keeps the adapter from drawing stale rows while the
			// new list is built.
			adapter_list.notifyDataSetChanged();
			
			// 2. 리스트 만들기.
			if(false == curDir.equals("")) {
			} else {
				// First call after onCreate: start browsing at external storage.
				curDir = rootDir;
			}
			
			read_dir = new File(curDir);
			// listFiles returns null for an unreadable path or one that is not a directory. The
			// loop below then throws, and the catch leaves the list empty.
			File[] childFileList = read_dir.listFiles();
			
			// 3. root 디렉토리가 아닌 경우에, 상위 디렉토리로 가는 항목을 만들어주는 처리
			if(false == curDir.equals(rootDir)) {
				// The parent row reuses the directory row format with isDir "Y", so tapping it
				// takes the folder-navigation path in the row click listener.
				HashMap<String, Object> val_optionItem = new HashMap<String, Object>();

				val_optionItem.put("isDir", "Y");
				val_optionItem.put("absolutePath", read_dir.getParent());
				val_optionItem.put("name", "상위폴더");
				val_optionItem.put("checkbox_mode_for_ui", "NONE");
				items.add(val_optionItem);
			}
			
			// 4. 하위 디렉토리 처리.
			items_temp.clear();

			for(File file : childFileList) {
				// Hidden folders whose names start with "." are skipped. The file loop below has
				// no such check and relies only on the extension filter.
				if(file.getName().startsWith(".")) continue;

				if(file.isDirectory()) {
					HashMap<String, Object> val_subDirItem = new HashMap<String, Object>();
					val_subDirItem.put("isDir", "Y");
					val_subDirItem.put("absolutePath", file.getAbsolutePath());
					val_subDirItem.put("name", file.getName());
					val_subDirItem.put("checkbox_mode_for_ui", "NONE");

					items_temp.add(val_subDirItem);
				}
			}
			// Example: in a folder holding "Comics", ".cache", "b.PDF", "a.epub" and "notes.txt",
			// the rows become 상위폴더, Comics, a.epub, b.PDF.
			Collections.sort(items_temp,itemCompare);
			items.addAll(items_temp);

			// 5. 파일 처리.
			items_temp.clear();
			for(File file : childFileList) {
				if(file.isFile()) {
					String file_name = file.getName().toLowerCase();

					// The match ignores case, because file_name was lower-cased first. Only these
					// three extensions can be imported and opened by the viewers below.
					if(file_name.endsWith(".epub") || file_name.endsWith(".pdf") ||file_name.endsWith(".zip")) {
						HashMap<String, Object> val_fileItem = new HashMap<String, Object>();
						val_fileItem.put("isDir", "N");
						val_fileItem.put("absolutePath", file.getAbsolutePath());
						val_fileItem.put("name", file.getName());
						val_fileItem.put("checkbox_mode_for_ui", "NONE");
						
						items_temp.add(val_fileItem);
					}
				}
			}
			
			Collections.sort(items_temp,itemCompare);
			items.addAll(items_temp);
			
			// 6. 최종 갱신.
			adapter_list.notifyDataSetChanged();
			
		} catch(Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
			
			// Any failure empties the list, but the adapter is not notified here.
			items.removeAll(items);
		}
	}

	/**
	 * Supplies decryption keys to the EPUB engine. getBookInformation attaches it to the
	 * SkyProvider before the book is read.
	 */
	class KeyDelegate implements KeyListener {

		@Override
		public Book getBook() {
			return null;
		}

		@Override
		public String getKeyForEncryptedData(String cipherId,
				String keyForCipherId, String cipher) {
			
			// Delegates to the application's keyManager, using the cipher id and cipher text the
			// engine supplies.
			String key=app.keyManager.getKey(cipherId, cipher);
			return key;
		}

	}
	
	
	

	
	/**
	 * Opens a registered ZIP in the photo-book viewer. lib_cd must match a "localFile" record;
	 * otherwise the method returns without doing anything.
	 */
	public void openZipViewer(String lib_cd) {
		
		HashMap<String, String> row = null;
		
		try {
			row = AbookaSQLiteView_ContentBiz.getInfo(
					AbookaSQLiteManager.getHelper(this),
					"localFile", lib_cd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (row == null)
			return;
		
		
		try {
			// CM_CONTENT_ID is stored as text. A non-numeric value throws here and is caught, so
			// no viewer starts.
			int content_id				= Integer.parseInt(row.get("CM_CONTENT_ID"));
			
			Intent intent = new Intent().setClass(this, AbookaPhotoBookViewer_Activity .class);
			intent.putExtra("CONTENT_ID", content_id);
			
			// Request code 17 sends the viewer's OK result through onActivityResult back to this
			// activity's caller.
			startActivityForResult(intent, 17);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Builds the EPUB reader Intent from a "localFile" row that bannerTask has extended with
	 * BANNER_USE, IMG_URL and TARGET_URL. A missing or malformed column throws, is caught, and no
	 * reader opens.
	 */
	public void openBookViewer(HashMap<String, String> row) {
		try {
			int bookCode				= Integer.parseInt(row.get("CM_CONTENT_ID"));
			String bookTitle			= row.get("CM_TITLE");
			String authorName			= row.get("CM_WRITER");
			// Flag columns are text, and any value other than "0" counts as true.
			boolean isRTL				= (row.get("CM_ISRTN").equals("0")) ? false : true;
			boolean isCover				= (row.get("CM_ISREAD").equals("0")) ? false : true;

			boolean isVerticalWriting	= row.get("CM_ISVERTICALWRITING").equals("0")?false:true;
			
			// CM_PAGE_INDEX is parsed as a double because the reader takes a fractional position.
			double position				= Double.parseDouble(row.get("CM_PAGE_INDEX"));
			int spread					= Integer.parseInt(row.get("CM_SPREAD"));
			int	orientation				= Integer.parseInt(row.get("CM_ORIENTATION"));
			
			String	org_name			= StringUtil.getFileFullName(row.get("CM_ORG_FILE_FULL_PATH"));
			// The directory is the full path with the file name removed. For example,
			// "/sdcard/books/x.epub" gives name "x.epub" and dir "/sdcard/books/".
			String dir				= (row.get("CM_ORG_FILE_FULL_PATH")).replace(org_name, "");
			
			// The book is parsed up front only to learn whether it uses fixed layout, which
			// decides which reader activity to open.
			BookInformation bi			= getBookInformation(org_name, dir, "");
			boolean isFixedLayout		= bi.isFixedLayout;
			
			String storageDirectory=SkySetting.getStorageDirectory(); 
			
			// The engine's storage directory is set to the app's private files folder if it is
			// still unset, before either reader starts.
			if(storageDirectory==null){
				SkySetting.setStorageDirectory(getFilesDir().getAbsolutePath(), "bridalor");
			}
			
			Intent intent;
				// Reflowable books go to BookViewActivity and fixed-layout books to
				// MagazineActivity.
				if(!isFixedLayout)
				  intent = new Intent(this, BookViewActivity.class);
				else
				  intent = new Intent(this, MagazineActivity.class);
								
				intent.putExtra("BOOKCODE",bookCode);
				intent.putExtra("TITLE",bookTitle);
				intent.putExtra("AUTHOR",authorName);
				intent.putExtra("BOOKNAME",org_name);
				intent.putExtra("BOOKPATH",dir);
	 			// A right-to-left book whose CM_ISREAD flag is "0" opens at position 1.0 rather
	 			// than the saved page index.
	 			if(isRTL && !isCover)
					 intent.putExtra("POSITION",1.0);
				else{
						intent.putExtra("POSITION",position);	
				}
				
				intent.putExtra("RTL",isRTL);
				intent.putExtra("VERTICALWRITING",isVerticalWriting);
				intent.putExtra("SPREAD",spread);
				intent.putExtra("ORIENTATION",orientation);

				// Banner extras come from the row as bannerTask left it. BANNER_USE is "Y" or "N".
				intent.putExtra("BANNER_USE",row.get("BANNER_USE"));
				intent.putExtra("IMG_URL",row.get("IMG_URL"));
				intent.putExtra("TARGET_URL",row.get("TARGET_URL"));
			
			startActivityForResult(intent, 17);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Opens a registered PDF in the PDF reader, using the saved position and last position from
	 * the "localFile" record. It returns silently if lib_cd has no record.
	 */
	public void openPdfViewer(String lib_cd) {
		HashMap<String, String> row = null;
		
		try {
			row = AbookaSQLiteView_ContentBiz.getInfo(
						AbookaSQLiteManager.getHelper(this),
						"localFile", lib_cd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (row == null)
			return;

		try {
			// With path "/sdcard/books/x.PDF", FILE_PATH becomes "/sdcard/books/" and FILE_NAME
			// becomes "x.PDF".
			String	org_fullpath		= row.get("CM_ORG_FILE_FULL_PATH");
			String	org_name				= new File(org_fullpath).getName();
			String	idenntifier				= row.get("CM_CONTENT_ID");		
			// Both positions must parse as doubles. A bad value throws, is caught, and the reader
			// never starts.
			double	position 				= Double.parseDouble(row.get("CM_POSITION"));
			double	last_position 	=Double.parseDouble( row.get("CM_LAST_POSITION"));
			
					// FILE_PATH is derived by cutting the file name's length off the end of the
					// full path, so the path must end with exactly that name.
					Intent intent = new Intent(this, ReaderWithControllerActivity.class);
					intent.putExtra("FILE_PATH", org_fullpath.substring(0, org_fullpath.length() - org_name.length()));
					intent.putExtra("FILE_NAME", org_name);
					intent.putExtra("CM_POSITION", position);
					intent.putExtra("CM_LAST_POSITION", last_position);
					intent.putExtra("CM_CONTENT_ID", idenntifier);
					
					
					startActivityForResult(intent, 17);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Epub 라이브러리에 책정보를 돌려줌.
	 * @param bookName
	 * @param bookDirectory
	 * @param coverPath
	 * @return BookInformation bi
	 */
	public BookInformation getBookInformation( String bookName, String bookDirectory, String coverPath) {
		// Builds metadata for an EPUB through the engine. The caller uses only isFixedLayout.
		BookInformation bi=new BookInformation();

		// Each call gets a new provider tied to this one book, so nothing is shared between books.
		SkyProvider contentProvider=new SkyProvider();

		//read bookinformation
		bi = new BookInformation();
		bi.setFileName(bookName);
		bi.setBaseDirectory(bookDirectory);
		bi.setContentProvider(contentProvider);
		File imgdir = null;
		// With an empty coverPath, as openBookViewer passes, the File does not exist, so the cover
		// path is set to that empty string.
		imgdir=new File(coverPath);
		if(!imgdir.exists()) {
			bi.setCoverPath(coverPath);
		}

		// The provider gets the book and the KeyDelegate before makeInformation runs, so parsing
		// reads through a fully configured provider.
		contentProvider.setBook(bi.getBook());

		//set keyListener
		KeyListener keyListener=new KeyDelegate();
		contentProvider.setKeyListener(keyListener);

		//make Information
		bi.makeInformation();
		return bi;
	}

	/*
	 *  로컬파일을 내서재 컨텐츠로 등록하는 클래스.
	 */
	private class FileImportUtil {
		
		/**
		 * The Handlers and the import state below belong to one FileImportUtil instance, and the
		 * task reports progress, success and failure through them.
		 */
		private ImportFail_Handler mImportFailHandler					= new ImportFail_Handler();
		private ImportSuccess_Handler mImportSuccessHandler 			= new ImportSuccess_Handler();
		private ProgressMessage_Handler mProgressMessageHandler 		= new ProgressMessage_Handler();
		
		public	FileImportUtil() {
			
		}
		
		public void Init() {
			
		}
		
		/**
		 * 1. 맨 처음 로컬 파일 선택해서 DB에 옮기는 함수.
		 * @param absolutePath
		 * @param lib_cd
		 * @param extension
		 */
		public void FileImportOneFile(String absolutePath, final String lib_cd, final String extension) {
			// Only one import runs at a time. A running task is cancelled before the new one
			// starts.
			if(epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}

			// The dialog is made once and reused. InitUI below resets it for each import.
			if (MyFileAddActivity.this.dlgFileImport == null)
				dlgFileImport = new AbookaLoading_Dialog(MyFileAddActivity.this);
			
			MyFileAddActivity.this.dlgFileImport.show();

			// Closing the loading dialog, whether by the user or by a handler's cancel(), cancels
			// the task and clears epubTask.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (epubTask != null) {
						epubTask.setCancel();
						epubTask = null;
					}
					return;
				}
			});

			dlgFileImport.InitUI();
			MyFileAddActivity.this.dlgFileImport.ui_title_text.setText(new File(absolutePath).getName());
			MyFileAddActivity.this.dlgFileImport.ui_progress_text.setText("");
			// Stores "lib_cd@extension" on the title view. The success handler splits it on "@" to
			// find and open the book that was just imported.
			MyFileAddActivity.this.dlgFileImport.ui_title_text.setTag(lib_cd + "@" + extension);

			// Tells the handlers to use the single-file branch: ask once, and offer to open the
			// book.
			isOneFileImport = true;

			// Single-file imports pass both the path and lib_cd to the task. The multi-file path
			// below passes only the path.
			epubTask = new AbookaLocalFileImport_AsynTask(MyFileAddActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
			epubTask.execute(absolutePath, lib_cd);
		}
		
		/**
		 * Chooses the single-file or multi-file branch in both result handlers.
		 */
		private boolean isOneFileImport					= false;
		
		/**
		 * Index of the file currently importing in arrImportFileList. The handlers advance it
		 * after each result.
		 */
		private int posImportFileListIndex				= 0;
		private ArrayList<String> arrImportFileList		= new ArrayList<String>();
				
		/**
		 * Expects FileImportMultiFileInit and then at least one FileImportMultiFileAppend
		 * beforehand. An empty list makes get(0) throw.
		 */
		public void FileImportMultiFileStart() {
			if(epubTask != null) {
				epubTask.setCancel();
				epubTask = null;
			}

			if (MyFileAddActivity.this.dlgFileImport == null)
				dlgFileImport = new AbookaLoading_Dialog(MyFileAddActivity.this);
			
			MyFileAddActivity.this.dlgFileImport.show();

			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (epubTask != null) {
						epubTask.setCancel();
						epubTask = null;
					}
					return;
				}
			});

			dlgFileImport.InitUI();
			// The title shows the place in the batch. For example, the first of three files shows
			// "(1/3) name.epub".
			MyFileAddActivity.this.dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
			MyFileAddActivity.this.dlgFileImport.ui_progress_text.setText("");

			isOneFileImport = false;

			epubTask = new AbookaLocalFileImport_AsynTask(MyFileAddActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
			epubTask.execute(arrImportFileList.get(posImportFileListIndex));
		}
		
		/**
		 * Resets the batch. Call it before appending files for a new run, or the old entries and
		 * index stay.
		 */
		public void FileImportMultiFileInit() {
			posImportFileListIndex = 0;
			arrImportFileList.clear();
		}
		
		/**
		 * Queues one path. Duplicates are kept and imported twice.
		 */
		public void FileImportMultiFileAppend(String strFilename) {
			arrImportFileList.add(strFilename);
		}
		
		/**
		 * Shows each progress text the task sends (msg.obj) in the loading dialog.
		 */
		private class ProgressMessage_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				try {
					if(dlgFileImport != null) {
						dlgFileImport.ui_progress_text.setText(msg.obj.toString());
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * Shows the failure text from msg.obj. In a batch with files left, it asks whether to go
		 * on with the next one.
		 */
		private class ImportFail_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				try {
					// Every choice that ends the import cancels the loading dialog and reloads the
					// list. Cancelling also clears epubTask through the dismiss listener.
					if(isOneFileImport) {
						// 1. 한개 파일을 등록했을때.
						new AlertDialog.Builder(MyFileAddActivity.this)
						.setMessage(msg.obj.toString())
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if(dlgFileImport != null)
									dlgFileImport.cancel();
								
								MyFileAddActivity.this.reloadItems();
							}
						}).show();
					} else {
						// 2. 여러개 파일을 등록해야 하는, (아직 등록할 파일이 남은 경우)
						if(posImportFileListIndex+1 < arrImportFileList.size()) {
							// Files remain when the index is not the last. With three files, a
							// failure at index 0 or 1 asks whether to continue; a failure at index
							// 2 falls to the final message.
							new AlertDialog.Builder(MyFileAddActivity.this)
							.setMessage(msg.obj.toString() + " 내서재에 등록할 다른 파일이 있습니다. 계속 하시겠습니까?")
							.setPositiveButton("계속", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// 다음 파일을 선택 했습니다. 보기 화면 UI갱신.
									++posImportFileListIndex;
									// The dialog may have been hidden by the AlertDialog flow, so
									// it is shown again before the title is updated for the next
									// file.
									if(dlgFileImport != null) {
										if(dlgFileImport.isShowing() == false) {
											dlgFileImport.show();
										}

										dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
									}

									// Any leftover task is cancelled before the next file's task
									// is created, so only one import runs.
									if(epubTask != null) {
										epubTask.setCancel();
										epubTask = null;
									}

									epubTask = new AbookaLocalFileImport_AsynTask(MyFileAddActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
									epubTask.execute(arrImportFileList.get(posImportFileListIndex));
								}
							}).setNegativeButton("종료", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Stops the batch: the remaining files are not imported.
									if(dlgFileImport != null)
										dlgFileImport.cancel();
									
									MyFileAddActivity.this.reloadItems();
								}
							}).show();
						} else {
							// 3. 여러개 파일을 등록해야 하지만, 실패하고, 남은 파일이 없는경우.
							new AlertDialog.Builder(MyFileAddActivity.this)
							.setMessage(msg.obj.toString())
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if(dlgFileImport != null)
										dlgFileImport.cancel();
									
									MyFileAddActivity.this.reloadItems();
								}
							}).show();
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		/**
		 * Marks the import done. In single-file mode it offers to open the new book; in a batch it
		 * moves straight on to the next file without asking.
		 */
		private class ImportSuccess_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				try {
					if(dlgFileImport != null) {
						dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
					}

					if(isOneFileImport) {
						// 1. 한개 파일을 등록했을때.
						new AlertDialog.Builder(MyFileAddActivity.this)
						.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if(dlgFileImport != null)
									dlgFileImport.cancel();
								
								MyFileAddActivity.this.reloadItems();

								// Reads back the "lib_cd@extension" tag written by
								// FileImportOneFile. Index 0 is the library code and index 1 the
								// extension.
								String lib_cd = dlgFileImport.ui_title_text.getTag().toString().split("@")[0];
								String extension = dlgFileImport.ui_title_text.getTag().toString().split("@")[1];
								
								HashMap<String, String> row = null;
								
								try {		
									row = AbookaSQLiteView_ContentBiz.getInfo(
											AbookaSQLiteManager.getHelper(MyFileAddActivity.this),
											"localFile",
											lib_cd);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Picks the viewer by extension, ignoring case. EPUBs go through
								// bannerTask first, which calls openBookViewer when it finishes.
								if (extension.equalsIgnoreCase("pdf")) {
									openPdfViewer(lib_cd);
								} else if (extension.equalsIgnoreCase("epub")) {
									new bannerTask(row).execute();
								}else if (extension.equalsIgnoreCase("zip")) {
									openZipViewer(lib_cd);
								}
							}
						}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if(dlgFileImport != null)
									dlgFileImport.cancel();
								
								MyFileAddActivity.this.reloadItems();
							}
						}).show();
					} else {
						// 2. 여러개 파일을 등록해야 하는, (아직 등록할 파일이 남은 경우)
						if(posImportFileListIndex+1 < arrImportFileList.size()) {
							// 다음 파일을 선택 했습니다. 보기 화면 UI갱신.
							++posImportFileListIndex;
							// Advances the batch automatically. For example, after the first of
							// three succeeds, the title becomes "(2/3) …" and the next task
							// starts.
							if(dlgFileImport != null) {
								dlgFileImport.ui_title_text.setText("(" + (posImportFileListIndex + 1) + "/" + arrImportFileList.size() + ") " + new File(arrImportFileList.get(posImportFileListIndex)).getName());
							}

							epubTask = new AbookaLocalFileImport_AsynTask(MyFileAddActivity.this, mProgressMessageHandler, mImportSuccessHandler, mImportFailHandler);
							epubTask.execute(arrImportFileList.get(posImportFileListIndex));
						} else {
							// 3. 여러개 파일 등록을 마치고, 남은 파일이 없는경우.
							new AlertDialog.Builder(MyFileAddActivity.this)
							.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
		
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if(dlgFileImport != null)
										dlgFileImport.cancel();
									
									MyFileAddActivity.this.reloadItems();

									// On the final success of a batch, the same tag and extension
									// dispatch is used. Anything that is not a PDF goes through
									// bannerTask.
									String lib_cd = dlgFileImport.ui_title_text.getTag().toString().split("@")[0];
									String extension = dlgFileImport.ui_title_text.getTag().toString().split("@")[1];
									
									HashMap<String, String> row = null;
									
									try {		
										row = AbookaSQLiteView_ContentBiz.getInfo(
												AbookaSQLiteManager.getHelper(MyFileAddActivity.this),
												"localFile",
												lib_cd);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (extension.equalsIgnoreCase("pdf")) {
										openPdfViewer(lib_cd);
									} else {
										new bannerTask(row).execute();
									}
								}
							}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if(dlgFileImport != null)
										dlgFileImport.cancel();
									
									MyFileAddActivity.this.reloadItems();
								}
							}).show();
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	

	// 6. Adapter와 각각 목록의 항목별 객체들. ========================================================
	private class LocalFileList_Adapter extends InnBaseAdapter {
		/**
		 * Thin adapter over the shared items list. Each row view is a LocalFileList_LinearLayout.
		 */
		public LocalFileList_Adapter(Context c, List<HashMap<String, Object>> data, int layout_id) {
			super(c, data, layout_id);
		}

		@Override
		public InnBaseAdapter_LinearLayout getNewLayout(Context context, InnBaseAdapter inner_base, int res_layout_id, int item_position) {
			return new LocalFileList_LinearLayout(context, inner_base, res_layout_id, item_position);
		}
	}
	
	/**
	 * One list row. It shows a folder icon, a file-type icon or a check state, and handles taps
	 * that navigate or import.
	 */
	private class LocalFileList_LinearLayout extends InnBaseAdapter_LinearLayout {
		// 아이템 목록에서 현재 내가 차지하고 있는 자리의 번호표. (아이템 목록에서 몇번째인지 조사할수 있는 카드)
		public int position												= -1;
		
		public LocalFileList_LinearLayout(Context c, InnBaseAdapter adapter, int res_layout_id, int item_position) {
			super(c, adapter, res_layout_id, item_position);
		}

		@Override
		public void setDataAndInitUI(Context c, int item_position) {
			try {
				// Remembers which entry of the adapter's list this row currently shows, then reads
				// that map's fields.
				position					= item_position;
				
				HashMap<String, Object> map	= (HashMap<String, Object>)adapter_list.getItem(position);
				
				String checkbox_mode_for_ui	= (String)map.get("checkbox_mode_for_ui"); // 체크박스 모드 상태가 CHECK UNCHECK 값으로 들어감.
				final String isDir				= (String)map.get("isDir");
				final String absolutePath			= (String)map.get("absolutePath");
				String name					= (String)map.get("name");
				
				LinearLayout ui_root_list	= (LinearLayout) findViewById(R.id.root_list);
				ImageView ui_folder			= (ImageView) findViewById(R.id.folder);
				ImageView ui_file			= (ImageView) findViewById(R.id.file);
				ImageView ui_check_off		= (ImageView) findViewById(R.id.check_off);
				ImageView ui_check_on		= (ImageView) findViewById(R.id.check_on);
				
				TextView ui_filename_text	= (TextView) findViewById(R.id.filename_text);
				ui_filename_text.setText(name);
				
				// Folders never show a check box. Files show one only when checkbox_mode_for_ui is
				// "CHECK" or "UNCHECK".
				if(isDir.equals("Y")) {
					ui_check_on.setVisibility(View.INVISIBLE);
					ui_check_off.setVisibility(View.INVISIBLE);
					
					ui_folder.setVisibility(View.VISIBLE);
					ui_file.setVisibility(View.INVISIBLE);
				} else {
					// reloadItems always sets "NONE", so in this screen files fall to the last
					// branch and show their type icon.
					if(checkbox_mode_for_ui.equals("CHECK")) {
						ui_check_on.setVisibility(View.VISIBLE);
						ui_check_off.setVisibility(View.INVISIBLE);
						
						ui_folder.setVisibility(View.INVISIBLE);
						ui_file.setVisibility(View.INVISIBLE);	
					} else if(checkbox_mode_for_ui.equals("UNCHECK")) {
						ui_check_on.setVisibility(View.INVISIBLE);
						ui_check_off.setVisibility(View.VISIBLE);
						
						ui_folder.setVisibility(View.INVISIBLE);
						ui_file.setVisibility(View.INVISIBLE);	
					} else {
						ui_check_on.setVisibility(View.INVISIBLE);
						ui_check_off.setVisibility(View.INVISIBLE);
						
						ui_folder.setVisibility(View.INVISIBLE);
						ui_file.setVisibility(View.VISIBLE);
						
						// The icon is chosen from the lower-cased extension, matching the three
						// types reloadItems lets through.
						String file_name = new File(absolutePath).getName().toLowerCase();
						
						if(file_name.endsWith(".epub")) {
							ui_file.setBackgroundResource(R.drawable.icon_epub);
						} else if(file_name.endsWith(".pdf")) {
							ui_file.setBackgroundResource(R.drawable.icon_pdf);
						} else if(file_name.endsWith(".zip")) {
							ui_file.setBackgroundResource(R.drawable.icon_zip);
						}
					}
				}
				
				// The listener captures this row's isDir and absolutePath when the row is bound,
				// so a reused view acts on the entry it last showed.
				ui_root_list.setOnClickListener
				(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Folder rows, including the parent row, change curDir and rebuild the
							// list in place.
							if(isDir.equals("Y")) {
								MyFileAddActivity.this.curDir = absolutePath;
								MyFileAddActivity.this.reloadItems();
							} else {
								try {
									// The same name-to-lib_cd derivation as onCreate, so a file
									// registered either way is found by the duplicate check below.
									String extension = InnFilePathUtil.GetExtensionByFileName(absolutePath);
									String lib_cd = InnFilePathUtil.GetExtensionByFileName1(absolutePath, extension);
									
									HashMap<String, String> row = null;
									
									try {		
										row = AbookaSQLiteView_ContentBiz.getInfo(
												AbookaSQLiteManager.getHelper(MyFileAddActivity.this),
												"localFile",
												lib_cd);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									// Imports only when no "localFile" record exists for lib_cd;
									// otherwise a toast asks the user to rename the file.
									if(row == null){
									mFileImport.FileImportOneFile(absolutePath, lib_cd, extension);	
									}else{
										toastMessage("이미 등록된 컨텐츠입니다. \n 파일명을 변경해 주세요.");
									}
									
								
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(getContext(),"등록에 실패하였습니다.", Toast.LENGTH_LONG).show();
								}		
							
							}
						}
					}
				);
			} catch(Exception ex) {
				ex.printStackTrace();
				InnExceptionLog.LogStackTrace(ex);
			}
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		// Every click except the menu button closes the menu first, so choosing a menu entry also
		// dismisses it.
		if (v.getId() != R.id.btn_menu)
			hideMenu();
		
		Intent intent;
		
		switch (v.getId()) {
			case R.id.btn_search:
				System.out.println();
				break;
				
			case R.id.btn_menu:
				createMenu();
				
				break;
			case R.id.btn_mybook:
				// Most entries close this screen and hand the caller a DATA_TYPE code. Some codes
				// depend on whether App_DB reports "BRIDALOR" mode.
				if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {					
					intent = getIntent();
					intent.putExtra("DATA_TYPE", 2);
					setResult(RESULT_OK, intent);
					finish();
				} else {								
					intent = getIntent();
					intent.putExtra("DATA_TYPE", 3);
					setResult(RESULT_OK, intent);
					finish();
				}
				
				break;
				
			case R.id.btn_login:
				if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
					if(isLogin()){
						logoutDialog();
					}else{
						 // When not logged in in "BRIDALOR" mode, a login dialog opens with
						 // returnEventListener, which may later close this screen with a store
						 // URL.
						 LoginDialog ld = new LoginDialog( this, returnEventListener);
						 ld.show();
					}
				} else {	
					intent = getIntent();
					intent.putExtra("DATA_TYPE", 4);
					setResult(RESULT_OK, intent);
					finish();
				}

				break;
			
			case R.id.tv_bridalor_store: // 스토어로 이동
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 2);
				setResult(RESULT_OK, intent);
				finish();
				
				break;
				
			case R.id.tv_down_book:// 다운로드도서로 이동 
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 3);
				setResult(RESULT_OK, intent);
				finish();
				
				break;
				
			case R.id.tv_setting: // 설정
				
				
				if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
					intent = new Intent(this, BridalorSettingActivity.class);
					startActivityForResult(intent, 17);
				} else {
					intent = new Intent(this, LibrarySettingActivity.class);
					startActivityForResult(intent, 17);
				}
				
				break;
				
			case R.id.tv_library:
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 4);
				setResult(RESULT_OK, intent);
				finish();

				break;
				
			case R.id.tv_mybook:
				if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {					
					intent = getIntent();
					intent.putExtra("DATA_TYPE", 0);
					setResult(RESULT_OK, intent);
					finish();
				} else {								
					intent = getIntent();
					intent.putExtra("DATA_TYPE", 3);
					setResult(RESULT_OK, intent);
					finish();
				}
				
				break;
				
			case R.id.tv_my_shop:
				intent = getIntent();
				intent.putExtra("DATA_TYPE", 1);
				setResult(RESULT_OK, intent);
				finish();
				
				break;
				
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after any child activity returns: it rebuilds the title UI and, in "BRIDALOR" mode,
		// syncs the login button with the current login state.
		initScreen();
		if (App_DB.getBridalorUse(this).equals("BRIDALOR")) {
		if(isLogin()){
			setLoginBtn(false);
		}else{
			setLoginBtn(true);
		}
		}
		
		
		// Request code 17 is used for every viewer and settings screen started here. An OK result
		// with data is passed unchanged to this activity's caller, and this screen closes.
		if (requestCode == 17) {
			if (resultCode == RESULT_OK && data != null) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
		
	/**
	 * Fetches banner info for an EPUB on a background thread, records it in the activity's
	 * isBanner, img_url and target_url fields, then opens the book on the UI thread.
	 */
	public  class bannerTask extends AsyncTask<XmlDom, Boolean, Boolean> {
		HashMap<String, String> row ;
		
		public  bannerTask( HashMap<String, String> row)  {
			this.row = row;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(XmlDom... params) {
			String eancode = "";
			// A null row makes this lookup throw. eancode then stays empty and the general banner
			// URL is used.
			try {
				eancode = row.get("CM_EBOOK_INFO");
			} catch (Exception e) {
				e.printStackTrace();
			}
			String	url;
			// A book with CM_EBOOK_INFO gets its own banner URL; otherwise the generic banner
			// endpoint is used.
			if (eancode==null || eancode.equals("")) {
				url =UrlParserUtil.getBannerUrl();
			}else{
				url =UrlParserUtil.getBannerUrl(eancode);
			}			
		    AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>();
		    
		     // Timeout of 1 * 1000 ms: a slow server gives a null result, and the book opens
		     // without a banner.
		     cb.timeout(1 * 1000);
		 	 cb.url(url).type(XmlDom.class);
		 	 // sync blocks this background thread until the request ends, so the result can be
		 	 // read right away.
		 	 aq.sync(cb);
		     XmlDom xml = cb.getResult();
			 if(xml == null){
				 isBanner = false;
			}else{

				try { 
					 // Banner data is taken only when ERR_CODE is "0". Any other code, or a parse
					 // exception, sets isBanner to false.
					 String elements = (xml).text("ERR_CODE").trim();
					 if (!elements.equals("0"))
					 {
						 isBanner = false;
					 }
					 else
					 {
						isBanner = true;
						img_url = xml.tag("BANNER_INFO").text("IMG_URL").trim();
						target_url = xml.tag("BANNER_INFO").text("TARGET_URL").trim();
					 }
				} catch (Exception e) {
					isBanner = false;
				}
				
			}		
			// The Boolean result is not used. onPostExecute reads the shared fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			// With no row there is nothing to open, so the reader is not started.
			if (row == null)
				return;
			// Copies the banner state into the row under the keys openBookViewer reads for its
			// BANNER_USE, IMG_URL and TARGET_URL extras.
			row.put("BANNER_USE", isBanner ? "Y" : "N");
			row.put("IMG_URL", img_url);
			row.put("TARGET_URL", target_url);
			
			 // Runs on the UI thread after the fetch, so the reader starts only once the banner
			 // lookup has finished or timed out.
			 openBookViewer(row);
			
		}
	}
}
