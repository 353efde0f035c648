package com.welvador.abookalib.util;

import android.util.Base64;

/**
 * Base64 text codec for the serialized viewer parameters.
 */
public final class StringCodecUtil {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
