/*
 * Converts a Serializable object to Java serialization bytes encoded with InnBase64, and back
 * again. Failures are logged and yield null rather than throwing.
 */
package com.welvador.common.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class InnSerializableUtil {
	
	private static String CLASS = "InnSerializableUtil";
	private static boolean D = false;
	private static final String TAG = "inno";
	
  /** Read the object from Base64 string. */
  public static Serializable fromBase64(String s) {
  	
  	Serializable o = null;
  	ObjectInputStream ois = null;
  	
  	try {
  		
  		// A malformed string, unreadable stream data or a class that cannot be loaded all end in
  		// the catch and return null.
  		byte[] data = InnBase64.decode(s);
      ois = new ObjectInputStream(new ByteArrayInputStream(data));
      o  = (Serializable)ois.readObject();
      ois.close();
      
      
  	} catch(Exception e) {
  		Log.e(TAG,  CLASS + " Exception, " + e.getMessage());
  		return null;
  	} finally {
  		try{
  			if(ois!=null)
  				ois.close();
  		}catch(IOException ex){}
  		
  	}
  	
    return o;
  }

  /** Write the object to a Base64 string. */
  public static String toBase64(Serializable o) {
  	
  	ByteArrayOutputStream baos = null;
  	ObjectOutputStream oos = null;
  	
  	try {
  		
  		baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(o);
      // Closing the object stream flushes its buffered bytes into baos, so this must come before
      // toByteArray or trailing data could be missing.
      oos.close();
      // The encoded bytes become a String using the platform default charset.
      return new String( InnBase64.encode(baos.toByteArray()) );
      
      
  	} catch(Exception e) {
  		Log.e(TAG,  CLASS + " Exception, " + e.getMessage());
  		return null;
  	} finally {
  		try{
  			if(oos!=null)
  				oos.close();
  		}catch(IOException ex){}
  		
  		try{
  			if(baos!=null)
  				baos.close();
  		}catch(IOException ex){}
  	}
  	
  }

}
