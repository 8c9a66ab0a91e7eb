/*
 * Shows the backup settings as preference headers loaded from an XML resource, sets up a premium
 * button that is refreshed on each resume, and sends the action-bar home item back to
 * HomeFragmentActivity.
 */
package com.mirorix.vipre.ui.backup;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.PremiumButtonController;
import com.mirorix.vipre.ui.home.HomeFragmentActivity;

import java.util.List;

public class BackupPreferencesHC extends TrackedPreferenceActivity
{
	/**
	 * Set up once in onCreate through setupPremiumButton and notified on every resume so the
	 * button can follow changes made while paused.
	 */
	private final PremiumButtonController headersController = new PremiumButtonController(this);
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        headersController.setupPremiumButton();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        headersController.onResume();
    }
    
    @Override
    public void onBuildHeaders(List target)
    {
        // The framework calls this to fill target; the entries come from the backup_headers
        // resource.
        loadHeadersFromResource(R.xml.backup_headers, target);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	Class actionClassTarget = HomeFragmentActivity.class;
        if (actionClassTarget != null)
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                    Intent actionClassIntent = new Intent(this, actionClassTarget);
                    // With CLEAR_TOP, if the home activity is already in the task, the activities
                    // above it are finished and it comes forward instead of a new copy stacking on
                    // top.
                    actionClassIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(actionClassIntent);
                    break;
            }
        }
        // true is returned for every item, matched or not, so each selection is reported as
        // handled.
        return true;
    }

}
