package com.mirorix.vipre.ui.wizard.model;

import java.util.ArrayList;

/**
 * Tells the listeners registered when it runs that a step changed.
 */
class StepChangeNotifier implements Runnable {

	final WizardModel model;

	final WizardStep step;

	StepChangeNotifier(WizardModel model, WizardStep step) {
		this.model = model;
		this.step = step;
	}

	@Override
	public void run() {
		// Iterates a copy, so a listener may register or unregister during the call without a
		// ConcurrentModificationException.
		for (ModelCallbacks listener : new ArrayList<ModelCallbacks>(model.listeners)) {
			listener.onStepChanged(step);
		}
	}
}
