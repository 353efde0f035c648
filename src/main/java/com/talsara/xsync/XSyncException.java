package com.talsara.xsync;

import java.io.IOException;

/**
 * Error of the XSync DRM layer, with an HRESULT-style code. toString() keeps Throwable's form
 * "com.talsara.xsync.XSyncException: message", which callers strip before showing the message.
 */
public class XSyncException extends Exception {

	private static final long serialVersionUID = 1L;

	private long code;

	public XSyncException(long code, String msg) {
		super(msg);
		this.code = code;
	}

	public XSyncException(long code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	/**
	 * An XSync error raised where only an IOException may be thrown (InputStream overrides).
	 */
	public static class IO extends IOException {

		private static final long serialVersionUID = 1L;

		public IO(String msg) {
			super(msg);
		}
	}
}
