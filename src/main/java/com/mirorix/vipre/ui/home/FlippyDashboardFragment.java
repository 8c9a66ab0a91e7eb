/*
 * Hosts the dashboard: a ViewAnimator with two child containers, whose fragments are chosen from
 * the package, first-run and setup state and placed through one FragmentTransaction per refresh.
 * The lifecycle callbacks keep a resumed flag that gates refreshSideFragments. They also register
 * two broadcast receivers on resume and drop them on pause. Scan progress broadcasts and
 * ScanService result callbacks lead back into refreshSideFragments and flip the animator.
 * lastScanTime, kept across saved state, lets a resume notice a scan that ended while the fragment
 * was paused.
 */
package com.mirorix.vipre.ui.home;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.ui.BaseFragment;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.about.AboutAppPreferences;
import com.mirorix.vipre.ui.av.AntivirusPreferences;
import com.mirorix.vipre.ui.av.AntivirusSideAFragment;
import com.mirorix.vipre.ui.av.ScanDetailsThreatsAndAttentionListFragment;
import com.mirorix.vipre.ui.lostdevice.LostDevicePreferences;
import com.mirorix.vipre.ui.settings.SettingsPreferences;
import com.mirorix.vipre.ui.utils.ProtectionStatus;
import com.mirorix.vipre.ui.widget.FlipDirection;
import com.mirorix.vipre.ui.widget.ViewFlipperHelper;

/**
 * The dashboard fragment. It shows two child views (side A [front] and side B [back]) in a ViewAnimator
 * and handles flipping between them.
 */
public class FlippyDashboardFragment extends BaseFragment
{
    final static String TAG = FlippyDashboardFragment.class.getCanonicalName();

    /**
     * For handling the scan service's broadcast of scan and engine progress
     */
    BroadcastReceiver scanProgressReceiver = null;
    /**
     * For handling the malware deleted broadcast.
     */
    BroadcastReceiver malwareDeletedReceiver = null;

    // for keeping track of previously inserted Fragments
    private String sideAClassName;
    /**
     * Canonical class names of the fragments now placed in each container. Null means the
     * container has not been filled yet, so the next placement uses add instead of replace. A
     * non-null name lets non-forced refreshes skip a fragment of the same class.
     */
    private String sideBClassName;

    long lastScanTime; // 0 means no scan details are available.

    private boolean resumed; // set in onCreateView/onResume, cleared in onPause/onSaveInstanceState.
    
    /**
     * Holds the side A and side B containers; which side is showing is found by comparing
     * getCurrentView().getId() with their ids.
     */
    ViewAnimator dashboardFlipper;

    private boolean hasHoneycombTablet;

