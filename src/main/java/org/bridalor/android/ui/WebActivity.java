/*
 * Shows a single web page in a WebView, taking its address from the "URL" intent extra. initView
 * sets the layout and applies the screen-on rule from initScreen, then checks the network. If
 * there is no connection, it loads a blank page and opens a retry dialog. Each retry checks again:
 * it either loads the saved url or shows the dialog once more. The loop ends only when a
 * connection is found or the user picks the back button, which finishes the activity.
 */
package org.bridalor.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import com.welvador.common.util.InnNetworkStatusUtil;

import org.bridalor.android.ui.util.App_DB;

public class WebActivity extends Activity
{

	private WebView webView;
	private String url;



	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView()
	{
		setContentView(R.layout.activity_webview);
		initScreen();
		url = getIntent().getStringExtra("URL");
		webView = (WebView) findViewById(R.id.webView);
		int connFlag = InnNetworkStatusUtil.checkNetworkConnectType(this);
		//연결되어 있지 않을때
		if(connFlag==0)
		{
			webView.loadUrl("about:blank");
			reConnectDialog();
		}else {
			webView.loadUrl(url);
		}
	}

	private void initScreen()
	{
		// The stored App_DB setting picks one of four modes: 0 never keeps the screen on and 3
		// always does. Modes 1 and 2 keep it on only while the battery is at or above 25 or 50
		// percent. Any other value leaves the window flags as they were.
		int intType = App_DB.getSettingScreen(this);
		switch(intType)
		{
		case 0:
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 1:
			if(getBatteryPercentage(this) >= 25 )
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		case 2:	
			if(getBatteryPercentage(this) >= 50 )
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}else
			{
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			break;
		case 3:
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		}
	}
	
	
	private int getBatteryPercentage(Context context) 
	{
		// Passing a null receiver registers nothing; the call only returns the last sticky battery
		// broadcast.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );

		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

		// Level is divided by scale, so level 37 and scale 50 give 0.74, which is returned as 74
		// after the int cast truncates.
		float batteryPct = level / (float)scale;

		
		return (int) (batteryPct*100);
	}

	//네트워크 끊겼을때 재시도 창
	public void reConnectDialog()
	{
		AlertDialog.Builder alert_confirm = new AlertDialog.Builder(WebActivity.this);
		// With cancel disabled, back and outside taps do nothing, so the user must choose retry or
		// back.
		alert_confirm.setCancelable(false);
		
		alert_confirm.setMessage("현재네트워크에 연결되어 있지 않습니다. \n 재시도 하시겠습니까?");
		alert_confirm.setPositiveButton("재시도",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A connect type of 0 means no connection, and then the same dialog is shown
				// again.
				int connFlag = InnNetworkStatusUtil.checkNetworkConnectType(WebActivity.this);
				if(connFlag==0)
				{
					webView.loadUrl("about:blank");
					reConnectDialog();
				}else {
					webView.loadUrl(url);
				}
			}
		});

		
		alert_confirm.setNegativeButton("뒤로가기",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				finish();
			}

		});


		alert_confirm.show();
	}
}
