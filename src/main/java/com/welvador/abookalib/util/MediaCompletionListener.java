/*
 * When playback reaches its end, clears the shared playing flag and releases the shared player
 * through MediaPlayerUtil.
 */
package com.welvador.abookalib.util;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {

	@Override
	public final void onCompletion(MediaPlayer mp) {

		MediaPlayerUtil.isPlaying = false;
		MediaPlayerUtil.stopPlayback();
		
	}

}
