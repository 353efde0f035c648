/*
 * Logs the user in to a library account described by a caller-supplied map, or logs out when that
 * map says auto-login is on. The constructor fills the title, the message and the decrypted stored
 * credentials from the map. The login button and Enter on the password field either call
 * listener.logout, or validate the input, check connectivity and send an AQuery request to a URL
 * built from LM_DOMAIN, the credentials, the platform and the uuid. On success the callback writes
 * the results into the same map object and passes it to listener.login, so the caller's map is
 * changed in place.
 */
package org.bridalor.android.ui.dailog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.common.util.InnCryptStringUtil;
import com.welvador.common.util.InnNetworkStatusUtil;

import java.util.HashMap;

import org.bridalor.android.ui.R;
import org.bridalor.android.ui.listener.ReturnEventListener;
import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.UrlParserUtil;

public class LibraryLoginDialog extends BaseDialog implements View.OnClickListener, View.OnKeyListener{

	private ReturnEventListener listener;
	private AQuery aq;
	private EditText ed_id;
	private EditText ed_password;
	private TextView tv_title;
	
	private Context context;
	private Button btn_login;
	private Button btn_cancel;
	private TextView tv_msg2;
	/**
	 * LM_TITLE, LM_DOMAIN and LM_AUTO_LOGIN are read from this map, which is the caller's own
	 * object and is changed in place after a successful login.
	 */
	private HashMap<String, String> hm;
	private String uuid;
	
	public LibraryLoginDialog(Context context, ReturnEventListener listener, HashMap<String, String> hm, String uuid) {
		super(context);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.library_login_dialog);
		this.hm = hm;
		this.listener = listener;
		this.uuid = uuid;
		this.context = context;
		
		aq = new AQuery(context);
		
		btn_login = (Button)findViewById(R.id.btn_login);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		
		ed_id = (EditText)findViewById(R.id.ed_id);
		ed_password = (EditText)findViewById(R.id.ed_password);
		ed_password.setOnKeyListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_msg2 = (TextView)findViewById(R.id.tv_msg2);
		
		tv_title.setText(hm.get("LM_TITLE")+" 로그인");
		tv_msg2.setText("\""+hm.get("LM_TITLE")+"\"에서 확인해주세요.");
		
		btn_login.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// A failed decrypt is swallowed and leaves the field empty.
		if(hm.get("LM_USER_ID") != null){
			try {
				ed_id.setText(InnCryptStringUtil.decrypt("idinnolibrary", hm.get("LM_USER_ID")));
			} catch (Exception e) {
			}
		}
		if(hm.get("LM_USER_PASS") != null){
			try {
				ed_password.setText(InnCryptStringUtil.decrypt("pwinnolibrary", hm.get("LM_USER_PASS")));
			} catch (Exception e) {
			}
		}
		
		// When LM_AUTO_LOGIN is "Y", the button gets the logout background and acts as logout in
		// onClick and onKey. Any other value shows the login background.
		if(hm.get("LM_AUTO_LOGIN").equals("Y")){
			try {
				btn_login.setBackgroundResource(R.drawable.login_btn_out);
			} catch (Exception e) {
			}
		}else{
			try {
				btn_login.setBackgroundResource(R.drawable.login_btn);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private AjaxCallback<XmlDom> getLoginCallBack(){
		return new AjaxCallback<XmlDom>(){
			@Override
			public void callback(String url, XmlDom xml, AjaxStatus status){
				super.callback(url, xml, status);
				// The overlay is dismissed first, so every outcome, including a null response,
				// removes it.
				dismissProgressDialog();
				if(xml == null){
					toastMessage(context, getErrorMessage(status));
					return;
				}
				// Only the exact text "True" counts as success. Any other FLAG shows the server's
				// ERROR_MESSAGE, or the app's generic error string if that is absent.
				if("True".equals(xml.text("FLAG"))){
					try {
						String id = ed_id.getText().toString();
						String password = ed_password.getText().toString();
						
						// A new unique key from the local database becomes LM_LIBRARY_ID.
						// LM_LIBRARY_TYPE is "B2B" when the app is set to LIBRARY use and "B2C"
						// otherwise. If any step throws, the stack trace is printed and the dialog
						// stays open without calling the listener.
						int cm_contentId= AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(AbookaSQLiteManager.getHelper(getContext()));
						hm.put("LM_USER_ID", id);
						hm.put("LM_USER_PASS", password);
						hm.put("LM_AUTO_LOGIN", "Y");
						hm.put("LM_LIBRARY_ID", String.valueOf(cm_contentId));
						hm.put("LM_LIBRARY_TYPE", (App_DB.getBridalorUse(getContext()).equals("LIBRARY") ? "B2B" : "B2C"));
						
						listener.login(15, hm);
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					toastMessage(context, (xml.text("ERROR_MESSAGE")==null) ? getContext().getResources().getString(R.string.error_message) : xml.text("ERROR_MESSAGE"));
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				// In logout mode the id and password fields are ignored.
				if(hm.get("LM_AUTO_LOGIN").equals("Y")){
					listener.logout(hm);
					dismiss();
					break;
				}else{
					String id = ed_id.getText().toString();
					String password = ed_password.getText().toString();
					if("".equals(id)){
						toastMessage(context, context.getResources().getString(R.string.input_id));
						return;
					} else if("".equals(password)){
						toastMessage(context, context.getResources().getString(R.string.input_password));
						return;
					} else {
						showProgressDialog();
						
						// The overlay is shown before the network check, so the no-network branch
						// must close it again. Otherwise the login callback closes it.
						int connType = InnNetworkStatusUtil.checkNetworkConnectType(context);
						// 0: 네트워크 연결 없음
						if(connType == 0){
							toastMessage(context, "현재 네트워크에 연결되어 있지 않습니다.");
							dismissProgressDialog();
						}else{
							ajaxXmlDomCallBack(aq, UrlParserUtil.getParseUrl(hm.get("LM_DOMAIN"), id, password, "ANDROID", uuid), getLoginCallBack());
						}
					}
					break;
				}
			
			case R.id.btn_cancel:
				dismiss();
				break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isFlag = false;
		
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			// Unlike onClick, an empty id or password here returns false and leaves Enter to the
			// field. Logout, a sent request and the no-network case all return true.
			if(hm.get("LM_AUTO_LOGIN").equals("Y")){
				listener.logout(hm);
				dismiss();
				isFlag = true;
			}else{
				String id = ed_id.getText().toString();
				String password = ed_password.getText().toString();
				if("".equals(id)){
					toastMessage(context, context.getResources().getString(R.string.input_id));
				} else if("".equals(password)){
					toastMessage(context, context.getResources().getString(R.string.input_password));
				} else {
					showProgressDialog();
					
					int connType = InnNetworkStatusUtil.checkNetworkConnectType(context);
					// 0: 네트워크 연결 없음
					if(connType == 0){
						toastMessage(context, "현재 네트워크에 연결되어 있지 않습니다.");
						dismissProgressDialog();
					}else{
						ajaxXmlDomCallBack(aq, UrlParserUtil.getParseUrl(hm.get("LM_DOMAIN"), id, password, "ANDROID", uuid), getLoginCallBack());
					}
					
					isFlag = true;
				}
			}
		}
		
		return isFlag;
	}
	
	
}
