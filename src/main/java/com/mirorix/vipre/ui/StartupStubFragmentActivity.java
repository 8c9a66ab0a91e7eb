/*
 * Entry screen that records analytics details, routes to the dashboard or the registration wizard,
 * and then finishes itself. On a fresh start (no saved state), it sets custom variables for
 * tier-one status and the product name and passes that name to error reporting. Routing reads the
 * content providers. A local user, a device id and a configuration row, with device admin not
 * enabled, lead to the dashboard after the account type is recorded. Any other combination leads
 * to registration. The last intent started is kept in a field that onActivityResult and toString
 * read.
 */
package com.mirorix.vipre.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.tracking.AnalyticsTracker;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;
import com.mirorix.vipre.ui.registration.RegistrationWizardActivity;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.ErrorReportHelper;

/**
 * An empty stub that passes control either to the registration wizard or to
 * the dashboard.
 */
public class StartupStubFragmentActivity extends BaseFragmentActivity
{
	private final static String TAG = "com.mirorix.vipre.ui.StartupStubFragmentActivity";
	/**
	 * Null until startRegistration or startDashboard runs.
	 */
	private Intent _startIntent;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		logDebug(TAG, "onCreate - enter");

		super.onCreate(savedInstanceState);

		// Skipped when the activity is restored from saved state, so these values are set only on
		// a fresh launch.
		if (savedInstanceState == null)
		{
			// track whether this device is "tier1"
			final boolean tier1 = DeviceUtil.hasPlayServicesOrAccount(this);
			final String tierOneDevice = tier1 ? "Yes"
					: "No";
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			// Slots 1, 2 and 3 are used in this file, each with the same trailing argument 1.
			analytics.setCustomVariable(1, "TierOneDevice", tierOneDevice, 1);
			// save off the product as a custom variable
			final String system = getApplicationContext().getString(
					R.string.settings_name);
			analytics.setCustomVariable(2, "System", system, 1);
			// set the environment for error reporting
			ErrorReportHelper.setEnvironment(system);
		}

		final ContentResolver resolver = getContentResolver();
		// These three checks run on every create, including after a restore.
		final boolean isRegistered = UserProvider.hasLocalUser(resolver);
		final boolean deviceIdFound = DeviceProvider.hasDeviceId(resolver);
		final boolean deviceFound = DeviceConfigurationProvider
				.hasDevice(resolver);

		// A device counts as registered only when both the device id and a configuration row
		// exist.
		boolean deviceRegistered = deviceIdFound && deviceFound;

		// Enabled device admin also routes to registration, even for a fully registered user.
		if (isRegistered && deviceRegistered && !DeviceAdmin.isEnabled())
		{
			final DeviceProvider device = DeviceProvider.getFirst(resolver);
			final SubscriptionDataProvider subscription = SubscriptionDataProvider
					.loadLocal(resolver);
			final String licenseDefinition = device.getLicenseType();
			final boolean isTrial = subscription.isTrial();
			final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
			// Any non-premium license, or any trial, goes here: "premium" with a trial gives
			// "trial", and another license without a trial gives "free". Only premium without a
			// trial reaches the else branch.
			if (!"premium".equals(licenseDefinition) || isTrial)
			{
				analytics.setCustomVariable(3, "AccountType",
						isTrial ? "trial" : "free", 1);
			}
			else
			{
				analytics.setCustomVariable(3, "AccountType", "premium", 1);
			}
			startDashboard();
		}
		else
		{
			startRegistration();
		}

		logDebug(TAG, "onCreate - exit");
	}

	private void startRegistration()
	{
		// Kept in the field so onActivityResult can read its extras and toString can show it.
		_startIntent = new Intent(StartupStubFragmentActivity.this,
				RegistrationWizardActivity.class);
		startActivity(_startIntent);
		// The stub finishes right after starting the next screen, so it does not stay behind it.
		StartupStubFragmentActivity.this.finish();
	}

	private void startDashboard()
	{
		_startIntent = new Intent(StartupStubFragmentActivity.this,
				HomeFragmentActivity.class);
		// REORDER_TO_FRONT brings an existing dashboard instance forward instead of stacking a new
		// one.
		_startIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(_startIntent);
		StartupStubFragmentActivity.this.finish();
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		logDebug(TAG, "onActivityResult - enter");

		// _startIntent is set only by startRegistration or startDashboard, so a result arriving
		// before either has run would dereference null.
		final String stubString = _startIntent
				.getStringExtra("com.caldabex.stub.activity");
		// Both markers start the dashboard; any other value, including a missing extra (null),
		// falls through and does nothing.
		if ("device-admin".equals(stubString))
		{
			logDebug(TAG, "onActivityResult - DEVICE_ADMIN: startDashboard()");
			startDashboard();
		}
		else if ("restoredevice".equals(stubString))
		{
			logDebug(TAG, "onActivityResult - RESTOREDEVICE: startDashboard()");
			startDashboard();
		}

		logDebug(TAG, "onActivityResult - exit");
	}

    @Override
    public String toString() {
        // Shows the stored start intent, which prints as null before any routing.
        final StringBuilder buf = new StringBuilder();
        buf.append("StartupStubFragmentActivity");
        buf.append("{_startIntent=").append(_startIntent);
        buf.append('}');
        return buf.toString();
    }

    @Override
    public void finalize()
    {
        // Logs on collection; anything thrown by super.finalize is printed rather than passed on.
        Log.d(TAG, "finalize()");
        try
        {
            super.finalize();
        }
        catch(Throwable ex)
        {
            ex.printStackTrace();
        }
    }
}
