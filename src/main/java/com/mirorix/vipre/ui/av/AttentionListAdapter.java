package com.mirorix.vipre.ui.av;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorix.vipre.business.R;

import java.util.List;

/**
 * An {@link ArrayAdapter} that displays {@link ScanListItem} objects as part of
 * a list view. A {@link ScanListItem} may represent a scan threat that
 * was found, or an attention item that requires user attention as part of
 * the scan.
 * 
 */
class AttentionListAdapter extends ArrayAdapter {

	/**
	 * Held to reach the activity's inflater and resources and the fragment's item list, which
	 * getView reads in place of the adapter's own list.
	 */
	final ScanDetailsThreatsAndAttentionListFragment fragment;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the current {@link Context}
	 * @param items
	 *            the items to display
	 */
	public AttentionListAdapter(ScanDetailsThreatsAndAttentionListFragment fragment, Context context, List items) {
		// The layout id is passed to the superclass, but getView inflates it itself and never
		// calls super.getView.
		super(context, R.layout.threat_attention_list_item, items);
		this.fragment = fragment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// A recycled row is reused as is; since it may last have shown the other kind of item,
		// both branches set every shared view.
		if (v == null) {
			// inflate the row with the activity's layout inflater
			v = fragment.getActivity().getLayoutInflater().inflate(R.layout.threat_attention_list_item, parent, false);
		}
		ImageView icon = (ImageView) v.findViewById(R.id.icon);
		TextView line1 = (TextView) v.findViewById(R.id.text_item_name);
		View threatRow = v.findViewById(R.id.threat_row);
		View attentionRow = v.findViewById(R.id.attention_item_row);
		// Items are read from the fragment's list rather than the adapter's, so the two lists must
		// hold the same items in the same order.
		ScanListItem item = (ScanListItem) fragment.items.get(position);
		if (item.isThreat()) {
			// show the threat views
			threatRow.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE, so the hidden row takes no space.
			attentionRow.setVisibility(View.GONE);
			// set icon
			icon.setImageResource(R.drawable.ic_list_threats_found);
			// set application name and text color
			line1.setText(item.getThreatPackage().getFriendlyName());
			// Color is set in both branches because a recycled row keeps the last color it was
			// given.
			line1.setTextColor(fragment.getResources().getColor(R.color.list_item_threat));
			// set date
			final TextView line2 = (TextView) v.findViewById(R.id.text_date);
			line2.setText(item.getThreatPackage().getTimestamp());
		} else {
			// show the attention views
			threatRow.setVisibility(View.GONE);
			attentionRow.setVisibility(View.VISIBLE);
			// set icon
			icon.setImageResource(R.drawable.ic_list_attention);
			// set attention title and text color
			line1.setText(item.getAttentionTitle(getContext()));
			line1.setTextColor(fragment.getResources().getColor(R.color.list_item_attention));
			// set attention description
			final TextView line2 = (TextView) v.findViewById(R.id.text_description);
			line2.setText(item.getAttentionDescription(getContext()));
		}
		return v;

	}

}
