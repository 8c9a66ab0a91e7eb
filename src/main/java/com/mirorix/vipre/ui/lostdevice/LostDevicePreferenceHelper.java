/*
 * Builds the lost-device preference screen for either an activity or a fragment owner and ties its
 * lost_device_enabled preference to device administration. When the user toggles it,
 * onPreferenceChange passes the new value to DeviceAdmin.setActive.
 */
package com.mirorix.vipre.ui.lostdevice;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.ui.BasePreferencesImpl;

public class LostDevicePreferenceHelper extends BasePreferencesImpl implements Preference.OnPreferenceChangeListener {
    public LostDevicePreferenceHelper(PreferenceActivity owner) {
        super(owner);
    }

    public LostDevicePreferenceHelper(PreferenceFragment owner) {
        super(owner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferences(R.xml.lost_device);
        Preference pref = findPreference("lost_device_enabled");
        // The listener is attached only if the XML declares this key.
        if (pref != null) {
            pref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Any exception from setActive is printed and swallowed, and returning true accepts the new
     * value whether or not setActive succeeded.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean, as sent by a two-state preference such as a checkbox.
        Boolean isChecked = (Boolean) newValue;
        try {
            DeviceAdmin.setActive(getActivity(), isChecked);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
