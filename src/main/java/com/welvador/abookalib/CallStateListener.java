/*
 * Pauses media playback when a call starts ringing and resumes it when the line goes idle. If
 * either call throws, playback is stopped instead.
 */
package com.welvador.abookalib;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welvador.abookalib.util.MediaPlayerUtil;

final class CallStateListener extends PhoneStateListener {
	final InnEpubViewer_Main_Activity mainActivity;
	
	CallStateListener(InnEpubViewer_Main_Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		try {
			// An answered call (off-hook) matches neither branch, so playback stays as the ringing
			// state left it.
			if (state==TelephonyManager.CALL_STATE_IDLE) {
				MediaPlayerUtil.resumePlayback();
			} 
			else if(state==TelephonyManager.CALL_STATE_RINGING) {
				MediaPlayerUtil.pausePlayback();
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
			MediaPlayerUtil.stopPlayback();
		}
	}
}
