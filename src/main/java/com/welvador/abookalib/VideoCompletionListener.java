/*
 * When playback completes, stops playback in the video activity and then finishes it, closing the
 * screen.
 */
package com.welvador.abookalib;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final InnEpubViewer_Video_Activity activity;

    VideoCompletionListener(InnEpubViewer_Video_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        activity.stopPlayback();
        activity.finish();
    }
}
