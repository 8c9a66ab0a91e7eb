package com.mirorix.vipre.ui.av;

import android.content.DialogInterface;

/**
 * Listens for the OK button clicks on the engine dialog.
 * 
 * 
 */
class ScanDialogOkListener implements DialogInterface.OnClickListener {
	
	final ScanInProgressFragment fragment;
	
	ScanDialogOkListener(ScanInProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Dismissed before finish so the dialog is not left attached to a finishing activity.
		fragment.dismissEngineDialog();
		fragment.getActivity().finish();
	}

}
