/*
 * Shows one book's cover in a list item. The item_book_cover layout is inflated once, and InitUI
 * binds a row and finds the image view and three text views. setCoverImage fills in title, writer
 * and publisher over a default background and starts LoadAsyncCoverImage_Task, which decodes the
 * row's thumbnail file off the UI thread. When it succeeds, onPostExecute sets the thumbnail as
 * the image background, clears the texts and records the content id so later calls for the same
 * row skip reloading. At most one task is kept in pTask, and each new call cancels the last.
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
import android.widget.TextView;

import com.welvador.abooka.R;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.common.debug.InnMemoryLog;
import com.welvador.common.util.InnThreadStopDataUtil;

import java.io.File;

public class AbookaItemBookCover_FrameLayout extends FrameLayout {
	private final static String TAG = "inno";
	private static String CLASS = "AbookaItemBookCover_FrameLayout";
	private static boolean D = false;
	
	private ImageView ui_cover_image=null;
	private TextView ui_cover_title=null;
	private TextView ui_cover_writer=null;
	private TextView ui_cover_publisher=null;
	
	private AbookaSQLiteView_ContentBizRow row=null;	
	/**
	 * Content id whose thumbnail is currently shown, or -100 when none is, which forces the next
	 * setCoverImage to reload.
	 */
	private int completeRowID = -100;
	private LoadAsyncCoverImage_Task pTask=null;
	// Thumbnail drawable set as the image background by onPostExecute; null when none is shown.
	private Drawable coverDrawable=null;

	public AbookaItemBookCover_FrameLayout(Context context) {
		super(context);
		Init();
	}
	
	public AbookaItemBookCover_FrameLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		Init();
	}

	public AbookaItemBookCover_FrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Init();
	}
	
	public void Init(){ 
		// Inflated with no parent and then added as this layout's only child, so the findViewById
		// calls in InitUI search inside it.
		addView(LayoutInflater.from(getContext()).inflate(R.layout.item_book_cover, null)); 
	}
	
	/**
	 * Must run before setCoverImage, which dereferences row and the views without null checks.
	 */
	public void InitUI(AbookaSQLiteView_ContentBizRow aRow){
		row = aRow;
		ui_cover_image = (ImageView)findViewById(R.id.abooka_cover_image);
		ui_cover_title = (TextView)findViewById(R.id.abooka_cover_title);
		ui_cover_writer = (TextView)findViewById(R.id.abooka_cover_writer);
		ui_cover_publisher = (TextView)findViewById(R.id.abooka_cover_publisher);
    }

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		if(D) Log.v(TAG, CLASS + " finalize()");
		// Cancels a still-pending loader when this view is finalized.
		if(pTask!=null){
			pTask.setCancel();
			pTask = null;
		}
	}
	/**
	 * Recycles the image view's foreground bitmap, then the thumbnail background this view
	 * installed, and resets completeRowID so the next setCoverImage loads again; any exception is
	 * logged and swallowed.
	 */
	public void recyleBitmap(){
		try{
			if(ui_cover_image!=null){
				if(ui_cover_image.getDrawable() instanceof BitmapDrawable){
					BitmapDrawable bdr = (BitmapDrawable) ui_cover_image.getDrawable();
		    		if(bdr!=null){
		    			Bitmap bitmap = bdr.getBitmap();
		    			if(bitmap!=null && bitmap.isRecycled()==false){
		    				bitmap.recycle();
		    			}
		    		}
		    	}
				// Identity check, so only the drawable set by onPostExecute is recycled, never the
				// default background resource.
				if(coverDrawable!=null && ui_cover_image.getBackground()==coverDrawable){
					Bitmap cover = ((BitmapDrawable) coverDrawable).getBitmap();
					// The default background goes in before the recycle so the view is not left
					// pointing at a recycled bitmap.
					ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
					coverDrawable = null;
					completeRowID = -100;
					if(cover!=null && cover.isRecycled()==false){
						cover.recycle();
					}
				}
			}
		}catch(Exception ex){
			Log.e(TAG, CLASS + ", bitmap recycle error");
			ex.printStackTrace();
		}
	}
	
	public void setCoverImage(){
		try{
			// The previous loader is cancelled even when the row is unchanged.
			if(pTask!=null){
				pTask.setCancel();
				pTask=null;
			}
			
			// Example: after content id 42 has loaded, completeRowID is 42, so a second call for
			// row 42 does nothing more while row 43 reloads.
			if (completeRowID!=row.cm_contentId ){
				completeRowID = -100;
				ui_cover_title.setText(row.cm_title);
				ui_cover_writer.setText(row.cm_writer);
				ui_cover_publisher.setText(row.cm_publisher);
				recyleBitmap();

				ui_cover_image.setBackgroundResource(R.drawable.book_coverbg);
				
				pTask = new LoadAsyncCoverImage_Task();
				pTask.execute();
			}
		}catch(Exception ex){
			Log.e(TAG, CLASS + ", setCoverImage() error");
			ex.printStackTrace();
		}
	}
	
	private class LoadAsyncCoverImage_Task extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * Cooperative cancel flag; each checkCancel point aborts via InnThreadStopException, which
		 * is caught and ignored.
		 */
		private InnThreadStopDataUtil mThreadStop = new InnThreadStopDataUtil();
		public LoadAsyncCoverImage_Task(){
			super();
			mThreadStop.Init();
			recyleBitmap();
		}
		public void setCancel(){
			// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute.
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
				// If no thumbnail file exists, null is returned and the default background stays
				// with the texts visible.
				String sCoverImagePath=AbookaFilePathUtil.CheckAndBaseThumbFilePath(getContext() , row.cm_contentId);
				File f = new File(sCoverImagePath);
				if(f.exists()){					
					mThreadStop.checkCancel();
					orgImage = BitmapFactory.decodeFile(sCoverImagePath);

					if(orgImage!=null){
						// Frees the image view's foreground bitmap, not the background, once a
						// replacement has decoded.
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
				Log.e(TAG, CLASS + ", Bitmap resize error "+ ex.toString());
				// On failure any decoded bitmap is freed and null returned, so onPostExecute
				// leaves the view unchanged.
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
					// Runs on the UI thread; the check skips applying a result after setCancel has
					// been called.
					mThreadStop.checkCancel();
					Drawable d = new BitmapDrawable(orgImage);
					ui_cover_image.setBackgroundDrawable(d);
					coverDrawable = d;
					// Texts are cleared because the thumbnail now shows the cover.
					ui_cover_title.setText("");
					ui_cover_writer.setText("");
					ui_cover_publisher.setText("");
					// Set last, so an exception above leaves the row unmarked and it reloads on
					// the next call.
					completeRowID = row.cm_contentId;
				} catch (InnThreadStopDataUtil.InnThreadStopException ex) {
				} catch (Exception ex) {
					Log.e(TAG, CLASS + ", Bitmap resize setBackgroundDrawable error " + ex.toString());
					ex.printStackTrace();
				}
			}
		}
	}
}
