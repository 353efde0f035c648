/*
 * On a playback error, clears the playing flag and releases the shared player, then returns false
 * to report the error as not handled.
 */
package com.welvador.abookalib.util;

import android.media.MediaPlayer;

final class MediaErrorListener implements MediaPlayer.OnErrorListener {

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		MediaPlayerUtil.isPlaying = false;
		MediaPlayerUtil.stopPlayback();
		
		return false;
		
	}

}
