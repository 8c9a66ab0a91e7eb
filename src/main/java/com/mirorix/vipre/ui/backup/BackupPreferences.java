/*
 * Hosts the backup settings screen as a standalone preference activity, handing each lifecycle
 * callback to a BackupPreferencesController after the superclass call, so the controller always
 * sees the activity already created, started, paused or resumed.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;

import com.mirorix.vipre.tracking.TrackedPreferenceActivity;

public class BackupPreferences extends TrackedPreferenceActivity
{
    /**
     * Created at field initialization with this activity, so the controller exists before onCreate
     * forwards to it and lives as long as this activity instance.
     */
    private BackupPreferencesController backupController = new BackupPreferencesController(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        backupController.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        backupController.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        backupController.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        backupController.onStop();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        backupController.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        backupController.onResume();
    }
}
