package com.mirorix.vipre.ui.wizard.ui;

/**
 * Told which page was tapped on a StepPagerStrip.
 */
public interface PageSelectListener {

	/**
	 * StepPagerStrip clamps index to between 0 and pageCount - 1.
	 */
	void onPageRequested(int index);
}
