package com.mirorix.vipre.ui.wizard.model;

/**
 * Receives a call whenever a wizard step reports that its data changed.
 */
public interface ModelCallbacks {

	/**
	 * WizardModel relays each call to its listeners on the main thread.
	 */
	void onStepChanged(WizardStep step);
}
