/*
 * Displays an attention message whose details text is hidden while the scan progress bar is
 * visible and shown again, reset to the attention_details text, when the bar goes away.
 */
package com.mirorix.vipre.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.ui.av.UsesScanProgressBarFragment;

public class AttentionFragment extends UsesScanProgressBarFragment
{
    private static final String TAG = AttentionFragment.class.getCanonicalName();
    /**
     * Set in onCreateView; onProgressBarVisibilityChanged dereferences it, so that callback must
     * not arrive before the view exists.
     */
    private TextView detailsView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log(TAG, "onCreateView() - enter");
        
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_attention, container, false);
        
        detailsView = (TextView) fragmentView.findViewById(R.id.attention_details);
        
        log(TAG, "onCreateView() - exit");
        
        return fragmentView;
    }
    
    @Override
    protected void onProgressBarVisibilityChanged(boolean visible)
    {
        log(TAG, "scanProgressBarVisibilityChanged() - visible=" + visible);
        
        if (visible)
        {
            // INVISIBLE rather than GONE keeps the text's space in the layout, so the views around
            // it do not move while the bar shows.
            detailsView.setVisibility(View.INVISIBLE);
        }
        else
        {
            detailsView.setText(R.string.attention_details);
            detailsView.setVisibility(View.VISIBLE);
        }
    }
    
}
