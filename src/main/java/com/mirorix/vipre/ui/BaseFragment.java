package com.mirorix.vipre.ui;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.mirorix.vipre.VipreApplication;

/**
 * Base of the app's support fragments: logging helpers and access to the application.
 */
public class BaseFragment extends Fragment
{
	public void log(String tag, String message)
	{
		Log.i(tag, message);
	}

	public void logDebug(String tag, String message)
	{
		Log.d(tag, message);
	}

	public VipreApplication getApp()
	{
		// Works only while attached; once detached, getActivity returns null.
		return (VipreApplication) getActivity().getApplication();
	}
}
