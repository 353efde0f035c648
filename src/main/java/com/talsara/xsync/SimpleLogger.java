package com.talsara.xsync;

import android.util.Log;

/**
 * Shared logger of the XSync layer. Level 0 logs debug, info and error; 1 info and error; 2
 * error only. The tag is the simple class name of the object that logs.
 */
public class SimpleLogger {

	public static final int DEBUG = 0;
	public static final int INFO = 1;
	public static final int ERROR = 2;

	private static SimpleLogger instance = new SimpleLogger();

	private int level = ERROR;

	public static SimpleLogger getInstance() {
		return instance;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void debug(Object who, String msg) {
		if (level <= DEBUG)
			Log.d(tag(who), msg);
	}

	public void info(Object who, String msg) {
		if (level <= INFO)
			Log.i(tag(who), msg);
	}

	public void error(Object who, String msg) {
		Log.e(tag(who), msg);
	}

	private static String tag(Object who) {
		return (who == null) ? "xsync" : who.getClass().getSimpleName();
	}
}
