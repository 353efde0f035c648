package org.bridalor.android.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
