/*
 * A dimmed menu dialog for one group, with a title and four option rows named for name change,
 * password enable, password disable and delete. onCreate stores each row in a public field so
 * callers can attach click listeners and change which rows show. InitUI, usable only after
 * onCreate, makes all the rows visible again and empties the title.
 */
package com.welvador.abooka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AbookaGroupMenu_Dialog extends Dialog {
	
	public TextView ui_menu_title = null;
	
	public LinearLayout ui_group_name_change_btn = null;
	
	public LinearLayout ui_group_password_enable_btn = null;
	public LinearLayout ui_group_password_disable_btn = null;
	
	public LinearLayout ui_group_del_btn = null;

	public AbookaGroupMenu_Dialog(Context context) {
		super(context, R.style.abookalib_dialog_trans);
	}

	@Override    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
	    lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lpWindow.dimAmount = 0.8f;
	    getWindow().setAttributes(lpWindow);
	    
	    setContentView(R.layout.dialog_group_menu);
	    
		ui_menu_title = (TextView)findViewById(R.id.menu_title);
		ui_group_name_change_btn = (LinearLayout)findViewById(R.id.group_name_change_btn);
		
		ui_group_password_enable_btn = (LinearLayout)findViewById(R.id.group_password_enable_btn);
		ui_group_password_disable_btn = (LinearLayout)findViewById(R.id.group_password_disable_btn);
		
		ui_group_del_btn = (LinearLayout)findViewById(R.id.group_del_btn);
		
	}

    /**
     * Undoes any visibility a caller set on an earlier use.
     */
    public void InitUI(){
    	
    	ui_group_name_change_btn.setVisibility(View.VISIBLE);
		
		ui_group_password_enable_btn.setVisibility(View.VISIBLE);
		ui_group_password_disable_btn.setVisibility(View.VISIBLE);
		
		ui_group_del_btn.setVisibility(View.VISIBLE);
		
		ui_menu_title.setVisibility(View.VISIBLE);
		ui_menu_title.setText("");
    }

    /**
     * Unlike the edit dialogs, closing this one leaves the row listeners attached.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }
}
