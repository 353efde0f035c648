package org.bridalor.android.ui.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

/**
 * Asks before a loaned book is returned. msg is "<title>@<row position>": the title is shown, and
 * OK hands the position to listener.returnOk.
 */
public class ReturnDialog extends Dialog implements View.OnClickListener{
	public ReturnDialog(Context context, ReturnEventListener returnEventListener, String msg){
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.return_dialog);
		this.returnEventListener = returnEventListener;
		
		// The title may itself hold '@', so the position is what follows the last one.
		int at = msg.lastIndexOf("@");
		position = Integer.parseInt(msg.substring(at + 1));
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(msg.substring(0, at));
		
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}
	
	private ReturnEventListener returnEventListener;
	private int position;
	private TextView tv_title;
	private Button btn_ok;
	private Button btn_cancel;
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_ok:
				returnEventListener.returnOk(position);
				dismiss();
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}
}
