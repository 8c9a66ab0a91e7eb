package com.mirorix.vipre.events;

import android.content.Intent;

/**
 * Runs the package-removed refresh off the main thread, since processPackageRemoved() blocks for
 * several seconds.
 */
class PackageRemovedTask
	implements Runnable {

	final PackageRemovedReceiver receiver;
	final Intent intent;
	
	/**
	 * 
	 * @param prr package removed receiver
	 * @param intent from onReceive()
	 */
	PackageRemovedTask(PackageRemovedReceiver prr, Intent intent) {
		this.receiver = prr;
		this.intent = intent;
	}

	
	@Override
	public void run() {
		/*
		 * There is no NPE checking because the receiver only starts
		 * this runnable with a non-null intent.
		 */ 
		final String action = this.intent.getAction();
		// The action read above is never used; only the intent is passed to the controller.
		this.receiver.controller.processPackageRemoved(this.intent);
	}

}
