/*
 * Keeps the EULA page's data and completion flag in step with the list's check state whenever a
 * row is tapped.
 */
package com.mirorix.vipre.ui.registration.wizard.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class EulaItemClickListener implements AdapterView.OnItemClickListener {
	final EulaFragment fragment;
	final ListView listView;

	EulaItemClickListener(EulaFragment fragment, ListView listView) {
		this.fragment = fragment;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// A checked row saves its text under "_" and completes the page; an unchecked row removes
		// that entry and makes the page incomplete. With a single accept choice, one tap completes
		// the page and a second tap undoes it.
		if (listView.isItemChecked(position)) {
			fragment.page.getData().putString("_",
					parent.getItemAtPosition(position).toString());
			fragment.page.setCompleted(true);
		} else {
			fragment.page.getData().remove("_");
			fragment.page.setCompleted(false);
		}
		fragment.page.notifyDataChanged();
	}
}
