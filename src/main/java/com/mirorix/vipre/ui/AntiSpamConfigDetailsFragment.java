/*
 * Shows the anti-spam flag of the device configuration as a check box built in code. onResume
 * reads the flag from the first configuration row. setAntiSpamEnabled writes a new value to that
 * row through a content provider client and then sets the box to match.
 */
package com.mirorix.vipre.ui;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mirorix.vipre.provider.DeviceConfigurationProvider;

/**
 * Shows the anti-spam setting of the device configuration as a check box; a tap flips it.
 */
public class AntiSpamConfigDetailsFragment extends BaseFragment
{
	private CheckBox toggle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The check box is the whole view, and its state is filled in by onResume rather than
		// here.
		toggle = new CheckBox(getActivity());
		toggle.setOnClickListener(new AntiSpamToggleListener(this));
		return toggle;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		try
		{
			// The flag is read again on every resume, so a change made while paused shows. A
			// RemoteException leaves the box as it was and is only logged.
			toggle.setChecked(isAntiSpamEnabled());
		}
		catch (RemoteException e)
		{
			logError("com.mirorix.vipre.ui.AntiSpamConfigDetailsFragment", "onResume() - RemoteException", e);
		}
	}

	boolean isAntiSpamEnabled() throws RemoteException
	{
		return DeviceConfigurationProvider.findFirst(getActivity().getContentResolver()).isSpamBlockingEnabled();
	}

	void setAntiSpamEnabled(boolean enabled) throws RemoteException
	{
		DeviceConfigurationProvider configuration = DeviceConfigurationProvider.findFirst(getActivity().getContentResolver());
		ContentValues values = new ContentValues();
		values.put("antispam_enabled", enabled);
		ContentProviderClient client = getActivity().getContentResolver().acquireContentProviderClient(DeviceConfigurationProvider.contentUri);
		if (client != null)
		{
			try
			{
				// The row is addressed by appending its id to the provider URI; id 7 gives
				// contentUri/7.
				client.update(DeviceConfigurationProvider.contentUri.buildUpon().appendPath(Long.toString(configuration.getId())).build(), values, null, null);
			}
			finally
			{
				// The client is released in finally, so it is returned even when update throws.
				// The RemoteException still reaches the caller, and setChecked below is then
				// skipped.
				client.release();
			}
		}
		toggle.setChecked(enabled);
	}

	void logError(String tag, String message, Throwable error)
	{
		Log.e(tag, message, error);
	}
}
