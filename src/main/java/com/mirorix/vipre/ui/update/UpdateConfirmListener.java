/*
 * Handles the confirm dialog's buttons: the positive button starts the update, and any other
 * button exits.
 */
package com.mirorix.vipre.ui.update;

import android.content.DialogInterface;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.utils.DeviceUtil;

class UpdateConfirmListener implements DialogInterface.OnClickListener {
	final UpdateActivity activity;

	UpdateConfirmListener(UpdateActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		// -1 is DialogInterface.BUTTON_POSITIVE.
		if (whichButton == -1)
		{
			// Applies the update at once only when the update_from_market flag is set and
			// DeviceUtil reports Play services or an account; otherwise it downloads first.
			if (activity.getResources().getBoolean(R.bool.update_from_market) && DeviceUtil.hasPlayServicesOrAccount(activity))
			{
				activity.applyUpdate();
			}
			else
			{
				activity.downloadUpdate();
			}
		}
		else
		{
			activity.exit();
		}
	}
}
