package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered at run time for SCREEN_ON; only logs it. A running alarm task is left alone (it is
 * cancelled by UserPresentActionReceiver when the user unlocks).
 */
public final class ScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Nothing changes here, so registering or dropping this receiver affects only the log.
		Log.d("com.mirorix.vipre.receiver.ScreenReceiver", "onReceive() - " + intent.getAction());
	}

}
