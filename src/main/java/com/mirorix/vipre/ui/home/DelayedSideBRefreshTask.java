package com.mirorix.vipre.ui.home;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.widget.FlipDirection;
import com.mirorix.vipre.ui.widget.ViewFlipperHelper;

/**
 * Runs a little after a scan ends: refreshes the sides and flips to side B to show the results.
 */
class DelayedSideBRefreshTask implements Runnable {
	final FlippyDashboardFragment fragment;

	DelayedSideBRefreshTask(FlippyDashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// The task can run after the fragment has paused, and then it touches nothing.
		if (fragment.isResumed()) {
			fragment.refreshSideFragments(false);
			// Flips only from side A, so a side B already showing stays.
			if (fragment.dashboardFlipper.getCurrentView().getId() == R.id.side_a_fragment_container) {
				ViewFlipperHelper.flipView(fragment.dashboardFlipper, FlipDirection.LEFT_RIGHT);
			}
		}
	}
}
