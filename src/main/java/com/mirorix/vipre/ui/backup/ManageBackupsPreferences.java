/*
 * Standalone preference activity for choosing backup content; it relays create, destroy, start,
 * stop, pause and resume to a ManageBackupsController after each superclass call, so the checkbox
 * setup in onCreate comes before the state refresh in onResume.
 */
package com.mirorix.vipre.ui.backup;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class ManageBackupsPreferences extends PreferenceActivity
{
    /**
     * Created at field initialization with this activity, so it exists before onCreate forwards to
     * it.
     */
    private ManageBackupsController manageController = new ManageBackupsController(this);
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
        manageController.onResume();
    }
}
