/*
 * A dimmed password dialog with a title, two password fields and an OK button, all kept in public
 * fields once onCreate inflates the layout. Callers read the two entries and attach the OK
 * button's listener themselves. InitUI clears the dialog for reuse and needs onCreate to have run
 * first, or the fields are still null.
 */
package com.welvador.abooka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AbookaGroupEditPassword_Dialog extends Dialog {
	
	public TextView ui_edit_title = null;

	public EditText ui_pwd_value = null;
	public EditText ui_pwd_re_value = null;
	
	public LinearLayout ui_pwd_layer = null;
	
	public RelativeLayout ui_ok_btn = null; 
	
	public AbookaGroupEditPassword_Dialog(Context context) {
		super(context, R.style.abookalib_dialog_trans);
	}

	@Override    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Dims the screen behind the dialog with a dim amount of 0.8.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
	    
	    setContentView(R.layout.dialog_group_edit_password);
	    
		ui_edit_title = (TextView)findViewById(R.id.edit_title);
		ui_ok_btn = (RelativeLayout)findViewById(R.id.ok_btn);
		
		ui_pwd_value = (EditText)findViewById(R.id.pwd_value);
		ui_pwd_re_value = (EditText)findViewById(R.id.pwd_re_value);
			
		ui_pwd_layer = (LinearLayout)findViewById(R.id.pwd_layer);
		
	}

    /**
     * Makes every view visible again and empties the title and both password fields, so a reused
     * dialog shows nothing from the last entry.
     */
    public void InitUI(){
    	
    	ui_ok_btn.setVisibility(View.VISIBLE);
    	ui_pwd_layer.setVisibility(View.VISIBLE);
		
		ui_edit_title.setVisibility(View.VISIBLE);
		ui_edit_title.setText("");
		
		ui_pwd_value.setVisibility(View.VISIBLE);
		ui_pwd_value.setText("");
		ui_pwd_re_value.setVisibility(View.VISIBLE);
		ui_pwd_re_value.setText("");
		
    }

  @Override
  public void dismiss() {
  	// Drops the OK button's click listener before closing, so a caller must attach a new one each
  	// time the dialog is shown again.
  	ui_ok_btn.setOnClickListener(null);
      super.dismiss();
  }
	
}
