package com.mirorix.vipre.events;

/**
 * While registration is in progress no notification is wanted: keeps cancelling the controller's
 * notification every half second for five seconds, unless an alert is being shown.
 */
class NotificationCancelLooper
	implements Runnable {

	final NotificationController controller;


	NotificationCancelLooper(NotificationController controller) {
		this.controller = controller;
	}


	@Override
	public void run() {

		// Ten passes of 500 ms, about five seconds in all.
		for (int i = 0; i < 10; ++i) {
			// A notification shown for an alert is left alone.
			if (!this.controller.isAlerting()) {
				this.controller.notificationManager.cancel(NotificationController.ID);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// Interruption ends the loop early, without the done log.
				return;
			}
		}
		this.controller.logDebug("NotificationCancelLooper - done");
	}

}
