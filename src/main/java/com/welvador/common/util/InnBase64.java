package com.welvador.common.util;

import android.util.Base64;

/**
 * Base64 with the standard alphabet, for the strings this app stores (preferences, database).
 */
public class InnBase64 {
	
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
	
	public static byte[] decode(String data) {
		return Base64.decode(data, Base64.DEFAULT);
	}
}
