/*
 * Carries one onStartCommand call's arguments to a worker thread, where run hands them to
 * processStartCommand, which also marks that startId's action complete.
 */
package com.mirorix.vipre.utils;

import android.content.Intent;

class IntentRunnable implements Runnable
{
	final AppUpdateService service;
	final Intent intent;
	final int flags;
	final int startId;

	IntentRunnable(AppUpdateService service, Intent intent, int flags, int startId)
	{
		this.service = service;
		this.intent = intent;
		this.flags = flags;
		this.startId = startId;
	}
	
	@Override
	public void run() 
	{
		service.processStartCommand(intent, flags, startId);
	}
	
}
