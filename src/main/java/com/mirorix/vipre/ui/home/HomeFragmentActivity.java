/*
 * Home screen activity that connects the status UI to the scan service and the device record.
 * onCreate prepares the window and the application and, on a first creation only, sends any
 * missing error-report details. onResume registers a scan-progress receiver, a content observer on
 * the device row and a shared-preference listener, and onPause removes all three. Scan state is
 * polled by sending ScanService an IS_SCAN_IN_PROGRESS request with a ResultReceiver; its answer
 * switches the quick-scan control between scan and cancel, on the native menu from Honeycomb on
 * and on the compat action bar before it. Device and update-flag changes redraw the banner.
 */
package com.mirorix.vipre.ui.home;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.mirorix.vipre.VipreApplication;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.hotspot.HotspotManager;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.tracking.TrackedPreferenceActivity;
import com.mirorix.vipre.ui.BaseFragmentActivity;
import com.mirorix.vipre.ui.SlidingBaseFragmentActivity;
import com.mirorix.vipre.ui.SlidingMenuAdapter;
import com.mirorix.vipre.ui.StartupStubFragmentActivity;
import com.mirorix.vipre.ui.av.PackageViewListener;
import com.mirorix.vipre.ui.utils.ActionBarCompat;
import com.mirorix.vipre.ui.utils.ActivityContentObserver;
import com.mirorix.vipre.ui.utils.DialogHelper;
import com.mirorix.vipre.ui.utils.ObserverCallback;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.io.IOException;

/**
 * Displays the application status.  
 *
 */
public class HomeFragmentActivity extends SlidingBaseFragmentActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener, PackageViewListener, BannerActionListener, ObserverCallback {
	static {
		// Runs once when the class is loaded. It registers the class with the base-activity and
		// tracking registries and adds the Home entry as item 0 of the sliding menu.
		BaseFragmentActivity.registerActivityClass(HomeFragmentActivity.class);
		TrackedPreferenceActivity.registerTrackedClass(HomeFragmentActivity.class);
		SlidingMenuAdapter.addItem(0, R.string.home, R.drawable.ic_menu_home, HomeFragmentActivity.class);
	}

	
    /**
     * Non-null only while registered, which lets the register and unregister helpers avoid
     * registering twice or unregistering a receiver that is absent.
     */
    BroadcastReceiver scanProgressReceiver;
    /**
     * Last show-ticker value read from the device record, reused when only the update-available
     * preference changes.
     */
    private boolean tickerEnabled = true;
	/**
	 * Observer on this device's detail URI, held from onResume to onPause so it can be
	 * unregistered.
	 */
	ActivityContentObserver deviceObserver;
    /**
     * Default preferences while this activity listens to them; null otherwise, so onPause knows
     * whether to unregister.
     */
    private SharedPreferences prefs;

	/**
	 * Saved across recreation under actionBarDisplayingProgressValue. While true, onResume hides
	 * the quick-scan control and shows the progress spinner until a status check clears it.
	 */
	boolean progressDisplaying;
	
    private VipreApplication app;

    /**
     * Set by onCreateOptionsMenu and cleared in onDestroy; the quick-scan helpers do nothing while
     * it is null.
     */
    private Menu optionsMenu;    
    
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log(getClass().getName(), "onCreate() - enter (after super.onCreate)");		
		// Window features must be requested before setContentView, so this call has to stay ahead
		// of it.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);		
		setContentView(R.layout.activity_home);
		
		// A null bundle means a first creation, so error-report details are gathered only then; a
		// recreated activity restores its progress flag instead.
		if (savedInstanceState == null) {
			initDeviceSettings();
		} else {
			progressDisplaying = savedInstanceState.getBoolean("actionBarDisplayingProgressValue", false);			
		}
		
		app = (VipreApplication)getApplication();
		
        // onRequestPermissionsResult below closes the activity when any requested permission comes
        // back denied.
        app.requestPermissions(this, app.getRequiredPermissions());
        // Skipped when the application already reports itself initialized.
        if (!app.initialized) {
            app.initialize();
        }
        if (app.isDebugMode()) {
        	logLevel = Log.DEBUG;
        	consoleLogLevel = Log.DEBUG;
        } else {
        	logLevel = Log.VERBOSE;
        	consoleLogLevel = Log.VERBOSE;
        }
 
