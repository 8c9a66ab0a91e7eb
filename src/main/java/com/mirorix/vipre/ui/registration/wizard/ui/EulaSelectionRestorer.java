/*
 * Re-checks the list row whose text matches the choice saved under "_" in the page data, and marks
 * the page complete.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.widget.ListView;

class EulaSelectionRestorer implements Runnable {
	final EulaFragment fragment;
	final ListView listView;

	EulaSelectionRestorer(EulaFragment fragment, ListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public void run() {
		String selection = fragment.page.getData().getString("_");
		// Only the first match is checked. When nothing is saved the lookup gives null, no row
		// matches, and the completion flag stays as it was.
		for (int i = 0; i < fragment.choices.size(); i++) {
			if (((String) fragment.choices.get(i)).equals(selection)) {
				listView.setItemChecked(i, true);
				fragment.page.setCompleted(true);
				fragment.page.notifyDataChanged();
				break;
			}
		}

	}
}
