package com.mirorix.vipre.ui.av;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.ui.utils.ProtectionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard side B: the active threats followed by the protection items that need the user's
 * attention; tapping a threat tells the host (a PackageViewListener).
 */
public class ScanDetailsThreatsAndAttentionListFragment extends UsesScanProgressBarFragment
{
	/**
	 * ThreatItemClickListener reads this list by position, so it must keep the adapter's order.
	 */
	List items = new ArrayList();

	public ScanDetailsThreatsAndAttentionListFragment()
	{
	}

	/** The first-run state is read each time the list is built, not kept from here. */
	public ScanDetailsThreatsAndAttentionListFragment(boolean isFirstRun)
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ListView list = new ListView(getActivity());
		list.setOnItemClickListener(new ThreatItemClickListener(this));
		return list;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showItems();
	}

	/** Builds the list again once no scan runs, so a scan that ends while the list shows is reflected. */
	@Override
	protected void onProgressBarVisibilityChanged(boolean visible)
	{
		// getView is null before onCreateView and after the view is gone, and showItems casts it.
		if (!visible && getView() != null)
		{
			showItems();
		}
	}

	private void showItems()
	{
		// Copied so that clearing items on the next load does not change the list the shown
		// adapter holds.
		loadItems();
		((ListView) getView()).setAdapter(new AttentionListAdapter(this, getActivity(), new ArrayList(items)));
	}

	private void loadItems()
	{
		Context context = getActivity().getApplicationContext();
		items.clear();
		// A null cursor leaves only the attention items.
		Cursor cursor = Package.queryActive(context);
		if (cursor != null)
		{
			try
			{
				while (cursor.moveToNext())
				{
					items.add(new ScanListItem(this, Package.populateFromCursor(cursor)));
				}
			}
			finally
			{
				cursor.close();
			}
		}
		// The scan item shows both on first run and while the first scan is pending.
		if (ProtectionStatus.isFirstRun(context) || ProtectionStatus.isFirstScanPending(context))
		{
			items.add(new ScanListItem(this, AttentionType.SCAN));
		}
		if (ProtectionStatus.isDeviceAdminDisabled(context))
		{
			items.add(new ScanListItem(this, AttentionType.DEVICE_ADMIN));
		}
		else if (ProtectionStatus.isPasswordInsufficient(context))
		{
			// Without an active admin the password cannot be judged, so it is only listed here.
			items.add(new ScanListItem(this, AttentionType.PASSWORD));
		}
		if (ProtectionStatus.isPasswordExpired(context))
		{
			items.add(new ScanListItem(this, AttentionType.PASSWORD_EXPIRED));
		}
	}
}
