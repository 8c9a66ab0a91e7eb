/*
 * Decorator that lets a pending app update take over another banner's callbacks. While the
 * update-available flag in the default shared preferences is true, the banner is shown, labelled
 * with the update action text, and opens UpdateActivity. Otherwise each call is passed to the
 * wrapped fallback.
 */
package com.mirorix.vipre.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.update.UpdateActivity;

public class UpdateBanner implements ProtectionCallbacks {
    private final ProtectionCallbacks fallback;

    /**
     * A null fallback fails in each method as soon as no update is pending.
     */
    public UpdateBanner(final ProtectionCallbacks fallback) {
        this.fallback = fallback;
    }

    @Override
    public boolean isEnabled(final Context context) {
        // While an update is pending, the fallback is not queried at all.
        return isUpdateAvailable(context) || fallback.isEnabled(context);
    }

    @Override
    public String getSummary(final Context context) {
        return isUpdateAvailable(context)
                ?context.getString(R.string.update_action_text)
                :fallback.getSummary(context);
    }

    @Override
    public void apply(final Context context) {
        if (isUpdateAvailable(context)) {
            // The application context is not an Activity, so NEW_TASK is required to start the
            // activity from it.
            final Context appContext = context.getApplicationContext();
            final Intent intent = new Intent(appContext, UpdateActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } else {
            fallback.apply(context);
        }
    }

    private boolean isUpdateAvailable(final Context context) {
        // The flag is read afresh on every call and a missing key counts as no update; the three
        // methods can disagree if the flag changes between calls.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
    }
}
