package com.mirorix.vipre.ui.av;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.utils.ProtectionStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Dashboard side B: the active threats followed by the protection items that need the user's
 * attention; tapping a threat tells the host (a PackageViewListener).
 */
public class ScanDetailsThreatsAndAttentionListFragment extends BaseFragment
{
	private static final String FIRST_RUN_ARGUMENT_KEY = "com.mirorix.vipre.ui.av.ScanDetailsThreatsAndAttentionListFragment.FirstRun";

	List items = new ArrayList();

	public ScanDetailsThreatsAndAttentionListFragment()
	{
	}

	public ScanDetailsThreatsAndAttentionListFragment(boolean isFirstRun)
	{
		Bundle args = new Bundle();
		args.putBoolean(FIRST_RUN_ARGUMENT_KEY, isFirstRun);
		setArguments(args);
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
		loadItems();
		((ListView) getView()).setAdapter(new AttentionListAdapter(this, getActivity(), new ArrayList(items)));
	}

	private void loadItems()
	{
		Context context = getActivity().getApplicationContext();
		items.clear();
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
		boolean firstRun = getArguments() != null && getArguments().getBoolean(FIRST_RUN_ARGUMENT_KEY, false);
		if (firstRun || ProtectionStatus.isFirstScanPending(context))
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
