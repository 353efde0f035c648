/*
 * Shows a group's cover image in a list item, with no text. InitUI binds a row and the image view.
 * setCoverImage shows a default background when the row has no storage (id -1) or a non-empty
 * storage password. Otherwise it starts a background decode of the thumbnail for the row's content
 * id, but only when a different storage id was last shown. onPostExecute sets the bitmap as the
 * background and records it in mCoverBitmap and its storage id in completeRowID. setCoverImageNone
 * cancels loading and shows the default.
 */
package com.welvador.abooka.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welvador.abooka.R;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.common.debug.InnMemoryLog;
import com.welvador.common.util.InnThreadStopDataUtil;

import java.io.File;

public class AbookaItemGroupCover_FrameLayout extends FrameLayout {
	private final static String TAG = "inno";
	private static String CLASS = "AbookaItemBookCover_FrameLayout";
	private static boolean D = false;
	
	private ImageView ui_cover_image=null;

	private AbookaSQLiteView_ContentBizRow row=null;	
	/**
	 * Storage id, not content id, of the thumbnail now shown; -100 means none.
	 */
	private int completeRowID = -100;
	private LoadAsyncCoverImage_Task pTask=null;
	/**
	 * Bitmap installed by onPostExecute; recyleBitmap frees a background bitmap only if it is this
	 * same object.
	 */
	private Bitmap mCoverBitmap=null;

	public AbookaItemGroupCover_FrameLayout(Context context) {
		super(context);
		Init();
	}
	
	public AbookaItemGroupCover_FrameLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		Init();
	}

	public AbookaItemGroupCover_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}
	
	public void Init(){ 
		addView(LayoutInflater.from(getContext()).inflate(R.layout.item_group_cover, null)); 
	}
	
	public void InitUI(AbookaSQLiteView_ContentBizRow aRow){
		row = aRow;
		ui_cover_image = (ImageView)findViewById(R.id.abooka_cover_image);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(D) Log.v(TAG, CLASS + " finalize()");
		if(pTask!=null){
			pTask.setCancel();
			pTask = null;
		}
	}

	/**
	 * Only the background is checked here, and only recycled when it holds mCoverBitmap. The
	 * background itself is not replaced, so callers set the default resource right after.
	 */
	public void recyleBitmap(){
		try{
			if(ui_cover_image!=null){
				if(ui_cover_image.getBackground() instanceof BitmapDrawable){
					BitmapDrawable bdr = (BitmapDrawable) ui_cover_image.getBackground();
		    		if(bdr!=null){
		    			Bitmap bitmap = bdr.getBitmap();
		    			if(bitmap!=null && bitmap==mCoverBitmap && bitmap.isRecycled()==false){
		    				bitmap.recycle();
		    			}
		    		}
		    	}
			}
		}catch(Exception ex){
			Log.e(TAG, CLASS + ", bitmap recycle error");
			ex.printStackTrace();
		}
	}
	
	public void setCoverImageNone(){
		try{
			if(pTask!=null){
				pTask.setCancel();
				pTask=null;
			}
			// Cleared so a later setCoverImage reloads even for the previously shown storage.
			completeRowID = -100;
			recyleBitmap();
			ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
		}catch(Exception ex){
			Log.e(TAG, CLASS + ", setCoverImageNone() error");
			ex.printStackTrace();
		}
	}	
	public void setCoverImage(){
		try{
			if(pTask!=null){
				pTask.setCancel();
				pTask=null;
			}
			
			// -1 means the row has no storage, so no thumbnail is loaded.
			if(row.sm_storageId==-1){
				completeRowID = -100;
				recyleBitmap();
				ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
			}else{
				// A null or empty password counts as none; any other value keeps the default
				// cover.
				if (row.sm_storagePassword!=null && row.sm_storagePassword.equals("")==false){
					completeRowID = -100;
					recyleBitmap();
					ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
				}else{
					// Example: after storage 7 loads, completeRowID is 7, so another call for 7
					// does nothing and a call for 8 reloads.
					if (completeRowID!=row.sm_storageId ){
						completeRowID = -100;
						recyleBitmap();
						ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
						
						pTask = new LoadAsyncCoverImage_Task();
						pTask.execute();
					}
				}
			}
		}catch(Exception ex){
			Log.e(TAG, CLASS + ", setCoverImage() error");
			ex.printStackTrace();
		}
	}
	
	private class LoadAsyncCoverImage_Task extends AsyncTask<Void, Void, Bitmap> {
		private InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();
		public LoadAsyncCoverImage_Task(){
			super();
			mThreadStop.Init();
			recyleBitmap();
		}
		public void setCancel(){
			cancel(true);
			mThreadStop.setCancel();
		}
		@Override
		protected void onCancelled(){
			super.onCancelled();
			recyleBitmap();
		}
		//非同期処理の呼び出し
		protected Bitmap doInBackground(Void... params) {
			InnMemoryLog.Log(TAG, CLASS);
			Bitmap orgImage=null;
			try{
				// The file is looked up by content id, while the cache check above uses the
				// storage id.
				String sCoverImagePath=AbookaFilePathUtil.CheckAndBaseThumbFilePath(getContext() , row.cm_contentId);
				File f = new File(sCoverImagePath);
				if(f.exists()){					
					mThreadStop.checkCancel();
					orgImage = BitmapFactory.decodeFile(sCoverImagePath);
					if(orgImage!=null){
						// Frees the image view's foreground bitmap once a replacement has decoded.
						if(ui_cover_image.getDrawable() instanceof BitmapDrawable){
							mThreadStop.checkCancel();
							BitmapDrawable bdr = (BitmapDrawable) ui_cover_image.getDrawable();
							if(bdr!=null){
								Bitmap bitmap = bdr.getBitmap();
								if(bitmap!=null && bitmap.isRecycled()==false){
									bitmap.recycle();
								}
							}
						}
					}
				}
			} catch (InnThreadStopDataUtil.InnThreadStopException ex) {
			} catch (Exception ex) {
				Log.e(TAG, CLASS + ", Bitmap resize error");
				if(orgImage!=null){
					if(orgImage.isRecycled()==false) orgImage.recycle();
					orgImage=null;
				}
			}catch (OutOfMemoryError e) {
				Log.e(TAG, CLASS + ", Bitmap resize OutOfMemoryError");
				if(orgImage!=null){
					if(orgImage.isRecycled()==false) orgImage.recycle();
					orgImage=null;
				}
			}
			return orgImage;
		}
		//非同期処理の後処理
		protected void onPostExecute(Bitmap orgImage) {
			super.onPostExecute(orgImage);
			if(orgImage!=null){
				try{
					// Skips applying the result when setCancel was called before this ran on the
					// UI thread.
					mThreadStop.checkCancel();
					Drawable d = new BitmapDrawable(orgImage);					
					ui_cover_image.setBackgroundDrawable(d);
					// Recorded so recyleBitmap recognises and frees exactly this bitmap later.
					mCoverBitmap = orgImage;
					completeRowID = row.sm_storageId;
				} catch (InnThreadStopDataUtil.InnThreadStopException ex) {
				} catch (Exception ex) {
					Log.e(TAG, CLASS + ", Bitmap resize setBackgroundDrawable error");
					ex.printStackTrace();
				}
			}
		}
	}
}
