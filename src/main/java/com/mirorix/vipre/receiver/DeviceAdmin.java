/*
 * Device-administrator receiver that activates or removes the app as admin and pushes passcode
 * rules from DeviceConfigurationProvider into DevicePolicyManager. It also keeps the provider's
 * admin and compliance flags in step with the system. Every policy setter first checks that the
 * matching policy was granted, and applyPolicies does nothing unless the admin is active. With
 * passcodes enabled, applyPolicies, onEnabled and onPasswordChanged compare
 * isActivePasswordSufficient with the stored compliance flag; only if they differ is the new value
 * saved and uploadIfRegistered called. The static enabled flag is separate from the system's admin
 * state.
 */
package com.mirorix.vipre.receiver;

import android.app.Activity;
import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;

import java.util.concurrent.TimeUnit;

public final class DeviceAdmin extends DeviceAdminReceiver {

	/**
	 * Process-wide flag read by isEnabled and written only by setEnabled and the static
	 * initializer; nothing in this class ties it to isAdminActive.
	 */
	private static boolean enabled;

	static {
		DeviceAdmin.enabled = false;
	}
	
	/**
	 * Asks the system each time rather than reading the enabled flag.
	 */
	public static boolean isActive(final Context context) {
		final ComponentName componentName = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final boolean activeAdmin = dpm.isAdminActive(componentName);
		return activeAdmin;
	}

