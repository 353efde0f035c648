/*
 * Supplies shared helpers for the app's dialogs: AQuery requests with a fixed timeout, a reusable
 * progress overlay, long toasts, and a mapping from an AjaxStatus to user-facing error text.
 * Subclasses call showProgressDialog before a request and dismissProgressDialog from its callback.
 */
package org.bridalor.android.ui.dailog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.XmlDom;

public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
	}
	
	protected void ajaxXmlDomCallBack(AQuery aq, String url, AjaxCallback<XmlDom> callback){
		// The timeout is 30000 ms (30 seconds), and it is set on the callback before ajax starts
		// so that it applies to this request.
		callback.timeout(30000);
		aq.ajax(url, XmlDom.class, callback);
	}
	protected void ajaxStringDomCallBack(AQuery aq, String url, AjaxCallback<String> callback){
		callback.timeout(30000);
		aq.ajax(url, String.class, callback);
	}
	
	
	protected CustomProgressDialog pd;
	
	protected void showProgressDialog(){
		// One CustomProgressDialog is created on first use and reused after that, and
		// dismissProgressDialog does nothing if the overlay was never created.
		if(pd==null){
			pd = new CustomProgressDialog(getContext());
		}
		pd.show();
	}
	protected void dismissProgressDialog(){
		if(pd != null){
			pd.dismiss();
		}
	}
	
	/**
	 * 토스트 메세지를 보여준다.
	 */
	protected void toastMessage(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 에러 메세지를 반환한다.
	 */
	protected String getErrorMessage(AjaxStatus status){
		String errMessage = "";
		try {
			// The checks run in order: null status, empty message, connection failures, "Not
			// Found", then any other message shown verbatim with its code. For example, message
			// "Forbidden" with code 403 gives "Forbidden", the contact notice, and 403. Any
			// exception falls back to a fixed error number.
			if(status == null){
				errMessage = "서버오류 (고객센터에 문의해주시 바랍니다.) \n(오류 번호 : 1000)";
			}else if(status.getMessage() == null || status.getMessage().equals("")){
				errMessage = "서버오류 (고객센터에 문의해주시 바랍니다.) \n(오류 번호 : 1001)";
			}else if("network error".equals(status.getMessage()) || "Internal Server Error".equals(status.getMessage())){
				errMessage = "전자책 서버에 연결하지 못했습니다. 잠시후 다시 시도해주세요.\n(오류 번호 : "+status.getCode()+")";
			}else if("Not Found".equals(status.getMessage())){
				errMessage = "서버오류 (고객센터에 문의해주시 바랍니다.) \n(오류 번호 : "+status.getCode()+")";
			}else{
				errMessage = status.getMessage()+" (고객센터에 문의해주시 바랍니다.) "+"\n(오류 번호 : "+status.getCode()+")";
			}
		} catch (Exception e) {
			e.printStackTrace();
			errMessage = "서버오류 (고객센터에 문의해주시 바랍니다.) \n(오류 번호 : 1002)";
		}
		return errMessage;
	}
}
