/*
 * Cancels the task held by RunningService.ALARM when a broadcast arrives, but only if there is one
 * and the service reports it is running.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirorix.vipre.task.RunningService;
import com.mirorix.vipre.task.Task;

public final class UserPresentActionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Task task = RunningService.ALARM.getTask();
		if (task != null && RunningService.ALARM.isRunning()) {
			task.cancel();
		}
	}

}
