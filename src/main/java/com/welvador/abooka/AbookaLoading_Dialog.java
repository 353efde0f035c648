/*
 * A translucent loading dialog that dims the screen behind it and exposes its title and progress
 * views as public fields for callers to change. The views are looked up in onCreate, so callers
 * show the dialog first and then reset it with InitUI.
 */
package com.welvador.abooka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AbookaLoading_Dialog extends Dialog{
	
	/**
	 * Null until onCreate runs on the first show().
	 */
	public RelativeLayout ui_title_layer = null;
	public TextView ui_title_text = null;
	public TextView ui_progress_text = null;
	/**
	 * When true, the back key is ignored. The default false lets back cancel the dialog.
	 */
	public boolean isBlockBackPressed = false; 
	/**
	 * 다이얼로그 출력 클래스
	 * @param context
	 */
	public AbookaLoading_Dialog(Context context) {
		super(context, R.style.abookalib_dialog_trans);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LayoutParams lpWindow = new LayoutParams();
		lpWindow.flags = LayoutParams.FLAG_DIM_BEHIND;
		// With FLAG_DIM_BEHIND set, 0.8 darkens the content behind the dialog to 80 percent.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.dialog_loading_bar);
		
		ui_title_layer = (RelativeLayout)findViewById(R.id.title_layer);
		ui_title_text = (TextView)findViewById(R.id.title_text);
		ui_progress_text = (TextView)findViewById(R.id.progress_text);
		
	}

	/**
	 * Makes all three views visible and clears both texts, so callers then hide or fill in only
	 * what they need.
	 */
	public void InitUI(){
		ui_title_layer.setVisibility(View.VISIBLE);
		ui_title_text.setVisibility(View.VISIBLE);
		ui_progress_text.setVisibility(View.VISIBLE);
		
		ui_title_text.setText("");
		ui_progress_text.setText("");
	}

	@Override
	public void onBackPressed() {
		if(isBlockBackPressed == false)  super.onBackPressed();
	}

}
