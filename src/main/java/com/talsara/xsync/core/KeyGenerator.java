package com.talsara.xsync.core;

import com.talsara.xsync.XSyncException;

/**
 * Stand-in for the XSync licence-key derivation (device key to licence key). The derivation is
 * part of the DRM and is not in the tree, so no key is made: every call refuses, and the licence
 * that needs the key is refused with it.
 */
public class KeyGenerator {

	public KeyGenerator() {
	}

	public byte[] generateKey(byte[] deviceKey) throws XSyncException {
		throw new XSyncException(2147500037L, "license key is not available on this device.");
	}
}