        getActionBarCompat().setHomeTitle(null, 0);
        
        // Starts with the spinner hidden; the scan status check and onResume later decide whether
        // to show it.
        setProgressBarIndeterminateVisibility(false);

		Intent startServiceIntent = new Intent("com.caldabex.vipre.action.START_APPLICATION_SERVICES");
        sendBroadcast(startServiceIntent);
        
		if (app.isDebugMode()) {
			DisplayMetrics displayMetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		    log(getClass().getName(), "displayMetrics=" + displayMetrics.toString());
		    log(getClass().getName(), "densityDpi=" + displayMetrics.densityDpi);		    
		}
		
        log(getClass().getName(), "onCreate() - exit");
	}

    /**
     * Each of the user, device and device-configuration reports is skipped once its detail is
     * already present.
     */
    private void initDeviceSettings() {
        if (!ErrorReportHelper.hasUserDetail()) {
            ErrorReportHelper.reportUser(getContentResolver());
        }
        if (!ErrorReportHelper.hasDeviceDetail()) {
            ErrorReportHelper.reportDevice(getContentResolver());
        }
        if (!ErrorReportHelper.hasDeviceConfigurationDetail()) {
            ErrorReportHelper.reportDeviceConfiguration(getContentResolver());
        }        
    }
	
	@Override
	protected void onResume() {
		log(getClass().getName(), "onResume() - enter");
		super.onResume();		
		
		// Restores the in-progress display. From Honeycomb on, hiding the menu item also shows the
		// window spinner; older versions swap the compat action-bar views.
		if (progressDisplaying) {
			if (DialogHelper.isHoneycombOrLater()) {
				setScanMenuVisible(false);
			} else {
                setScanViewsVisible(false);
			}
		}

		// The receiver is registered on every resume and removed in onPause; the status check that
		// follows sets the quick-scan control to the service's current state.
		registerScanProgressReceiver();
        startScanStatusCheck();		
				
		final Context appContext = getApplicationContext();
		
        DeviceProvider deviceProvider = DeviceProvider.getFirst(appContext.getContentResolver());
        // Without a device id the activity hands over to the startup stub and finishes, so neither
        // observer nor preference listener is registered; onPause's null checks cover that case.
        if (!deviceProvider.hasDeviceIdValue()) {
        	openStartupStub();
        } else {        
			// This activity is passed as the callback. Example: for device row 5 the observed URI
			// is detailUri with /5 appended.
			deviceObserver = ActivityContentObserver.registerForActivity(this, this, 
					DeviceProvider.detailUri.buildUpon().appendPath(Long.toString(deviceProvider.getId())).build());
			
			prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
			prefs.registerOnSharedPreferenceChangeListener(HomeFragmentActivity.this);
			// The ticker flag is read once here and remembered for later preference changes.
			tickerEnabled = deviceProvider.isShowTicker();
			updateBannerState(tickerEnabled);						
			
			log(getClass().getName(), "onResume() - exit");
		}
	}
	
	@Override
	public void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    Window window = getWindow();
	    // Asks for a 32-bit window surface with dithering once the window is attached.
	    window.setFormat(PixelFormat.RGBA_8888);
	    window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}
	
	private void openStartupStub() {
		Intent intent = new Intent(this, StartupStubFragmentActivity.class);
		startActivity(intent);
		// Finishing keeps this activity off the back stack, so Back from the stub does not return
		// here.
		finish();		
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	    // Read back in onCreate when the activity is recreated.
	    savedInstanceState.putBoolean("actionBarDisplayingProgressValue", progressDisplaying);
	}	
	
	@Override
	protected void onPause() {
		log(getClass().getName(), "onPause() - enter");
		super.onPause();
		
		// Either registration may be absent if onResume went to the startup stub, hence the null
		// checks. Clearing the fields lets the next onResume register fresh ones.
		if (deviceObserver != null) {
			ActivityContentObserver.unregister(deviceObserver);
			deviceObserver = null;
		}
		
    	if (prefs != null) {
    		prefs.unregisterOnSharedPreferenceChangeListener(this);
    		prefs = null;
    	}
    		
		unregisterScanProgressReceiver();
		log(getClass().getName(), "onPause() - exit");
	}
	
	@Override
	public void onDestroy() {
		log(getClass().getName(), "onDestroy() - enter");
		super.onDestroy();
		// With the menu dropped, later scan-state callbacks skip menu updates for this destroyed
		// activity.
		optionsMenu = null;
		log(getClass().getName(), "onDestroy() - exit");
	}	
	
    @Override
    public void finalize() {
    	Log.d(getClass().getName(), "finalize()");
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        
        getActionBarCompat().onStart();
        
        // Before Honeycomb the compat action bar has a refresh button that this screen does not
        // use, so it is hidden.
        if (!DialogHelper.isHoneycombOrLater()) {
	        // Get the View that is the normal actionbar that includes the refresh button
	        View refreshMenuButton = this.findViewById(R.id.menu_refresh);
	        if (refreshMenuButton != null) {
	            // Don't display it.
	        	refreshMenuButton.setVisibility(View.GONE);
	        }
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		log(getClass().getName(), "onCreateOptionsMenu() - enter");
		MenuInflater inflater = getMenuInflater();
		
		// Refresh items are only added for the pre-Honeycomb compat action bar.
		if (!DialogHelper.isHoneycombOrLater()) {
			inflater.inflate(R.menu.refresh_menu_items, menu);
		}
		
		inflater.inflate(R.menu.main_menu, menu);
		
    	// Debug mode adds the test items that onOptionsItemSelected handles.
    	if (app.isDebugMode()) {
    		inflater.inflate(R.menu.debug_test_menu, menu);
    	}
    	
		// Kept so scan status answers can change the quick-scan item later.
		optionsMenu = menu;
		log(getClass().getName(), "onCreateOptionsMenu() - exit");
		return super.onCreateOptionsMenu(menu);
	}	

	private void startScanStatusCheck() {
		// The ResultReceiver's Handler is created on the calling thread, so the answer arrives
		// there; the callers here are lifecycle and menu callbacks on the main thread.
		startService(new Intent(HomeFragmentActivity.this, ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
        		.putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler()) {
        	// are we currently scanning?
        	@Override
        	protected void onReceiveResult(int resultCode, Bundle resultData) {
    			log(HomeFragmentActivity.this.getClass().getName(), "checkIfScanInProgressForMenuItems() onReceiveResult() - resultCode=" + ScanStatusStrings.getStatusName(resultCode));        		
        		// Code 2 turns the quick-scan control into a cancel button, matching
        		// onOptionsItemSelected, which sends a cancel for the same code. Any other code
        		// clears the progress flag, restores the scan control and hides the spinner.
        		// Example: code 2 on Honeycomb sets the cancel title and icon but leaves the
        		// spinner as it was.
        		if (resultCode == 2) {
        			if (DialogHelper.isHoneycombOrLater()) {
        				updateQuickScanMenuItem(false);
        			} else {
        				updateQuickScanActionBar(false);
        			}
        		} else {
        			progressDisplaying = false;
        			
        			if (DialogHelper.isHoneycombOrLater()) {
            			updateQuickScanMenuItem(true);
            			setScanMenuVisible(true);
        			} else {
        				updateQuickScanActionBar(true);	
        				setScanViewsVisible(true);
        			}
        		}
        	}
        }));		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		log(getClass().getName(), "onPrepareOptionsMenu() - enter");
		// Each time the menu is prepared the service is polled again, and the item changes when
		// the asynchronous answer arrives.
		startScanStatusCheck();
		
		log(getClass().getName(), "onPrepareOptionsMenu() - exit");
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		log(getClass().getName(), "onOptionsItemSelected() - enter");
		// Handled items still fall through to the superclass, whose result is returned.
		switch (item.getItemId()) {
        case R.id.actionbar_action_quickscan:
        	log(getClass().getName(), "onOptionsItemSelected() - menu_quickscan");
    		// The same status request picks the action: code 2 sends a cancel, any other code
    		// starts a scan of type 3.
    		startService(new Intent(HomeFragmentActivity.this, ScanService.class).setAction("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS")
    				.putExtra("com.caldabex.vipre.extra.resultReceiver", new ResultReceiver(new Handler()) {
                    // are we currently scanning?
						@Override
						protected void onReceiveResult(int resultCode, Bundle resultData) {
							log(HomeFragmentActivity.this.getClass().getName(), "onOptionsItemSelected() onReceiveResult() - resultCode=" + ScanStatusStrings.getStatusName(resultCode));						
							if (resultCode == 2) {
								Intent intent = new Intent(getApplicationContext(), ScanService.class)
									.setAction("com.caldabex.vipre.action.CANCEL_SCAN")
									.putExtra("com.caldabex.vipre.extra.scanType", "com.caldabex.vipre.action.CANCEL_SCAN");
								startService(intent);
							} else {
								Intent intent = new Intent(getApplicationContext(), ScanService.class)
									.setAction("com.caldabex.vipre.action.SCAN").putExtra("com.caldabex.vipre.extra.scanType", 3);
								startService(intent);
							}
						}
					}));
    		break;
        case R.id.menu_main_update_check:
        	app.checkForAppUpdate();
            break;
		case R.id.menu_main_updatedefs:
			log(getClass().getName(), "onOptionsItemSelected() - menu_main_updatedefs");
			startService(new Intent(getApplicationContext(), ScanService.class).setAction("com.caldabex.vipre.action.UPDATE_DEFS"));
            break;
		case R.id.menu_debug_toggle_update:
			// Flips the stored update-available flag. commit writes synchronously and reports
			// success, and the listener registered in onResume then redraws the banner.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			boolean updateAvailable = prefs.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false);
			boolean success = prefs.edit().putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", updateAvailable ? false : true).commit();
			if (success) {
				log(getClass().getName(), "successful, update of preference key: " + "com.caldabex.vipre.UPDATE_AVAILABLE" + "=" + updateAvailable);	
			} else {
				log(getClass().getName(), "failed update of preference key: " + "com.caldabex.vipre.UPDATE_AVAILABLE");
			}
			break;
		case R.id.menu_debug_toggle_ticker:
			// Flips the show-ticker flag on the first device record and writes it back, then calls
			// onChanged directly so the banner redraws without waiting for the content observer.
			DeviceProvider deviceProvider = DeviceProvider.getFirst(getContentResolver());
			deviceProvider.setShowTicker(!deviceProvider.isShowTicker());
			getContentResolver().update(DeviceProvider.localUri, deviceProvider.getValues(), null, null);
			onChanged(true);
			break;
		case R.id.menu_debug_dump_to_hprof:
			try {
				Debug.dumpHprofData("/sdcard/vipreDump.hprof");
			} catch (IOException e) {
				log(getClass().getName(), "Debug.dumpHprofData() - IOException", e);
			}
			break;
		case R.id.menu_debug_delete_sdcard_cache:
			log(getClass().getName(), "onOptionsItemSelected() - menu_main_delete_sdcard_cache");
            break;
		case R.id.menu_debug_copydb:
			log(getClass().getName(), "onOptionsItemSelected() - menu_main_copydb");
            app.copyDbToSdCard();
            break;
		case R.id.menu_debug_connect_to_hotspot:
			new HotspotManager(getApplicationContext(), "Test").start();
			break;
        default:
        	log(getClass().getName(), "onOptionsItemSelected() - not handled");        	
		}
		
		log(getClass().getName(), "onOptionsItemSelected() - exit");		
		return super.onOptionsItemSelected(item);
	}
    /**
     * runOnUiThread lets this be called from any thread; on the UI thread the runnable runs at
     * once.
     */
    private void updateBannerState(boolean isVisible) {
		runOnUiThread(new TickerUpdateRunnable(this, isVisible));
	}

    @Override
    public void onChanged(final boolean selfChange) {
		log(getClass().getName(), "onChange() - enter");

		DeviceProvider deviceProvider = DeviceProvider.getFirst(getContentResolver());
    	if (!deviceProvider.hasDeviceIdValue()) {
    		openStartupStub();
    	} else {
    		tickerEnabled = deviceProvider.isShowTicker();
    		updateBannerState(tickerEnabled);	
    		log(getClass().getName(), "onChange() - exit");
    	}
    }

	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
		// Only the update-available key matters here; the ticker flag is reused from the last
		// device read.
		if ("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
			updateBannerState(tickerEnabled);						
		}
	}
	
	@Override
	public void onBannerAction(String bannerActionUrl) {
		log(getClass().getName(), "onBannerActionClicked() - url=" + bannerActionUrl);
		
		
		ContentResolver contentResolver = getContentResolver();
		UserProvider userProvider = UserProvider.getLocal(contentResolver);
		// Parameters are joined with '?', so the banner URL must not already carry a query string;
		// the resulting URI goes to whatever app handles ACTION_VIEW for it.
		DeviceProvider deviceProvider = DeviceProvider.getFirst(contentResolver);

        // attach an access token and device id to the defined url
        bannerActionUrl += "?access_token=" + userProvider.getAccessToken() + "&device_id=" + deviceProvider.getDeviceId();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bannerActionUrl)));
	}

	@Override
	public void onPackageOpened(long packageId) {
		// nothing yet
	}

	@Override
	public void onPackageClosed(long packageId) {
		// nothing yet
	}
	
    /**
     * Called on every onResume, and the null check stops a second registration unless
     * unregisterScanProgressReceiver ran in between. Only the SCAN_PROGRESS broadcast action is
     * received.
     */
    private void registerScanProgressReceiver() {
    	if (scanProgressReceiver == null) {
	       	scanProgressReceiver = new ScanProgressReceiver(this);
	
	        IntentFilter filter = new IntentFilter();
	        filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
	        log(getClass().getName(), "registerScanProgressReceiver() - registerReceiver");
	        registerReceiver(scanProgressReceiver, filter);
      
    	}
    }
    
    protected void unregisterScanProgressReceiver() {
        if (scanProgressReceiver != null) {
        	log(getClass().getName(), "unregisterScanProgressReceiver() - unregisterReceiver");        	
            unregisterReceiver(scanProgressReceiver);
            scanProgressReceiver = null;
        }
    }
	
    /**
     * Used from Honeycomb on: true shows the scan title and icon, false the cancel ones. Does
     * nothing before the options menu exists or when the item is missing.
     */
    final void updateQuickScanMenuItem(boolean enable) {
        if (optionsMenu != null) {
            MenuItem quickscan = optionsMenu.findItem(R.id.actionbar_action_quickscan);
            if (quickscan != null) {                
                if (enable) {
                    quickscan.setTitle(R.string.scan_now_short);
                    quickscan.setIcon(R.drawable.ic_action_scan);
                } else {
                    quickscan.setTitle(R.string.scan_now_cancel);
                    quickscan.setIcon(R.drawable.ic_action_cancel);
                    
                }
            }
        }
    }

    /**
     * Pre-Honeycomb counterpart of updateQuickScanMenuItem; it only swaps the compat action-bar
     * button image and leaves any title alone.
     */
    final void updateQuickScanActionBar(boolean enable) {
		int imageResource = enable ? R.drawable.ic_action_scan : R.drawable.ic_action_cancel;
		
		ActionBarCompat actionbar = getActionBarCompat();
		if (actionbar != null) {
				actionbar.setButtonImage(getApplicationContext(), R.id.actionbar_action_quickscan, imageResource);
		}		
    } 

    /**
     * The window spinner is always set to the opposite of the item's visibility, even when the
     * menu does not exist yet.
     */
    final void setScanMenuVisible(boolean visible) {
        if (optionsMenu != null) {
            MenuItem quickscan = optionsMenu.findItem(R.id.actionbar_action_quickscan);
            if (quickscan != null) {                
            	quickscan.setVisible(visible);
            }
        }
        setProgressBarIndeterminateVisibility(!visible);
    }	
    
    /**
     * Pre-Honeycomb counterpart: the quick-scan view and the refresh progress view are shown
     * opposite to each other, each only if the layout has it.
     */
    final void setScanViewsVisible(boolean visible) {
        // Get the action view of the menu item whose id is quickscan
        View quickscan = findViewById(R.id.actionbar_action_quickscan);
        if (quickscan != null) {
            quickscan.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        // Get the progress spinner view
        View refresh = findViewById(R.id.menu_refresh_progress);
        if (refresh != null) {
            refresh.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
    
	@Override
	protected boolean allowsSliding() { return true; }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		boolean permissionDenied = false;
		// One denial is enough to close. An empty array from a cancelled request leaves the
		// activity open, and the request code is not checked, so every request is handled alike.
		for (int item : grantResults) {
			if (item == PackageManager.PERMISSION_DENIED) {
				permissionDenied = true;
				break;
			}
		}

		if (permissionDenied) {
			Toast.makeText(this, "Required permissions not granted. Unable to continue.", Toast.LENGTH_SHORT).show();
			closeActivity();
		}
	}

    private void closeActivity() {
        finish();
    }

}
