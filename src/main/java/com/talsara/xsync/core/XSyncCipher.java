package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

public class XSyncCipher {

	public static final int RUNNING_NATIVE = 0;
	public static final int RUNNING_JAVA = 1;
	
	native protected static void cipherNative(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff);
	
	// the running mode is ignored; ciphering always goes through the native implementation
	protected static void cipher(byte[] rc4Status, int encSize, int encStartPosition, byte[] buff, int runningMode) throws XSyncException {
		cipherNative(rc4Status, encSize, encStartPosition, buff);
	}
}
