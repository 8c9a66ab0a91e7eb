/*
 * Shows the results of a scan, either live while a scan service runs or from a stored scan record.
 * Factory methods put a scan id, a realtime flag and sometimes a full-scan flag in the arguments.
 * onActivityCreated reads them and may first ask ScanService through a ResultReceiver whether a
 * scan is running; finishActivityCreated then either starts the live display or fills every view
 * from a ScanDetails record. While live, a broadcast receiver is registered only between onResume
 * and onPause, and the package-private methods applyScanExtras, updateProgress and onScanCompleted
 * update the shared fields scanId, itemsScanned, fullScan and scanDone along with the views. The
 * host activity must implement PackageActionListener2, which is handed to the threats button's
 * click listener, and the fields survive recreation through onSaveInstanceState and restoreState.
 */
package com.mirorix.vipre.ui.av;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.QueryBuilder;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.ui.BaseFragment;

/**
 * Scan activity fragment to give the user an overview of the scanning results
 */
public class ScanResultFragment extends BaseFragment {

	/**
	 * Tag passed to every logDebug call in this class.
	 */
	private static final String TAGID = "com.mirorix.vipre.ui.av.ScanResultFragment";

	/**
	 * Argument key for the scan id; a missing value reads as 0, which finishActivityCreated treats
	 * as a request for the latest stored scan.
	 */
	private static final String SCANID_ARGUMENT_KEY = "com.mirorix.vipre.ui.av.ScanResultFragment.ScanId";

	/**
	 * Argument key for live monitoring; when absent it reads as false, so the fragment shows a
	 * stored result.
	 */
	private static final String REALTIME_ARGUMENT_KEY = "com.mirorix.vipre.ui.av.ScanResultFragment.Realtime";

	/**
	 * At first only the presence of this key matters: when it is present, onActivityCreated
	 * queries the service before it decides fullScan.
	 */
	private static final String FULLSCAN_ARGUMENT_KEY = "com.mirorix.vipre.ui.av.ScanResultFragment.Fullscan";

	/**
	 * Count of items scanned so far; applyScanExtras resets it and each updateProgress replaces
	 * it.
	 */
	private long itemsScanned;

    /**
     * Zero means no scan was chosen; applyScanExtras and updateProgress store -1 when the extra is
     * missing.
     */
    private long scanId;

	/**
	 * Chooses between the combined item-count format and the apps-only format in the live display.
	 */
	boolean fullScan;

    private boolean realtimeMonitoring;

	/**
	 * Non-null exactly while registered, which keeps registering and unregistering paired.
	 */
	BroadcastReceiver progressReceiver;

	/**
	 * Set by onScanCompleted and saved with the state, so a recreated fragment replays the
	 * completion in finishActivityCreated.
	 */
	private boolean scanDone;

	/**
	 * The host activity, cast in onAttach.
	 */
	private PackageActionListener2 malwareFoundListener;

	/**
	 * Create an instance to monitor a real time scan by scanId
	 * @param scanId of the scan in progress
	 * @return new fragment instance
	 */
	public static ScanResultFragment newInstanceForScanId(long scanId) {
		// Passes realtime true, so onActivityCreated asks the service whether this scan is still
		// running.
		return newInstanceForScan(scanId, true);
	}

    /**
     * No scan id is stored, so scanId stays 0, and the presence of the full-scan key sends
     * onActivityCreated down the service-query path.
     */
    public static ScanResultFragment newFullOrQuickInstance(boolean fullscan)
    {
        final ScanResultFragment f = new ScanResultFragment();

        final Bundle args = new Bundle();
        args.putBoolean(FULLSCAN_ARGUMENT_KEY, fullscan);
        args.putBoolean(REALTIME_ARGUMENT_KEY, true);

        f.setArguments(args);

        return f;
    }

