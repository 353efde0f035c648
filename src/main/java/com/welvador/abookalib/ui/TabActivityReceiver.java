/*
 * Passes each broadcast intent to handleBroadcast on the InnBase_TabActivity it was built with;
 * the context argument is not used.
 */
package com.welvador.abookalib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class TabActivityReceiver extends BroadcastReceiver {
	final InnBase_TabActivity activity;
	TabActivityReceiver(final InnBase_TabActivity innBase_Activity) {
		super();
		this.activity = innBase_Activity;
	}
	/**
	 * Defers broadcast handling to the owner activity.
	 */
	@Override
	public final void onReceive(final Context context, final Intent intent) {
		this.activity.handleBroadcast(intent);
	}
}
