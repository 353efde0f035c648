/*
 * Hosts the zoomable image view: onCreate inflates the layout, links the view back to this
 * activity and starts an ImageLoadTask with no arguments. onDestroy cancels that task and then
 * recycles the public bitmap field. decodeBitmap reads a file named by a URI string fully into
 * memory, decodes it, makes a same-size copy, and recycles the intermediate in its finally block.
 * If that recycling also recycled the copy, it decodes once more.
 */
package com.welvador.abookalib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;
import android.widget.VideoView;

import com.welvador.abookalib.ui.InnBase_Activity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public abstract class InnEpubViewer_Image_Activity extends InnBase_Activity {
	
	/*///////////////////////////////////////////////////////////////////////////
	 * Information
	 */////////////////////////////////////////////////////////////////////////////
	
    public static final String CLASS_NAME = InnEpubViewer_Image_Activity.class.getName();

	/*///////////////////////////////////////////////////////////////////////////
	 * Static
	 */////////////////////////////////////////////////////////////////////////////	

	private static boolean debugEnabled = false;
	private static String debugClassName = "InnEpubViewer_Image_Activity";
	

	/**
	 * The base-class hooks return fixed values: the class name as namespace, logging off, and the
	 * "inno" tag.
	 */
	@Override
	final protected String getNamespace() { return InnEpubViewer_Image_Activity.class.getName(); }	
	
	@Override
	final protected Boolean getDebugEnable() { return debugEnabled; }

	@Override
	final protected String getDebugClassName() { return debugClassName; }	
	
	@Override
	final protected String getDebugTagName() { return "inno"; }	
	
	/*///////////////////////////////////////////////////////////////////////////
	 * Global variables
	 */////////////////////////////////////////////////////////////////////////////
	
	// UI Objects
	
	public VideoView videoView = null;
    InnEpubViewer_ImageView imageView = null;

    /**
     * Released by recycleBitmap, which onDestroy calls.
     */
    public Bitmap bitmap = null;
    /**
     * The only running load; it is cancelled before a replacement starts and again on destroy.
     */
    private ImageLoadTask loadTask = null;
    
	/*///////////////////////////////////////////////////////////////////////////
	 * Method : Lifecycle
	 */////////////////////////////////////////////////////////////////////////////
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view found below must be an InnEpubViewer_ImageView or the cast fails before the try
        // block.
        setContentView(resources.layout.abookalib_activity_image);
        
        imageView = (InnEpubViewer_ImageView) findViewById(resources.id.imageViewer);
        imageView.setActivity(this);
        
        try {
            // 이미지 로드
            if (loadTask != null) {
                // Cancels any earlier load so that two tasks never run for this activity.
                loadTask.cancelLoad();
                loadTask = null;
            }
            loadTask = new ImageLoadTask(this, this);
            loadTask.execute(new String[]{});
        } catch (Exception e) {
            e.printStackTrace();
            
            // Any failure to start loading is shown as a long toast instead of crashing.
            Toast.makeText(getApplicationContext(), "초기화에 실패하였습니다.", Toast.LENGTH_LONG).show();
        }
        
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

        // The task is cancelled before the bitmap is recycled.
        if (loadTask != null) {
            loadTask.cancelLoad();
            loadTask = null;
        }
        
        recycleBitmap();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }    
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
 
    /**
     * Safe to call more than once: the field is cleared after recycling.
     */
    final void recycleBitmap() {
    	if (bitmap != null) {
    		if (!bitmap.isRecycled()) bitmap.recycle();
    		bitmap = null;
    	}
    }
    
    /**
     * Recycles the drawable's bitmap but leaves it attached; the image view's onDraw then skips
     * drawing it.
     */
    static void recycleImageView(BitmapDrawable draw) {
        if (draw != null) {
            Bitmap drawBitmap = draw.getBitmap();
            if (drawBitmap != null && !drawBitmap.isRecycled()) {
                drawBitmap.recycle();
            }
        }
    }

    /**
     * Static and never reset here, so the retry in decodeBitmap happens at most once per process.
     * After that, the intermediate bitmap is no longer recycled by the finally block.
     */
    private static boolean decodeRetried = false;
    
    static Bitmap decodeBitmap(String path) throws Exception {
    	FileInputStream inputStream = null;
    	ByteArrayOutputStream byteArrayOutputStream = null;
    	Bitmap tmp = null;
    	Bitmap retVal = null;
    	try {
	    	// Only the path part of the parsed URI is used to open the file.
	    	Uri uri = Uri.parse(path);
	    	byteArrayOutputStream = new ByteArrayOutputStream();
	    	inputStream = new FileInputStream(new File(uri.getPath()));
	
	    	// read buffer
	    	byte[] buffer = new byte[1024];
	    	int nSize;
	    	// Copies the file in 1 KB chunks until read returns -1.
	    	while ( -1 != (nSize = inputStream.read(buffer)) )
	    	{
	    		byteArrayOutputStream.write(buffer, 0, nSize);
	    	}
	    	
	    	byte[] tmpBytes = byteArrayOutputStream.toByteArray();
	    	// If the bytes cannot be decoded, tmp is null and the next line throws; the catch
	    	// below logs and rethrows that exception.
	    	tmp = BitmapFactory.decodeStream(new ByteArrayInputStream(tmpBytes));
	    	
	    	// A copy with the source's own width and height; when it is the same object as tmp,
	    	// recycling tmp recycles the result too.
	    	retVal = Bitmap.createScaledBitmap(tmp, tmp.getWidth(), tmp.getHeight(), true);
	    	
	    	return retVal;
	    	
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		throw e;
    	}
    	finally {
    		if (inputStream != null) inputStream.close();
    		if (byteArrayOutputStream != null) byteArrayOutputStream.close();
    		
            // 원본을 recycle하면서 결과 bitmap도 recycle된 경우 한 번만 다시 decode
    		if (!decodeRetried && tmp != null && !tmp.isRecycled()) {
    			tmp.recycle();
    			
	    		if (retVal != null && retVal.isRecycled()) {
	    			decodeRetried = true;
	    			// On the second call decodeRetried is already true, so its tmp is not recycled
	    			// and its result comes back usable.
	    			return decodeBitmap(path);
	    		}
    		}
		}
    }

}
