package com.talsara.xsync.core;

/**
 * Cipher state handed to XSyncCipher.cipher, which transforms it in place. It starts as a copy
 * of the key; reset() restores that start so that every block begins from the same state.
 */
public class XSyncCipherState {

	private final byte[] initial;
	private final byte[] state;

	public XSyncCipherState(byte[] key) {
		initial = key.clone();
		state = key.clone();
	}

	public byte[] getState() {
		return state;
	}

	public void reset() {
		System.arraycopy(initial, 0, state, 0, initial.length);
	}
}
