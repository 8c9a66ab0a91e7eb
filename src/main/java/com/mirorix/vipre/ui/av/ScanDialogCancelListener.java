/*
 * Ends the activity hosting the given ScanInProgressFragment whenever the dialog this listener is
 * attached to is cancelled.
 */
package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Finishes the activity when the dialog is cancelled.
 * 
 * 
 */
class ScanDialogCancelListener implements DialogInterface.OnCancelListener {
	
	final ScanInProgressFragment fragment;

	ScanDialogCancelListener(ScanInProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		fragment.getActivity().finish();
	}

}
