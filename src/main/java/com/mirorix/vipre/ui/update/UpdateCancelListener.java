/*
 * Finishes the update activity through exit whenever one of its dialogs is cancelled, for example
 * with the back key.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

class UpdateCancelListener implements DialogInterface.OnCancelListener {
	final UpdateActivity activity;

	UpdateCancelListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.exit();
	}
}
