package com.mirorix.vipre.ui.home;

import com.mirorix.vipre.ui.utils.ProtectionStatus;

/**
 * Posted while the first run lasts: starts the first quick scan (which ends the first run) and
 * refreshes the dashboard sides.
 */
class FirstRunRefreshTask implements Runnable {
	final FlippyDashboardFragment fragment;

	FirstRunRefreshTask(FlippyDashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.isResumed()) {
			// Checked when the task runs, since the first run may have ended after the task was
			// posted.
			if (ProtectionStatus.isFirstRun(fragment.getActivity().getApplicationContext())) {
				fragment.startQuickScan();
			}
			fragment.refreshSideFragments(false);
		}
	}
}
