/*
 * ArrayAdapter that reuses a recycled row when one is given and otherwise inflates the row layout
 * passed at construction. It then writes the item's icon, title and summary resource ids into
 * whichever of the three standard views the row contains.
 */
package com.mirorix.vipre.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Fills the dashboard rows (android:id/icon, android:id/title, android:id/summary in the row
 * layout) from DashboardItems.
 */
class DashboardAdapter extends ArrayAdapter {
	final DashboardFragment fragment;
	private final int rowLayout;

	DashboardAdapter(DashboardFragment fragment, Context context, int rowLayout, List items) {
		super(context, rowLayout, items);
		this.fragment = fragment;
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row gets every view it contains set again, so no text from an earlier item is
		// left in those views.
		View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		DashboardItem item = (DashboardItem) getItem(position);
		ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
		// Each view is looked up and set only if the row layout contains it, so a layout without
		// an icon or summary still works.
		if (icon != null) {
			icon.setImageResource(item.icon);
		}
		TextView title = (TextView) row.findViewById(android.R.id.title);
		if (title != null) {
			title.setText(item.title);
		}
		TextView summary = (TextView) row.findViewById(android.R.id.summary);
		if (summary != null) {
			summary.setText(item.summary);
		}
		return row;
	}
}
