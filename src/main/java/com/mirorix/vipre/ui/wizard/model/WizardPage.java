package com.mirorix.vipre.ui.wizard.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A wizard step whose state lives in a data bundle, so the model can save and restore it. The
 * completion flag is kept in the bundle too.
 */
public class WizardPage implements WizardStep {

	private static final String COMPLETED = "_completed";

	protected ModelCallbacks callbacks;

	protected Bundle data = new Bundle();

	private final String title;

	private final Class fragmentClass;

	private final String key;

	private boolean required;

	/**
	 * The fragment only names the class shown for this page; createFragment makes a new one each
	 * time. Its class name is added to the key, so pages built with the same key stay distinct.
	 */
	public WizardPage(ModelCallbacks callbacks, String title, Fragment fragment, String key) {
		this.callbacks = callbacks;
		this.title = title;
		this.fragmentClass = fragment.getClass();
		this.key = key + ":" + fragmentClass.getName();
	}

	@Override
	public Fragment createFragment() {
		Fragment fragment;
		try {
			// Needs a public no-argument constructor; otherwise the reflection error is rethrown
			// unchecked.
			fragment = (Fragment) fragmentClass.newInstance();
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		Bundle args = new Bundle();
		// This key is the only link from the new fragment back to this page.
		args.putString("key", getKey());
		fragment.setArguments(args);
		return fragment;
	}

	public Bundle getData() {
		return data;
	}

	public void resetData(Bundle data) {
		// Replaces the whole bundle, so the completion flag is also taken from the restored data.
		this.data = data;
	}

	public String getTitle() {
		return title;
	}

	public String getKey() {
		return key;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	public WizardPage setRequired(boolean required) {
		this.required = required;
		return this;
	}

	@Override
	public boolean isCompleted() {
		// Reads false until setCompleted runs or a restored bundle holds the flag.
		return data.getBoolean(COMPLETED, false);
	}

	public void setCompleted(boolean completed) {
		data.putBoolean(COMPLETED, completed);
	}

	public void notifyDataChanged() {
		// Only notifies. Callers store their data and set completion before calling this.
		callbacks.onStepChanged(this);
	}
}
