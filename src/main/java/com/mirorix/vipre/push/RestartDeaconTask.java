package com.mirorix.vipre.push;

import android.content.Context;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.task.AbstractTask;
import com.mirorix.vipre.task.DeviceTask;
import com.mirorix.vipre.task.Task;

/**
 * Tears the Deacon stack down, waits, and registers it again, using a device record refreshed by a
 * DeviceTask run inline.
 */
public class RestartDeaconTask
	extends AbstractTask {
	
	private final Context context;
	private final int delaySeconds;
	private final DeaconManager manager;
	
	/**
	 * 
	 * @param context - Context
	 * @param manager - DeaconManager
	 * @param seconds - delay before re-registering with deacon
	 */
	public RestartDeaconTask(Context context, DeaconManager manager, int seconds) {
		super(context, "com.mirorix.vipre.messaging.RestartDeaconTask");
		this.context = context;
		this.delaySeconds = seconds;
		this.manager = manager;
	}
	
	
	@Override
	public final Task runTask() {
		
		logDebug("runTask() - enter");

		logDebug("getting device");
		final DeviceTask deviceTask = new DeviceTask(this.context);
		// The device task runs on this thread so the refreshed record is in the provider before
		// getFirst() reads it.
		deviceTask.setRunInThread(false);
		deviceTask.runTask();
		final DeviceProvider device = DeviceProvider.getFirst(this.context.getContentResolver());

		// Tear down the Deacon stack
		logDebug("sending stop deacon intent");
		// unregister() must come first because register() does nothing while a receiver still
		// exists.
		this.manager.unregister(device);
		
		// Now pause for the requested duration
		try {
			// The delay is in seconds, e.g. 60 sleeps 60000 ms; an interrupt cuts the wait short
			// but registration still goes ahead.
			sleep(this.delaySeconds * 1000);
		} catch (InterruptedException e) {
			logDebug("runTask() - exception: ", e);
		}
		
		// Restart the Deacon stack
		logDebug("sending start deacon request");
		this.manager.register(device);
		
		logDebug("runTask() - exit");
		return this;
	}

}
