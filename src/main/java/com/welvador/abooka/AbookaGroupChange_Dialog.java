/*
 * A dimmed dialog for moving an item to another group. onCreate inflates the layout and keeps its
 * title, OK button and group spinner in public fields, which callers fill through setAdapter and
 * InitUI and wire up themselves. These fields stay null until onCreate has run, so setAdapter and
 * InitUI only work once the dialog has been shown.
 */
package com.welvador.abooka;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class AbookaGroupChange_Dialog extends Dialog {
	
	public TextView ui_edit_title = null;
	
	public RelativeLayout ui_ok_btn = null;
	
	public Spinner ui_select_group = null;
	
	public AbookaGroupChange_Dialog(Context context) {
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
	    
	    setContentView(R.layout.dialog_group_change);
	    
			ui_edit_title	= (TextView)findViewById(R.id.edit_title);
			ui_ok_btn		= (RelativeLayout)findViewById(R.id.ok_btn);
			ui_select_group	= (Spinner)findViewById(R.id.select_group);
			
	}
	
	/**
	 * Each string in the array becomes one spinner row, drawn with the platform's simple spinner
	 * layouts.
	 */
	public void setAdapter(String[] array) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, array);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ui_select_group.setAdapter(adapter);
	}
	
    /**
     * Resets the dialog for reuse by giving the spinner a one-entry list holding an empty string,
     * so it shows one blank row until setAdapter supplies the real groups.
     */
    public void InitUI(){
    	
    	ui_ok_btn.setVisibility(View.VISIBLE);
    	ui_edit_title.setVisibility(View.VISIBLE);
    	ui_edit_title.setText("");
    	ui_select_group.setVisibility(View.VISIBLE);
    	String[] temp = {""};
		setAdapter(temp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
