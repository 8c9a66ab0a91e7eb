/*
 * Shows the result of the most recent stored scan, filling the scan-result layout through
 * ScanResultFragment on every resume with the listener resolved from the host activity. It adds an
 * options menu whose dump item asks ScanService to dump its scan log. On first creation it
 * broadcasts a request to clear the notification lock when the latest scan found no malware.
 */
package com.mirorix.vipre.ui.av;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;

public class LastScanResultFragmentHC extends Fragment
{
	private PackageActionListener2 listener;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Resolved at attach time, so it is ready before onResume hands it to populateScanViews.
		listener = ScanResultFragment.asMalwareFoundListener(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		View ret = inflater.inflate(R.layout.fragment_scan_result, container, false);
		
        setHasOptionsMenu(true);
        
        return ret;
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    	inflater.inflate(R.menu.scan_result_activity_menu, menu);
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_dump_scanlog:
				dumpScanLog();
				break;
		}

		// Handled or not, the item is passed on to the superclass, and the superclass's return
		// value is what is returned.
		return super.onOptionsItemSelected(item);
	}
	
	private void dumpScanLog()
	{
		Intent intent = new Intent(getActivity().getApplicationContext(), ScanService.class);
		intent.setAction("com.caldabex.vipre.action.DUMP_SCANLOG");
		
		getActivity().startService(intent);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
    	super.onActivityCreated(savedInstanceState);

    	ScanDetails scanDetails = ScanDetails.getLatest(getActivity());
    	
    	// A non-null saved state means the fragment is being recreated, for example after a
    	// rotation, so the broadcast goes out only the first time the screen opens.
    	if (scanDetails != null && savedInstanceState == null)
    	{
    		// clear notification lock if the user is viewing this screen and there's no malware found
    		
    		if (scanDetails.hasMalware() == false)
    		{
    			Intent intent = new Intent("com.caldabex.vipre.CLEAR_NOTIFICATION_LOCK");
    			getActivity().getApplicationContext().sendBroadcast(intent);
    		}
    	}
	}
	
	@Override
   	public void onResume()
    {
    	super.onResume();
    	
        ScanDetails scanDetails = ScanDetails.getLatest(getActivity());

        // With no stored scan, the layout is left as inflated.
        if (scanDetails != null)
        	ScanResultFragment.populateScanViews(getView(), scanDetails, listener);
   	}
}
