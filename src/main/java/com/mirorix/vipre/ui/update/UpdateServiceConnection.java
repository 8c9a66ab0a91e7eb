/*
 * Connects UpdateActivity to AppUpdateService. On bind it stores a Messenger for the service in
 * the activity, registers the activity's reply messenger, then starts the update check. On
 * disconnect it clears the stored Messenger.
 */
package com.mirorix.vipre.ui.update;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.mirorix.vipre.utils.AppUpdateService;

class UpdateServiceConnection implements ServiceConnection {
	final UpdateActivity activity;

	UpdateServiceConnection(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName componentName, IBinder binder) {
		activity.service = new Messenger(binder);
		activity.log("service connected");
		try
		{
			// The what=1 message carries replyTo before the check starts, so the service has
			// somewhere to send its result. If the send fails, the check intent is skipped as
			// well.
			Message message = Message.obtain(null, 1);
			message.replyTo = activity.replyMessenger;
			activity.service.send(message);

			Intent intent = new Intent("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE");
			intent.setClass(activity.getApplicationContext(), AppUpdateService.class);
			activity.startService(intent);
		}
		catch (RemoteException e)
		{
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName componentName) {
		// Cleared so onPause no longer sends to a service that is gone.
		activity.service = null;
		activity.log("service disconnected.");
	}
}
