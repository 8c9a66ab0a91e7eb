/*
 * Fragment counterpart of BackupPreferences: it forwards create, destroy, start, stop, pause and
 * resume to a BackupPreferencesController built with this fragment, each after the superclass
 * call.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class BackupPreferencesFragment extends PreferenceFragment
{
    /**
     * Final and built with the fragment, so one controller serves this fragment instance for its
     * whole life.
     */
    private final BackupPreferencesController backupController = new BackupPreferencesController(this);
    
    /** Called when the fragment is first created. */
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