    public static ScanResultFragment newInstanceForScan(long scanId, boolean realtime) {
		final ScanResultFragment f = new ScanResultFragment();
		
		final Bundle args = new Bundle();
		args.putLong(SCANID_ARGUMENT_KEY, scanId);
		args.putBoolean(REALTIME_ARGUMENT_KEY, realtime);
		
		f.setArguments(args);
		
		return f;
	}
	
	/**
	 * Create an instance to show the last scanned results
	 * @return new fragment instance
	 */
	public static ScanResultFragment newInstance() {
		// With no arguments, onActivityCreated goes straight to finishActivityCreated, which loads
		// the latest stored scan.
		return new ScanResultFragment();
	}
	
	/**
	 * The cast fails fast, with a message naming the host, when the activity does not implement
	 * the listener interface.
	 */
	public static PackageActionListener2 asMalwareFoundListener(Activity activity) {
		try {
			return (PackageActionListener2) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement IFragmentMalwareFoundListener");
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached so that populateScanViews can attach it to the threats button.
		malwareFoundListener = asMalwareFoundListener(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		logDebug(TAGID, "onCreateView() - enter");
		View view = inflater.inflate(R.layout.fragment_scan_result, container, false);
		logDebug(TAGID, "onCreateView() - exit");
		
		return view;
	}

    /**
     * Only types 3 and 4 count as not full; for example 1 and the -1 default both give true, while
     * 3 gives false.
     */
    private static boolean isFullScanType(final int scanType)
    {
        return (scanType != 3) && (scanType != 4);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {

		logDebug(TAGID, "onActivityCreated() - enter");
		super.onActivityCreated(savedInstanceState);
		// A restored fragment skips the arguments and the service queries and rebuilds from its
		// saved fields.
		if (savedInstanceState == null) {
			final Bundle args = getArguments();
			if (args != null) {

                realtimeMonitoring = args.getBoolean(REALTIME_ARGUMENT_KEY, false);
				logDebug(TAGID, "onActivityCreated() - realtimeScanMonitoring=" + realtimeMonitoring);
				
				if (args.containsKey(FULLSCAN_ARGUMENT_KEY)) {
				    logDebug(TAGID, "onActivityCreated() - FULLSCAN_ARGUMENT_KEY");
                    // The reply handler is bound to a Handler on this thread, and
                    // finishActivityCreated is deferred into it, so the views stay unfilled until
                    // the service answers.
                    getActivity().startService(new Intent(getActivity().getApplicationContext(),ScanService.class)
					    .setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
					    .putExtra("com.caldabex.vipre.extra.resultReceiver",
							    new ResultReceiver(new Handler()) {
								@Override
								protected void onReceiveResult(int resultCode, Bundle resultData) {
								    // A reply that arrives after the fragment has detached is
								    // ignored, because the activity and views are gone.
								    if (getActivity() != null)
								    {
									logDebug(TAGID, "onActivityCreated() onReceiveResult(1) - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
									// For code 2 the scan type comes from the reply, and its
									// default of 1 maps to full; any other code falls back to the
									// flag passed in the arguments.
									if (resultCode == 2) {
										fullScan = isFullScanType( resultData.getInt("com.caldabex.vipre.extra.scanType", 1));
										logDebug(TAGID, "onActivityCreated() - scan already in progress: fullscan=" + fullScan);
									} else {
										fullScan = args.getBoolean(FULLSCAN_ARGUMENT_KEY);
										logDebug(TAGID, "onActivityCreated() - new scan: fullscan=" + fullScan);
									}
									finishActivityCreated();
								    }
								}
							}));
					
					// Returning here skips the synchronous finishActivityCreated below, because
					// the callback performs it instead.
					return;
				}
				
				scanId = args.getLong(SCANID_ARGUMENT_KEY,
						0L);
				logDebug(TAGID, "onActivityCreated() - SCANID_ARGUMENT_KEY: scanId=" + scanId);
				
				// Only a positive id with live monitoring queries the service; otherwise a stored
				// result is shown at once.
				if (scanId > 0 && realtimeMonitoring) {
					
					getActivity().startService(new Intent(getActivity().getApplicationContext(),ScanService.class)
						    .setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
						    .putExtra("com.caldabex.vipre.extra.resultReceiver",
								    new ResultReceiver(new Handler()) {
									@Override
									protected void onReceiveResult(int resultCode, Bundle resultData) {
									    if (getActivity() != null)
									    {
										logDebug(TAGID, "onActivityCreated() onReceiveResult(2) - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
										// Unlike the first callback, a code other than 2 leaves
										// fullScan at its current value, which is false on a fresh
										// fragment.
										if (resultCode == 2) {
											fullScan = isFullScanType( resultData.getInt("com.caldabex.vipre.extra.scanType", 1));
											logDebug(TAGID, "onActivityCreated() - pickup scan already in progress: fullscan=" + fullScan);
										}
										finishActivityCreated();
									    }
									}
								}));
					return;
				}
			}
		}
		else {
			this.restoreState(savedInstanceState);
		}
		finishActivityCreated();
		logDebug(TAGID, "onActivityCreated() - exit");
	}

	/**
	 * Runs either directly or from a service reply, after fullScan, scanId, realtimeMonitoring and
	 * possibly scanDone have been set.
	 */
	final void finishActivityCreated()
	{
		// act on the results.
		if (realtimeMonitoring) {
			logDebug(TAGID, "onActivityCreatedFinalProcessing() - realtime "  + (fullScan ? "full scan" : "quick scan") + " monitoring");
			// Resets the headings to the pending state, using the itemsScanned count, which is
			// restored or still zero.
			startScanDisplay(fullScan, itemsScanned);
			// check to see if the scan finished while we were away
			if (scanDone) {
				// scan was completed while we were in between
				onScanCompleted(scanId);
			}
			return;
		}
		else {
			// scanId 0 means no scan was named, so the latest stored record is used; if none
			// exists, populateScanViews gets null and leaves the inflated layout as it is.
			if (scanId == 0) {
				final ScanDetails scanDetails = ScanDetails.getLatest(getActivity());
				
				if (scanDetails != null) {
					scanId = scanDetails.getScanId();
					logDebug(TAGID, "onActivityCreatedFinalProcessing() - scanId was 0: using last scanId=" + scanId);
	
				}
				populateScanViews(getView(), scanDetails, malwareFoundListener);
			}
			else {
				logDebug(TAGID, "onActivityCreatedFinalProcessing() - scanId=" + scanId);
				// The record is passed on unchecked; populateScanViews does nothing when it is
				// null.
				ScanDetails scanDetails = DatabaseHelper
						.getInstance(getApp().getApplicationContext()).getScanDetails(
								scanId);
				populateScanViews(getView(), scanDetails, malwareFoundListener);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		logDebug(TAGID, "onSaveInstanceState()");
		// These keys must match the ones read in restoreState.
		outState.putBoolean("fullscanValue", fullScan);
		outState.putLong("scanIdValue", scanId);
		outState.putBoolean("realtimeValue", realtimeMonitoring);
		outState.putLong("itemsScannedValue", itemsScanned);
		outState.putBoolean("scanDoneValue", scanDone);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Keys missing from the bundle read as false or 0.
	 */
	private void restoreState(Bundle savedInstanceState) {
		logDebug(TAGID, "restoreState()");
		fullScan = savedInstanceState.getBoolean("fullscanValue");
		scanId = savedInstanceState.getLong("scanIdValue");
		realtimeMonitoring = savedInstanceState.getBoolean("realtimeValue");
		itemsScanned = savedInstanceState.getLong("itemsScannedValue");
		scanDone = savedInstanceState.getBoolean("scanDoneValue");
	}

	@Override
	public void onResume() {
		
		logDebug(TAGID,"onResume(): realtimeScanMonitoring=" + realtimeMonitoring);
		super.onResume();
		// Live mode listens for progress broadcasts, while stored mode recounts active threats
		// each time the fragment resumes.
		if (realtimeMonitoring) {
			registerScanProgressReceiver();
		}
		else {
			updateThreatsFoundButton(getView(), scanId, malwareFoundListener);
		}
		// Re-enables the threats button whenever it is visible, whichever mode is active.
		final View button = getView().findViewById(R.id.scan_threats_found_button);
		if (button.getVisibility() == View.VISIBLE) {
			button.setEnabled(true);
		}
		
	}
	
	@Override
	public void onPause() {
		logDebug(TAGID,"onPause(): realtimeScanMonitoring=" + realtimeMonitoring);
		super.onPause();
		// Unregistering here pairs with the registration in onResume, so the receiver is only
		// registered while the fragment is resumed.
		if (realtimeMonitoring) {
			unregisterScanProgressReceiver();
		}		
	}

	private void registerScanProgressReceiver() {
		// The null check stops a second receiver from being registered if onResume runs again
		// before onPause.
		if (progressReceiver == null) {
			progressReceiver = new ScanResultProgressReceiver(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");

			logDebug(TAGID, "registerScanProgressReceiver() - registerReceiver");
			getActivity().registerReceiver(progressReceiver, filter);
		}
	}

	private void unregisterScanProgressReceiver() {
		if (progressReceiver != null) {
			logDebug(TAGID, "unregisterScanProgressReceiver() - unregisterReceiver");
			getActivity().unregisterReceiver(progressReceiver);
			progressReceiver = null;
		}
	}

    /**
     * Maps a stored scan type to a heading: types 2 to 5 each get their own string, and any other
     * value, such as 1 or -1, falls back to the full-scan heading.
     */
    private static void setScanTypeText(final View parent, final int scanType)
	{
		TextView scannedType = (TextView)parent.findViewById(R.id.scanned_type_details);
		switch (scanType) {
		case 2:
			scannedType.setText(R.string.extended_media_scan);
			break;
		case 3:
			scannedType.setText(R.string.application_scan_type);
			break;
		case 4:
			scannedType.setText(R.string.package_scan);
			break;
		case 5:
			scannedType.setText(R.string.ap_scan_type);
			break;
        default:

            setScanTypeFullText(parent, true);
		}
	}

    /**
     * true selects the full-scan heading and false the application heading.
     */
    private static void setScanTypeFullText(final View parent, final boolean scanType)
    {
        final TextView scannedType = (TextView)parent.findViewById(R.id.scanned_type_details);

        scannedType.setText(scanType ? R.string.full_scan_type : R.string.application_scan_type);

    }

    /**
     * A canceled scan shows only the canceled text. Type 3 reports packages alone, type 4 reports
     * exactly one app, and every other type reports packages plus files; the -1 media count
     * selects the apps-only format.
     */
    private static void setScanDetailsText(View parent, ScanDetails scanDetails) {
		TextView scannedDetails = (TextView)parent.findViewById(R.id.scanned_details);

        if (scanDetails.isScanCanceled())
            scannedDetails.setText(R.string.scan_details_canceled);
        else
        {
            if ( scanDetails.getScanType() == 3 )
            {
                setScannedDetailsText(parent, scanDetails.getPackagesScanned(), -1);
            }
            else if ( scanDetails.getScanType() == 4 )
            {
                setScannedDetailsText(parent, 1, -1);
            }
            else
            {
                setScannedDetailsText(parent, scanDetails.getPackagesScanned(), scanDetails.getFilesScanned());
            }
        }
	}

    /**
     * A negative mediaCount selects the apps-only format; otherwise apps and media are summed. For
     * example (5, -1) formats 5 with the plural suffix, (1, -1) leaves out the suffix, (0, -1) and
     * (0, 0) show pending, and (7, 3) formats 10 with the general text.
     */
    private static void setScannedDetailsText(final View parent, final long appCount, final long mediaCount)
    {
        final TextView scannedDetails = (TextView)parent.findViewById(R.id.scanned_details);
        String configString;
        final Resources resources = parent.getResources();

        if (mediaCount < 0)
        {
            if (appCount == 0)
            {
                scannedDetails.setText(R.string.pending);
            }
            else
            {
                configString = resources.getString(R.string.scan_apps_details_text);
                scannedDetails.setText(String.format(configString, appCount, (appCount > 1) ? resources.getString(R.string.pluralize) : ""));
            }
        }
        else //  (fullscan)
        {
            final long count = appCount + mediaCount;
            if (count == 0)
            {
                scannedDetails.setText(R.string.pending);
            }
            else
            {
                configString = resources.getString(R.string.scan_details_text);
                scannedDetails.setText(String.format(configString, count));
            }
        }
    }

    /**
     * Sums package and file detections; for example 2 and 1 give 3 with the plural suffix. A zero
     * total leaves the text as it was, so pending stays until the first detection.
     */
    private void setResultDetails(final long packageCount, final long fileCount)
	{
		TextView resultsDetails = (TextView)getView().findViewById(R.id.results_details);
		
		final long count = packageCount+fileCount;
		
		
		if ( count > 0 )
		{
			resultsDetails.setText(String.format(getString(R.string.result_details_malware_so_far),
					count,
					(count > 1) ? getString(R.string.pluralize) : ""));
		}
	}
	
	/**
	 * A canceled scan with no malware says only that it was canceled, while a canceled scan that
	 * found malware still reports it.
	 */
	private static void setResultDetailsText(final View parent, final ScanDetails scanDetails)
	{
		final TextView resultsDetails = (TextView)parent.findViewById(R.id.results_details);
		

        if (scanDetails.isScanCanceled() && !scanDetails.hasMalware())
        {
            resultsDetails.setText(R.string.scan_details_canceled);
        }
        else
        {
            // The full-scan format is the default for every type other than 2, 3 and 4.
            int res = R.string.malware_found_full_text;
		
            switch (scanDetails.getScanType())
            {
                case 2:
                    res = R.string.malware_found_sdcard_text;
                    break;
                case 3:
                    res = R.string.malware_found_apps_text;
                    break;
                case 4:
                    res = R.string.malware_found_app_text;
                    break;
            }

            // For example 1 package and 2 files format "3" with the plural suffix; with no malware
            // the format gets the "no" word and always the plural suffix.
            if (scanDetails.hasMalware())
            {
                resultsDetails.setText(String.format(parent.getResources().getString(res),
                        Long.toString( scanDetails.getPackagesMalware() + scanDetails.getFileMalware() ),
                        ( scanDetails.getPackagesMalware() + scanDetails.getFileMalware() > 1L) ? parent.getResources().getString(R.string.pluralize) : ""));
            }
            else
            {
                resultsDetails.setText(String.format(parent.getResources().getString(res),
                        parent.getResources().getString(R.string.no),
                        parent.getResources().getString(R.string.pluralize)));
            }
        }
	}
	
	
	/**
	 * null hides both the label and the value, while a record whose engine version is -1 leaves
	 * both views unchanged.
	 */
	private static void setDefinitionsDetails(final View parent, final ScanDetails scanDetails)
	{
		TextView definitionsDetails = (TextView)parent.findViewById(R.id.definitions_details);
		
		if ( scanDetails != null )
		{
			long engVer = scanDetails.getEngineVersion();
			
			if ( engVer != -1L)
			{
				// Shows the engine date followed by the version number in parentheses.
				definitionsDetails.setText( String.format("%s (%d)", scanDetails.getFormattedEngineDate(), engVer));
				parent.findViewById(R.id.definitions_details_label).setVisibility(View.VISIBLE);
				definitionsDetails.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			parent.findViewById(R.id.definitions_details_label).setVisibility(View.GONE);
			definitionsDetails.setVisibility(View.GONE);
		}
	}
	
	/**
	 * null hides the date row; otherwise the row shows the formatted timestamp.
	 */
	private static void setScanDateDetails(final View parent, final ScanDetails scanDetails)
	{
		TextView scanDateDetails = (TextView)parent.findViewById(R.id.scandate_details);
		
		if ( scanDetails != null )
		{
			scanDateDetails.setText(scanDetails.getFormattedTimestamp());
			parent.findViewById(R.id.scandate_label).setVisibility(View.VISIBLE);
			scanDateDetails.setVisibility(View.VISIBLE);
		}
		else
		{
			parent.findViewById(R.id.scandate_label).setVisibility(View.GONE);
			scanDateDetails.setVisibility(View.GONE);
		}
	}

    /**
     * Counts every row of the package table, with a null cursor counting as none; the cursor is
     * closed before the method returns.
     */
    private static boolean hasInstalledPackages(final Context context)
    {
        int numRows = 0;
        final QueryBuilder qb = QueryBuilder.of("package",
                DatabaseHelper.getInstance(context).getDatabase());

        final Cursor cursor = qb.query();
        if (cursor != null) {
            numRows = cursor.getCount();
            cursor.close();
        }
        return numRows > 0;

    }

	/**
	 * A positive count shows the total in the threat color, for example 2 with the plural suffix.
	 * A zero count hides the line when the package table is empty, and otherwise shows the
	 * all-removed text in its own color.
	 */
	private static void setTotalThreatsDetails(final View parent, final int count)
	{
		final TextView totalThreatsFound = (TextView)parent.findViewById(R.id.total_threats_found_details);
		
		if ( count > 0 )
		{
			final Resources resources = parent.getResources();
			totalThreatsFound.setText(String.format(resources.getString(R.string.total_threats_found_text),
							count, 
							(count > 1) ? resources.getString(R.string.pluralize) : ""));
			
			totalThreatsFound.setTextColor(parent.getResources().getColor(R.color.threats_text_color));
		}
		else 
		{
            if ( !hasInstalledPackages(parent.getContext()) )
            {
                totalThreatsFound.setVisibility(View.GONE);
                return;
            }
			
			totalThreatsFound.setText(R.string.all_threats_removed_text);
			totalThreatsFound.setTextColor(parent.getResources().getColor(R.color.threats_removed_text_color));
		}
		
		totalThreatsFound.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The click listener carries the listener and the scan id, and the plural suffix is added only
	 * when there is more than one threat.
	 */
	private static void showThreatsFoundButton(final View parent, final long scanId, final PackageActionListener2 malwareFoundListener, final int totalThreats)
	{
		final Button threatsFoundButton = (Button)parent.findViewById(R.id.scan_threats_found_button);
		
		threatsFoundButton.setVisibility(View.VISIBLE);
		threatsFoundButton.setEnabled(true);
		
		final Resources resources = parent.getResources();
		threatsFoundButton.setText(resources.getString(R.string.scan_threats_found,
				(totalThreats > 1 ? resources.getString(R.string.pluralize) : "")));
		threatsFoundButton.setOnClickListener(new PackageClickListener(malwareFoundListener, scanId));
	}
	
	/**
	 * Package.countActive takes no scan id, so the total comes from the stored packages rather
	 * than from this scan's malware counts, and it can differ from the result text.
	 */
	private static void updateThreatsFoundButton(final View parent, final long scanId, final PackageActionListener2 malwareFoundListener)
	{
		final int totalThreats = Package.countActive( parent.getContext() );
		
		setTotalThreatsDetails(parent, totalThreats);
		
		if (totalThreats > 0) {
			showThreatsFoundButton(parent, scanId, malwareFoundListener, totalThreats);
		}
		else {
			parent.findViewById(R.id.scan_threats_found_button).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Public and static, so it needs only a view and a listener; null details change nothing.
	 */
	public static void populateScanViews(final View parent, final ScanDetails scanDetails, final PackageActionListener2 malwareFoundListener) {
		// fill out the scan results
		if (scanDetails != null) {
            setScanTypeText(parent, scanDetails.getScanType());
            setScanDetailsText(parent, scanDetails);
            setResultDetailsText(parent, scanDetails);
            setDefinitionsDetails(parent, scanDetails);
            setScanDateDetails(parent, scanDetails);
            updateThreatsFoundButton(parent, scanDetails.getScanId(), malwareFoundListener);
		}
	}

	/**
	 * A full scan passes media count 0 to get the combined count format, and other scans pass -1
	 * to get the apps-only format. The results read pending and the total-threats line stays
	 * hidden until a result exists.
	 */
	private void startScanDisplay(final boolean fullScan, final long itemsScanned) {
        setScanTypeFullText(getView(), fullScan);
		if (fullScan) {
            setScannedDetailsText(getView(), itemsScanned, 0);
		} else {
            setScannedDetailsText(getView(), itemsScanned, -1);
		}
	    ((TextView)getView().findViewById(R.id.results_details)).setText(R.string.pending);
	    getView().findViewById(R.id.total_threats_found_details).setVisibility(View.GONE);
	}

	/**
	 * Passing null hides the definitions and date rows left from an earlier result.
	 */
	private void clearScanDisplay(final View parent) {
	    // clear the rest of the results so it doesn't look like we have a previous run
	    setDefinitionsDetails(parent, null);
	    setScanDateDetails(parent, null);
	    parent.findViewById(R.id.scan_threats_found_button).setVisibility(View.GONE);
	}
	
	/**
	 * Starts a fresh live display: the counters and the done flag are reset, and the id and type
	 * come from the extras. setScanTypeText runs after startScanDisplay, so the specific heading
	 * overwrites the generic full or application one; a missing type reads as -1 and counts as
	 * full.
	 */
	void applyScanExtras(final Bundle extras) {
		itemsScanned = 0;
		scanDone = false;
		
		scanId = extras.getLong("com.caldabex.vipre.extra.scanId",-1);
		final int scanType = extras.getInt("com.caldabex.vipre.extra.scanType", -1);
		fullScan = isFullScanType(scanType);

		startScanDisplay(fullScan, itemsScanned);
		setScanTypeText(getView(), scanType);
		
		clearScanDisplay(getView());
	}
	
	/**
	 * Loads the stored record of the finished scan and fills every view; a missing record leaves
	 * the views unchanged.
	 */
	void onScanCompleted(final long scanId) {
		this.scanId = scanId;
		scanDone = true;	// set flag in case we are not visible
		logDebug(TAGID, "onScanCompletedOrCancelled() - scanId=" + this.scanId);
		final ScanDetails scanDetails = DatabaseHelper.getInstance(getActivity()).getScanDetails(this.scanId);
		populateScanViews(this.getView(), scanDetails, malwareFoundListener);
	}

	/**
	 * Reads the latest counts from a progress extras bundle; as in startScanDisplay, fullScan
	 * passes media count 0 for the combined format and -1 for apps only.
	 */
	final void updateProgress(final Bundle extras) {

		scanId = extras.getLong("com.caldabex.vipre.extra.scanId",-1);
		itemsScanned = extras.getLong(
				"com.caldabex.vipre.extra.currentCount", 0);
		
		long packageCount = extras
				.getLong(
						"com.caldabex.vipre.extra.packageMalwareCount",
						0);
		
		long fileCount = extras
				.getLong(
						"com.caldabex.vipre.extra.fileMalwareCount",
						0);
		
		setScannedDetailsText(getView(), itemsScanned, fullScan ? 0 : -1);
		setResultDetails(packageCount, fileCount);
	}

}
