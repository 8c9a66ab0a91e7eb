package com.mirorix.vipre.ui.av;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mirorix.vipre.business.resources.Ids;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.ui.BaseFragment;

/**
 * Fragment that follows the scan state: it listens to scan progress broadcasts, asks the scan
 * service on resume whether a scan runs, shows its progress bar (a view with id scan_progress, if
 * the layout has one) while scanning and tells the subclass when the bar shows or hides.
 */
public abstract class UsesScanProgressBarFragment extends BaseFragment
{
	private ScanStateReceiver scanStateReceiver;

	protected abstract void onProgressBarVisibilityChanged(boolean visible);

	@Override
	public void onResume()
	{
		super.onResume();
		// A new receiver on each resume, so a result receiver detached on an earlier pause never
		// feeds this one.
		scanStateReceiver = new ScanStateReceiver(this, new Handler());
		getActivity().registerReceiver(scanStateReceiver, new IntentFilter("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS"));
		// The answer comes back through the result receiver as progressType 0, so the bar is set
		// even when no broadcast arrives.
		getActivity().startService(new Intent(getActivity(), ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
				.putExtra("com.caldabex.vipre.extra.resultReceiver", scanStateReceiver.resultReceiver));
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (scanStateReceiver != null)
		{
			getActivity().unregisterReceiver(scanStateReceiver);
			// Detached so an answer to the query that arrives after pause is dropped.
			scanStateReceiver.resultReceiver.detach();
			scanStateReceiver = null;
		}
	}

	/**
	 * status is 2 while a scan runs and 3 when none does (the scan service status codes);
	 * progressType is 0 for the answer to the resume query.
	 */
	protected void onScanStateChanged(int progressType, int status, long scanId, Bundle bundle)
	{
		// -1 (engine or definition progress) leaves the bar and the subclass untouched.
		if (status == 2 || status == 3)
		{
			setProgressBarVisible(status == 2);
		}
	}

	private void setProgressBarVisible(boolean visible)
	{
		View progressBar = getView() == null ? null : getView().findViewById(Ids.scan_progress);
		if (progressBar != null)
		{
			progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		// The subclass is told even when there is no view or the layout has no scan_progress view.
		onProgressBarVisibilityChanged(visible);
	}
}
