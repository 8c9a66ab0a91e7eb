/*
 * Receives the update service's replies on the thread that created the activity, and moves the
 * dialog flow forward by message code.
 */
package com.mirorix.vipre.ui.update;

import android.os.Handler;
import android.os.Message;

class UpdateMessageHandler extends Handler {
	final UpdateActivity activity;

	UpdateMessageHandler(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what)
		{
		// Codes 3 and 4 both close the checking dialog; 3 then asks for confirmation while 4
		// finishes. Code 5 applies the update and code 6 shows the failure dialog.
		case 3:
			activity.log("update available");
			activity.dismissDialog(4);
			activity.showConfirmDialog();
			break;

		case 4:
			activity.log("update not available");
			activity.dismissDialog(4);
			activity.exit();
			break;

		case 5:
			activity.applyUpdate();
			break;

		case 6:
			activity.showFailedDialog();
			break;

		default:
			super.handleMessage(message);
		}
	}
}
