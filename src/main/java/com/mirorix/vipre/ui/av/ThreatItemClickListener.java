package com.mirorix.vipre.ui.av;

import android.view.View;
import android.widget.AdapterView;

/**
 * Tapping a threat in the dashboard list tells the host activity which package was opened.
 */
class ThreatItemClickListener implements AdapterView.OnItemClickListener
{
	final ScanDetailsThreatsAndAttentionListFragment fragment;

	ThreatItemClickListener(ScanDetailsThreatsAndAttentionListFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		// position indexes fragment.items, which must match the adapter's order.
		ScanListItem item = (ScanListItem) fragment.items.get(position);
		// Attention items are ignored. The host activity must implement PackageViewListener or the
		// cast fails.
		if (item.isThreat())
		{
			((PackageViewListener) fragment.getActivity()).onPackageOpened(item.getThreatPackage().getId());
		}
	}
}
