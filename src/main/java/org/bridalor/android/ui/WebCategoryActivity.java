/*
 * Hosts a category web page in a WebView and sends some link schemes to native screens, passing
 * their results back to the caller. onCreate reads the URL, MAIN_URL and TITLE extras and sets up
 * the WebView with JavaScript, DOM storage and zoom. It loads the page, or a blank page when
 * offline, then attaches a page client, a chrome client and a script bridge named "android". Links
 * and searches start child screens with request code 17. When one returns with data, this activity
 * returns that data as its own result and finishes. Menu items also finish at once, returning the
 * launching intent with a DATA_TYPE code.
 */
package org.bridalor.android.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvador.common.util.InnNetworkStatusUtil;

import java.util.HashMap;

import org.bridalor.android.ui.dailog.SearchDialog;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;

public class WebCategoryActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener
{
	private WebView webView;


	/**
	 * mainUrl is the base from which the search, detail and category addresses are built.
	 * categoryUrl is the page loaded at start and reloaded when a child screen returns without
	 * data.
	 */
	private String mainUrl;
	private String categoryUrl;
	private String title;
	/**
	 * Passed to SearchDialog. Only search has a body; every other callback does nothing.
	 */
	private ReturnEventListener returnEventListener = new ReturnEventListener(){

		@Override
		public void showReturnBookDialog(String point) {}

		@Override
		public void downBook(String libCode, int downloadType)
		{}

		@Override
		public void returnOk(int epubId) {}

		@Override
		public void search(String string) {
			String url = UrlParserUtil.searchUrl(mainUrl,string);
			Intent dReq = new Intent(WebCategoryActivity.this, DetailCategoryListActivity.class);
			// The UDID read from App_DB is appended after a '&' to the search address built from
			// mainUrl and the typed text.
			dReq.putExtra("URL", url+"&UDID="+App_DB.getUDID(WebCategoryActivity.this));
			dReq.putExtra("MAIN_URL",mainUrl);
			dReq.putExtra("TITLE", title);
			// The sub title shows the typed search text after a fixed prefix.
			dReq.putExtra("SUB_TITLE", "검색>"+string);
			startActivityForResult(dReq, 17);
		}

		@Override
		public void categoryClick(int option, HashMap<String, Object> map, int itemPosition, String menPath) {}

		@Override
		public void login(int option, HashMap<String, String> param) {
			
		}

		@Override
		public void logout(HashMap<String, String> param) {
			
		}

		@Override
		public void orderBy(String selectStr) {
			
		}

		@Override
		public void bookCase(int itenPosition, String libCd, String type) {
			
		}

		@Override
		public void checked(boolean checked, int itemPosition) {
			
		}

		@Override
		public void moveBookGroup(int bookCaseIndex) {
			
		}

		@Override
		public void StoreLoginEvnet(String url) {
			
		}

		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webcategory);
		initScreen();
		setTitleOnClickListener(this, "", 28);
		setMenuOnClickListener(this);
		categoryUrl = getIntent().getStringExtra("URL");
		mainUrl = getIntent().getStringExtra("MAIN_URL");
		title = getIntent().getStringExtra("TITLE");
		webView = (WebView) findViewById(R.id.webView);
		webView.setOnTouchListener(this);

		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setSupportMultipleWindows(false); //// 새 창 띄우기 허용 여부
		webView.getSettings().setDomStorageEnabled(true);
		// When offline, only a toast is shown here; no retry dialog is offered.
		int connFlag = InnNetworkStatusUtil.checkNetworkConnectType(this);
		//연결되어 있지 않을때
		if(connFlag==0)
		{
			webView.loadUrl("about:blank");
			toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
		}else
		{
			webView.loadUrl(categoryUrl);
		}
		// the clients and the bridge are attached online or not, so later pages are handled too
		{

			//클라이언트 설정
			webView.setWebViewClient(new WebViewClientInnerClass());

			//크롬 설정
			webView.setWebChromeClient(new WebChromeClient()
			{

				@Override
				public boolean onJsAlert(WebView view, String url, String msg,final JsResult finalRes) {
						// Page alert() calls appear as a native dialog that cannot be cancelled.
						// Pressing OK calls confirm, which lets the waiting page script continue.
						// Returning true tells the WebView the alert was handled here.
						new AlertDialog.Builder(view.getContext())
							.setTitle("bridalor")
							   .setMessage(msg)
							   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							   {
						           @Override
						           public void onClick(DialogInterface dialog, int which) {
						              finalRes.confirm();
						           }
						           })
						           .setCancelable(false)
						           .create()
						           .show();
						           return true;
					  
				}

				@Override
				public boolean onJsConfirm(WebView view, String url, String msg,final JsResult finalRes) {

					// For confirm(), both the cancel button and dismissing the dialog call cancel.
					// This way the page script gets an answer on every path.
					new AlertDialog.Builder(view.getContext())
					.setTitle("bridalor")
					   .setMessage(msg)
					   .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					   {
				           @Override
				           public void onClick(DialogInterface dialog, int which) {
				              finalRes.confirm();
				           }
				           })
					   .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					   {
				           @Override
				           public void onClick(DialogInterface dialog, int which) {
				              finalRes.cancel();
				           }
				           })
				           .setOnCancelListener(new DialogInterface.OnCancelListener()
				           {
				           @Override
				           public void onCancel(DialogInterface dialog) {
				              finalRes.cancel();
				           }
				           })
				           .setCancelable(true)
				           .create()
				           .show();
				           return true;
				}


