/*
 * Draws centred, wrapped text onto bitmaps, rotates and scales bitmaps, and loads images either
 * from a local JPEG cache or from the network, saving any download into that cache. The methods
 * are static and independent of each other, sharing only the debug flag and log tag. DrawText and
 * BitmapRotate return their input when there is nothing to do, and GetImageFromURL returns null
 * when neither the cache nor the download yields a bitmap. Exceptions are logged through
 * InnExceptionLog rather than thrown, except in the two resize methods, which catch nothing.
 */
package com.welvador.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.welvador.common.debug.InnExceptionLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

public class InnImageUtil {
	
	private static String CLASS = "InnImageUtil";
	/**
	 * Gates the per-line verbose log in DrawText.
	 */
	private static boolean D = false;
	private static final String TAG = "inno";
	
	// present to canvas text
	public static Bitmap DrawText(Bitmap bitmap, String strTitle, int nWidth, int nHeight) {
		
		try {
			
			Paint textPaint = null;
			// A null or empty title returns the bitmap untouched; otherwise the bitmap must be
			// mutable, because Canvas draws on it directly and throws for an immutable one, which
			// is caught and logged.
			if(strTitle == null || strTitle.length() == 0) {
				return bitmap;
			}
			
			textPaint = new Paint();
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setTextSize(18f);
			textPaint.setTypeface(Typeface.DEFAULT);
			textPaint.setAntiAlias( true );
			textPaint.setStyle( Paint.Style.FILL );
			
			// Lines wrap at 60% of the given width; for example, nWidth 300 gives a 180 pixel
			// limit, and breakText counts how many leading characters fit in it at text size 18.
			double fNewWidth = nWidth * 0.6; 
			int nPos = (int) fNewWidth;

			int nStrLen = 0;
			int nTmpLen = 0;

			String strDrawTxt = "";
			int nCount = textPaint.breakText(strTitle, true, nPos, null);
			int centerX = nWidth/2;
			// The first line sits 40 pixels above the vertical centre, and each further line is
			// drawn 20 pixels lower.
			int centerY = nHeight/2 - 40;
			
			Canvas canvas = new Canvas(bitmap);
			
			// split the title into lines that fit the text width
			if (nCount > 0 && nCount < strTitle.length()) {
				// Wrapping happens only when the first measured run is shorter than the whole
				// title; every chunk then takes nCount characters, a count measured from the start
				// of the title, so later chunks can be wider or narrower than the limit; a
				// 25-character title with nCount 10 gives chunks of 10, 10 and 5.
				nStrLen = strTitle.length();

				do{
					// Clamping to the remaining length keeps the substring in range on the last
					// chunk.
					nPos = nStrLen - nTmpLen; 
					if(nPos > nCount){
						nPos = nCount;
					}

					strDrawTxt = strTitle.substring(nTmpLen, nTmpLen + nPos);
					
					if(D)
						Log.v(TAG, CLASS + "draw - width:" + nWidth + ", height:" + nHeight + ", centerX:" + centerX + ", centerY:" + centerY + ", txt:" + strDrawTxt);
					
					canvas.drawText(strDrawTxt, centerX, centerY, textPaint);

					centerY += 20;
					nTmpLen += nCount;

				} while(nTmpLen < nStrLen);
		
			}else {
				canvas.drawText(strTitle, centerX, centerY, textPaint);
			}
			
		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
		}

		return bitmap;
	}
	
	
	// image rotate
	public static Bitmap BitmapRotate(Bitmap src, int iDegree) { 

		if( iDegree == 0 || src == null ) {
			return src;
		} 

		Matrix mt = new Matrix(); 
		// The rotation is about the bitmap centre, and createBitmap sizes the result to the
		// rotated bounds, so a 90 degree turn of 200x100 yields 100x200.
		mt.setRotate(iDegree, src.getWidth() / 2f, src.getHeight() / 2f); 

		try { 

			Bitmap res = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), mt, true); 

			// The source is recycled only when a new bitmap was made, so callers must not touch
			// the passed-in bitmap afterwards; on OutOfMemoryError the original is returned
			// unrecycled.
			if(src!=res){
				src.recycle();
				src = res ;
			}

		} catch(OutOfMemoryError ex){
			InnExceptionLog.LogStackTrace(ex);
		}

		return src; 
	}

	// drawable resize
	public static BitmapDrawable BitmapResize(Bitmap bmOriginal, int newWidth, int newHeight) {

		int width = bmOriginal.getWidth();
		int height = bmOriginal.getHeight();

		// Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 to 100x100
		// gives factors of 0.25 and 0.5; the float cast avoids integer division.
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bmOriginal, 0, 0, width, height, matrix, true);

		width = resizedBitmap.getWidth();
		height = resizedBitmap.getHeight();

		BitmapDrawable bmpDrawable = new BitmapDrawable(resizedBitmap);

		return bmpDrawable;
	}


	/**
	 * Scales the same way as BitmapResize but returns the bitmap itself; the original is neither
	 * recycled nor changed.
	 */
	public static Bitmap getBitmapResize(Bitmap bmOriginal, int newWidth, int newHeight) {

		int width = bmOriginal.getWidth();
		int height = bmOriginal.getHeight();

		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bmOriginal, 0, 0, width, height, matrix, true);

		width = resizedBitmap.getWidth();
		height = resizedBitmap.getHeight();

		return resizedBitmap;
	}

	// loads the image from the cached file, or downloads it and saves it as jpg
	public static Bitmap GetImageFromURL(String strImageURL, String strSavePath, String strSaveName) {

		Bitmap imgBitmap = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		URLConnection conn = null;
		URL url = null;
		int size = 0;
		File f = null;
		String strImgPath = "";

		// A '|' in the save name becomes '-' before the path "<savePath>/<name>.jpg" is built; an
		// existing file is always used, with no check of its age or of the URL.
		String strTmpName = strSaveName.replace("|", "-");

		// file save

		strImgPath = strSavePath + File.separator + strTmpName + ".jpg";

		try {

			f = new File(strImgPath);
			if(f.exists()) {

				imgBitmap = BitmapFactory.decodeFile(strImgPath);

			} else {

				url = new URL(strImageURL);
				conn = url.openConnection();
				conn.connect();

				size = conn.getContentLength();
				// A positive Content-Length sizes the buffer to the whole body; when the length is
				// unknown (-1), the default buffer size is used.
				bis = size > 0 ? new BufferedInputStream(conn.getInputStream(), size) : new BufferedInputStream(conn.getInputStream());
				imgBitmap = BitmapFactory.decodeStream(bis);

				// Only an image that decodes is written to the cache, recompressed as JPEG at
				// quality 100 whatever the source format was.
				if (imgBitmap != null) {
					fos = new FileOutputStream(f);
					imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

					fos.close();
				}
				bis.close();
			}

		} catch (Exception e) {
			InnExceptionLog.LogStackTrace(e);
		} finally {
			// Closing again here releases the streams even when decoding or writing throws.
			try { if (fos != null) fos.close(); } catch (Exception ignored) {}
			try { if (bis != null) bis.close(); } catch (Exception ignored) {}
		}

		return imgBitmap;      
	}
}
