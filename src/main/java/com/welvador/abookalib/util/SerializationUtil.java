/*
 * Round-trips Serializable objects through text: serialize writes Java serialization bytes and
 * encodes them with StringCodecUtil, and deserialize decodes them with StringCodecUtil and reads
 * the object back. Both methods log failures and return null instead of throwing, so a null result
 * can mean failure.
 */
package com.welvador.abookalib.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class SerializationUtil {
	
	private static String tag = "InnSerializableUtil";
	private static boolean debugEnabled = false;
	
	public static String serialize(Serializable obj) {
	
		String result = null;
		
		ObjectOutputStream os = null;
		ByteArrayOutputStream bs = null;
		
		try {
		
			bs = new ByteArrayOutputStream();
			os = new ObjectOutputStream(bs);
			
			os.writeObject(obj);
			
			// Closing flushes the object stream's buffered data into bs, so toByteArray has to be
			// called after this point.
			os.close();
			result = new String(StringCodecUtil.encode(bs.toByteArray()));
		
		}
		catch (Exception ex) {
			
			Log.e("inno", tag + " Exception, " + ex.getMessage());
			
		}
		finally {
			
			// The streams are closed again here to cover exits through the catch, and errors from
			// closing are ignored.
			if (os != null) {
				
				try {
					
					os.close();

				}
				catch (IOException e) {}
				
			}
			
			if (bs != null) {
				
				try {
					
					bs.close();

				}
				catch (IOException e) {}
				
			}
			
		}
		
		return result;
		
	}
	
	public static Serializable deserialize(String base64) {
		
		Serializable result = null;
		
		ObjectInputStream is = null;
		try {
		
			byte[] bytes = StringCodecUtil.decode(base64);
			is = new ObjectInputStream(new ByteArrayInputStream(bytes));
			
			// A failed decode, bytes that are not a serialized object, or a class that cannot be
			// loaded all reach the catch and give null.
			result = (Serializable) is.readObject();
			
			is.close();
			
		} 
		catch (Exception ex) {
		
			Log.e("inno", tag + " Exception, " + ex.getMessage());
			
		}
		finally {
		
			if (is != null) {
				
				try {
						
					is.close();
					
				} catch (IOException e) {}
					
			}

		}
		
		return result;
		
	}
	
}
