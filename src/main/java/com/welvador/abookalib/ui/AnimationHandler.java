/*
 * Handler bound to one image view that, when its message fires, finishes the view's effect, or
 * resets the view if it has none.
 */
package com.welvador.abookalib.ui;

import android.os.Handler;
import android.os.Message;

final class AnimationHandler extends Handler {
	
	final InnAnimationImageView owner;
	
	AnimationHandler(final InnAnimationImageView owner) {
		this.owner = owner;
	}
	public final void scheduleDelayed(final long millisDelay) {
		// Drops any pending message so only the latest delay counts.
		removeMessages(0);
		sendMessageDelayed(obtainMessage(0), millisDelay);
	}
	@Override
	public final void handleMessage(final Message msg) {
		if(owner.animation == null) {
			owner.reset();
		} else {
			owner.animation.finish();
		}
	}
}
