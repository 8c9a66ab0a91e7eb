/*
 * Adapts a PreferenceActivity to PreferenceHost: loading XML, key lookups and getActivity all go
 * straight to the wrapped activity, which is itself returned as the activity.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class PreferenceActivityHost implements PreferenceHost
{
    private final PreferenceActivity activity;

    public PreferenceActivityHost(final PreferenceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void addPreferences(final int preferenceXmlResource)
    {
        activity.addPreferencesFromResource(preferenceXmlResource);
    }

    @Override
    public final Activity getActivity()
    {
        return activity;
    }

    @Override
    public Preference findPreference(final CharSequence key)
    {
        return activity.findPreference(key);
    }

    @Override
    public boolean isActivityHost()
    {
        // True marks the activity-backed host; PremiumButtonController uses this to decide whether
        // to show its button.
        return true;
    }
}
