/*
 * Common view of a preference activity or fragment, so controllers can load and look up
 * preferences either way.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.preference.Preference;

public interface PreferenceHost
{
    Activity getActivity();

    Preference findPreference(CharSequence key);

    void addPreferences(int preferenceXmlResourceId);

    boolean isActivityHost();
}