    /**
     * Runs once when the class is initialized, not once per fragment instance, adding four sliding
     * menu entries that each tie a label and an icon to a preferences class.
     */
    static
    {
        SlidingMenuAdapter.addItem(R.string.home_btn_security, R.drawable.ic_menu_antivirus,
                AntivirusPreferences.class);
        SlidingMenuAdapter.addItem(R.string.home_btn_lost_device, R.drawable.ic_menu_lost_device,
                LostDevicePreferences.class);
        SlidingMenuAdapter.addItem(R.string.home_btn_settings, R.drawable.ic_menu_settings,
                SettingsPreferences.class);
        SlidingMenuAdapter.addItem(R.string.menu_main_about, R.drawable.ic_menu_about,
                AboutAppPreferences.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        log(TAG, "onCreateView()");

        resumed = true;

        final LayoutInflater li = inflater;
        View test_layout = li.inflate(R.layout.hc_tablet_test_layout, container, false);
        // True only when the inflated probe layout contains a view with id honeycomb_tablet; the
        // probe view itself is not attached and is discarded.
        hasHoneycombTablet = test_layout.findViewById(R.id.honeycomb_tablet) != null;

        View layout;
        layout = inflater.inflate(R.layout.fragment_flippy_dashboard, container, false);
        dashboardFlipper = (ViewAnimator) layout.findViewById(R.id.dashboard_flipper);
        // One listener for the whole animator, handed this fragment so clicks can act on it.
        dashboardFlipper.setOnClickListener(new FlipperClickListener(this));

        // On recreation the class names are restored rather than re-placed, so later non-forced
        // refreshes compare against the restored sides and do not add a second fragment to a
        // container.
        if (savedInstanceState != null) {
            sideAClassName = savedInstanceState.getString("sideAClassNameValue");
            sideBClassName = savedInstanceState.getString("sideBClassNameValue");
            lastScanTime = savedInstanceState.getLong("lastScanTimeValue", 0);

            // With two children, showNext from side A and showPrevious from side B both move to
            // the other side. For example, if B was saved but the new animator starts on A, one
            // showNext restores B.
            if ((dashboardFlipper.getCurrentView().getId() != savedInstanceState.getInt("dashboardFlipperViewIdValue"))) {
                // Flip back to the side that was showing when the state was saved
                if (dashboardFlipper.getCurrentView().getId() == R.id.side_a_fragment_container) 
                    dashboardFlipper.showNext();
                else
                    dashboardFlipper.showPrevious();
            }
        } else {
            // First creation: the newest ScanDetails timestamp becomes the baseline that
            // checkIfScanInProgress later compares against, with 0 when there is no scan record.
            ScanDetails scanDetails = ScanDetails.getLatest(getActivity().getApplicationContext());
            if (scanDetails != null) {
                lastScanTime = scanDetails.getTimestamp();
            } else {
                lastScanTime = 0;
            }

            log(TAG, "onCreateView(): lastScanTime=" + lastScanTime);

            // Force the replacement since we don't know which state the sides are in
            refreshSideFragments(true);

        }
        return layout;
    }

    @Override
    public void onResume()
    {

        // Set before the refresh below, because refreshSideFragments does nothing while resumed is
        // false.
        resumed = true;

        log(TAG, "onResume()");

        super.onResume();

        // Non-forced, so only sides whose wanted fragment class differs from the current one are
        // replaced.
        if (ProtectionStatus.hasScanHistory(getActivity().getApplicationContext())) {
            refreshSideFragments(false);
        }

        // Register for broadcasts of scan and engine progress.
        registerReceivers();

        // See if there's been any scanning while we were paused that
        // left the saved lastScanTime outdated.
        checkIfScanInProgress();
    }

    @Override
    public void onPause()
    {

        resumed = false;

        log(TAG, "onPause()");

        super.onPause();

        // Pairs with registerReceivers in onResume; because the fields are nulled, the next resume
        // registers fresh receivers.
        unregisterReceivers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Committing a FragmentTransaction after onSaveInstanceState throws IllegalStateException,
        // so clearing the flag here stops refreshSideFragments from committing in that window.
        resumed = false;

        super.onSaveInstanceState(outState);

        // assume either {A,B}Side is showing
        outState.putString("sideAClassNameValue", sideAClassName);
        outState.putString("sideBClassNameValue", sideBClassName);
        // Saves the id of the visible child so onCreateView can flip back to the same side.
        outState.putInt("dashboardFlipperViewIdValue", dashboardFlipper.getCurrentView().getId());
        outState.putLong("lastScanTimeValue", lastScanTime);

    }

    @Override
    public void onDestroy()
    {
        log(TAG, "onDestroy()");

        super.onDestroy();
    }

    /**
     * Start a quick scan.
     */
    final void startQuickScan()
    {
        log(TAG, "startQuickscan()");
        // The ResultReceiver's Handler is bound to the calling thread's looper, so onReceiveResult
        // runs on that thread and may reach the fragment's activity.
        Intent sIntent = new Intent(getActivity().getApplicationContext(), ScanService.class)
                .setAction("com.caldabex.vipre.action.SCAN").putExtra("com.caldabex.vipre.extra.scanType", 3)
                .putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler())
                {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        // The result may arrive after the fragment has left its activity, in which
                        // case the result is ignored.
                        if (getActivity() != null) {
                            log(TAG, "startQuickscan onReceiveResult() - resultCode="
                                    + ScanStatusStrings.getStatusName(resultCode));
                            // Result codes 2 and 1 both lead to ProtectionStatus.markFirstRun; any
                            // other code only logs.
                            if (resultCode == 2
                                    || resultCode == 1) {
                                ProtectionStatus.markFirstRun(getActivity().getApplicationContext());
                            }
                        }
                        
                    }

                });
        getActivity().startService(sIntent);
    }

    /**
     * Normally, call with forceReplace=false since we don't want to refresh the fragment if there is no new data to
     * display.
     * 
     * @param forceReplace whether to replace the fragment even if we're not redisplaying a different (than the "other")
     *            fragment.
     */
    void refreshSideFragments(boolean forceReplace)
    {

        // Fragments are only replaced while the fragment is active.
        if (resumed) {
            // One transaction collects both side placements, so the two sides change together at
            // commit.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

            // The branches are tried in order: active packages first, then first run, then needs
            // setup. Only the needs-setup branch puts AttentionFragment on side A; every branch
            // puts the list fragment on side B.
            if (com.mirorix.vipre.db.Package.countActive(getActivity().getApplicationContext()) > 0) {
                addOrReplaceAntivirusSideAFragment(ft, forceReplace);
                addOrReplaceScanDetailsThreatsAndAttentionListFragment(ft, forceReplace);

            } else if (ProtectionStatus.isFirstRun(getActivity().getApplicationContext())) {

                addOrReplaceAntivirusSideAFragment(ft, forceReplace);
                addOrReplaceScanDetailsThreatsAndAttentionListFragment(ft, forceReplace);

                // Check again after a delay.
                Handler hWait = new Handler(getActivity().getMainLooper());
                // Schedules FirstRunRefreshTask on the main looper 5000 ms later. Each refresh
                // that reaches this branch posts another task.
                hWait.postDelayed(new FirstRunRefreshTask(this), 5000L);

            } else if (ProtectionStatus.needsSetup(getActivity().getApplicationContext())) {
                addOrReplaceAttentionFragment(ft, forceReplace);
                addOrReplaceScanDetailsThreatsAndAttentionListFragment(ft, forceReplace);
            } else {
                addOrReplaceAntivirusSideAFragment(ft, forceReplace);
                addOrReplaceScanDetailsThreatsAndAttentionListFragment(ft, forceReplace);
            }

            // Committed even when both helpers skipped their work, in which case the transaction
            // holds no operations.
            ft.commit();
            
        }
    }

    private void replaceSideAFragment(FragmentTransaction ft, Fragment fragment) {
        // The first placement must use add, since the container holds no fragment to replace yet;
        // the name recorded afterwards switches later calls to replace.
        if (sideAClassName == null) {
            ft.add(R.id.side_a_fragment_container, fragment);
        } else {
            ft.replace(R.id.side_a_fragment_container, fragment, sideAClassName);
        }
        sideAClassName = fragment.getClass().getCanonicalName();
    }

    private void replaceSideBFragment(FragmentTransaction ft, Fragment fragment) {
        if (sideBClassName == null) {
            ft.add(R.id.side_b_fragment_container, fragment);
        } else {
            ft.replace(R.id.side_b_fragment_container, fragment, sideBClassName);
        }
        sideBClassName = fragment.getClass().getCanonicalName();
    }
    
    /**
     * Example: with sideAClassName already AntivirusSideAFragment's canonical name and
     * forceReplace false, nothing is added to the transaction. With forceReplace true, a new
     * instance replaces the old one anyway.
     */
    private void addOrReplaceAntivirusSideAFragment(FragmentTransaction ft, boolean forceReplace) {
        // Only do this if the other fragment would be different.
        if (forceReplace || sideAClassName == null || 
                !sideAClassName.equals(AntivirusSideAFragment.class.getCanonicalName())) {
            log(TAG, "addOrReplaceAntivirusSideAFragment()");
            replaceSideAFragment(ft, new AntivirusSideAFragment());
        }
    }

    /**
     * Same skip rule as the side A helper above, but keyed on AttentionFragment.
     */
    private void addOrReplaceAttentionFragment(FragmentTransaction ft, boolean forceReplace) {
        // Only do this if the other fragment would be different.
        if (forceReplace || sideAClassName == null || 
                !sideAClassName.equals(AttentionFragment.class.getCanonicalName())) {
            log(TAG, "addOrReplaceAttentionFragment()");
            replaceSideAFragment(ft, new AttentionFragment());
        }
    }
    
    /**
     * Side B's fragment is keyed on ScanDetailsThreatsAndAttentionListFragment and takes the
     * current first-run flag in its constructor.
     */
    private void addOrReplaceScanDetailsThreatsAndAttentionListFragment(FragmentTransaction ft, boolean forceReplace) {
        
        // Only do this if the other fragment would be different.
        if (forceReplace || sideBClassName == null 
                || !sideBClassName.equals(ScanDetailsThreatsAndAttentionListFragment.class.getCanonicalName())) {
            log(TAG, "addOrReplaceScanDetailsThreatsAndAttentionListFragment()");
            // The side B fragment reads the first-run state again whenever it builds its list.
            boolean isFirstRun = ProtectionStatus.isFirstRun(getActivity().getApplicationContext());
            replaceSideBFragment(ft, new ScanDetailsThreatsAndAttentionListFragment(isFirstRun));
        }
    }

    /**
     * Registers the scan progress and malware deleted receivers if they aren't registered yet.
     * 
     * @see #unregisterReceivers()
     */
    private void registerReceivers()
    {

        // The null checks keep a second call from registering the same receiver type twice while
        // one is already registered.
        if (scanProgressReceiver == null) {
            scanProgressReceiver = new ScanProgressReceiver(this);
            IntentFilter ipsf = new IntentFilter();
            ipsf.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
            log(TAG, "registerScanProgressReceiver() - registerReceiver");
            // Registered on the activity, so unregisterReceivers must run while getActivity()
            // still returns that same activity.
            getActivity().registerReceiver(scanProgressReceiver, ipsf);
        }

        if (malwareDeletedReceiver == null) {
            malwareDeletedReceiver = new MalwareDeletedReceiver(this);
            IntentFilter ifilter = new IntentFilter();
            ifilter.addAction("com.caldabex.vipre.MALWARE_DELETED");
            getActivity().registerReceiver(malwareDeletedReceiver, ifilter);
        }

    }

    /**
     * Unregisters the receivers that are registered.
     * 
     * @see #registerReceivers()
     */
    private void unregisterReceivers()
    {

        if (scanProgressReceiver != null) {
            log(TAG, "unregisterScanAndEngineProgressReceiver() - unregisterReceiver");
            // Nulling after unregistering keeps a repeated call from unregistering the same
            // receiver again.
            getActivity().unregisterReceiver(scanProgressReceiver);
            scanProgressReceiver = null;
        }

        if (malwareDeletedReceiver != null) {
            getActivity().unregisterReceiver(malwareDeletedReceiver);
            malwareDeletedReceiver = null;
        }
    }

    /**
     * Handles scan progress broadcasts for full and quick scans: scan start, scan end and detected malware.
     */
    void handleScanProgress(Bundle extras)
    {
        // Missing extras default to -1. A missing scan type returns early below, and an unmatched
        // progress type falls through the switch with no effect.
        int progressType = extras.getInt("com.caldabex.vipre.extra.progressType", -1);
        log(TAG, "scanAndEngineProgressReceiverProcessing() - progress type=" +
                ScanStatusStrings.getProgressTypeName(progressType));

        int scanType = extras.getInt("com.caldabex.vipre.extra.scanType", -1);

        // Progress from other scan types is ignored
        if (scanType != 1 && scanType != 3) {
            return;
        }

        // Progress type 1 goes to onScanStarted, 5 to onMalwareDetected, and 2 or 3 to
        // onScanFinished.
        switch (progressType)
        {
            case 1:
                onScanStarted();
                break;
            case 5:
                log(TAG, "onMalwareDetected() - " + extras.toString());
                onMalwareDetected(extras);
                break;
            case 2:
            case 3:
                onScanFinished();
                break;
        }
    }

    /**
     * Asks the scan service whether a scan is in progress and refreshes the sides accordingly.
     */
    private void checkIfScanInProgress()
    {
        Intent sIntent = new Intent(getActivity().getApplicationContext(), ScanService.class)
                .setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
                .putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler())
                {

                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData)
                    {
                        if (getActivity() != null) {
                            log(TAG, "onResumeCheckIfScanInProgress() onReceiveResult() - resultCode="
                                    + ScanStatusStrings.getStatusName(resultCode));
                            // For result code 2, only side A is touched, and only when the
                            // fragment is resumed and active packages exist. lastScanTime stays
                            // unchanged so the later finish broadcast can update it.
                            if (resultCode == 2) {
                                if (resumed && com.mirorix.vipre.db.Package.countActive(getActivity().getApplicationContext()) > 0) {
                                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                    addOrReplaceAntivirusSideAFragment(ft, false);
                                    ft.commit();
                                }
                            } else {
                                ScanDetails scanDetails = ScanDetails.getLatest(getActivity().getApplicationContext());
                                if (scanDetails != null) {
                                    // Example: lastScanTime 1000 saved before pausing and a newest
                                    // timestamp of 2000 mean a scan ended meanwhile. The baseline
                                    // becomes 2000, the sides refresh, and the view flips to side
                                    // B.
                                    if (lastScanTime != scanDetails.getTimestamp()) {
                                        log(TAG, "onResumeCheckIfScanInProgress() onReceiveResult() - previous lastScanTime="
                                                + lastScanTime + " != current lastScanTime=" + scanDetails.getTimestamp());
                                        lastScanTime = scanDetails.getTimestamp();
                                        refreshSideFragments(false);
                                        // The flip happens only from side A, so a dashboard
                                        // already on side B stays there.
                                        if (dashboardFlipper.getCurrentView().getId() == R.id.side_a_fragment_container) {
                                            ViewFlipperHelper.flipView(dashboardFlipper, FlipDirection.LEFT_RIGHT);
                                        }
                                    }
                                } else {
                                    // No scan record at all resets the baseline to 0 and refreshes
                                    // without flipping.
                                    lastScanTime = 0L;
                                    refreshSideFragments(false);
                                }
                            }
                        }
                    }

                });
        getActivity().startService(sIntent);
    }

    /**
     * Called from {@link #handleScanProgress(Bundle)} when a scan is started.
     */
    private void onScanStarted()
    {
        if (ProtectionStatus.hasScanHistory(getActivity().getApplicationContext())) {
            refreshSideFragments(false);
        }
        
        // Side A is brought to the front when a scan starts, and only when side B was showing.
        if (dashboardFlipper.getCurrentView().getId() == R.id.side_b_fragment_container) {
            ViewFlipperHelper.flipView(dashboardFlipper, FlipDirection.LEFT_RIGHT);
        }
    }

    /**
     * Called from {@link #handleScanProgress(Bundle)} when a scan finishes.
     */
    private void onScanFinished()
    {
        ScanDetails scanDetails = ScanDetails.getLatest(getActivity().getApplicationContext());
        if (scanDetails != null) {
            lastScanTime = scanDetails.getTimestamp();
        } else {
            lastScanTime = 0;
        }

        // While side A is showing, refresh after a few seconds; otherwise refresh right away.
        if (dashboardFlipper.getCurrentView().getId() == R.id.side_a_fragment_container) {
            Handler hWait = new Handler(getActivity().getMainLooper());
            // DelayedSideBRefreshTask receives this fragment and runs on the main looper 3000 ms
            // later. When side B is showing, the refresh instead runs at once.
            hWait.postDelayed(new DelayedSideBRefreshTask(this), 3000L);
        } else {
            refreshSideFragments(false);
        }
    }

    /**
     * Refreshes the sides when malware is detected during a scan.
     * 
     * @param extras
     */
    private void onMalwareDetected(Bundle extras)
    {
        // Non-forced, so sides already holding the wanted fragment classes are left as they are;
        // the extras are not read.
        refreshSideFragments(false);
    }
}
