/*
 * Starts the activity's video screen: each message's obj is read as a path, added to the video
 * intent as the PATH extra with the single-top flag, and started. Any failure, such as an obj that
 * is not a String, is logged.
 */
package com.welvador.abookalib;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class VideoPlayHandler extends Handler
{
	final InnEpubViewer_Main_Activity activity;

	private VideoPlayHandler(InnEpubViewer_Main_Activity activitymain)
	{
		activity = activitymain;
	}

	/**
	 * The byte argument is unused; this constructor only makes the private one reachable from the
	 * package.
	 */
	VideoPlayHandler(InnEpubViewer_Main_Activity activitymain, byte ignored)
	{
		this(activitymain);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		try {
			String path = (String)msg.obj;
			Intent intent = activity.getVideoActivityIntent();
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("PATH", path);
			
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("inno", (new StringBuilder(String.valueOf(InnEpubViewer_Main_Activity.TAG))).append(", InnEpubViewer_VideoPlayRequest_Handler Exception, ").append(e.getMessage()).toString());
			e.printStackTrace();
		}
	}

}
