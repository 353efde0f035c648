/*
 * Copies one string to the system clipboard as a plain-text clip, replacing what was there.
 */
package com.welvador.abookalib;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts selected book text on the system clipboard.
 */
final class TextClipboard {
	private final Context context;

	TextClipboard(Context context) {
		this.context = context;
	}

	final void copyText(String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// "text" is only the clip's label; the content is the string passed in.
		clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
	}
}
