/*
 * Collects a search term and passes it to ReturnEventListener.search when OK is tapped or Enter is
 * pressed in the field, then closes; cancel only closes. The dialog extends Dialog directly and
 * does no input check, so an empty string is passed on as it is.
 */
package org.bridalor.android.ui.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class LibrarySearchDialog extends Dialog implements View.OnClickListener, View.OnKeyListener{
	public LibrarySearchDialog(Context context, ReturnEventListener returnEventListener){
		this(context, returnEventListener, R.layout.librarysearch_dialog);
	}
	
	/**
	 * This protected constructor lets a subclass supply another layout, which must contain views
	 * with ids btn_ok, btn_cancel and ed_search because each is wired up here.
	 */
	protected LibrarySearchDialog(Context context, ReturnEventListener returnEventListener, int layoutResId){
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResId);
		this.returnEventListener = returnEventListener;
		
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		
		ed_search = (EditText)findViewById(R.id.ed_search);
		ed_search.setOnKeyListener(this);
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	private ReturnEventListener returnEventListener;
	private Button btn_ok;
	private Button btn_cancel;
	private EditText ed_search;
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				returnEventListener.search(ed_search.getText().toString());
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isFlag = false;
		
		// Only the key-down of Enter triggers a search. The matching key-up and all other keys
		// return false.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			returnEventListener.search(ed_search.getText().toString());
			dismiss();
			isFlag = true;
		}
		
		return isFlag;
	}
}
