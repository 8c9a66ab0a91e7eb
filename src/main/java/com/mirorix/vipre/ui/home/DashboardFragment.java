/*
 * Builds the home dashboard list with three entries, security, lost device and settings, and adds
 * the same three screens to the shared SlidingMenuAdapter when the class loads. onCreateView
 * detects a tablet layout by inflating a probe layout, then builds the items and adapter; onResume
 * attaches the adapter and a click listener to the dashboard list found through the activity, and
 * onPause removes the click listener. In the tablet layout each resume switches the sliding-menu
 * targets to their HC screens.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.av.AntivirusPreferences;
import com.mirorix.vipre.ui.av.SecurityPreferencesHC;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferencesHC;
import com.mirorix.vipre.ui.settings.SettingsPreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferencesHC;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends BaseFragment
{
    /**
     * Raw list built in onCreateView; its order gives the row order: security, lost device,
     * settings.
     */
    List items = null;
    private DashboardAdapter adapter = null;
    
    /**
     * Set in onCreateView and read in onResume to decide whether to switch the menu targets.
     */
    boolean tabletLayout = false;
    
    /**
     * Runs once per class load, so the three entries are added through the adapter's static method
     * once, however many fragments are created.
     */
    static
    {
        // Push main preference activities to the SlidingMenu list.
        SlidingMenuAdapter.addItem(R.string.home_btn_security, R.drawable.home_btn_security, AntivirusPreferences.class);
        SlidingMenuAdapter.addItem(R.string.home_btn_lost_device, R.drawable.home_btn_lost_device, LostDevicePreferences.class);
        SlidingMenuAdapter.addItem(R.string.home_btn_settings, R.drawable.home_btn_settings, SettingsPreferences.class);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onCreateView() - enter"); //$NON-NLS-1$
        
        // A non-null result means the version of hc_tablet_test_layout picked for the current
        // configuration contains the honeycomb_tablet view; the probe view itself is discarded.
        tabletLayout = inflater.inflate(R.layout.hc_tablet_test_layout, container, false).findViewById(R.id.honeycomb_tablet) != null;
        // This view is returned, but onResume looks the list up through the activity instead of
        // through it.
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        
        // Create array of menu items
        items = new ArrayList(3);
        // Each item gets this fragment plus icon, title and summary resource ids.
        items.add(new DashboardItem(this, R.drawable.home_btn_security, R.string.home_btn_security, R.string.home_button_security_summary));
        items.add(new DashboardItem(this, R.drawable.home_btn_lost_device, R.string.home_btn_lost_device, R.string.home_btn_lost_device_summary));
        items.add(new DashboardItem(this, R.drawable.home_btn_settings, R.string.home_btn_settings, R.string.home_btn_settings_summary));
        
        // Set up adapter for the list view
        adapter = new DashboardAdapter(this, getActivity(), R.layout.dashboard_listview_item, items);
        
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onCreateView() - exit"); //$NON-NLS-1$
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onResume() - enter");
        super.onResume();
        
        if (tabletLayout)
        {
            // Runs on every resume while the tablet layout is in use, mapping each phone
            // preference screen to its HC counterpart.
            SlidingMenuAdapter.replaceItemClass(AntivirusPreferences.class, SecurityPreferencesHC.class);
            SlidingMenuAdapter.replaceItemClass(LostDevicePreferences.class, LostDevicePreferencesHC.class);
            SlidingMenuAdapter.replaceItemClass(SettingsPreferences.class, SettingsPreferencesHC.class);
        }
        
        
        // Fetched through the activity, so R.id.dashboard_list must be in the activity's view
        // hierarchy by the time of resume.
        ListView list = (ListView) getActivity().findViewById(R.id.dashboard_list);
        list.setDivider(null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new DashboardItemClickListener(this));
        
        
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onResume() - exit");
    }
    
    @Override
    public void onPause()
    {
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onPause() - enter");
        
        super.onPause();
        
        ListView list = (ListView) getActivity().findViewById(R.id.dashboard_list);
        // Only the click listener is removed; the adapter stays set, and the next resume attaches
        // a new listener.
        list.setOnItemClickListener(null);
        
        log("com.mirorix.vipre.ui.home.DashboardFragment", "onPause() - exit");
    }
    
    @Override
    public void finalize()
    {
        Log.d("com.mirorix.vipre.ui.home.DashboardFragment", "finalize()");
        try
        {
            super.finalize();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
    }
}
