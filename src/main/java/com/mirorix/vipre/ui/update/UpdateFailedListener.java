/*
 * Closes the update activity when any button of the failure dialog is pressed, whichever button it
 * is.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

class UpdateFailedListener implements DialogInterface.OnClickListener {
	final UpdateActivity activity;

	UpdateFailedListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.exit();
	}
}
