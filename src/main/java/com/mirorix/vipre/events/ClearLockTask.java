package com.mirorix.vipre.events;

import android.content.Intent;

/**
 * Refreshes the default notification for the action it was given, on its own thread rather than
 * the main one.
 */
class ClearLockTask
	implements Runnable {

	final ClearLockReceiver receiver;
	final Intent intent;
	
	/**
	 * 
	 * @param receiver clear lock receiver
	 * @param intent from onReceive()
	 */
	ClearLockTask(ClearLockReceiver receiver, Intent intent) {
		this.receiver = receiver;
		this.intent = intent;
	}

	
	@Override
	public void run() {
		/* 
		 * There is no NPE checking because the receiver only starts
		 * this runnable with a non-null intent.
		 */ 
		final String action = this.intent.getAction();
		// Both actions arrive here, and each one only redraws the default notification.
		this.receiver.controller.handleClearLock(action);
	}

}
