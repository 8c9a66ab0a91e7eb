/*
 * Static checks for whether the device still needs setup: a pending first scan, an inactive device
 * admin, or an insufficient or expired password. One preference key marks that the app has run;
 * markFirstRun writes it once, and the first-run and scan checks only test whether it exists. The
 * password checks query the DevicePolicyManager about the DeviceAdmin component.
 */
package com.mirorix.vipre.ui.utils;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.receiver.DeviceAdmin;

/*
 * Helpers for checking the device's protection status.
 */
public class ProtectionStatus
{
	private static final String LOG_TAG = ProtectionStatus.class.getCanonicalName();
	private static final String FIRST_SCAN_KEY = LOG_TAG + ".FirstScan";

	public static boolean needsSetup(Context context)
	{
		// Evaluates left to right and stops at the first true check.
		return isFirstScanPending(context) || isDeviceAdminDisabled(context) || isPasswordInsufficient(context) || isPasswordExpired(context);
	}

	// true if there is no active device admin or the password is insufficient.
	public static boolean isPasswordInsufficient(Context context)
	{
		ComponentName me = new ComponentName(context, DeviceAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// With no active admin, the password counts as insufficient.
		return dpm.isAdminActive(me) ? !dpm.isActivePasswordSufficient() : true;
	}

	// if password expires
	public static boolean isPasswordExpired(Context context)
	{
		// if set and in the past then it's expired
		ComponentName me = new ComponentName(context, DeviceAdmin.class);
		DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		boolean isExpired = false;
		if(dpm.isAdminActive(me))
		{
			long expireTime = dpm.getPasswordExpiration(me);
			boolean pastExpiry = false;
			// Example: an expiry one second ago gives a negative difference, so pastExpiry is
			// true.
			if(expireTime - System.currentTimeMillis() < 0)
			{
				pastExpiry = true;
			}
			boolean debug = context.getApplicationContext().getResources().getBoolean(R.bool.debug);
			if(debug)
			{
				Log.d(LOG_TAG, "Password expiry date: " + expireTime);
			}
			// A value of 0 means no expiry is set, so the method returns false even though 0 is in
			// the past.
			if(expireTime == 0)
			{
				if(debug)
				{
					Log.d(LOG_TAG, "Password expiration is not set.");
				}
			}
			else
			{
				if(debug)
				{
					Log.d(LOG_TAG, pastExpiry ? "Password is expired." : "Password about to expire.");
				}
				isExpired = pastExpiry;
			}

		}
		return isExpired;
	}

	public static boolean isDeviceAdminDisabled(Context context)
	{
		return !DeviceAdmin.isActive(context);
	}

	public static boolean isFirstScanPending(Context context)
	{
		// The first scan is pending only after markFirstRun has run and while no scans are
		// counted.
		return hasFlag(context, FIRST_SCAN_KEY) && !hasScanHistory(context);
	}

	public static boolean hasScanHistory(Context context)
	{
		// Without the flag, this returns false without querying the scan count.
		return hasFlag(context, FIRST_SCAN_KEY) ? ScanDetails.countScans(context, true) > 0 : false;
	}

	public static boolean isFirstRun(Context context)
	{
		return !hasFlag(context, FIRST_SCAN_KEY);
	}

	public static void markFirstRun(Context context)
	{
		setFlagIfAbsent(context, FIRST_SCAN_KEY);
	}

	// set flag
	private static void setFlagIfAbsent(Context context, String key)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// An existing key is never rewritten, so only the first call stores the flag, and commit
		// writes it synchronously.
		if(!pref.contains(key))
		{
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean(key, true);
			edit.commit();
		}
	}

	private static boolean hasFlag(Context context, String key)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return pref.contains(key);
	}
}
