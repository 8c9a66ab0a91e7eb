package com.mirorix.vipre.ui.wizard.ui;

import com.mirorix.vipre.ui.wizard.model.WizardStep;

/**
 * Implemented by the activity hosting wizard page fragments.
 */
public interface PageFragmentCallbacks {

	/**
	 * Takes the full key a page stores in its fragment's "key" argument.
	 */
	WizardStep getStep(String key);

	void onNextRequested();
}
