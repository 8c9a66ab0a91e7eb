/*
 * Shows a banner with a message and an action button whose texts come either from an
 * update-available flag or from the device record. While resumed it listens to two sources, the
 * default shared preferences for one update key and a content URI for the current device row, and
 * both lead to refreshBanner, which posts a BannerUpdateTask to the UI thread. onPause unregisters
 * both listeners and onDestroy drops the view and listener references. The hosting activity must
 * implement BannerActionListener, which onAttach checks.
 */
package com.mirorix.vipre.ui.home;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.ObserverCallback;

public class BannerFragment extends BaseFragment implements OnSharedPreferenceChangeListener, ObserverCallback
{
    /**
     * Taken from the host activity in onAttach and cleared in onDestroy.
     */
    BannerActionListener actionListener;
    
    private Button actionButton;
    private TextView messageView;
    
    private ActivityContentObserver observer;
    
    /**
     * Package-private and not assigned by any method of this class; while it is true, updateTicker
     * shows the update texts ahead of anything else.
     */
    boolean updateAvailable = false;
    
    /**
     * Kept only between onResume and onPause so the listener is unregistered from the same
     * instance it was registered on.
     */
    SharedPreferences preferences;
    
    /**
     * Device record read once in onCreateView.
     */
    DeviceProvider deviceProvider;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log("com.mirorix.vipre.ui.home.BannerFragment", "onCreateView() - enter"); //$NON-NLS-1$
        
        deviceProvider = DeviceProvider.getFirst(getActivity().getContentResolver());
        
        View view = inflater.inflate(R.layout.banner_fragment, container, false);
        
        actionButton = (Button) view.findViewById(R.id.ticker_action);
        actionButton.setOnClickListener(new BannerClickListener(this));
        
        messageView = (TextView) view.findViewById(R.id.ticker_message);
        
        log("com.mirorix.vipre.ui.home.BannerFragment", "onCreateView() - exit"); //$NON-NLS-1$
        
        return view;
    }
    
    @Override
    public void onResume()
    {
        log("com.mirorix.vipre.ui.home.BannerFragment", "onResume() - enter"); //$NON-NLS-1$
        
        super.onResume();
        
        // Re-enabled on every resume, whatever state it was left in.
        actionButton.setEnabled(true);
        
        // Listen for update advisory
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        preferences.registerOnSharedPreferenceChangeListener(this);
        
        DeviceProvider deviceProvider = DeviceProvider.getFirst(getActivity().getContentResolver());
        
        // Set up watch of database content for changes to fire update ticker
        final Uri notifyUri = DeviceProvider.detailUri.buildUpon().appendPath(Long.toString(deviceProvider.getId())).build();
        observer = ActivityContentObserver.registerForFragment(this, this, notifyUri);
        
        // Called once directly so the banner is filled right away instead of waiting for the first
        // change notification.
        onChanged(false);
        
        log("com.mirorix.vipre.ui.home.BannerFragment", "onResume() - exit"); //$NON-NLS-1$
    }
    
    @Override
    public void onPause()
    {
        log("com.mirorix.vipre.ui.home.BannerFragment", "onPause() - enter"); //$NON-NLS-1$
        
        super.onPause();
        
        // The null checks and resets make a second onPause, or one with nothing registered, do
        // nothing.
        if (null != observer)
        {
            ActivityContentObserver.unregister(observer);
            observer = null;
        }
        
        if (null != preferences)
        {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            preferences = null;
        }
        
        log("com.mirorix.vipre.ui.home.BannerFragment", "onPause() - exit"); //$NON-NLS-1$
    }
    
    @Override
    public void onDestroy()
    {
        log("com.mirorix.vipre.ui.home.BannerFragment", "onDestroy() - enter"); //$NON-NLS-1$
        
        super.onDestroy();
        
        // Clearing the click listener releases the BannerClickListener, which was built holding
        // this fragment.
        actionButton.setOnClickListener(null);
        actionButton = null;
        
        messageView = null;
        
        observer = null;
        actionListener = null;
        
        log("com.mirorix.vipre.ui.home.BannerFragment", "onDestroy() - exit"); //$NON-NLS-1$
    }
    
    @Override
    public void finalize()
    {
        Log.d("com.mirorix.vipre.ui.home.BannerFragment", "finalize()"); //$NON-NLS-1$
        
        try
        {
            super.finalize();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        
        actionListener = asActionListener(activity);
    }
    
    /**
     * Rethrows with a message naming the activity, so a host without the interface fails at attach
     * time with a readable error.
     */
    public static BannerActionListener asActionListener(Activity activity)
    {
        try
        {
            return ((BannerActionListener) activity);
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IBannerActionClickedListener"); //$NON-NLS-1$
        }
    }
    
    /**
     * Refresh the banner when the observed device content changes
     */
    @Override
    public void onChanged(boolean selfChange)
    {
        refreshBanner();
    }
    
    /**
     * Listen for update available flag
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Only this one key triggers a refresh; changes to any other preference are ignored.
        if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) //$NON-NLS-1$
        {
            refreshBanner();
        }
    }
    
    private void refreshBanner()
    {
        // getActivity returns null once the fragment is detached, and then the refresh is dropped;
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new BannerUpdateTask(this, activity));
        }
    }
    
    /**
     * Initialize or update the ticker
     */
    void updateTicker(DeviceProvider deviceProvider)
    {
        if (updateAvailable)
        {
            actionButton.setText(R.string.update_action_text);
            messageView.setText(R.string.update_message_text);
        }
        else if (deviceProvider.hasDeviceIdValue())
        {
            actionButton.setText(deviceProvider.getTickerActionText());
            messageView.setText(deviceProvider.getTickerMessage());
        }
        else
        {
            actionButton.setText(R.string.upgrade_now);
            messageView.setText(R.string.upsale_premium);
        }
    }
}
