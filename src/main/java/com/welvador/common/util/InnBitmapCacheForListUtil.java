/*
 * Caches drawables for list rows as a list of key/drawable maps held per instance, and only adds
 * to it between setAppendModeStart and setAppendModeEnd. Storing and fetching each make a fresh
 * copy from the drawable's constant state, so callers never receive the stored object itself.
 */
package com.welvador.common.util;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InnBitmapCacheForListUtil {

	private static final String TAG = "inno";
	private static String CLASS = "InnBitmapCacheUtil";
	private static boolean D = false;
	
	private List<HashMap<String, Object>> BitmapArrayBuffer = new  ArrayList<HashMap<String, Object>>(); 
	private boolean isAppendMode = false;
	
	public synchronized void clearCache()
	{
		BitmapArrayBuffer.clear();
	}
	
	public void setAppendModeStart()
	{
		this.isAppendMode = true;
	}
	
	public void setAppendModeEnd()
	{
		this.isAppendMode = false;
	}
	
	public boolean getIsAppendMode()
	{
		return this.isAppendMode;
	}
	
	public Drawable getBitmapBuffer(int key)
	{
		Drawable drawable = null;

		for (int i = 0 ; i < BitmapArrayBuffer.size() ; i ++)
		{
			HashMap<String, Object> map = BitmapArrayBuffer.get(i);
			// Keys are stored as Integer and read back through toString, so matching is on the int
			// value. The scan is linear, the first match wins, and null is returned when nothing
			// matches.
			int curKey = Integer.valueOf(map.get("Key").toString());
			
			if (key == curKey)
			{
				Drawable d = (Drawable) map.get("Drawable");
				drawable = d.getConstantState().newDrawable();
				break;
			}
		}
		return drawable;
	}
	
	public void setBitmapBuffer(int key,Drawable d)
	{
		// Outside append mode this does nothing. No existing-key check is made, so storing a key
		// twice leaves two entries and lookups keep returning the older one.
		if(isAppendMode)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Key", key);
			map.put("Drawable", d.getConstantState().newDrawable());
			BitmapArrayBuffer.add(map);
		}
	}

	
}
