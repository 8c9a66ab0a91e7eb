/*
 * Fragment form of the antivirus settings screen: it loads the same preference XML and forwards
 * onCreate, onResume and onPause to an AntivirusPreferencesImpl bound to this fragment, each after
 * the PreferenceFragment call.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.mirorix.vipre.business.R;

public class AntivirusPreferencesFragment extends PreferenceFragment
{
    private final AntivirusPreferencesImpl impl = new AntivirusPreferencesImpl(this);

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
        
    	// The resource is loaded before onCreate, so the impl runs with the preferences already
    	// present.
    	addPreferencesFromResource(R.xml.antivirus);
    	
    	impl.onCreate(savedInstanceState);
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
