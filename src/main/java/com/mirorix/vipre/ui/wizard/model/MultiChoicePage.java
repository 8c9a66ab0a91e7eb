package com.mirorix.vipre.ui.wizard.model;

import android.support.v4.app.Fragment;

/**
 * A page offering a fixed list of choices; the fragment stores the selection under "_".
 */
public class MultiChoicePage extends WizardPage {

	/**
	 * Starts empty, so the count is 0 before setChoices is called.
	 */
	private String[] choices = new String[0];

	public MultiChoicePage(ModelCallbacks callbacks, String title, Fragment fragment, String key) {
		super(callbacks, title, fragment, key);
	}

	public MultiChoicePage setChoices(String[] choices) {
		// Keeps the given array itself. A null array makes getChoiceCount throw.
		this.choices = choices;
		return this;
	}

	public int getChoiceCount() {
		return choices.length;
	}

	public String getChoice(int index) {
		return choices[index];
	}
}