				@Override
				public void onCloseWindow(WebView window) {
					super.onCloseWindow(window);
					// When page script closes its window, the WebView moves back one page instead.
					webView.goBack();
				}
			});
			//자바스크립트 연결
			webView.addJavascriptInterface(new JavaScriptInterface(this), "android");
		}

	}


	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		// Any click except the menu button first hides the menu.
		if(v.getId() != R.id.btn_menu)
			hideMenu();

		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_localfile_add:
			// Menu choices reuse the launching intent as the result and tag it with a DATA_TYPE
			// code. btn_login and tv_library both send 4, and both mybook controls send 3.
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 32);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_login:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 4);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_setting:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 18);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_library:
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
		case R.id.tv_mybook:
			intent = getIntent();
			intent.putExtra("DATA_TYPE", 3);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_search:
			// The search text comes back through returnEventListener.search.
			SearchDialog sd = new SearchDialog(this, returnEventListener);
			sd.show();
			break;
		case R.id.btn_menu:
			createMenu();
			break;
		}

	}


	public class JavaScriptInterface
	{
		Context mContext;
		/** Instantiate the interface and set the context */
		JavaScriptInterface(Context c) {
			mContext = c;
		}

		@JavascriptInterface
		public void webview_finish(){
			// Called from page script as android.webview_finish, off the UI thread. It moves back
			// one page rather than closing the activity.
			webView.post(new Runnable() {
				public void run() {
					webView.goBack();
				}
			});
		}

	}

	private class WebViewClientInnerClass extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The loading dialog opened in onPageStarted is closed when the page finishes.
			dismissDialog();
			super.onPageFinished(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			showDialog();
			super.onPageStarted(view, url, favicon);

		}


		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			try {
				// If no app can handle the ACTION_VIEW intent, ActivityNotFoundException is caught
				// and logged.
				if(url.startsWith("tel:") || url.startsWith("market://")){ //--- 다른앱으로 이동하려 했을때
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); //URL 을 파싱해서 전화나 market을 처리함.
					startActivity(intent);
				}
				else if(url.startsWith("todetailpage:"))
				{
					Intent detail = new Intent(WebCategoryActivity.this,DetailCategoryActivity.class);
					detail.putExtra("MAIN_URL",mainUrl);
					detail.putExtra("TITLE","");
					detail.putExtra("SUB_TITLE","");
					detail.putExtra("COUNT","");
					detail.putExtra("TYPE","LIST");
					// The scheme text is removed before UrlParserUtil.detailUrl builds the detail
					// address from mainUrl. tolending: links follow the same path.
					detail.putExtra("DETAIL_URL",UrlParserUtil.detailUrl(WebCategoryActivity.this, mainUrl,url.replaceAll("todetailpage:", "")));
					startActivityForResult(detail, 17);
				}
				else if(url.startsWith("tolending:"))
				{
					Intent detail = new Intent(WebCategoryActivity.this,DetailCategoryActivity.class);
					detail.putExtra("MAIN_URL",mainUrl);
					detail.putExtra("TITLE","");
					detail.putExtra("SUB_TITLE","");
					detail.putExtra("COUNT","");
					detail.putExtra("TYPE","LIST");
					detail.putExtra("DETAIL_URL",UrlParserUtil.detailUrl(WebCategoryActivity.this, mainUrl,url.replaceAll("tolending:", "")));
					startActivityForResult(detail, 17);
				}
				else if(url.startsWith("toapp:"))
				{
					// For toapp: links, the rest of the link is ignored and the category list for
					// mainUrl is opened.
					Intent category = new Intent(WebCategoryActivity.this,CategoryActivity.class);
					category.putExtra("MAIN_URL",mainUrl);
					category.putExtra("URL",UrlParserUtil.categoryUrl(mainUrl));
					category.putExtra("TITLE",title);
					startActivityForResult(category, 17);
				}
				else{ //--- 서버에서 넘어온 URL로 그대로 이동.
					// Any other link is loaded in this same WebView.
					view.loadUrl(url); 
				}
			} catch (ActivityNotFoundException e) { 
				e.printStackTrace();
			} 
			// Returning true on every path stops the WebView from loading anything itself. All
			// navigation runs through the branches above.
			return true; //WebView에 의해 핸들링되지 않을 경우 true 를, 그렇지 않을경우 false 를 반환한다.
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Touching the page hides the menu. Returning false lets the WebView still receive the
		// touch for scrolling and zooming.
		hideMenu();
		return false;
	}


	//탭 이동 액티비티 동작 끝
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The screen-on rule is applied again because the battery level may have changed while the
		// child screen was open.
		initScreen();
				
		// When a request-17 child returns data, that data is returned as this activity's result
		// and the activity finishes. Otherwise the category page is loaded again, or a blank page
		// when offline.
		if(requestCode==17 && data != null)
		{
			setResult(RESULT_OK, data);
			finish();
		}else
		{
			int connFlag = InnNetworkStatusUtil.checkNetworkConnectType(this);
			//연결되어 있지 않을때
			if(connFlag==0)
			{
				webView.loadUrl("about:blank");
				toastMessage("현재 네트워크에 연결되어 있지 않습니다.");
			}else
			{
				webView.loadUrl(categoryUrl);
			}
		}
		
	}
	
	//메뉴 버튼 눌렀을때
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the activity directly, without stepping through the WebView history. The
		// menu key opens the menu. Other keys return false so the default handling runs.
		boolean flag = true;
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			hideMenu();
			this.finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			createMenu();
			break;
		default:
			flag = false;
			break;
		}
		return flag;
	}

}
