/*
 * Click handler that flips the fragment's anti-spam setting to the opposite of its current value.
 */
package com.mirorix.vipre.ui;

import android.os.RemoteException;
import android.view.View;

class AntiSpamToggleListener implements View.OnClickListener
{
	final AntiSpamConfigDetailsFragment _fragment;

	AntiSpamToggleListener(final AntiSpamConfigDetailsFragment fragment)
	{
		_fragment = fragment;
	}

	@Override
	public void onClick(final View view)
	{
		try
		{
			_fragment.setAntiSpamEnabled(!_fragment.isAntiSpamEnabled());
		}
		catch (final RemoteException e)
		{
			// The RemoteException is logged through the fragment and not rethrown, so the click
			// ends quietly.
			_fragment.logError("com.mirorix.vipre.ui.AntiSpamConfigDetailsFragment",
					"OnClickListener() - RemoteException", e);
		}
	}
}
