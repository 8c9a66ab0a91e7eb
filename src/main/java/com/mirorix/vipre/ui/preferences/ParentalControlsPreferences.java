/*
 * Tracked activity host for the parental controls screen. The helper is built as a field, which
 * works because its constructor reads nothing. It forwards onCreate, onResume and onPause to the
 * helper after each base call.
 */
package com.mirorix.vipre.ui.preferences;

import android.os.Bundle;

import com.mirorix.vipre.tracking.TrackedPreferenceActivity;

public class ParentalControlsPreferences extends TrackedPreferenceActivity {
    final ParentalControlsHelper parentalControlsHelper = new ParentalControlsHelper(this);

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        parentalControlsHelper.onCreate(savedState);
    }

    @Override
    public void onResume() {
        super.onResume();
        parentalControlsHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        parentalControlsHelper.onPause();
    }
}
