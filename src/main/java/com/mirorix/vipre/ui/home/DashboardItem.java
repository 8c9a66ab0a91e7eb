package com.mirorix.vipre.ui.home;

/**
 * One row of the dashboard list: icon, title and summary resources.
 */
class DashboardItem {
	final DashboardFragment fragment;
	final int icon;
	final int title;
	final int summary;

	DashboardItem(DashboardFragment fragment, int icon, int title, int summary) {
		this.fragment = fragment;
		this.icon = icon;
		this.title = title;
		this.summary = summary;
	}

	@Override
	public String toString() {
		// ArrayAdapter falls back to toString for an item's text, so this returns the title
		// string.
		return fragment.getString(title);
	}
}
