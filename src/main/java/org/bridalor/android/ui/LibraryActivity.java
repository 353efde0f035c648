/*
 * Shows the user's e-library list, split into rows with a saved login (linear_auto) and rows
 * without one (linear_none), and keeps that list in step with a server catalogue. initData clears
 * both containers and runs listTask. On a background thread, listTask fetches a version document
 * and, only when its VERSION differs from the one stored through App_DB, downloads the catalogue,
 * prunes and updates the local library table, and inserts new entries; onPostExecute then rebuilds
 * the rows through LibraryListUiSetting and addView. Row clicks either open a category screen or a
 * login dialog whose result comes back through returnEventListener, and screens started with
 * request code 17 that return data end this activity with that data.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.XmlDom;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.common.util.InnCryptStringUtil;
import com.welvador.common.util.InnNetworkStatusUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.dailog.LibraryLoginDialog;
import org.bridalor.android.ui.dailog.LibrarySearchDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.TalsaRaUtil;
import org.bridalor.android.ui.util.UrlParserUtil;

public class LibraryActivity extends BaseActivity implements View.OnTouchListener,View.OnClickListener{
	
	private AQuery aq;
	private LinearLayout linear_auto, linear_none;
	private ScrollView scrollView;
	/**
	 * Callback handed to LibrarySearchDialog and LibraryLoginDialog; of its twelve methods only
	 * search, login and logout have bodies, the rest are empty.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener() {

		// Shared by the login branches below; it is overwritten on each successful login before
		// being started.
		Intent intent = null;

		@Override
		public void showReturnBookDialog(String msg) {
		}
		
		@Override
		public void downBook(String flag,int position) {
			
		}

		@Override
		public void returnOk(int position) {
			
		}

		@Override
		public void categoryClick(int type, HashMap<String, Object> map,int idFlag,String lib_cd) {
			
		}

		@Override
		public void orderBy(String selectStr) {
			
		}

		@Override
		public void bookCase(int groupId, String type, String groupTitle) {
			
		}

		@Override
		public void checked(boolean check, int position) {
			
		}

		@Override
		public void moveBookGroup(int moveBookGroup) {
			
		}

		@Override
		public void search(String search) {
			// Reruns the whole sync-and-rebuild cycle with the typed text, so the filter is
			// applied inside listTask and again in LibraryListUiSetting.
			initData(search);
		}

		@Override
		public void login(int status, HashMap<String, String> hm) {
			// The plain ID and password from the dialog are encrypted and written back into the
			// same map, so the stored row and any later reader of hm see only the encrypted
			// values.
			String id = "";
			String pw = "";
			try {
				id = InnCryptStringUtil.encrypt("idinnolibrary",hm.get("LM_USER_ID"));
				pw = InnCryptStringUtil.encrypt("pwinnolibrary",hm.get("LM_USER_PASS"));
			} catch (Exception e) {
				id = "";
			}
			hm.put("LM_USER_ID", id);
			hm.put("LM_USER_PASS", pw);
			try {
				// A library row is keyed by LM_DOMAIN: an existing domain has its credentials,
				// auto-login flag, title, ID and provide type updated in place, otherwise a new
				// row is inserted from the whole map.
				if(AbookaSQLiteChange_LibraryMasterBiz.getLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this),hm.get("LM_DOMAIN")) == null){
					AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm);
				}else{
					AbookaSQLiteChange_LibraryMasterBiz.updateLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm.get("LM_DOMAIN"), hm.get("LM_USER_ID"), hm.get("LM_USER_PASS"), hm.get("LM_AUTO_LOGIN"), hm.get("LM_TITLE"), hm.get("LM_ID"), hm.get("LM_PROVIDE_TYPE"));
				}
		
				toastMessage(getResources().getString(R.string.success_login_message));
				
				// LM_ISMAIN picks the destination: "Y" opens the web category screen, "S" asks for
				// a separate app, and any other value opens the native category screen, the same
				// routing as the row click in onClick.
				if(hm.get("LM_ISMAIN").equalsIgnoreCase("Y")){
					intent = new Intent(LibraryActivity.this,WebCategoryActivity.class);
					intent.putExtra("URL", UrlParserUtil.webCategoryUrl(hm.get("LM_DOMAIN")));
					intent.putExtra("MAIN_URL", hm.get("LM_DOMAIN"));
					intent.putExtra("TITLE", hm.get("LM_TITLE"));
					// Request code 17 makes onActivityResult forward any returned data to this
					// activity's caller and finish.
					startActivityForResult(intent, 17);			
				}else if(hm.get("LM_ISMAIN").equalsIgnoreCase("S")){
					marketDialog();
				}else{
					intent = new Intent(LibraryActivity.this,CategoryActivity.class);
					intent.putExtra("TITLE", hm.get("LM_TITLE"));
					intent.putExtra("MAIN_URL", hm.get("LM_DOMAIN"));
					intent.putExtra("URL", UrlParserUtil.categoryUrl(hm.get("LM_DOMAIN")));
					startActivityForResult(intent, 17);			
				}
		
			} catch (Exception e) {
				toastMessage("전자도서관 로그인에 실패 하였습니디.");
			}
		}

		@Override
		public void logout(HashMap<String, String> hm) {
			try {
				// Logging out keeps the library row but blanks its ID and password and sets
				// auto-login to "N", so after initData the row moves from linear_auto to
				// linear_none.
				AbookaSQLiteChange_LibraryMasterBiz.updateLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm.get("LM_DOMAIN"), "", "", "N", hm.get("LM_TITLE"), hm.get("LM_ID"), hm.get("LM_PROVIDE_TYPE"));
				toastMessage(getResources().getString(R.string.success_logout_message));
				initData(null);
			} catch (Exception e) {
				toastMessage("로그아웃에 실패하였습니다.");		
			}
		}
		
		@Override
		public void StoreLoginEvnet(String url){
			
		}
	
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		initScreen();
		// aq must exist before initData below, because listTask.doInBackground uses this same
		// instance for its blocking requests.
		aq = new AQuery(this);
		
		((AQuery)aq.id(R.id.btn_guide)).clicked(this);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Touches on the list only close the menu; onTouch returns false so scrolling still works.
		scrollView.setOnTouchListener(this);
		
		linear_auto = (LinearLayout)findViewById(R.id.linear_auto);
		linear_none = (LinearLayout)findViewById(R.id.linear_none);
		setTitleOnClickListener(this,"",31);
		setMenuOnClickListener(this);
		initData(null);
	}
	
	/**
	 * Entry point for every refresh: from onCreate, search, logout, the tv_library item and
	 * onActivityResult.
	 */
	public void initData(String search){
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		// A connection type of 0 means no network; the current rows stay on screen and no task is
		// started.
		if(connType == 0){
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		}else{
			// Both containers are emptied and hidden before the task runs, so rows from an earlier
			// pass are never duplicated; LibraryListUiSetting makes them visible again.
			linear_auto.removeAllViews();
			linear_none.removeAllViews();
			linear_auto.setVisibility(View.GONE);
			linear_none.setVisibility(View.GONE);
			new listTask(search).execute();
		}
	}
	
	/**
	 * Shown for libraries whose LM_ISMAIN is "S": OK launches the installed app through its launch
	 * intent, or, when none is found, opens a market search for that package.
	 */
	public void marketDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("이용 하실려면 새로운 앱을 설치 해야 합니다.").setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id){
				
				Intent app = getPackageManager().getLaunchIntentForPackage("com.welvador.opmsb2b");
				if(app==null){
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse("market://search?q=com.welvador.opmsb2b"));
					try{
						startActivity(marketLaunch);
					}catch(ActivityNotFoundException e){
						e.printStackTrace();
					}
				
				}else{
					Intent intent = getPackageManager().getLaunchIntentForPackage("com.welvador.opmsb2b");
					startActivity(intent);
				}
			}
		});
		dialog.setTitle("알림");
		dialog.show();
	}
	
	/**
	 * Counts rows added to linear_none in the current build; it starts at -1 so the first such row
	 * makes it 0 before addView checks its parity.
	 */
	private int noLoginCount =-1;
	/**
	 * Must run on the UI thread, since it adds views; onPostExecute calls it after a successful
	 * sync with the search text that listTask restored.
	 */
	public void LibraryListUiSetting(String search)throws Exception{
		noLoginCount =-1;
		ArrayList<HashMap<String,String>> libraryList = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(AbookaSQLiteManager.getHelper(this));
		if(libraryList != null){
			if(libraryList.size() > 0){
				for(int i=0;i<libraryList.size();i++){
					if(search != null){
						// Case-insensitive substring match on LM_TITLE, skipping empty titles; for
						// example the search "lib" keeps "City Library" and drops "Town Archive".
						if(libraryList.get(i).get("LM_TITLE").toUpperCase().contains(search.toUpperCase()) &&
								!"".equals(libraryList.get(i).get("LM_TITLE"))){
							// Only "Y" counts as auto-login; a null or any other value puts the
							// row in linear_none.
							if("Y".equals(libraryList.get(i).get("LM_AUTO_LOGIN"))){
								addView(true,libraryList.get(i));
							}else{
								noLoginCount++;
								addView(false,libraryList.get(i));
							}
						}
					}else{
						if("Y".equals(libraryList.get(i).get("LM_AUTO_LOGIN"))){
							addView(true,libraryList.get(i));
						}else{
							noLoginCount++;
							addView(false,libraryList.get(i));
						}
					}
				}
			}
		}

		// Scrolls back to the top so a new search or refresh starts at the first row.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		
		// Closes the progress dialog opened in listTask.onPreExecute; the error path in
		// onPostExecute closes it instead.
		dismissDialog();
		linear_auto.setVisibility(View.VISIBLE);
		linear_none.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Inflates one category_row from a library map and appends it to linear_auto or linear_none;
	 * the map is set as the tag of the clickable views so onClick can read it back.
	 */
	public void addView(boolean isAuto,HashMap<String,String> hm){
		try {
			View v = getLayoutInflater().inflate(R.layout.category_row, null);
			// This local AQuery is bound to the inflated row, not the activity.
			AQuery aq = new AQuery(v);	
			((AQuery)aq.id(R.id.tv_title)).text(hm.get("LM_TITLE"));
			// Logged-in rows show the decrypted user ID and make that ID view clickable too, which
			// reopens the login dialog through the tv_id case in onClick.
			if(isAuto){
				((AQuery)aq.id(R.id.tv_id)).text(InnCryptStringUtil.decrypt("idinnolibrary",hm.get("LM_USER_ID")));			
				((AQuery)aq.id(R.id.linear_category_row)).tag(hm);
				((AQuery)aq.id(R.id.linear_category_row)).clicked(this);
				((AQuery)aq.id(R.id.tv_id)).tag(hm);
				((AQuery)aq.id(R.id.tv_id)).clicked(this);
				((AQuery)aq.id(R.id.linear)).backgroundColor(getResources().getColor(R.color.library_background));
				((AQuery)aq.id(R.id.image_library)).image(hm.get("LM_LOGO_URL"));
				linear_auto.addView(v);
			}else{
				((AQuery)aq.id(R.id.tv_id)).text("");
				((AQuery)aq.id(R.id.linear_category_row)).tag(hm);
				((AQuery)aq.id(R.id.linear_category_row)).clicked(this);
				// Alternates backgrounds among rows without a login: with noLoginCount at 0, 1, 2
				// the rows get white, grey2, white.
				if(noLoginCount%2==0){
					((AQuery)aq.id(R.id.linear)).backgroundColor(getResources().getColor(R.color.white));
				}else{
					((AQuery)aq.id(R.id.linear)).backgroundColor(getResources().getColor(R.color.grey2));
				}
				((AQuery)aq.id(R.id.image_library)).image(hm.get("LM_LOGO_URL"));
				linear_none.addView(v);
			}
		} catch (Exception e) {
			// Any failure, such as a decrypt error, drops only this row; the others are still
			// added.
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the catalogue sync off the UI thread and returns "" on success or an error message from
	 * getErrorMessage when a download fails.
	 */
	public class listTask extends AsyncTask<Object, Void, String>{
		/**
		 * The search text; doInBackground nulls it during the sync and restores it afterwards, and
		 * onPostExecute passes it to LibraryListUiSetting.
		 */
		String search;
		
		public listTask (String search){
			this.search = search;
		}
		
		@Override
		protected void onPreExecute() {
			showDialog();
			super.onPreExecute();
		}
				
		@Override
		protected String doInBackground(Object... params) {
			
			// aq.sync blocks until the response arrives, which is why these requests run in
			// doInBackground.
			AjaxCallback<XmlDom> versionCallBack= new AjaxCallback<XmlDom>();
			versionCallBack.url(UrlParserUtil.libraryVersiontUrl).type(XmlDom.class);
			aq.sync(versionCallBack);
			XmlDom versionXmlDom = versionCallBack.getResult();
			// A null result means the version request failed; its status becomes the error message
			// and nothing local is changed.
			if(versionXmlDom == null){
				return getErrorMessage(versionCallBack.getStatus());
			}else{
				// The catalogue is fetched only when the server VERSION differs from the stored
				// one; if they match, the local table is displayed as it stands.
				if(!App_DB.getUpdated(LibraryActivity.this).equals(versionXmlDom.text("VERSION"))){
					AjaxCallback<XmlDom> libraryCallBack= new AjaxCallback<XmlDom>();
					libraryCallBack.url(versionXmlDom.text("URL")).type(XmlDom.class);
					aq.sync(libraryCallBack);
					XmlDom libraryXmlDom = libraryCallBack.getResult();
					if(libraryXmlDom == null){
						return getErrorMessage(libraryCallBack.getStatus());
					}
					// Each ENTRY element describes one library with MOBILE_URL, TITLE, IS_MAIN,
					// ID, PROVIDE_TYPE, LOGO_URL and TAG_NAME children.
					List<XmlDom> ENTRY = libraryXmlDom.tags("ENTRY");
					// Search is cleared during the sync because both insertLibrary methods skip
					// entries whose title does not match a non-null search; with it null every
					// catalogue entry is stored.
					String keyword = search;
					search = null;
					deleteLocalData();						//자동로그인이 아닌 라이브러리 삭제 후 insert
					ArrayList<HashMap<String,String>> libraryList = null;
					try {
						// Read after deleteLocalData, and used below to decide per entry between
						// updating a local row and inserting a new one.
						libraryList = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// Runs before the entries are merged so that libraries dropped from the server
					// catalogue lose their row and their downloaded content.
					checkServiceCloseLibrary(ENTRY);
					for(int i=0;i<ENTRY.size();i++){
						// With no local rows at all, every entry is inserted directly without
						// matching.
						if(libraryList != null && libraryList.size() != 0 ){
							// Domain and title are trimmed and stripped of parentheses here, the
							// same way checkLibrary normalises the local values, so both sides
							// compare equal; for example "(abc) " becomes "abc".
							String domain = ENTRY.get(i).text("MOBILE_URL").trim().replaceAll("\\(", "").replaceAll("\\)", "");
							String title = ENTRY.get(i).text("TITLE").trim().replaceAll("\\(", "").replaceAll("\\)", "");
							String ismain = ENTRY.get(i).text("IS_MAIN");
							String id = ENTRY.get(i).text("ID");
							String provide_type = ENTRY.get(i).text("PROVIDE_TYPE");
							String logo_url = ENTRY.get(i).text("LOGO_URL");
							String tag_name = ENTRY.get(i).text("TAG_NAME");
							// checkLibrary returns true when it has already updated or replaced a
							// matching local row; only unmatched entries get a new insert with a
							// fresh unique key.
							if(!checkLibrary(ENTRY.get(i), libraryList, domain, ismain, title, id, provide_type, logo_url, tag_name)  ){
								insertLibrary(ENTRY.get(i));
							}
						}else{
							insertLibrary(ENTRY.get(i));
						}
					}
					
					
					// The version is stored only after the merge, so a failed catalogue download
					// leaves the old version and the next refresh tries again.
					App_DB.setUpdated(LibraryActivity.this, versionXmlDom.text("VERSION"));
					search = keyword;
				}	
			}
			return "";
		}
		
		/**
		 * Inserts a catalogue entry reusing an existing LM_LIBRARY_ID; checkLibrary calls it when
		 * a local row with the same title but another domain is replaced.
		 */
		private void insertLibrary(XmlDom libraryXmlDom,String cm_contentId){
			HashMap<String,String>hm = new HashMap<String, String>();
			String domain = libraryXmlDom.text("MOBILE_URL").trim().replaceAll("\\(", "").replaceAll("\\)", "");
			String title = libraryXmlDom.text("TITLE").trim().replaceAll("\\(", "").replaceAll("\\)", "");
			String ismain = libraryXmlDom.text("IS_MAIN");
			String id = libraryXmlDom.text("ID");
			String provide_type = libraryXmlDom.text("PROVIDE_TYPE");
			String logo_url = libraryXmlDom.text("LOGO_URL");
			String tag_name = libraryXmlDom.text("TAG_NAME");
			// Entries whose MOBILE_URL is empty after trimming and removing parentheses are not
			// stored.
			if(domain != null && !domain.trim().equals("")){
				if(search == null){
					hm.put("LM_TITLE", title);
					hm.put("LM_DOMAIN", domain);
					hm.put("LM_AUTO_LOGIN", "N");
					hm.put("LM_USER_ID", "");
					hm.put("LM_USER_PASS", "");
					hm.put("LM_LIBRARY_ID", cm_contentId);
					hm.put("LM_LIBRARY_TYPE", "B2B");
					hm.put("LM_ISMAIN", ismain);
					hm.put("LM_ID", id);
					hm.put("LM_PROVIDE_TYPE", provide_type);
					hm.put("LM_LOGO_URL", logo_url);
					hm.put("LM_TAG_NAME", tag_name);
					try {
						AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(libraryXmlDom.text("TITLE").toUpperCase().contains(search.toUpperCase())){
					hm.put("LM_TITLE", title);
					hm.put("LM_DOMAIN", domain);
					hm.put("LM_AUTO_LOGIN", "N");
					hm.put("LM_USER_ID", "");
					hm.put("LM_USER_PASS", "");
					hm.put("LM_LIBRARY_ID", cm_contentId);
					hm.put("LM_LIBRARY_TYPE", "B2B");
					hm.put("LM_ISMAIN", ismain);
					hm.put("LM_ID", id);
					hm.put("LM_PROVIDE_TYPE", provide_type);
					hm.put("LM_LOGO_URL", logo_url);
					hm.put("LM_TAG_NAME", tag_name);
					try {
						AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		
		/**
		 * Inserts a catalogue entry under a new LM_LIBRARY_ID from the unique-key table, always
		 * with auto-login "N" and blank credentials.
		 */
		private void insertLibrary(XmlDom libraryXmlDom){
			HashMap<String,String>hm = new HashMap<String, String>();
			// If the unique-key lookup throws, the row is still inserted with LM_LIBRARY_ID "0".
			int cm_contentId =0 ;
			try {
				cm_contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(LibraryActivity.this));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			String domain = libraryXmlDom.text("MOBILE_URL").trim().replaceAll("\\(", "").replaceAll("\\)", "");
			String title = libraryXmlDom.text("TITLE").trim().replaceAll("\\(", "").replaceAll("\\)", "");
			String ismain = libraryXmlDom.text("IS_MAIN");
			String id = libraryXmlDom.text("ID");
			String provide_type = libraryXmlDom.text("PROVIDE_TYPE");
			String logo_url = libraryXmlDom.text("LOGO_URL");
			String tag_name = libraryXmlDom.text("TAG_NAME");
			// Skips entries without a domain; with a non-null search it also stores only entries
			// whose raw TITLE contains the search text, ignoring case.
			if(domain != null && !domain.trim().equals("")){
				if(search == null){
					hm.put("LM_TITLE", title);
					hm.put("LM_DOMAIN", domain);
					hm.put("LM_AUTO_LOGIN", "N");
					hm.put("LM_USER_ID", "");
					hm.put("LM_USER_PASS", "");
					hm.put("LM_LIBRARY_ID", String.valueOf(cm_contentId));
					hm.put("LM_LIBRARY_TYPE", "B2B");
					hm.put("LM_ISMAIN", ismain);
					hm.put("LM_ID", id);
					hm.put("LM_PROVIDE_TYPE", provide_type);
					hm.put("LM_LOGO_URL", logo_url);
					hm.put("LM_TAG_NAME", tag_name);
					try {
						AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else if(libraryXmlDom.text("TITLE").toUpperCase().contains(search.toUpperCase())){

					hm.put("LM_TITLE", title);
					hm.put("LM_DOMAIN", domain);
					hm.put("LM_AUTO_LOGIN", "N");
					hm.put("LM_USER_ID", "");
					hm.put("LM_USER_PASS", "");
					hm.put("LM_LIBRARY_ID", String.valueOf(cm_contentId));
					hm.put("LM_LIBRARY_TYPE", "B2B");
					hm.put("LM_ISMAIN", ismain);
					hm.put("LM_ID", id);
					hm.put("LM_PROVIDE_TYPE", provide_type);
					hm.put("LM_LOGO_URL", logo_url);
					hm.put("LM_TAG_NAME", tag_name);
					try {
						AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, hm);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
			
		}
		
		/**
		 * Matches one catalogue entry against the local rows, stopping at the first hit: same
		 * domain, with or without the same title, updates that row's catalogue fields through
		 * updateLibrary2; same title on another domain deletes the local row and reinserts the
		 * entry under the old LM_LIBRARY_ID; no match returns false.
		 */
		private boolean checkLibrary(XmlDom libraryXmlDom,ArrayList<HashMap<String,String>> libraryList,String domain,
				String ismain,String title,String id,String provide_type,String logo_url,String tag_name){
			boolean z = false;
			for(int i=0;i<libraryList.size();i++){
				String localdomain = libraryList.get(i).get("LM_DOMAIN").trim().replaceAll("\\(", "").replaceAll("\\)", "");
				String localtitle = libraryList.get(i).get("LM_TITLE").trim().replaceAll("\\(", "").replaceAll("\\)", "");
				String libraryId = libraryList.get(i).get("LM_LIBRARY_ID");
				
				// Local values are normalised the same way as the entry's domain and title, so
				// parentheses or surrounding spaces do not prevent a match.
				if(localdomain.equals(domain) && localtitle.equals(title)){
					try {
						AbookaSQLiteChange_LibraryMasterBiz.updateLibrary2(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, domain, ismain, title, id, provide_type, logo_url, tag_name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					z=true;
					break;
				}else if(localdomain.equals(domain)){
					try {
						AbookaSQLiteChange_LibraryMasterBiz.updateLibrary2(AbookaSQLiteManager.getHelper(LibraryActivity.this), null, domain, ismain, title, id, provide_type, logo_url, tag_name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					z=true;
					break;
				}else if(localtitle.equals(title)){
					try {
						AbookaSQLiteChange_LibraryMasterBiz.deleteLibray(AbookaSQLiteManager.getHelper(LibraryActivity.this), localdomain);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The old library ID is carried over so the replaced row keeps the
						// identifier it had before its domain changed.
						insertLibrary(libraryXmlDom,libraryId);
					} catch (Exception e) {
						e.printStackTrace();
					}
					z=true;
					break;
				}
				z=false;
			}
			return z;
		}
		
		
		/**
		 * Deletes, by LM_DOMAIN, each row returned for the "N" selection; any exception stops the
		 * loop and is only printed.
		 */
		private void deleteLocalData(){
			try {
				ArrayList<HashMap<String,String>> list = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this),"N");
				for(int i=0;i<list.size();i++){
					AbookaSQLiteChange_LibraryMasterBiz.deleteLibray(AbookaSQLiteManager.getHelper(LibraryActivity.this), list.get(i).get("LM_DOMAIN"));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Deletes each local row from the "Y" selection whose LM_ID equals no server ID, ignoring
		 * case, together with its content; a row with a null LM_ID never matches and is deleted.
		 */
		public void checkServiceCloseLibrary(List<XmlDom> ENTRY){
			try {
				ArrayList<HashMap<String,String>> list = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(AbookaSQLiteManager.getHelper(LibraryActivity.this),"Y");
				for(int i=0;i<list.size();i++){
					boolean isDeleta = true ;
					for(int e=0;e<ENTRY.size();e++){
						String serverId = ENTRY.get(e).text("ID");
						String localId = list.get(i).get("LM_ID");
						if(serverId.equalsIgnoreCase(localId)){
							isDeleta = false;
						}
						
					}
					//서버 목록에 없는 로컬 라이브러리는 삭제
					if(isDeleta){
						deleteLocalData(list.get(i));
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		//라이브러리와 연결되어있는 데이터 삭제
		private void deleteLocalData(HashMap<String,String> library){
			// Content rows linked to the library are found by its LM_DOMAIN.
			try {
				ArrayList<HashMap<String,String>> contentList = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(LibraryActivity.this),library.get("LM_DOMAIN"));
				if(contentList != null){
					for(int i=0;i<contentList.size();i++){
						
							try{
								// Empty CM_CONTENT_ID or BM_GROUP_ID strings are treated as 0;
								// files are removed only when DeleteContent returns 1, and a parse
								// error skips just that content item.
								if(1 == AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(LibraryActivity.this),Integer.parseInt(contentList.get(i).get("CM_CONTENT_ID").toString().equals("") ? "0" : contentList.get(i).get("CM_CONTENT_ID").toString()), Integer.parseInt(contentList.get(i).get("BM_GROUP_ID").toString().equals("") ? "0":contentList.get(i).get("BM_GROUP_ID").toString())) ){
									//원본파일삭제
									File file = new File(contentList.get(i).get("CM_ORG_FILE_FULL_PATH").toString());
									if(file != null){
										if(file.exists()){
											file.delete();
										}
									}
									//이미지 파일 삭제
									try {
										TalsaRaUtil.removeImageFile(LibraryActivity.this, contentList.get(i).get("CM_CONTENT_ID").toString());
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}catch(NumberFormatException nfe){
								nfe.printStackTrace();
							}catch(Exception e){
								e.printStackTrace();
							}
					}
					
				}
				
				// The library row is removed after its content loop even if some content items
				// failed; only an exception from getInfo itself leaves the row in place.
				AbookaSQLiteChange_LibraryMasterBiz.deleteLibray(AbookaSQLiteManager.getHelper(LibraryActivity.this), library.get("LM_DOMAIN"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			// An empty result means the sync succeeded or was not needed, so the list is rebuilt;
			// otherwise the message is shown and the old rows stay cleared.
			if(result.equals("")){
				try {
					LibraryListUiSetting(search);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				toastMessage(result);
				dismissDialog();
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Any click other than the menu button closes the menu first.
		if(v.getId() != R.id.btn_menu){
			hideMenu();
		}
		Intent intent;
		
		
		switch(v.getId()){
		case R.id.btn_guide:
			Intent intent1 = new Intent(this,WebActivity.class);
			intent1.putExtra("URL", UrlParserUtil.b2bGuideUrl);
			startActivity(intent1);
			break;
		case R.id.tv_library:
			initData(null);
			break;
		case R.id.btn_mybook:
			// Returns to the caller with DATA_TYPE 3 in the activity's own intent; tv_mybook does
			// the same and btn_login uses DATA_TYPE 4.
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.btn_search:
			LibrarySearchDialog sd = new LibrarySearchDialog(this,returnEventListener);
			sd.show();
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		case R.id.btn_login:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.linear_category_row :
			// The tag is the library map attached in addView, so the routing below uses that row's
			// LM_DOMAIN, LM_AUTO_LOGIN and LM_ISMAIN.
			HashMap<String,String >hm = (HashMap<String,String>)v.getTag();
			String url = hm.get("LM_DOMAIN");
			String use_yn = hm.get("LM_AUTO_LOGIN");
			String ismain = hm.get("LM_ISMAIN");
			// Rows with a saved login open their destination directly, using the same LM_ISMAIN
			// routing as a successful login in returnEventListener.
			if("Y".equalsIgnoreCase(use_yn)){
				if("Y".equalsIgnoreCase(ismain)){
					Intent intent2 = new Intent(this,WebCategoryActivity.class);
					intent2.putExtra("URL", UrlParserUtil.webCategoryUrl(url));
					intent2.putExtra("MAIN_URL", url);
					intent2.putExtra("TITLE", hm.get("LM_TITLE"));
					startActivityForResult(intent2, 17);
				}else if("S".equalsIgnoreCase(ismain)){
					marketDialog();
				}else{
					intent = new Intent(this,CategoryActivity.class);
					intent.putExtra("MAIN_URL", url);
					intent.putExtra("URL", UrlParserUtil.categoryUrl(url));
					intent.putExtra("TITLE", hm.get("LM_TITLE"));
					startActivityForResult(intent, 17);
				}
				
			}else{
				// Rows without a login open the login dialog, unless they need the separate app or
				// there is no network connection.
				if("S".equalsIgnoreCase(ismain)){
					marketDialog();
				}else{
					int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
					if(connType == 0){
						toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
					}else{
						LibraryLoginDialog lld = new LibraryLoginDialog(this,returnEventListener,hm,App_DB.getUDID(this));
						lld.show();
					}
				}
				
			}
			break;
		case R.id.tv_setting:
			intent = new Intent(this,LibrarySettingActivity.class);
			startActivityForResult(intent, 17);
			break;
		case R.id.tv_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK,intent);
			finish();
			break;			
		case R.id.tv_localfile_add:
			intent1 = new Intent(this,MyFileAddActivity.class);
			startActivityForResult(intent1, 17);
			break;
		case R.id.tv_id :
				// Only logged-in rows register this view for clicks, so the tag here is always an
				// auto-login library map, and the dialog lets the user log in again or log out.
				HashMap<String,String >hm2 = (HashMap<String,String>)v.getTag();
				LibraryLoginDialog lld = new LibraryLoginDialog(this,returnEventListener,hm2,App_DB.getUDID(this));
				lld.show();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event to the scroll view after closing the menu.
		hideMenu();
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screen state is set up again on every return before deciding whether to finish or
		// refresh.
		initScreen();
		
		// A request-17 screen that returned data passes it on to this activity's caller and closes
		// this screen; any other return, including cancels without data, reloads the list.
		if(requestCode == 17 && data != null){
			setResult(RESULT_OK,data);
			finish();
		}else{
			initData(null);
		}
	}
	
}
