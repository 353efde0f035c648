/*
 * Hosts the EPUB viewer on top of InnEpubViewer_Main_Activity and supplies what the base class
 * asks for: the file accessor, dialogs, resources and media activities. It also saves reading
 * state to the database and closes through alert dialogs. A string preference under MAKF, used
 * through the two static helpers, is shared with the image and video viewers. It reads Y while a
 * KM book hands off to one of them, B once that viewer is left with Back, and N otherwise. onPause
 * and onResume combine it with isTalsaRaTempDelete to decide whether TalsaRa temp files are
 * removed and whether KM content is reopened.
 */
package com.welvador.abooka.abookalib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welvador.abooka.R;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.drm.AbookaDrmTermExpireException;
import com.welvador.abooka.util.AbookaContentFileDeleteUtil;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abookalib.InnEpubViewerParamUtil;
import com.welvador.abookalib.InnEpubViewer_HighLight_Dialog;
import com.welvador.abookalib.InnEpubViewer_Main_Activity;
import com.welvador.abookalib.InnEpubViewer_Setting_Dialog;
import com.welvador.abookalib.InnR;
import com.welvador.abookalib.epub.InnEpub_FileAccessor;
import com.welvador.common.debug.InnExceptionLog;

import java.util.Date;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.TalsaRaUtil;

public class AbookaEpubViewerActivity extends InnEpubViewer_Main_Activity {
	
	/**
	 * Keeps only the first error message, so every later error dialog repeats it instead of its
	 * own text.
	 */
	private String strFinishErrorAlertFirstMessage = "";
	
	private AbookaResource abookaResource = new AbookaResource();
	
	/**
	 * Starts at 0. onPause removes the temp files when the requested orientation differs from it
	 * and the flag is not Y.
	 */
	private int statusOnResumeOrientation = 0;
	
	/**
	 * Set by every onPause. onResume clears it when the flag reads B; otherwise, for KM content,
	 * it restarts the activity while this is true.
	 */
	private boolean isTalsaRaTempDelete = false;
	
