/*
 * Hosts the antivirus settings screen as a sliding preference activity. It hands onCreate,
 * onResume and onPause to an AntivirusPreferencesImpl bound to this activity, each after the base
 * class has run that step.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.SlidingBasePreferenceActivity;

public class AntivirusPreferences extends SlidingBasePreferenceActivity
{
	/**
	 * Built at field initialization, before onCreate, so the impl exists for every lifecycle call
	 * below.
	 */
	private final AntivirusPreferencesImpl impl = new AntivirusPreferencesImpl(this);
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
        impl.onCreate(savedInstanceState);
        
        // Preferences are added after onCreate here, the reverse of AntivirusPreferencesFragment.
        impl.addPreferences(R.xml.antivirus);

        getActionBarCompat().setHomeTitle(null, 0);
    }

    @Override
    public void onResume()
    {
    	super.onResume();
    	impl.onResume();
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
        impl.onPause();
    }
}
