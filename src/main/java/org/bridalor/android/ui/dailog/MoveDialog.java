/*
 * Shows a title-less dialog whose spinner lists book group titles read from the SQLite store, and
 * on OK hands the chosen group's numeric id to the caller's ReturnEventListener.moveBookGroup
 * before closing. The constructor loads list first and then builds the spinner's adapter from it
 * through getGroupList, so spinner position i and list index i name the same group. Cancel only
 * dismisses.
 */
package org.bridalor.android.ui.dailog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteChange_BookGroupMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;

public class MoveDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	
	private Context mContext;
	private ReturnEventListener listener;
	private Button btn_ok;
	private Button btn_cancel;
	
	private Spinner sp_selected;
	
	/**
	 * Each map holds one group row: BM_GROUP_TITLE feeds the spinner and BM_GROUP_ID is parsed and
	 * returned on OK.
	 */
	private ArrayList<HashMap<String,String>> list; // 북그룹 리스트
	
	public MoveDialog(Context context, ReturnEventListener ReturnEventListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.move_dialog);
		
		try {
			listener = ReturnEventListener;
			mContext = context;
			btn_ok = (Button)findViewById(R.id.btn_ok);
			btn_cancel = (Button)findViewById(R.id.btn_cancel);
			
			sp_selected = (Spinner)findViewById(R.id.sp_selected);
			
			btn_ok.setOnClickListener(this);
			btn_cancel.setOnClickListener(this);
			
			list = AbookaSQLiteChange_BookGroupMasterBiz.selectBookGroupList(AbookaSQLiteManager.getHelper(mContext));
			sp_selected.setOnItemSelectedListener(this);
			// 스피너 바인딩
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, getGroupList(mContext));
			// 스피너 선택을 위한 값 설정
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 값 셋팅
			sp_selected.setAdapter(adapter);
		} catch (Exception ex) {
			// Any failure while wiring views or loading groups is only printed, so the dialog can
			// still show, with an empty or unbound spinner.
			ex.printStackTrace();
		}
	}

	/**
	 * 북그룹 리스트 리턴
	 */
	public String[] getGroupList(Context context) {
		try {
			String[] strArr = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				strArr[i] = list.get(i).get("BM_GROUP_TITLE");
			}
			return strArr;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			dismiss();
			break;
		case R.id.btn_ok:
			try {
				// With no selection getSelectedItemPosition gives -1, so list.get throws; the
				// catch below then leaves the dialog open and the listener uncalled.
				listener.moveBookGroup(Integer.parseInt(list.get(sp_selected.getSelectedItemPosition()).get("BM_GROUP_ID")));
				dismiss();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
		
	}

	/**
	 * Recolors the spinner's first child, which is its shown selected item, each time a group is
	 * selected.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		((TextView)parent.getChildAt(0)).setTextColor(mContext.getResources().getColor(R.color.spinner_text_color));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {		
	}
}
