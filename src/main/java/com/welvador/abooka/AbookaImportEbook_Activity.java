/*
 * Shows a loading dialog and starts a background import for the path in the launching intent, but
 * only when the stored ID, password and library ID are all non-empty. The activity's epubTask and
 * dlgFileImport fields are shared by the lifecycle methods, the FileImportUtil helper and its
 * three handlers. The import task reports back through those handlers: progress messages update
 * the dialog text, and success or failure opens an alert whose buttons end the activity.
 * Dismissing the loading dialog for any reason cancels the task and finishes the activity, so no
 * path leaves the task running after the screen closes.
 */
package com.welvador.abooka;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.welvador.abooka.util.AbookaFileImport_AsynTask;
import com.welvador.common.ui.InnBase_Activity;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.App_WebReturn;

/**
 * Downloads and imports the ebook of the dabook://ebookdown link in the "PATH" intent extra. It runs only
 * when a stored ID, password and library ID exist, and every outcome ends in finish().
 */
public class AbookaImportEbook_Activity extends InnBase_Activity {
	private static final String TAG = "inno";
	private static String CLASS = "AbookaImportEbook_Activity";
	/**
	 * False here, so getDebugEnable reports debugging as disabled for this activity.
	 */
	private static boolean D = false;
	public static final String BROADCAST_MY_NAME = AbookaImportEbook_Activity.class.getName();
	
	@Override
	protected String getDebugClassName() {
		return CLASS;
	}

	@Override
	protected String getDebugTagName() {
		return TAG;
	}

	@Override
	protected Boolean getDebugEnable() {
		return D;
	}

	@Override
	protected String getNamespace() {
		return AbookaImportEbook_Activity.class.getName();
	}
	
	protected Activity getMyActivity(){
		return this;
	}
	
	/**
	 * Created along with the activity, so the handlers in its field initializers are built on the
	 * thread that constructs the activity.
	 */
	private FileImportUtil mFileImport = new FileImportUtil();
	private AbookaFileImport_AsynTask epubTask = null;
	private AbookaLoading_Dialog dlgFileImport = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_book);
		
		try{

			String id = App_DB.getID(getApplicationContext());
			String pwd = App_DB.getPWD(getApplicationContext());
			String libid = App_DB.getLibraryID(getApplicationContext());
			// All three values must be non-empty. Otherwise an alert is shown and its OK button
			// only calls finish().
			if(id.equals("")==true || pwd.equals("")==true || libid.equals("")==true ){
				new AlertDialog.Builder(getMyActivity())
				.setMessage("인증 후에 다운로드 받으실 수 있습니다.")
				.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) { 
				    	finish();
				    }
				}).show();
	
			}else{
				
				mFileImport.Init();

				if(epubTask != null){
					epubTask.setCancel();
					epubTask = null;
				}
				
				if(epubTask == null){
				
					Intent intent = getIntent();
					if(intent != null){
						
						String Path = intent.getStringExtra("PATH");
						
						try {
							// Any exception thrown before the task starts is caught below and
							// shown as a failure alert whose OK button finishes the activity.
							mFileImport.FileImportOneFile(Path);						
						} catch (Exception e) {
							e.printStackTrace();
							new AlertDialog.Builder(getMyActivity())
							.setMessage("등록에 실패하였습니다.")
							.setPositiveButton("확인", new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) { 
								    finish();
							    }
							}).show();
						}
					}else{
						new AlertDialog.Builder(getMyActivity())
						.setMessage("등록할 정보가 없습니다.")
						.setPositiveButton("확인", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) { 
							    finish();
						    }
						}).show();
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(epubTask != null){
			epubTask.setCancel();
			epubTask = null;
		}

		if(dlgFileImport != null){
			// The listener is cleared before dismissing, so tearing down the dialog does not call
			// finish() again or re-cancel the task from inside onDestroy.
			dlgFileImport.setOnDismissListener(null);
			if(dlgFileImport.isShowing()) dlgFileImport.dismiss();
			dlgFileImport = null;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	

	private class FileImportUtil {
		public void Init(){
			
		}
		
		public void FileImportOneFile(final String Path) throws Exception {
			
			// Cancels and drops any earlier task, so at most one import runs per activity.
			if(epubTask != null){
				epubTask.setCancel();
				epubTask = null;
			}
			
			if(dlgFileImport == null){
				dlgFileImport = new AbookaLoading_Dialog(getMyActivity());
			}
			// show() must come before InitUI. The dialog's view fields are assigned in its
			// onCreate, which runs on the first show, and calling InitUI earlier would hit null
			// views.
			dlgFileImport.show();
			// Any dismissal ends the screen: a back press, which cancels the dialog when back is
			// not blocked, or cancel() from the handlers below. In each case the task is cancelled
			// first.
			dlgFileImport.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					try{
						if(epubTask != null){
							epubTask.setCancel();
							epubTask = null;
						}
						finish();
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			});
			dlgFileImport.InitUI();
			// InitUI makes the title layer visible, so it is hidden again here to show only the
			// progress text.
			dlgFileImport.ui_title_layer.setVisibility(View.GONE);
			dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록중입니다.");
			
			epubTask = new AbookaFileImport_AsynTask(getMyActivity(),
				mProgressMessageHandler,
				mImportSuccessHandler,
				mImportFailHandler
			);
			// The task receives the download parameters built from the path and reports back
			// through the three handlers passed above.
			epubTask.execute(App_WebReturn.getDownloadParams(getMyActivity(), Path));		
		}
		
	
		private ProgressMessage_Handler	mProgressMessageHandler	= new ProgressMessage_Handler();
		
		private class ProgressMessage_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					// Expects msg.obj to be non-null. A failure here is logged and the progress
					// text keeps its old value.
					if(dlgFileImport != null) dlgFileImport.ui_progress_text.setText(msg.obj.toString());
				}catch(Exception ex){
					Log.e(TAG, CLASS + ", ProgressMessage_Handler Exception, " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}
		
		private ImportFail_Handler	mImportFailHandler	= new ImportFail_Handler();
		
		private class ImportFail_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					// The message text comes from msg.obj. Pressing OK cancels the loading dialog,
					// which also fires its dismiss listener and cancels the task.
					new AlertDialog.Builder(getMyActivity())
					.setMessage(msg.obj.toString())
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
							if(dlgFileImport != null) dlgFileImport.cancel();
							finish();
							
					    }
					}).show();
				}catch(Exception ex){
					Log.e(TAG, CLASS + ", ImportFail_Handler Exception, " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}

		private ImportSuccess_Handler	mImportSuccessHandler	= new ImportSuccess_Handler();
		
		private class ImportSuccess_Handler extends Handler {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try{
					if(dlgFileImport != null) dlgFileImport.ui_progress_text.setText("파일을 내서재에 등록 하였습니다.");
					
					new AlertDialog.Builder(getMyActivity())
					.setMessage("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?")
					.setPositiveButton("확인", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
							if(dlgFileImport != null) dlgFileImport.cancel();
							// Opens the viewer for the most recently registered content before
							// this activity finishes.
							AbookaActivityLauncher.startLastRegistContentViewerActivity(getMyActivity());
							finish();
					    }
					}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int which) { 
							if(dlgFileImport != null) dlgFileImport.cancel();
							finish();
					    }
					}).show();
				}catch(Exception ex){
					Log.e(TAG, CLASS + ", ImportSuccess_Handler Exception, " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		}  	        			
	}
}
