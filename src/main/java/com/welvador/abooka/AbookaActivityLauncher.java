package com.welvador.abooka;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.abookalib.AbookaEpubLauncher;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abooka.util.AbookaZipUtil;

import java.io.File;
import java.util.ArrayList;

import org.bridalor.android.ui.util.App_DB;

/**
 * Static helpers that build an Intent for each screen and start it from the given activity.
 * Main-screen methods use CLEAR_TOP; sub-screen methods use SINGLE_TOP.
 */
public class AbookaActivityLauncher {
	private static final String TAG = "inno";
	
	// 로그사용 유무(전체)
	private static String CLASS = "AbookaActivityLuncher";
	private static boolean D = false;
	
	// ********************************
	//  MainActivity로 이동
	// ********************************
	/**
	 * 메인화면으로 이동
	 * @param activity
	 */
	public static void startMainActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaMain_Activity.class);
		// setFlags replaces any flags already on the intent. CLEAR_TOP closes the activities above
		// an existing main screen in the task instead of stacking a new one on top.
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// 화면 이동시 기존에 만들어진 같은 화면을 날려주는 옵션
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 메인화면으로 이동 후 지정한 화면 실행
	 * @param activity
	 * @param activityName
	 */
	public static void postMainActivity(Activity activity, String activityName) {
		Intent nextIntent = new Intent(activity, AbookaMain_Activity.class);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// 화면 이동시 기존에 만들어진 같은 화면을 날려주는 옵션
		// The main screen reads ACTIVITY_NAME. The methods below also send it with
		// "LIBRARY_ONLINE" and "OPEN_LAST_REGIST_EBOOK".
		nextIntent.putExtra("ACTIVITY_NAME", activityName);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 메인화면으로 이동 후 온라인서재의 지정한 메뉴 열기
	 * @param activity
	 * @param strSubMenuName
	 */
	public static void postMainActivityAndOpenLibraryOnline(Activity activity, String strSubMenuName) {
		Intent nextIntent = new Intent(activity, AbookaMain_Activity.class);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// 화면 이동시 기존에 만들어진 같은 화면을 날려주는 옵션
		nextIntent.putExtra("ACTIVITY_NAME", "LIBRARY_ONLINE");
		// Same ACTIVITY_SUBMENU_NAME key that startLibraryOnlineActivity passes straight to the
		// online library screen.
		nextIntent.putExtra("ACTIVITY_SUBMENU_NAME", strSubMenuName);
		
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 메인화면으로 이동 후 최신 등록된 이북 열기
	 * @param activity
	 */
	public static void postMainActivityAndOpenLastRegistEbook(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaMain_Activity.class);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	// 화면 이동시 기존에 만들어진 같은 화면을 날려주는 옵션
		nextIntent.putExtra("ACTIVITY_NAME", "OPEN_LAST_REGIST_EBOOK");
		
		activity.startActivity(nextIntent);
	}
	
	// ********************************
	//  Sub Activity 이동
	// ********************************
	/**
	 * 책장인지 설정인지 구분지어 이동
	 * @param activity
	 * @param activityName
	 */
	public static void runActivityName(Activity activity, String activityName) {
		// Logged at error level every time, whatever D is set to.
		Log.e(TAG, CLASS + ", runActivityName:" + activityName);
		// A null or unrecognised name does nothing. "BUYLIST" opens the online library's purchase
		// list.
		if (activityName != null) {
			if (activityName.equals("SETTING")) {
				startSettingActivity(activity);
			} else if (activityName.equals("BOOKLIST")) {
				startBookListActivity(activity);
			} else if (activityName.equals("BOOKGROUP")) {
				startBookGroupActivity(activity);
			} else if (activityName.equals("BUYLIST")) {
				startLibraryOnlineActivity(activity, "BUYLIST");
			}
		}
	}
	
	/**
	 * 설정화면으로 이동
	 * @param activity
	 */
	public static void startSettingActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaSetting_Activity.class);
		// SINGLE_TOP reuses the screen if it is already on top, so a double tap does not stack two
		// copies.
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 온라인서재로 이동
	 * @param activity
	 */
	public static void startLibraryOnlineActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaLibraryOnline_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 특정 서재로(장바구니 등) 이동
	 * @param activity
	 * @param strSubMenuName
	 */
	public static void startLibraryOnlineActivity(Activity activity, String strSubMenuName) {
		Intent nextIntent = new Intent(activity, AbookaLibraryOnline_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nextIntent.putExtra("ACTIVITY_SUBMENU_NAME", strSubMenuName);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 특정 서재로(장바구니 등) 이동
	 * @param activity
	 * @param strSubMenuName
	 * @param strParam
	 */
	public static void startLibraryOnlineActivity(Activity activity, String strSubMenuName, String strParam) {
		Intent nextIntent = new Intent(activity, AbookaLibraryOnline_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nextIntent.putExtra("ACTIVITY_SUBMENU_NAME", strSubMenuName);
		nextIntent.putExtra("ACTIVITY_SUBMENU_PARAM", strParam);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 정보화면으로 이동
	 * @param activity
	 */
	public static void startSettingInfoActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaSettingInfo_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 서재선택페이지로 이동
	 * @param activity
	 */
	public static void startSettingLibraryActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaSettingLibrary_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 내책장 그룹 메인 화면으로 이동
	 * @param activity
	 */
	public static void startBookListActivity(Activity activity) {
		// Opens with fixed arguments: group 0, title "내서재", viewOption 1, orderOption 3. The order
		// matches the overload below.
		Intent nextIntent = AbookaBookList_Activity.getIntentMaker(activity, 0
				, "내서재", 1
				, 3);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 내책장 그룹 선택시 해당 책리스트로 이동
	 * @param activity
	 * @param groupId
	 * @param title
	 * @param viewOption
	 * @param orderOption
	 */
	public static void startBookListActivity(Activity activity, int groupId, String title, int viewOption, int orderOption) {
		Intent nextIntent = AbookaBookList_Activity.getIntentMaker(activity, groupId, title, viewOption, orderOption);
		
		// setFlags, unlike the addFlags calls elsewhere, drops any flags getIntentMaker may have
		// put on the intent.
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 책그룹 리스트로 이동
	 * @param activity
	 */
	public static void startBookGroupActivity(Activity activity) {
		Intent nextIntent = AbookaBookGroup_Activity.getIntentMaker(activity, 0
				, 1, 1);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 기기내에 있는 파일 리스트로 이동
	 * @param activity
	 */
	public static void startLocalFileListActivity(Activity activity) {
		Intent nextIntent = new Intent(activity, AbookaLocalFileList_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 이북 임포트 화면으로 이동
	 * @param activity
	 * @param path
	 */
	public static void startImportEbookActivity(Activity activity, String path) {
		Intent nextIntent = new Intent(activity, AbookaImportEbook_Activity.class);
		nextIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		nextIntent.putExtra("PATH", path);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * 사진책 뷰어로 이동
	 * @param activity
	 * @param cm_contentId
	 */
	private static void startPhotoViewerActivity(Activity activity, int cm_contentId) {
		Intent nextIntent = AbookaPhotoBookViewer_Activity.getIntentMaker(activity, cm_contentId);
		nextIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(nextIntent);
	}
	
	/**
	 * PDF 뷰어로 이동: the program's PDF reader, handed the file as the bookshelf hands it. An
	 * OM original is decrypted into the content's temp folder first.
	 * @param activity
	 * @param row
	 */
	private static void startPdfViewerActivity(Activity activity, AbookaSQLiteView_ContentBizRow row) throws Exception {
		File file = new File(row.cm_oriFileFullpath);
		String filePath = file.getParent() + File.separator;
		String fileName = file.getName();
		if (row.cm_drmType.equalsIgnoreCase("OM")) {
			filePath = AbookaFilePathUtil.CheckAndBaseTalsaRaTempExtractPath(activity, row.cm_contentId);
			new File(filePath).mkdirs();
			fileName = row.cm_contentId + ".pdf";
			String result = AbookaZipUtil.unzip_opms_talsara(activity, row.cm_oriFileFullpath, filePath + fileName, App_DB.getUDID(activity), 1);
			if (!"".equals(result)) {
				throw new Exception(result);
			}
		}
		Intent nextIntent = new Intent(activity, ReaderWithControllerActivity.class);
		nextIntent.putExtra("FILE_PATH", filePath);
		nextIntent.putExtra("FILE_NAME", fileName);
		nextIntent.putExtra("CM_POSITION", row.cm_position);
		nextIntent.putExtra("CM_LAST_POSITION", row.cm_last_position);
		nextIntent.putExtra("CM_CONTENT_ID", String.valueOf(row.cm_contentId));
		activity.startActivity(nextIntent);
	}
	
	// ********************************
	//  컨텐츠 뷰어 시작
	// ********************************
	public static void startViewerActivity(Activity activity, AbookaSQLiteView_ContentBizRow row) {
		
		try {
			// The type match ignores case. Any type other than EPUB, ZIP or PDF is ignored and shows
			// no message. A null row or cm_type throws, which the catch turns into the toast.
			if (row.cm_type.equalsIgnoreCase("EPUB")) {	// EPUB 책일경우
				//aBooka Player
				Intent nextIntent = AbookaEpubLauncher.getIntentOpenEbook(activity, row);
				activity.startActivity(nextIntent);
			} else if (row.cm_type.equalsIgnoreCase("ZIP")) {	// 사진책일 경우
				startPhotoViewerActivity(activity, row.cm_contentId);
			} else if (row.cm_type.equalsIgnoreCase("PDF")) {
				startPdfViewerActivity(activity, row);
			}
		} catch (Exception e) {
			// Any failure, including a missing target activity, ends in the "cannot open" toast
			// rather than a crash.
			e.printStackTrace();
			Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 최신 등록된 컨텐츠 뷰어 시작
	 * @param activity
	 */
	public static void startLastRegistContentViewerActivity(Activity activity) {
		
		try {
			ArrayList<AbookaSQLiteView_ContentBizRow> rows = AbookaSQLiteView_ContentBiz.getNewContent(AbookaSQLiteManager.getHelper(activity));
			// Exactly one row must come back. Zero rows, several rows or null all show the toast
			// and open nothing.
			if ((rows != null) && (rows.size() == 1)) {
				AbookaSQLiteView_ContentBizRow row = rows.get(0);
				
				if (row.cm_type.equalsIgnoreCase("EPUB")) {	// EPUB 책일경우
					//aBooka Player
					Intent nextIntent = AbookaEpubLauncher.getIntentOpenEbook(activity, row);
					activity.startActivity(nextIntent);
				} else if (row.cm_type.equalsIgnoreCase("ZIP")) {	// 사진책일 경우
					startPhotoViewerActivity(activity, row.cm_contentId);
				} else if (row.cm_type.equalsIgnoreCase("PDF")) {
					startPdfViewerActivity(activity, row);
				}
			} else {
				Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 최신 등록된 컨텐츠 뷰어 시작
	 * @param activity
	 * @param cm_mainUrl
	 * @param cm_libCd
	 */
	public static void startLastRegistContentViewerActivity(Activity activity, String cm_mainUrl, String cm_libCd) {
		
		try {
			ArrayList<AbookaSQLiteView_ContentBizRow> rows = AbookaSQLiteView_ContentBiz.getNewContent(AbookaSQLiteManager.getHelper(activity), cm_mainUrl, cm_libCd);
			if ((rows != null) && (rows.size() == 1)) {
				AbookaSQLiteView_ContentBizRow row = rows.get(0);
				
				if (row.cm_type.equalsIgnoreCase("EPUB")) {	// EPUB 책일경우
					//aBooka Player
					Intent nextIntent = AbookaEpubLauncher.getIntentOpenEbook(activity, row);
					// Started for result with request code 17, so the calling activity's
					// onActivityResult gets the reader's result. The ZIP branch and the
					// no-argument overload use plain startActivity.
					activity.startActivityForResult(nextIntent, 17);
				} else if (row.cm_type.equalsIgnoreCase("ZIP")) {	// 사진책일 경우
					startPhotoViewerActivity(activity, row.cm_contentId);
				} else if (row.cm_type.equalsIgnoreCase("PDF")) {
					startPdfViewerActivity(activity, row);
				}
			} else {
				Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, "책을 열 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}
	
	
}
