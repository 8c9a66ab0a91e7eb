/*
 * Manages four checkboxes that choose what gets backed up: contacts, bookmarks, pictures and
 * dictionary words. onCreate loads the manage_backups layout and keeps a reference to each
 * checkbox; onResume reads the premium flag from the device record and applies the stored
 * configuration, and onDeviceConfigLoaded applies a configuration handed to it. A toggle writes
 * the matching flag to a freshly read configuration and uploads it if registered. The lifecycle
 * and change methods are final, so subclasses cannot override them.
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
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BasePreferencesImpl;

public class ManageBackupsController extends BasePreferencesImpl implements OnPreferenceChangeListener
{
    /**
     * Cached on each onResume and used only to enable or disable the bookmarks, pictures and
     * dictionary checkboxes; contacts stays enabled either way.
     */
    protected boolean premium; // Is the application upgraded to premium?

    /**
     * Set in onCreate and compared by reference in onPreferenceChange; they stay null until
     * onCreate runs, so onResume and onDeviceConfigLoaded depend on onCreate having run first.
     */
    protected CheckBoxPreference backupContactsPref;
    protected CheckBoxPreference backupBookmarksPref;
    protected CheckBoxPreference backupPicturesPref;
    protected CheckBoxPreference backupDictionaryPref;

    public ManageBackupsController(PreferenceActivity activity)
    {
        super(activity);
    }
    
    public ManageBackupsController(PreferenceFragment fragment)
    {
        super(fragment);
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // All four keys below must exist in this layout as checkboxes, or findPreference gives
        // null and the listener calls throw.
        addPreferences(R.xml.manage_backups);
        
        // Checkbox preference "Backup contacts"
        backupContactsPref = (CheckBoxPreference) findPreference("backup_contacts");
        backupContactsPref.setOnPreferenceChangeListener(this);
        
        // Checkbox preference "Backup bookmarks"
        backupBookmarksPref = (CheckBoxPreference) findPreference("backup_bookmarks");
        backupBookmarksPref.setOnPreferenceChangeListener(this);
        
        // Checkbox preference "Backup pictures"
        backupPicturesPref = (CheckBoxPreference) findPreference("backup_pictures");
        backupPicturesPref.setOnPreferenceChangeListener(this);
        
        // Checkbox preference "Backup dictionary words"
        backupDictionaryPref = (CheckBoxPreference) findPreference("backup_dictionary");
        backupDictionaryPref.setOnPreferenceChangeListener(this);
    }
    
    @Override
    public final void onResume()
    {
        super.onResume();
        // Read before applying states because applyPreferenceStates uses this field to set the
        // enabled flags.
        premium = DeviceProvider.getFirst(getResolver()).isPremium(); // Is Premium enable?
                                                                              
        // Follow the current backup configuration.
        applyPreferenceStates(DeviceConfigurationProvider.findFirst(getActivity().getContentResolver()));
    }
    
    // Preference changes processing.
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // The cast holds because this listener is registered only on the four checkboxes set up in
        // onCreate.
        boolean isChecked = (Boolean) newValue;
        
        ContentResolver contentResolver = getActivity().getContentResolver();
        DeviceConfigurationProvider deviceConfig = DeviceConfigurationProvider.findFirst(contentResolver);
        
        // The checkboxes are matched by identity against the fields set in onCreate; any other
        // preference changes nothing but is still uploaded.
        if (preference == backupContactsPref)
        {
            deviceConfig.setBackupContacts(isChecked);
        }
        else if (preference == backupBookmarksPref)
        {
            deviceConfig.setBackupBookmarks(isChecked);
        }
        else if (preference == backupPicturesPref)
        {
            deviceConfig.setBackupPictures(isChecked);
        }
        else if (preference == backupDictionaryPref)
        {
            deviceConfig.setBackupDictionary(isChecked);
        }
        
        deviceConfig.uploadIfRegistered(contentResolver);
        
        // The write went to the configuration read at the top of this call; returning true lets
        // the checkbox take its new state.
        return true;
    }
    
    /**
     * Each checkbox shows the stored flag, but only bookmarks, pictures and dictionary follow
     * premium for being enabled. Example: with premium false and bookmarks stored true, the
     * bookmarks box shows checked but greyed out and cannot be toggled, while contacts still can.
     */
    private void applyPreferenceStates(DeviceConfigurationProvider deviceConfig)
    {
        backupContactsPref.setChecked(deviceConfig.isBackupContacts());
        
        backupBookmarksPref.setChecked(deviceConfig.isBackupBookmarks());
        backupBookmarksPref.setEnabled(premium);
        
        backupPicturesPref.setChecked(deviceConfig.isBackupPictures());
        backupPicturesPref.setEnabled(premium);
        
        backupDictionaryPref.setChecked(deviceConfig.isBackupDictionary());
        backupDictionaryPref.setEnabled(premium);
    }
    
    /**
     * Synchronized on the controller, so overlapping reports apply their states one after another.
     */
    @Override
    final synchronized protected void onDeviceConfigLoaded(DeviceConfigurationProvider deviceConfiguration)
    {
        // Uses the premium value from the last resume, so a change in premium state shows up only
        // after the next onResume.
        applyPreferenceStates(deviceConfiguration);
    }
}
