/*
 * Drives the single "automatic_backup" checkbox for both activity and fragment hosts. onCreate
 * picks a preference layout by host kind, then sets the checkbox from the first device
 * configuration record read through the content resolver. A user toggle writes the new value to a
 * freshly read configuration and uploads it if registered. onDeviceConfigLoaded brings the
 * checkbox back in line with a configuration handed to it.
 */
package com.mirorix.vipre.ui.backup;

import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;
import com.mirorix.vipre.ui.utils.ObserverCallback;

public class BackupPreferencesController extends BasePreferencesImpl implements OnPreferenceChangeListener, ObserverCallback
{
    public BackupPreferencesController(PreferenceActivity activity)
    {
        super(activity);
    }
    
    public BackupPreferencesController(PreferenceFragment fragment)
    {
        super(fragment);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The activity host and the fragment host load different XML resources; each must define a
        // checkbox keyed "automatic_backup", or findPreference returns null and the calls below
        // throw.
        if (isActivityHost())
        {
            addPreferences(R.xml.backup);
        }
        else
        {
            addPreferences(R.xml.backup_with_fragments);
        }
        
        ContentResolver contentResovler = getActivity().getContentResolver();
        DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.findFirst(contentResovler);
        
        // Checkbox preference "Enable Auto-Backup"
        CheckBoxPreference auto_backup = (CheckBoxPreference) findPreference("automatic_backup");
        auto_backup.setOnPreferenceChangeListener(this);
        auto_backup.setChecked(deviceConfig.isBackupEnabled());
    }
    
    // Preference changes processing.
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The cast to Boolean holds because this listener is set only on the checkbox in onCreate;
        // the configuration is read again here so the write goes to the current record.
        boolean isChecked = (Boolean) newValue;
        
        ContentResolver contentResolver = getActivity().getContentResolver();
        DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.findFirst(contentResolver);
        
        deviceConfig.setBackupEnabled(isChecked);
        
        deviceConfig.uploadIfRegistered(contentResolver);
        
        // Returning true lets the checkbox keep the new checked state.
        return true;
    }
    
    /**
     * Synchronized on the controller, so overlapping reports set the checkbox one at a time; it
     * uses the configuration passed in rather than reading it again.
     */
    @Override
    synchronized protected void onDeviceConfigLoaded(DeviceConfigurationProvider deviceConfiguration)
    {
        ((CheckBoxPreference) findPreference("automatic_backup")).setChecked(deviceConfiguration.isBackupEnabled());
    }
}