	/**
	 * Opens the system's add-admin screen with the explanation string, and only when the admin is
	 * not already active, so repeated calls do not prompt again.
	 */
	public static void requestActivation(final Activity activity) {
		final ComponentName componentName = new ComponentName(activity, DeviceAdmin.class);
		final DevicePolicyManager policyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (!policyManager.isAdminActive(componentName)) {
			final Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);

			i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(StringIds2.device_admin_explanation));
			activity.startActivity(i);
		}
	}

	public static void deactivate(final Context context) {
		final ComponentName componentName = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager policyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (policyManager.isAdminActive(componentName)) {
			policyManager.removeActiveAdmin(componentName);
		}
	}

	/**
	 * When b is false, any exception from deactivation is logged and not rethrown. When b is true,
	 * only the system prompt is started, and the admin becomes active later if the user accepts.
	 */
	public static void setActive(final Activity activity, boolean b) {
		if (b) {
			DeviceAdmin.requestActivation(activity);
		} else {
			try {
				DeviceAdmin.deactivate(activity);
			} catch (Exception e) {
				Log.d("com.mirorix.vipre", "exception: ", e);
			}
		}
	}

	public static void applyPolicies(final Context context, final DeviceConfigurationProvider configurationProvider) {
		final ComponentName componentName = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.isAdminActive(componentName)) {
    	// Length, symbols, expiration and wipe limit are set before quality. With passcodes off,
    	// each setter writes a cleared value, e.g. zero minimum length and zero expiration.
    	DeviceAdmin.applyPasswordMinimumLength(dpm, componentName, configurationProvider);
    	DeviceAdmin.applyPasswordMinimumSymbols(dpm, componentName, configurationProvider);
    	DeviceAdmin.applyPasswordExpiration(dpm, componentName, configurationProvider);
    	DeviceAdmin.applyMaxFailedPasswords(dpm, componentName, configurationProvider);
    	DeviceAdmin.applyPasswordQuality(dpm, componentName, configurationProvider);
			// Compliance is re-checked and uploaded only when passcodes are enabled and the
			// system's answer differs from the stored flag, so an unchanged state causes no
			// upload.
			if (configurationProvider.isEnablePasscode()) {
				final boolean b = dpm.isActivePasswordSufficient();
				if (b != configurationProvider.isPasscodeCompliant()) {
					configurationProvider.setPasscodeCompliant(b);
					configurationProvider.uploadIfRegistered(context.getContentResolver());
				}
			}
		}
	}
	private static void applyPasswordQuality(final DevicePolicyManager dpm, final ComponentName cn, final DeviceConfigurationProvider dcp) {
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD)) {
			// Quality is chosen in steps, each overriding the last. It is UNSPECIFIED when
			// passcodes are off and SOMETHING when on, then ALPHANUMERIC if letters are required,
			// otherwise NUMERIC if a minimum length is set. On API 11 or later it becomes COMPLEX
			// whenever the non-alphanumeric minimum is above zero; e.g. alpha required with a
			// minimum of 2 symbols ends at COMPLEX with at least one letter and one digit.
			int policy = DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED;
			if (dcp.isEnablePasscode()) {
				policy = DevicePolicyManager.PASSWORD_QUALITY_SOMETHING;

				if (dcp.isRequireAlphaPasscode()) {
					policy = DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC;
				} else if (dcp.getMinPasscodeLength() > 0) {
					policy = DevicePolicyManager.PASSWORD_QUALITY_NUMERIC;
				}

				if (android.os.Build.VERSION.SDK_INT >= 11) { // Honeycomb or
																											// later
					if (dcp.getMinNonalphaPasscode() > 0) { // If NonAlphaChars
																									// > 0 enable
																									// complex password.
						policy = DevicePolicyManager.PASSWORD_QUALITY_COMPLEX;

						if (dcp.isRequireAlphaPasscode()) {
							dpm.setPasswordMinimumLetters(cn, 1);
							dpm.setPasswordMinimumNumeric(cn, 1);
						} else {
							// Without the alpha requirement, the complex policy sets the letter
							// and digit minimums back to zero.
							dpm.setPasswordMinimumLetters(cn, 0);
							dpm.setPasswordMinimumNumeric(cn, 0);
						}
					}
				}
			}
			dpm.setPasswordQuality(cn, policy);
		}
	}

	private static void applyPasswordMinimumLength(
			final DevicePolicyManager dpm, final ComponentName cn,
			final DeviceConfigurationProvider dcp) {
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD)) {
			if (dcp.isEnablePasscode()) {
				dpm.setPasswordMinimumLength(cn, dcp.getMinPasscodeLength());
			} else {
				dpm.setPasswordMinimumLength(cn, 0);
			}
		}
	}

	// setPasswordMinimumSymbols not introduced until Honeycomb 3.0 (11)
	private static void applyPasswordMinimumSymbols(
			final DevicePolicyManager dpm, final ComponentName cn,
			final DeviceConfigurationProvider dcp) {
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD)) {
			if (android.os.Build.VERSION.SDK_INT >= 11) { // Honeycomb or later
				if (dcp.isEnablePasscode()) {
					dpm.setPasswordMinimumSymbols(cn,
							dcp.getMinNonalphaPasscode());
				} else {
					dpm.setPasswordMinimumSymbols(cn, 0);
				}
			}
		}
	}

	private static void applyPasswordExpiration(final DevicePolicyManager dpm,
			final ComponentName cn, final DeviceConfigurationProvider dcp) {
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD)) {
			if (android.os.Build.VERSION.SDK_INT >= 11) { // Honeycomb or later
				if (dcp.isEnablePasscode()) {
					// The configured maximum age is in days and is converted to milliseconds, e.g.
					// 90 days becomes 7,776,000,000 ms; 0 is written when passcodes are off.
					dpm.setPasswordExpirationTimeout(cn, TimeUnit.MILLISECONDS
							.convert(dcp.getMaxPasscodeAge(), TimeUnit.DAYS));
				} else {
					dpm.setPasswordExpirationTimeout(cn, 0L);
				}
			}
		}
	}

	private static void applyMaxFailedPasswords(
			final DevicePolicyManager dpm, final ComponentName cn,
			final DeviceConfigurationProvider dcp) {
		// Both the watch-login and the wipe-data grants are needed here; zero turns wipe on failure
		// off.
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_WATCH_LOGIN)
		    &&
		    dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_WIPE_DATA)) {
			if (dcp.isEnablePasscode()) {
				dpm.setMaximumFailedPasswordsForWipe(cn,
						dcp.getMaxAttemptsPasscode());
			} else {
				dpm.setMaximumFailedPasswordsForWipe(cn, 0);
			}
		}
	}

	@Override
	public void onEnabled(final Context context, final Intent intent) {
		// The admin flag is saved and uploaded before the compliance check, so activation is
		// reported even when the passcode state is unchanged.
		setActiveAndSave(context, true);
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst(context.getContentResolver());
		if (dcp.isEnablePasscode()) {
			final boolean b = dpm.isActivePasswordSufficient();
			if (b != dcp.isPasscodeCompliant()) {
				dcp.setPasscodeCompliant(b);
				dcp.uploadIfRegistered(context.getContentResolver());
			}
		}
	}

	@Override
	public CharSequence onDisableRequested(final Context context, final Intent intent) {
		// The system shows the returned text to the user when they try to turn the admin off.
		return context.getString(StringIds2.disable_vipre_mobile_device_admin);
	}
	
  @Override
	public void onDisabled(final Context context, final Intent intent) {
		// Records deactivation in the provider and uploads it; no policy values are changed here.
		setActiveAndSave(context, false);
	}

	@Override
	public void onPasswordChanged(final Context context, final Intent intent) {
		Log.d("DeviceAdmin", "onPasswordChanged()");
		intent.getComponent();
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		final DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst(context.getContentResolver());
		// Same compliance check as applyPolicies, run because the new password may now meet or
		// miss the configured rules.
		if (dcp.isEnablePasscode()) {
			final boolean b = dpm.isActivePasswordSufficient();
			if (b != dcp.isPasscodeCompliant()) {
				dcp.setPasscodeCompliant(b);
				dcp.uploadIfRegistered(context.getContentResolver());
			}
		}
	}

	@Override
	public void onPasswordFailed(final Context context, final Intent intent) {
		// Failed attempts are only logged; the wipe limit set in applyMaxFailedPasswords is
		// enforced by the system.
		Log.d("DeviceAdmin", "onPasswordFailed()");
	}

	@Override
	public void onPasswordSucceeded(final Context context, final Intent intent) {
		final ComponentName cn = intent.getComponent();
		final DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if (dpm.hasGrantedPolicy(cn, DeviceAdminInfo.USES_POLICY_FORCE_LOCK)) {
			// After each successful unlock, sets the inactivity lock timeout to 20 minutes (20 ×
			// 60 = 1,200 seconds, or 1,200,000 ms), if the force-lock policy was granted.
			dpm.setMaximumTimeToLock(cn, TimeUnit.SECONDS.toMillis(20 * 60));
		}
	}

	@Override
	public String toString() {
		return "DeviceAdmin{" + "}";
	}
	
	/**
	 * Returns whatever uploadIfRegistered returns; the callers in this class ignore it.
	 */
	private int setActiveAndSave(Context context, boolean b) {
		int r = 0;
		final ContentResolver resolver = context.getContentResolver();
		DeviceConfigurationProvider dcp = DeviceConfigurationProvider.findFirst(resolver);
		dcp.setDeviceAdmin(b);
		r = dcp.uploadIfRegistered(resolver);
		return r;
	}

	public static boolean isFullyProvisioned(final Context context) {
		// Admin must be active and hold every policy it uses:
  	final ComponentName componentName = new ComponentName(context, DeviceAdmin.class);
		final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Each grant is checked only if the previous one held, so the result becomes false at the
		// first missing grant.
		boolean fullyProvisioned = devicePolicyManager.isAdminActive(componentName);
		if (fullyProvisioned) {
			fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_EXPIRE_PASSWORD);
			if (fullyProvisioned) {
				fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_FORCE_LOCK);
				if (fullyProvisioned) {
					// For minimumLength, quality & symbols
					fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_LIMIT_PASSWORD);
					if (fullyProvisioned) {
						fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_RESET_PASSWORD);
						if (fullyProvisioned) {
							// For watching failed login attempts
							fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_WATCH_LOGIN);
							if (fullyProvisioned) {
								fullyProvisioned = devicePolicyManager.hasGrantedPolicy(componentName, DeviceAdminInfo.USES_POLICY_WIPE_DATA);
							}
						}
					}
				}
			}
		}
  	return fullyProvisioned;
	}

	public static void setEnabled(final boolean enabled) {
		DeviceAdmin.enabled = enabled;
	}
	
	public static boolean isEnabled() {
		return enabled;
	}

}
