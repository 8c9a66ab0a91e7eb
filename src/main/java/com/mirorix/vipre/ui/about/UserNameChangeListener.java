/*
 * Saves a name typed into the about screen's edit preference to the user record bound at
 * construction, then shows it as the summary.
 */
package com.mirorix.vipre.ui.about;

import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;

import com.mirorix.vipre.provider.UserProvider;

class UserNameChangeListener implements Preference.OnPreferenceChangeListener {
    final AboutAppPreferences activity;

    final UserProvider provider;

    UserNameChangeListener(AboutAppPreferences a, UserProvider up) {
        activity = a;
        provider = up;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        final EditTextPreference etp = (EditTextPreference) preference;
        @SuppressWarnings("unused") final String value = etp.getText();
        // newValue is the typed text; it is set on the held record, and the update goes to that
        // record's own uri, built from its id.
        provider.setName(newValue.toString());
        final Uri update = UserProvider.CONTENT_URI.buildUpon().appendPath(Long.toString(provider.getId())).build();
        activity.getContentResolver().update(update, provider.getValues(), null, null);
        preference.setSummary(provider.getName());
        // Returning true lets the preference store the new text as well.
        return true;
    }
}
