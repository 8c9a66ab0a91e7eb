/*
 * Handles a click on the cancel-scan button by disabling it, then starting ScanService with a
 * cancel action and a result receiver that holds the button. The button is enabled again when the
 * service sends a result back through that receiver.
 */
package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.mirorix.vipre.scan.ScanService;

/**
 * Listens for clicks on the CANCEL SCAN button.
 * 
 * 
 */
class CancelScanClickListener implements View.OnClickListener {

	final ScanInProgressFragment fragment;

	CancelScanClickListener(ScanInProgressFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// no second clicks
		v.setEnabled(false);
		fragment.logDebug("com.mirorix.vipre.ui.av.ScanInProgressFragment", "cancel_scan_button onClick() - enter");
		// The receiver goes in the intent extras so the service can call back on it. The Handler
		// is created on the clicking thread, so onReceiveResult runs on that thread.
		Intent cancelIntent = new Intent(fragment.getActivity().getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.CANCEL_SCAN").putExtra(
				"com.caldabex.vipre.extra.resultReceiver", new ScanCancelResultReceiver(new Handler(), v));
		fragment.getActivity().startService(cancelIntent);
		fragment.logDebug("com.mirorix.vipre.ui.av.ScanInProgressFragment", "cancel_scan_button onClick() - exit");
	}

	class ScanCancelResultReceiver extends ResultReceiver {

		View cancelButton;

		public ScanCancelResultReceiver(Handler handler, View button) {
			super(handler);
			this.cancelButton = button;
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Any result re-enables the button; resultCode and resultData are not checked.
			cancelButton.setEnabled(true);
		}

	}
}
