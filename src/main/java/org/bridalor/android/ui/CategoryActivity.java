/*
 * Shows a two-level category list loaded as XML through AQuery. onCreate fetches the top-level
 * entries into collapsible rows. Tapping a row fetches its sub-entries into that row, and tapping
 * a sub-entry or running a search opens DetailCategoryListActivity. Each top-level row keeps its
 * state in its view tag as "flag@url", and each sub-entry keeps "url@title>subtitle"; onClick
 * splits both on "@". Menu buttons, and any result with data from the detail screen, go back to
 * this activity's caller through setResult and finish.
 */
package org.bridalor.android.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.welvador.common.util.InnNetworkStatusUtil;

import java.util.HashMap;
import java.util.List;

import org.bridalor.android.ui.dailog.SearchDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.UrlParserUtil;

@SuppressLint("NewApi")
public class CategoryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	
	/**
	 * Base feed URL from the launching intent; the search listener builds search URLs from it, and
	 * every detail intent passes it on.
	 */
	private String MAIN_URL;
	private String TITLE;
	/**
	 * Expand state of a top-level row, kept as the first part of its "flag@url" tag; OFF means
	 * collapsed and no sub-rows are shown.
	 */
	public static final int ON = 1;
	public static final int OFF = 0;
	ScrollView scroll;

	/**
	 * Receives SearchDialog events; only search acts here, and every other callback is empty.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener(){
		Intent intent = null;

		@Override
		public void search(String search) {
			String searchUrl = UrlParserUtil.searchUrl(MAIN_URL, search);

			intent = new Intent(CategoryActivity.this, DetailCategoryListActivity.class);
			intent.putExtra("URL", searchUrl);
			intent.putExtra("MAIN_URL", MAIN_URL);
			intent.putExtra("TITLE", TITLE);
			intent.putExtra("SUB_TITLE", "검색>" + search);

			// Uses the same request code as sub-entry taps, so onActivityResult forwards the
			// result of either path.
			startActivityForResult(intent, 17);
		}
		
		@Override
		public void checked(boolean check, int position) {}

		@Override
		public void login(int status, HashMap<String, String> hmTemps) {}

		@Override
		public void logout(HashMap<String, String> hmTemp) {}

		@Override
		public void categoryClick(int eventType, HashMap<String, Object> hmTemp, int position, String sub_title) {}

		@Override
		public void orderBy(String selectStr) {}
		@Override
		public void StoreLoginEvnet(String gubn) {}
		@Override
		public void downBook(String downType, int position) {}
		@Override
		public void returnOk(int position) {}
		@Override
		public void bookCase(int flog, String name, String oid) {}
		@Override
		public void showReturnBookDialog(String msg) {}
		@Override
		public void moveBookGroup(int coupleUserSize) {}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.category);
		initScreen();
		scroll = (ScrollView)findViewById(R.id.scroll);
		scroll.setOnTouchListener(this);
		setTitleOnClickListener(this, "", 28);
		
		AQuery aq = new AQuery(this);		
		String url = getIntent().getStringExtra("URL");
		MAIN_URL = getIntent().getStringExtra("MAIN_URL");
		TITLE = getIntent().getStringExtra("TITLE");
		
		aq.id(R.id.tv_title).text(TITLE);

		setMenuOnClickListener(this);
		
		// The progress dialog is dismissed either on the offline branch below or at the end of the
		// category callback.
		showDialog();
		
		// A connect type of 0 counts as no connection, as the message shown says, and no request
		// is made.
		int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
		
		if(connType == 0){
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			dismissDialog();
		}else{		
			ajaxXmlDomCallBack(aq, url, getCategoryCallBack());
		}
		
	}
	
	/**
	 * Builds the callback for one row's sub-category feed. gubn is the parent row's title, y is
	 * that row's vertical position (or -1 when it is unknown), and subLinear is the container
	 * inside that row that gets one sub-row per entry.
	 */
	private AjaxCallback<XmlDom> getSubCategoryCallBack(final String gubn, final float y, final LinearLayout subLinear){
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom xml,
					AjaxStatus status) {
				if(xml != null){
					List<XmlDom> categoryList = xml.tags("entry");
					for (XmlDom entry : categoryList) {
						View v = (View) getLayoutInflater().inflate(R.layout.category_sub_row, null);
						AQuery aq = new AQuery(v);
						
						aq.id(R.id.tv_title).text("\t ㆍ" + entry.text("title"));
						
						try {
							// The second link's href is the detail list URL. An entry with fewer
							// links throws here, and the catch skips it after its row is inflated
							// but before the row is added.
							String detail_list_url = entry.tags("link").get(1).attr("href");
							
							final String category_title;
							final String category_sub_title;
							
							// Everything from the last "(" is dropped from both titles, so
							// "Novel(12)" becomes "Novel".
							if(gubn.contains("(")){
								category_title = gubn.substring(0, gubn.lastIndexOf("("));
							}else{
								category_title = gubn;
							}
							
							if(entry.text("title").contains("(")){
								category_sub_title = entry.text("title").substring(0, entry.text("title").lastIndexOf("("));
							}else{
								category_sub_title = entry.text("title");

							}
							
							// The tv_title case in onClick reads this tag back by splitting on
							// "@", so neither the URL nor the titles may contain "@".
							aq.id(R.id.tv_title).tag(detail_list_url + "@" + category_title+ ">" +  category_sub_title);
							aq.id(R.id.tv_title).clicked(CategoryActivity.this);
							subLinear.addView(v);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Posting the scroll makes it run after the new rows are laid out, so it
					// reaches the tapped row's y; with -1 it is skipped.
					if(y != -1){
						scroll.post(new Runnable() {
				            @Override
				            public void run() {
				            	scroll.scrollTo((int)scroll.getX(), (int)y);
				            }
				        });
					}
					
					dismissDialog();
				}else{
					toastMessage(getErrorMessage(status) );
					dismissDialog();
				}
			}
		};
		
		return cb;
	}
	
	
	/**
	 * Builds the callback for the top-level feed: one collapsible row per entry, each tagged
	 * "0@url" so it starts as OFF.
	 */
	private AjaxCallback<XmlDom> getCategoryCallBack(){
		AjaxCallback<XmlDom> cb = new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom xml,
					AjaxStatus status) {				
				LinearLayout linear_category = (LinearLayout)findViewById(R.id.linear_category);
				
				if(xml == null){
					toastMessage(getErrorMessage(status));
				}else{
					List<XmlDom> categoryList = xml.tags("entry");
					
					for (XmlDom entry : categoryList) {
						// An entry with fewer than two links has no row added.
						if(entry.tags("link").size() < 2) continue;
						View v = (View) getLayoutInflater().inflate(R.layout.category_list_row, null);
						
						AQuery aq = new AQuery(v);						
						aq.id(R.id.tv_title).text(entry.text("title"));				
						aq.id(R.id.linear).tag("0@" + entry.tags("link").get(1).attr("href"));
						aq.id(R.id.image).image(R.drawable.down_icon);
						aq.id(R.id.linear).clicked(CategoryActivity.this);
						linear_category.addView(v);
					}
				}

				// Runs on both the error path and the success path.
				dismissDialog();
			}
		};
		
		return cb;
	}
	

	

	@Override
	public void onClick(View v) {
		// Any tap other than the menu button first closes an open menu.
		if(v.getId() != R.id.btn_menu){
			hideMenu();
		}
		
		Intent intent = null;
		
		switch (v.getId()) {
		case R.id.tv_title:
			intent = new Intent(this, DetailCategoryListActivity.class);
			intent.putExtra("MAIN_URL", MAIN_URL);
			intent.putExtra("TITLE", TITLE);
	
			try {
				// The tag is "url@title>subtitle" from getSubCategoryCallBack; a missing or
				// malformed tag is caught, and nothing opens.
				String url = v.getTag().toString().split("@")[0];
				String sub_title = v.getTag().toString().split("@")[1];
				
				intent.putExtra("URL", url);				
				intent.putExtra("SUB_TITLE", sub_title);

				startActivityForResult(intent, 17);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			
			break;
		case R.id.linear:
			try {
				// The tag is "flag@url". OFF expands the row and loads its sub-entries, and any
				// other flag removes the sub-rows and collapses the row.
				int CLICKED = Integer.parseInt(v.getTag().toString().split("@")[0]);
				String url = v.getTag().toString().split("@")[1];
				
				AQuery aq = new AQuery(v);
				LinearLayout subLinear = (LinearLayout) v.findViewById(R.id.subLinear);
				
				if(CLICKED == OFF){
					// The tag switches to ON and the icon flips before the fetch starts.
					aq.id(R.id.linear).tag(ON + "@" + url);
					aq.id(R.id.image).image(R.drawable.up_icon);

					showDialog();
					int connType = InnNetworkStatusUtil.checkNetworkConnectType(this);
					
					if(connType == 0){
						toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
						dismissDialog();
					}else{		
						// y stays -1 when View.getY is missing at runtime, and then the callback
						// skips scrolling.
						float y = -1;					
						
						try {
							y = v.getY();
						} catch (NoSuchMethodError e) {
							e.printStackTrace();
						}
						// The row's own title becomes the parent title in each sub-entry's tag.
						String title = aq.id(R.id.tv_title).getTextView().getText().toString();


						ajaxXmlDomCallBack(aq, url, getSubCategoryCallBack(title, y, subLinear));
					}
				}else{
					subLinear.removeAllViews();
					aq.id(R.id.linear).tag(OFF + "@" + url);
					aq.id(R.id.image).image(R.drawable.down_icon);
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
		break;
		case R.id.tv_localfile_add:
			// Each menu case returns the launching intent with a DATA_TYPE code to the caller
			// through setResult, then closes this screen.
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 32);
			setResult(RESULT_OK, intent);
			finish();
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
			
		case R.id.tv_setting:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 18);
			setResult(RESULT_OK, intent);
			finish();						
			break;			

		case R.id.btn_search:
			// The dialog reports a query through returnEventListener.search.
			SearchDialog sd = new SearchDialog(this, returnEventListener);
			sd.show();
			break;
		case R.id.btn_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();							
			break;

		case R.id.btn_login:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK, intent);
			finish();					
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		
		default:
			break;
		}
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the scroll area hides the menu; returning false lets scrolling go on as
		// normal.
		hideMenu();		
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		initScreen();
		
		// A detail-screen result that carries data is passed straight up to this activity's
		// caller, and this screen closes; a result without data leaves it open.
		if(requestCode == 17){
			if(data != null){
				
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}


}
