/*
 * Click handler that flips the ViewAnimator it was built with in the RIGHT_LEFT direction, the
 * reverse of the LEFT_RIGHT flip used by the front listener. The tapped view is not consulted.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;
import android.widget.ViewAnimator;

import com.mirorix.vipre.ui.widget.FlipDirection;
import com.mirorix.vipre.ui.widget.ViewFlipperHelper;

/**
 * Test screen: flips the second view animator back on a tap.
 */
class BackFlipClickListener implements View.OnClickListener {
	final FlipViewActivity activity;
	final ViewAnimator animator;

	BackFlipClickListener(FlipViewActivity activity, ViewAnimator animator) {
		this.activity = activity;
		this.animator = animator;
	}

	@Override
	public void onClick(View view) {
		ViewFlipperHelper.flipView(animator, FlipDirection.RIGHT_LEFT);
	}
}
