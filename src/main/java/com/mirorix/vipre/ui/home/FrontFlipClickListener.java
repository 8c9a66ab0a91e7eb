/*
 * Click handler that flips the ViewAnimator given at construction in the LEFT_RIGHT direction; the
 * tapped view is ignored, and the back listener reverses the flip with RIGHT_LEFT.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;
import android.widget.ViewAnimator;

import com.mirorix.vipre.ui.widget.FlipDirection;
import com.mirorix.vipre.ui.widget.ViewFlipperHelper;

/**
 * Test screen: flips the first view animator forward on a tap.
 */
class FrontFlipClickListener implements View.OnClickListener {
	final FlipViewActivity activity;
	final ViewAnimator animator;

	FrontFlipClickListener(FlipViewActivity activity, ViewAnimator animator) {
		this.activity = activity;
		this.animator = animator;
	}

	@Override
	public void onClick(View view) {
		ViewFlipperHelper.flipView(animator, FlipDirection.LEFT_RIGHT);
	}
}
