package com.mirorix.vipre.ui.wizard.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the pages of a wizard and passes their changes on to registered listeners. The calls are
 * posted to the main thread, because pages report changes while their fragments are being built.
 */
public abstract class WizardModel implements ModelCallbacks {

	protected Context context;

	private final PageList pages;

	final List<ModelCallbacks> listeners = new ArrayList<ModelCallbacks>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public WizardModel(Context context) {
		this.context = context;
		// Called from this constructor, so subclass fields are not yet initialized when
		// createPageList runs; only context is set.
		pages = createPageList();
	}

	protected abstract PageList createPageList();

	@Override
	public void onStepChanged(WizardStep step) {
		// Posted rather than called directly. Listeners therefore run later on the main thread, in
		// posting order.
		handler.post(new StepChangeNotifier(this, step));
	}

	public Bundle save() {
		Bundle bundle = new Bundle();
		for (WizardPage page : pages) {
			// Each page's bundle is stored under that page's full key.
			bundle.putBundle(page.getKey(), page.getData());
		}
		return bundle;
	}

	public void restore(Bundle bundle) {
		for (WizardPage page : pages) {
			Bundle data = bundle.getBundle(page.getKey());
			// Pages missing from the bundle keep their current data.
			if (data != null) {
				page.resetData(data);
			}
		}
	}

	public void registerListener(ModelCallbacks listener) {
		listeners.add(listener);
	}

	public void unregisterListener(ModelCallbacks listener) {
		listeners.remove(listener);
	}

	public List getSteps() {
		return pages;
	}

	public WizardStep findStep(String key) {
		for (WizardPage page : pages) {
			if (page.getKey().equals(key)) {
				return page;
			}
		}
		// Keys include the fragment class name, so pass the full key from getKey.
		return null;
	}
}
