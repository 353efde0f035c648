/*
 * Relays every broadcast this receiver gets to handleBroadcast on the InnBase_Activity given at
 * construction, passing on only the intent and ignoring the context.
 */
package com.welvador.abookalib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ActivityReceiver extends BroadcastReceiver {
    final InnBase_Activity activity;

    ActivityReceiver(final InnBase_Activity innBase_Activity) {
        super();
        this.activity = innBase_Activity;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        this.activity.handleBroadcast(intent);
    }
}
