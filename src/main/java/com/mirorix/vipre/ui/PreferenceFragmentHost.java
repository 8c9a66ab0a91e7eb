/*
 * Adapts a PreferenceFragment to PreferenceHost, sending XML loading and key lookups to the
 * fragment and reporting the fragment's activity as its own.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class PreferenceFragmentHost implements PreferenceHost
{
    private final PreferenceFragment fragment;

    public PreferenceFragmentHost(final PreferenceFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void addPreferences(final int preferenceXmlResource)
    {
        fragment.addPreferencesFromResource(preferenceXmlResource);
    }

    @Override
    public final Activity getActivity()
    {
        // Returns what the fragment returns, which is null while the fragment is not attached to
        // an activity.
        return fragment.getActivity();
    }

    @Override
    public Preference findPreference(final CharSequence key)
    {
        return fragment.findPreference(key);
    }

    @Override
    public boolean isActivityHost()
    {
        // False marks the fragment-backed host, so PremiumButtonController shows no premium button
        // here.
        return false;
    }
}
