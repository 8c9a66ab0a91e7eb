/*
 * Fragment form of the backup-content screen, forwarding create, destroy, start, stop, pause and
 * resume to a ManageBackupsController built with this fragment, each after the superclass call.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;
import android.preference.PreferenceFragment;

public class ManageBackupsPreferencesFragment extends PreferenceFragment
{
    /**
     * One controller per fragment instance; it keeps the four checkbox references for the
     * fragment's life.
     */
    private ManageBackupsController manageController = new ManageBackupsController(this);
    
    /** Called when the fragment is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before onResume, because that method uses the checkbox fields set up here.
        manageController.onCreate(savedInstanceState);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        manageController.onDestroy();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        manageController.onStart();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        manageController.onStop();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        manageController.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Reads premium and the backup configuration again on each resume, so changes made while
        // the fragment was paused show up here.
        manageController.onResume();
    }
    
}
