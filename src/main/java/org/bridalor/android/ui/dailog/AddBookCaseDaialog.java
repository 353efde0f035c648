/*
 * Shows a dialog where the user types a bookcase name, blank when adding or pre-filled when
 * renaming, and hands the name back through ReturnEventListener.bookCase together with the
 * caller's position and type. The OK button and the Enter key in the field run the same check: an
 * empty name only raises a toast and keeps the dialog open, while any other text is passed on and
 * the dialog closes.
 */
package org.bridalor.android.ui.dailog;

import android.content.Context;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class AddBookCaseDaialog extends BaseDialog implements View.OnClickListener,View.OnKeyListener{
	/**
	 * @param type - 추가(ADD)인지 변경(UPDATE)인지 구분
	 */
	public AddBookCaseDaialog(Context context, ReturnEventListener returnEventListener, String title, String type, String bookcase, int position){
		super(context);
		// The no-title feature is requested before setContentView, because Android refuses window
		// features once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addbookcase_dialog);
		
		this.returnEventListener = returnEventListener;
		this.position = position;
		this.type = type;
		
		mContext = context;
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(title);
		
		ed_book_case_name = (EditText)findViewById(R.id.ed_book_case_name);
		ed_book_case_name.setOnKeyListener(this);
		// Only the exact string "UPDATE" pre-fills the field, and any other type, including null,
		// leaves it empty. The selection call then moves the cursor after the last character, so
		// typing appends to the old name.
		if("UPDATE".equals(type)){
			ed_book_case_name.setText(bookcase);
			Selection.setSelection(ed_book_case_name.getText(), ed_book_case_name.getText().length());
		}
		
		Button btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
	}
	
	private ReturnEventListener returnEventListener;
	private TextView tv_title;
	private EditText ed_book_case_name;
	/**
	 * The constructor overwrites the -1 default, and the listener receives the caller's position
	 * unchanged.
	 */
	private int position=-1;
	private String type = "";
	private Context mContext;
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				String bookcase = ed_book_case_name.getText().toString();
				// Only the empty string is rejected, so whitespace-only text such as " " is passed
				// on.
				if("".equals(bookcase)){
					toastMessage(mContext, "책장명을 입력하여 주십시요.");
					return;
				}
				returnEventListener.bookCase(position, type, bookcase);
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
		
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String bookcase = ed_book_case_name.getText().toString();
			if("".equals(bookcase)){
				toastMessage(mContext, "책장명을 입력하여 주십시요.");
				// Returning false on an empty name leaves the Enter event unconsumed, so the field
				// can still handle it.
				return false;
			}
			returnEventListener.bookCase(position, type, bookcase);
			dismiss();
			isFlag = true;
		}
		
		return isFlag;
	}

	
}
