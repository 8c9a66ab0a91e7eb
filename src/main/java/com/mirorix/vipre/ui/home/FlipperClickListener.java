package com.mirorix.vipre.ui.home;

import android.view.View;

import com.mirorix.vipre.ui.widget.FlipDirection;
import com.mirorix.vipre.ui.widget.ViewFlipperHelper;

/**
 * Flips the dashboard to its other side on a tap.
 */
class FlipperClickListener implements View.OnClickListener {
	final FlippyDashboardFragment fragment;

	FlipperClickListener(FlippyDashboardFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view) {
		// The same direction from either side, so each tap shows the other side.
		ViewFlipperHelper.flipView(fragment.dashboardFlipper, FlipDirection.LEFT_RIGHT);
	}
}
