/*
 * Loads a bitmap from the app's assets, named by an XML element's src attribute, and rescales
 * bitmaps to a target width.
 */
package com.welvador.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.androidquery.util.XmlDom;

import java.io.IOException;
import java.io.InputStream;

public class InnBitmapUtil {
	
	public static Bitmap getBitmap(Context context,XmlDom dom)
	{
		InputStream is = null;

		try {
			String fileName = dom.attr("src");
			is = (InputStream) context.getAssets().open(fileName.replaceAll("file:///android_asset/", ""));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		Bitmap bitmap = null;
		try
		{
			bitmap = BitmapFactory.decodeStream(is);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The stream is closed in finally whether decoding worked or not; it is null only when
			// opening failed.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return bitmap;
	}
	
	public static Bitmap resizeBitmapImageFn(Bitmap bmpSource, int maxResolution){
	    int iWidth = 0;
	    int iHeight = 0;
	    int newWidth = 0;
	    int newHeight = 0;
	    float rate = 0.0f;
	 
	    iWidth = bmpSource.getWidth();
	    iHeight = bmpSource.getHeight();
	 
	    // Width becomes maxResolution and height keeps the aspect ratio, so 800x600 with 400 gives
	    // rate 0.5 and 400x300. A narrower source is enlarged, since nothing caps the rate at 1.
	    rate = (float)maxResolution / (float) iWidth;
	    newHeight = (int) (iHeight * rate);
	    newWidth = maxResolution;
	 
	    return Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
	}
	
	public static Bitmap resizeBitmapImageFn(Bitmap bmpSource, int maxResolution,int maxWidth){
	    int iWidth = 0;
	    int iHeight = 0;
	    int newWidth = 0;
	    int newHeight = 0;
	    float rate = 0.0f;
	 
	    iWidth = bmpSource.getWidth();
	    iHeight = bmpSource.getHeight();
	 
	    // Height is scaled by maxResolution over the source width, but width is set to maxWidth.
	    // So 800x600 with 400 and 500 becomes 500x300, and the ratio holds only when the two
	    // arguments match.
	    rate = (float)maxResolution / (float) iWidth;
	    newHeight = (int) (iHeight * rate);
	    newWidth = maxWidth;
	 
	    return Bitmap.createScaledBitmap(bmpSource, newWidth, newHeight, true);
	}
}
