/*
 * Shows the antivirus summary panel: a secured or threats-found state chosen from the count of
 * active packages, plus the date of the latest scan. The state is refreshed on each resume and
 * again when a scan-state callback of type 5 arrives. The scan date is hidden while the scan
 * progress bar is up and is redrawn from the latest ScanDetails once the bar goes away. Every
 * later method uses the views cached in onCreateView, so they rely on it having run.
 */
package com.mirorix.vipre.ui.av;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;

import java.text.DateFormat;
import java.util.Date;

public class AntivirusSideAFragment extends UsesScanProgressBarFragment
{
	private static final String TAG = AntivirusSideAFragment.class.getCanonicalName();
	
	private View securedIcon;
	private View threatsIcon;
	private TextView scanDateLabel;
	private TextView scanDateDetails;
	private TextView titleText;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	logDebug(TAG, "onCreateView()");
    	
    	View ret = inflater.inflate(R.layout.fragment_antivirus_side_a, container, false);

    	securedIcon = ret.findViewById(R.id.secured_icon);
    	threatsIcon = ret.findViewById(R.id.threats_icon);
    	titleText = (TextView)ret.findViewById(R.id.text_title);
    	scanDateLabel = (TextView)ret.findViewById(R.id.scandate_label);
    	scanDateDetails = (TextView)ret.findViewById(R.id.scandate_details);

    	return ret;
    }
    
    @Override 
    public void onResume()
    {
    	logDebug(TAG, "onResume()");
    	
    	super.onResume();
    	
        showThreatStatus(com.mirorix.vipre.db.Package.countActive(getActivity().getApplicationContext()));
	}
    
    private void showThreatStatus(int threatCount)
    {
        // Any positive count shows the threats state, and zero or less falls to secured: 2 active
        // packages shows threats, 0 shows secured.
        if (threatCount > 0)
        {
        	securedIcon.setVisibility(View.GONE);
        	threatsIcon.setVisibility(View.VISIBLE);
        	titleText.setText(getString(R.string.threats_found));
        }
        else
        {
        	securedIcon.setVisibility(View.VISIBLE);
        	threatsIcon.setVisibility(View.GONE);
        	titleText.setText(R.string.secured);
        }
    }

	@Override
	protected void onProgressBarVisibilityChanged(boolean visible)
	{
    	logDebug(TAG, "scanProgressBarVisibilityChanged() - visible=" + visible);

    	// Both date views stay hidden for as long as the progress bar is visible.
    	if (visible)
    	{
			scanDateLabel.setVisibility(View.GONE);
			scanDateDetails.setVisibility(View.GONE);
    	}
    	else
    	{
    		// The latest stored scan is read again when the bar goes away, so a scan that just
    		// ended shows its own time.
    		ScanDetails scanDetails = ScanDetails.getLatest(getActivity());
    		
    		if (scanDetails != null)
    		{
    			Date date = new Date();
    			date.setTime(scanDetails.getTimestamp());
    			
    			// Medium date with short time in the device locale, built from the stored
    			// millisecond timestamp.
    			DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    			
    			scanDateDetails.setText(f.format(date));
    			scanDateLabel.setVisibility(View.VISIBLE);
    			scanDateDetails.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			// With no scan recorded, the label is hidden too rather than shown beside an empty
    			// value.
    			scanDateLabel.setVisibility(View.GONE);
        		scanDateDetails.setVisibility(View.GONE);
    		}
    	}
	}
	
	@Override
    protected void onScanStateChanged(int progressType, int status, long scanId, Bundle bundle)
    {
    	super.onScanStateChanged(progressType, status, scanId, bundle);
    	
    	// Type 5 is the progress type that OpenApkActivity routes to its malware-detected handler;
    	// recounting here updates the title without waiting for the next resume.
    	if (progressType == 5)
    	{
            showThreatStatus(com.mirorix.vipre.db.Package.countActive(getActivity().getApplicationContext()));
    	}
    }
}
