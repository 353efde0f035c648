/*
 * A dimmed single-field edit dialog. onCreate inflates the layout and keeps the title, text field
 * and OK button in public fields that callers fill, read and wire up. InitUI blanks the title and
 * text for reuse and works only after onCreate has run.
 */
package com.welvador.abooka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AbookaGroupEdit_Dialog extends Dialog {
	
	public TextView ui_edit_title = null;
	
	public EditText ui_edit_value = null;
	
	public RelativeLayout ui_ok_btn = null;

	public AbookaGroupEdit_Dialog(Context context) {
		super(context, R.style.abookalib_dialog_trans);
	}

	@Override    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
	    
	    setContentView(R.layout.dialog_group_edit);
	    
		ui_edit_title	= (TextView)findViewById(R.id.edit_title);
		ui_ok_btn		= (RelativeLayout)findViewById(R.id.ok_btn);
		ui_edit_value	= (EditText)findViewById(R.id.edit_value);
			
	}
	
    /**
     * Makes every view visible again and empties both texts, so nothing from an earlier edit is
     * left.
     */
    public void InitUI(){
    	
    	ui_ok_btn.setVisibility(View.VISIBLE);
    	ui_edit_title.setVisibility(View.VISIBLE);
		
		ui_edit_title.setText("");
		ui_edit_value.setVisibility(View.VISIBLE);
		ui_edit_value.setText("");
    }

    @Override
    public void dismiss() {
    	// Drops the OK listener on close, so the caller must set a new one before the next use.
    	ui_ok_btn.setOnClickListener(null);
        super.dismiss();
    }
}
