package com.sky.epub;

import android.app.Application;

/**
 * The application object. It holds the key manager that the screens ask for the keys of encrypted
 * EPUB content.
 */
public class BridalorApplication extends Application {
	public SkyKeyManager keyManager;

	@Override
	public void onCreate() {
		super.onCreate();
		keyManager = new SkyKeyManager();
	}
}
