package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Finishes the activity of the {@link ScanInProgressFragment} when the dialog
 * is cancelled.
 * 
 * 
 */
class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final ScanInProgressFragment fragment;

	FinishOnCancelListener(ScanInProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog leaves the screen too; there is no state to stay on.
		fragment.getActivity().finish();
	}

}
