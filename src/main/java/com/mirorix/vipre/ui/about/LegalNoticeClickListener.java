/*
 * Opens the legal notice screen when its preference is tapped, and reports the click as handled.
 */
package com.mirorix.vipre.ui.about;

import android.content.Intent;
import android.preference.Preference;

import com.mirorix.vipre.ui.legalnotice.LegalNoticeActivity;

class LegalNoticeClickListener implements Preference.OnPreferenceClickListener {
    final AboutAppPreferences activity;

    LegalNoticeClickListener(AboutAppPreferences a) {
        activity = a;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final Intent legal = new Intent(activity.getApplicationContext(), LegalNoticeActivity.class);
        // NO_HISTORY keeps the notice off the back stack once the user leaves it; its result comes
        // back to AboutAppPreferences.onActivityResult.
        legal.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(legal, 42);
        return true;
    }
}
