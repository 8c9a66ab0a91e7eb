package com.mirorix.vipre.ui.wizard.model;

import android.support.v4.app.Fragment;

/**
 * One step of a wizard: whether it must be completed, whether it is, and the fragment showing it.
 */
public interface WizardStep {

	boolean isRequired();

	boolean isCompleted();

	/**
	 * WizardPage builds a new fragment on every call.
	 */
	Fragment createFragment();
}
