package com.mirorix.vipre.ui.widget;

import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

/**
 * Turns a view animator to its next (LEFT_RIGHT) or previous (RIGHT_LEFT) child with a slide (next) or a fade (previous).
 */
public class ViewFlipperHelper {

	/**
	 * Animations are set before every flip because the animator keeps the last ones set. showNext
	 * and showPrevious wrap around past the last or first child.
	 */
	public static void flipView(ViewAnimator animator, FlipDirection direction) {
		if (direction == FlipDirection.LEFT_RIGHT) {
			animator.setInAnimation(AnimationUtils.loadAnimation(animator.getContext(), android.R.anim.slide_in_left));
			animator.setOutAnimation(AnimationUtils.loadAnimation(animator.getContext(), android.R.anim.slide_out_right));
			animator.showNext();
		} else {
			animator.setInAnimation(AnimationUtils.loadAnimation(animator.getContext(), android.R.anim.fade_in));
			animator.setOutAnimation(AnimationUtils.loadAnimation(animator.getContext(), android.R.anim.fade_out));
			animator.showPrevious();
		}
	}
}