	@Override
	protected void onExitBackPressed(){
    	// Only the positive button removes the TalsaRa temp files and finishes; the negative one
    	// just dismisses the dialog.
    	AlertDialog.Builder alert = new AlertDialog.Builder(AbookaEpubViewerActivity.this); // Alert 생성
    	
    	alert.setIcon(R.drawable.ic_launcher);
    	alert.setTitle("");
    	alert.setMessage("책을 닫습니다.");
    	alert.setPositiveButton("확인",
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				onFinishAndTalsaRaRemoveTemp(getApplicationContext());
    				AbookaEpubViewerActivity.this.finish();
    			}
    		}
    	).setNegativeButton("취소",
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    			}
    		}
    	);
    	
    	alert.show();
	}
	
	@Override
	protected void onErrorActivityFinish(String stringAlertMessage){
		// If initialization fails with one message and a later call passes another, both dialogs
		// show the first message.
		if(strFinishErrorAlertFirstMessage.equals("")) {
			strFinishErrorAlertFirstMessage = stringAlertMessage;
		}
		
    	final AlertDialog.Builder alert = new AlertDialog.Builder(AbookaEpubViewerActivity.this); // Alert 생성
    	
    	final String strFinishErrorAlertFinishMessage = strFinishErrorAlertFirstMessage;
    	
    	alert.setIcon(R.drawable.ic_launcher);
    	alert.setTitle("");
    	alert.setMessage("책을 열 수 없습니다.\r\n(" + strFinishErrorAlertFinishMessage + ")");
    	alert.setPositiveButton("확인",
    		new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				onFinishAndTalsaRaRemoveTemp(getApplicationContext());
    				AbookaEpubViewerActivity.this.finish();
    			}
    		}
    	);
    	
    	// also called from the loading worker thread (getNewFileAccessor): show on the UI thread
    	runOnUiThread(new Runnable() {
    		public void run() {
    			alert.show();
    		}
    	});
	}

	private void onFinishAndTalsaRaRemoveTemp(
			Context context){
		try {
			// Failures are only printed so that finish() still runs afterwards.
			TalsaRaUtil.removeTempFile(context);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	@Override
	public InnEpub_FileAccessor getNewFileAccessor(String contentDrmName) {
		// Stays null when the accessor cannot be built; by then an error dialog that finishes the
		// activity has already been requested.
		InnEpub_FileAccessor innEpub_FileAccessorResult = null;
		
		try {
			innEpub_FileAccessorResult = new AbookaEpubViewer_FileAccessor(
					getApplicationContext(), 
					paramEpubViewer.contentInfo.contentRootPath,
					Integer.parseInt(paramEpubViewer.contentInfo.contentId),
					contentDrmName);
		} catch (TalsaRaUtil.DrmLicenseUserMessageException drmLicenseUserMessageException) {
			drmLicenseUserMessageException.printStackTrace();
			// An expired licence is handled like AbookaDrmTermExpireException: the row is read,
			// its files and database row are deleted, then the dialog shows. If the id cannot be
			// parsed or a step throws, the error is printed and the dialog still appears.
			if(drmLicenseUserMessageException.isDrmTermExpire == true){
				AbookaSQLiteView_ContentBizRow contentRecord = null;
				
				//마크애니 권한이 만료된 경우 컨텐츠를 삭제한다.
				try {
					int contentId = Integer.parseInt(paramEpubViewer.contentInfo.contentId);
					contentRecord = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(getApplicationContext()), contentId);
					AbookaContentFileDeleteUtil.deleteContent(getApplicationContext(), contentRecord);
					AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(getApplicationContext()), contentRecord.cm_contentId, contentRecord.sm_storageId);

				} catch (NumberFormatException numberFormatException) {
					numberFormatException.printStackTrace();
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				
				onErrorActivityFinish("기간이 만료된 컨텐츠 입니다. " + "컨텐츠를 삭제합니다.");
			}else{				
				onErrorActivityFinish(drmLicenseUserMessageException.getMessage());
			}
		}catch (AbookaDrmTermExpireException abookaDrmTermExpireException) {
			abookaDrmTermExpireException.printStackTrace();
			
			AbookaSQLiteView_ContentBizRow contentRecord = null;
			
			try {
				int contentId = Integer.parseInt(paramEpubViewer.contentInfo.contentId);
				contentRecord = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(getApplicationContext()), contentId);
				AbookaContentFileDeleteUtil.deleteContent(getApplicationContext(), contentRecord);
				AbookaSQLiteChange_ContentMasterBiz.DeleteContent(AbookaSQLiteManager.getHelper(getApplicationContext()), contentRecord.cm_contentId, contentRecord.sm_storageId);

			} catch (NumberFormatException numberFormatException) {
				numberFormatException.printStackTrace();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			
			onErrorActivityFinish("기간이 만료된 컨텐츠 입니다. " + "컨텐츠를 삭제합니다.");
		} catch (Exception exception) {
			exception.printStackTrace();
			// Any other failure, including a non-numeric contentId in the constructor call, ends
			// with the generic initialization message.
			onErrorActivityFinish("초기화에 실패하였습니다.");
		}
		
		return innEpub_FileAccessorResult;
	}
	
	@Override
	public InnEpubViewer_HighLight_Dialog getNewHighLightDialog(){
		return new InnEpubViewer_HighLight_Dialog(AbookaEpubViewerActivity.this, abookaResource);
	}
	
	@Override
	public InnEpubViewer_Setting_Dialog getNewSettingDialog(){
		return new InnEpubViewer_Setting_Dialog(AbookaEpubViewerActivity.this, abookaResource);
	}
	
	@Override
	protected InnR getNewInnR(){
		// 어북카용 리소스에 대응한다.
		return abookaResource;
	}	

	@Override
	protected Intent getVideoActivityIntent() {
		// setKeepFile must run before the media activity starts, so this activity's onPause
		// already reads Y for KM content and keeps the temp files.
		setKeepFile();
		return new Intent(getApplicationContext(), AbookaEpubViewerVideoActivity.class);
	}
	
	@Override
	protected Intent getImageActivityIntent() {
		setKeepFile();
		return new Intent(getApplicationContext(), AbookaEpubViewerImageActivity.class);
	}
	public void setKeepFile(){
		if(paramEpubViewer.contentInfo.contentDrmName.equalsIgnoreCase("KM")){
			setTalsaRaKeepFileYNB(getApplicationContext(), "Y");
		}else{
			setTalsaRaKeepFileYNB(getApplicationContext(), "N");
		}
	}
	public static String getTalsaRaKeepFileYNB(Context context) {
		// Falls back to N when the key is absent or the read throws, so an unset flag behaves like
		// N.
		String prf = "N";
		try {
			prf = PreferenceManager.getDefaultSharedPreferences(context).getString("MAKF", "N");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return prf;
	}
	public static void setTalsaRaKeepFileYNB(Context context, String  YN) {
		try {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("MAKF", YN);
			// commit writes synchronously, so the value is stored before the next activity's
			// lifecycle callback reads it.
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onDataUpdate(String contentId, String epubBase64){
		// A failed save is only logged.
		try {
			// The row is keyed by paramEpubViewer's contentId rather than the contentId argument.
			// It is stamped with the current time, the paging info and the viewer's base64 state.
			AbookaSQLiteChange_ContentMasterBiz.UpdateLastReadStatus_Epub(
					AbookaSQLiteManager.getHelper(getApplicationContext()), 
					Integer.parseInt(paramEpubViewer.contentInfo.contentId), 
					new Date(), 
					InnEpubViewerParamUtil.getPagingInfo(paramEpubViewer), 
					epubBase64);
		} catch (Exception ex) {
			ex.printStackTrace();
			InnExceptionLog.LogStackTrace(ex);
		}
	}
	
	//키핍 상태(Y)가 아니고 화면 방향이 바뀐 경우 마크애니 temp 파일을 삭제한다.
	//어느 경우든 다음 resume에서 KM 컨텐츠를 다시 열도록 플래그를 세운다.
	@Override
	public void onPause() {
		super.onPause();
		// Example for a KM book opening an image: setKeepFile writes Y, so this pause keeps the
		// temp files. Back in the image viewer turns Y into B, and the next onResume clears the
		// flag and does not restart.
		if(getTalsaRaKeepFileYNB(getApplicationContext()).equals("Y")){
			isTalsaRaTempDelete = true;
		}else{
			if(statusOnResumeOrientation != getRequestedOrientation()){
				try {
					TalsaRaUtil.removeTempFile(getApplicationContext());
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
			isTalsaRaTempDelete = true;
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		//이미지/비디오 액비에서 백버튼으로 돌아온 경우(B) 다시 열지 않는다.
		//키핍 값은 매번 기본값 N으로 되돌린다.
		
		if(getTalsaRaKeepFileYNB(getApplicationContext()).equals("B")) isTalsaRaTempDelete = false;
		setTalsaRaKeepFileYNB(getApplicationContext(), "N");
		// A KM book whose flag was not cleared is reopened from its original Intent. For example,
		// the image viewer paused without Back removes the temp files while the flag stays Y.
		if(paramEpubViewer.contentInfo.contentDrmName.equalsIgnoreCase("KM") && isTalsaRaTempDelete){
			Intent intent = getIntent();
		    finish();
		    startActivity(intent);
		}
		try{
		     // Exceptions from the base resume are printed and swallowed, so a restart requested
		     // above is not interrupted.
		     super.onResume();
	     }catch(Exception exception) {
	    	 exception.printStackTrace();
	     }
	}

}
