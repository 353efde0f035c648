/*
 * Store login: validates the id and password, then requests the login URL through AQuery. On a
 * result_code of "0" it keeps the access token in Constant, records the id-save and auto-login
 * choices through App_DB, marks the store as logged in, and sends "LOGIN_OK" through
 * listener.StoreLoginEvnet. The id-search, password-search and join buttons use the same listener
 * method but pass a URL from UrlParserUtil. The constructor restores both checkboxes from App_DB,
 * so they show what the last successful login saved.
 */
package org.bridalor.android.ui.dailog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.Constant;
import org.bridalor.android.ui.util.UrlParserUtil;

public class LoginDialog extends BaseDialog implements View.OnClickListener,View.OnKeyListener{
	public LoginDialog(Context context, ReturnEventListener returnEventListener){
		super(context);
		this.listener = returnEventListener;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_dialog);
		
		mContext = context;
		
		aq = new AQuery(mContext);
		
		ed_id = (EditText)findViewById(R.id.ed_id);
		ed_password = (EditText)findViewById(R.id.ed_password);
		ed_password.setOnKeyListener(this);
		
		check_idsave = (CheckBox)findViewById(R.id.check_idsave);
		check_autologin = (CheckBox)findViewById(R.id.check_autologin);
		
		Button btn_login = (Button)findViewById(R.id.btn_login);
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
		Button btn_id_search = (Button)findViewById(R.id.btn_id_search);
		Button btn_password_search = (Button)findViewById(R.id.btn_password_search);
		Button btn_guest_join = (Button)findViewById(R.id.btn_guest_join);
		
		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_id_search.setOnClickListener(this);
		btn_password_search.setOnClickListener(this);
		btn_guest_join.setOnClickListener(this);
		
		// These defaults stand if App_DB throws: no saved id and auto-login off. A non-empty saved
		// id both checks id-save and fills the field.
		String id  = "";
		String save_auto_login = "N";
		
		try {
			id =App_DB.getSTORE_ID(mContext);
		} catch (Exception e) {
		}
		
		try {
			save_auto_login = App_DB.getAUTO_LOGIN(mContext);
		} catch (Exception e) {
		}
		
		if(!id.equals("")){
			check_idsave.setChecked(true);
			ed_id.setText(id);
		}
		if(save_auto_login.equals("Y")){
			check_autologin.setChecked(true);
		}
		
	}
	
	private ReturnEventListener listener;
	private EditText ed_id;
	private EditText ed_password;
	
	private Context mContext;
	private AQuery aq;
	private CheckBox	check_idsave;
	private CheckBox	check_autologin;

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				String ID = ed_id.getText().toString();
				String PWD = ed_password.getText().toString();
				if(ID.equals("")){
					toastMessage(mContext, "아이디를 입력하여 주십시요.");
					return;
				} else if(PWD.equals("")){
					toastMessage(mContext, "패스워드를 입력하여 주십시요.");
					return;
				}
				// Every branch of the login callback dismisses this overlay.
				showProgressDialog();
				
				ajaxXmlDomCallBack(aq, UrlParserUtil.getLoginUrl(ID, PWD), getLoginCallBack(ID));
				
				break;
				
			case R.id.btn_id_search:
				// These three buttons close the dialog after handing a URL to the listener, unlike
				// the "LOGIN_OK" value sent on a successful login.
				listener.StoreLoginEvnet(UrlParserUtil.storeIdSearchUrl);
				dismiss();
				break;
				
			case R.id.btn_password_search:
				listener.StoreLoginEvnet(UrlParserUtil.storePwdSearchUrl);
				dismiss();
				break;
				
			case R.id.btn_guest_join:
				listener.StoreLoginEvnet(UrlParserUtil.storeGuestJoinUrl);
				dismiss();
				break;
				
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}
	
	/**
	 * ID is captured as final, so the callback saves the id that was actually sent even if the
	 * field changes while the request runs.
	 */
	private AjaxCallback<XmlDom> getLoginCallBack(final String ID){
		return new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status){
				super.callback(url, xml, status);
				
				if(xml == null){
					toastMessage(mContext, getErrorMessage(status));
					dismissProgressDialog();
					return;
				}
				// Any result_code other than "0" shows a failure toast and keeps the dialog open
				// for another try.
				if(xml.text("result_code").equals("0")){
					try {
						// If the user tag or its accesstoken is missing, the token becomes an
						// empty string and the login still succeeds.
						Constant.mszAccessToken = xml.tags("user").get(0).text("accesstoken");
					} catch (Exception e) {
						Constant.mszAccessToken = "";
					}
					
					// Both branches write, so unchecking id-save clears any id stored earlier.
					if(check_idsave.isChecked()){
						try {
							App_DB.setSTORE_ID(mContext, ID);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							App_DB.setSTORE_ID(mContext, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// With auto-login checked, the token is saved. Without it, both the flag and
					// the stored token are reset.
					if(check_autologin.isChecked()){ 
						try {
							App_DB.setAUTO_LOGIN(mContext, "Y");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						try {
							App_DB.setLOGIN_TOKEN(mContext, Constant.mszAccessToken);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try {
							App_DB.setAUTO_LOGIN(mContext, "N");
						} catch (Exception e) {
						}
						
						try {
							App_DB.setLOGIN_TOKEN(mContext, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					toastMessage(mContext, "로그인을 완료 하였습니다.");
					
					// This flag is set before the listener call, so the listener already sees the
					// logged-in state.
					Constant.isStoreLogin = true;
					
					listener.StoreLoginEvnet("LOGIN_OK");
					dismissProgressDialog();
					dismiss();
				} else {
					toastMessage(mContext, "로그인에 실패 하였습니다.");
					dismissProgressDialog();
				}
			}
		};
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isFlag = false;
		//enter키를 눌렀을 때만 처리해준다
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String ID = ed_id.getText().toString();
			String PWD = ed_password.getText().toString();
			// An empty field leaves the Enter event unconsumed, while a sent request consumes it.
			if(ID.equals("")){
				toastMessage(mContext, "아이디를 입력하여 주십시요.");
			} else if(PWD.equals("")){
				toastMessage(mContext, "패스워드를 입력하여 주십시요.");
			}else{
				ajaxXmlDomCallBack(aq, UrlParserUtil.getLoginUrl(ID, PWD), getLoginCallBack(ID));
				isFlag = true;
			}
		}
		
		return isFlag;
	}
		
}
