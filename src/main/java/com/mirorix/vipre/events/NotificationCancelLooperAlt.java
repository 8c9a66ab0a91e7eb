package com.mirorix.vipre.events;

/**
 * Removes a notification that was posted while the user has notifications turned off: after a
 * short wait it is cancelled, if notifications are still off and no alert or scan is showing.
 */
class NotificationCancelLooperAlt
	implements Runnable {

	final NotificationController controller;


	NotificationCancelLooperAlt(NotificationController controller) {
		this.controller = controller;
	}


	@Override
	public void run() {

		try {
			// The conditions are read after the wait, so a change during it still counts.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// If interrupted, it returns without cancelling anything.
			return;
		}
		if (!this.controller.isNotificationsEnabled() && !this.controller.isAlerting()
				&& !this.controller.scanInProgress) {
			this.controller.notificationManager.cancel(NotificationController.ID);
			this.controller.logDebug("NotificationCancelLooperAlt - notification cancelled");
		}
	}

}
