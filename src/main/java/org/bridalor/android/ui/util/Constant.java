package org.bridalor.android.ui.util;

/**
 * Store login state shared by the screens while the app runs.
 */
public class Constant {
	// true once the store login dialog succeeded; cleared on logout.
	public static boolean isStoreLogin = false;
	// access token of the store login; "" when not logged in.
	public static String mszAccessToken = "";
}
