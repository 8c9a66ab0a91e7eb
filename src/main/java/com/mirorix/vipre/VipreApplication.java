/*
 * Sets up the app's background protection once the runtime permissions it needs are granted:
 * onCreate runs initialize only when getRequiredPermissions comes back empty, and initialize then
 * loads settings, database and version name and calls startApplicationServices. That method needs
 * a logged-in local user and a device record with an id. It registers content observers, broadcast
 * receivers and a recursive file observer on external storage, sets up cloud messaging, and
 * schedules scans, definition updates and heartbeats. Paths from the file observer go through
 * scanFile into scanQueue, and scanNextFile hands one existing path at a time to ScanService.
 * stopApplicationServices undoes these registrations, and the servicesStarted and premiumStarted
 * flags keep start and stop from repeating.
 */
package com.mirorix.vipre;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.caldabex.vipre.common.FileUtil;
import com.google.android.b.a;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.events.NotificationController;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.push.DeaconManager;
import com.mirorix.vipre.receiver.DeviceAdmin;
import com.mirorix.vipre.receiver.ScanWebServiceReceiver;
import com.mirorix.vipre.receiver.ScreenReceiver;
import com.mirorix.vipre.receiver.UserPresentActionReceiver;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.receiver.VipreMediaActionReciever;
import com.mirorix.vipre.receiver.ViprePackageActionReceiver;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.scan.ScanStatusStrings;
import com.mirorix.vipre.tracking.AnalyticsTracker;
import com.mirorix.vipre.ui.utils.DialogHelper;
import com.mirorix.vipre.ui.widget.HomescreenWidget;
import com.mirorix.vipre.utils.AppUpdateService;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA sends crash reports with the listed fields, including logcat, shared preferences and system
 * and secure settings. It shows crash_toast_text as a toast and no force-close dialog after it,
 * and it only takes effect once ACRA.init runs in onCreate.
 */
@ReportsCrashes(
		customReportContent = {
                ReportField.REPORT_ID,
		        ReportField.APP_VERSION_CODE,
			    ReportField.APP_VERSION_NAME,
                ReportField.PACKAGE_NAME,
                ReportField.PHONE_MODEL,
                ReportField.BRAND,
                ReportField.ANDROID_VERSION,
                ReportField.BUILD,
                ReportField.TOTAL_MEM_SIZE,
                ReportField.AVAILABLE_MEM_SIZE,
                ReportField.CUSTOM_DATA,
                ReportField.STACK_TRACE,
                ReportField.INITIAL_CONFIGURATION,
                ReportField.CRASH_CONFIGURATION,
                ReportField.DISPLAY,
                ReportField.USER_APP_START_DATE,
                ReportField.USER_CRASH_DATE,
                ReportField.DUMPSYS_MEMINFO,
                ReportField.LOGCAT,
                ReportField.EVENTSLOG,
                ReportField.INSTALLATION_ID,
                ReportField.DEVICE_FEATURES,
                ReportField.ENVIRONMENT,
                ReportField.SHARED_PREFERENCES,
                ReportField.SETTINGS_SYSTEM,
                ReportField.SETTINGS_SECURE
		},
	    mode = ReportingInteractionMode.TOAST,
        forceCloseDialogAfterToast = false,
        resToastText = R.string.crash_toast_text)
public class VipreApplication extends com.github.droidfu.DroidFuApplication implements OnSharedPreferenceChangeListener {

    // Used as the log tag by logDebug and logDebugError, and directly by the unconditional Log.d
    // calls in scheduleDefsUpdate.
    final static String TAG = VipreApplication.class.getName();
    private boolean started = false;
    // Stays null if DatabaseHelper throws SQLiteException during initialize, so onTerminate checks
    // it before closing.
    private DatabaseHelper database = null;
    private boolean enabled = true;
    private SharedPreferences preferences = null;
	private boolean externalStorageAvailable = false;
	private boolean externalStorageWritable = false;
    // Read from R.bool.debug at the start of initialize; until then it is false, so the logDebug
    // calls in onCreate that come before initialize print nothing.
    private boolean debugMode = false;
    private final List pendingScans = Collections.synchronizedList(a.a());
    // The last value taken from the update preference; setUpdateAvailable compares against it so
    // the broadcast fires only when the value turns from false to true.
    private boolean updateAvailable = false;
    // Paths waiting for a single-file scan; the list is synchronized, but scanFile and
    // scanNextFile still lock it because contains-then-add and the isEmpty/remove loop are
    // compound steps.
    List scanQueue = Collections.synchronizedList(new ArrayList<String>());
    private final int maxConcurrentScans = 3;
    // Holds maxConcurrentScans permits; stopFileObserver releases that many each time it runs with
    // an observer present.
    private Semaphore scanPermits = new Semaphore(maxConcurrentScans);
    // Set at the start of initialize so a second call skips the body, and reset to false when an
    // exception escapes it so a later call can try again.
    public boolean initialized = false;
    private DeaconManager cloudMessaging;
    private NotificationController appHelper;
    // Set only at the end of a full run of the device branch in startApplicationServices; while
    // false, that branch may run again and stopApplicationServices does nothing.
    private boolean servicesStarted;
    private boolean premiumStarted;
    private UserDataObserver userObserver;
    private DeviceObserver deviceObserver;
    private ConfigurationObserver configObserver;
    private VipreMediaActionReciever mediaReceiver;
    private ViprePackageActionReceiver packageReceiver;
    private UserPresentActionReceiver userPresentReceiver;
    private ScreenReceiver screenReceiver;
    private ScanWebServiceReceiver scanWebServiceReceiver;
    private String appVersion;
    // Registered in initialize for SCAN_PROGRESS broadcasts, independent of whether application
    // services start.
    private BroadcastReceiver scanProgressReceiver = new ScanBroadcastReceiver(this);
    // Null until startApplicationServices creates it; startFileObserver and stopFileObserver do
    // nothing while it is null.
    private RecursiveFileObserver mountObserver = null;
    // Registered by registerMountReceiver during startApplicationServices and unregistered by
    // stopApplicationServices.
    private BroadcastReceiver mountReceiver = new MediaMountReceiver(this);
    // Registered once in initialize and never unregistered in this class, so start/stop control
    // broadcasts keep arriving after services stop.
    private final BroadcastReceiver serviceControlReceiver = new ServiceControlReceiver(this);

    public VipreApplication() {
        super();
    }

    // Begins watching the external storage root; startApplicationServices calls it only when
    // storage reports mounted.
    final void startFileObserver() {
        if(mountObserver != null) {
            logDebug("startFileObserver() - enter");
            mountObserver.startWatching();
            logDebug("startFileObserver() - exit");
        }
    }

    // Stops watching and drops all queued paths, so nothing queued before storage went away is
    // scanned later.
    final void stopFileObserver() {
        if(mountObserver != null) {
            logDebug("stopFileObserver() - enter");
            mountObserver.stopWatching();
            scanQueue.clear();
            scanPermits.release(maxConcurrentScans);
            logDebug("stopFileObserver() - exit");
        }
    }

    // Sends an explicit ACTION_APPWIDGET_UPDATE broadcast to HomescreenWidget carrying every
    // widget id this provider has placed, so all instances refresh together.
    protected void updateWidgets(Bundle bundle) {

        Context context = this.getApplicationContext();

        // Update all home screen widgets.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidgetComponentName = new ComponentName(context.getPackageName(), HomescreenWidget.class.getName());
        // With no widgets placed this is an empty array, and the broadcast is still sent.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidgetComponentName);
        Intent intent = new Intent(context, HomescreenWidget.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        // startApplicationServices passes null, so widgets refresh without scan data; a non-null
        // bundle travels as the SCAN_DETAILS extra.
        if(bundle != null)
            intent.putExtra("SCAN_DETAILS", bundle);

        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.sendBroadcast(intent);
    }

    public final boolean isDebugMode() {
        return debugMode;
        }

    // ACRA is initialized right after super so failures in the rest of startup are reported.
    public final void onCreate() {
        logDebug("onCreate() - enter");
        super.onCreate();
        ACRA.init(this);

        com.github.droidfu.a.a_2.a();
        com.github.droidfu.a.a_2.a(getApplicationContext());

        // Below API 23 hasPermission is always true, so this list is empty and initialization
        // happens here; otherwise initialize is skipped and, being public, can be called later.
        List neededPermissions = this.getRequiredPermissions();
        if(neededPermissions.size() == 0) {
            this.initialize();
            }

        logDebug("onCreate() - exit");

        }

    // Synchronized together with the initialized flag so two callers cannot both run the setup.
    public synchronized void initialize() {
        if(!this.initialized) {
            this.initialized = true;

            try {
                // Read first so the logDebug calls in the rest of this method print when the debug
                // resource is true.
                debugMode = getResources().getBoolean(R.bool.debug);
                if(debugMode) {
                    }

                logDebug("onCreate - enter");

                preferences = PreferenceManager.getDefaultSharedPreferences(this);

                try {
                    // A failure here is only logged; initialization continues with a null
                    // database.
                    database = DatabaseHelper.getInstance(this);
                    }
                catch (SQLiteException e) {
                    logDebugError("failed to open DB.", e);
                    }

                try {
                    // startApplicationServices compares appVersion with the stored device value,
                    // so it is set before that call; a missing package falls back to "Unknown".
                    PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                    appVersion = pi.versionName;
                    }
                catch(NameNotFoundException e) {
                    appVersion = "Unknown";
                    logDebugError("onCreate()", e);
                    }

                // Services start before the control and progress receivers are registered and
                // before appHelper exists.
                startApplicationServices();
                registerServiceControlReceiver();
                registerScanProgressReceiver();
                appHelper = new NotificationController(this.getApplicationContext());

                // update external storage (SD Card) instance variables
                updateExternalStorageState();

                // Registered after preferences is assigned, because onSharedPreferenceChanged
                // reads through this.preferences.
                preferences.registerOnSharedPreferenceChangeListener(this);

                // The mount paths are only logged here, not stored.
                Iterator iter = getMountedStoragePaths().iterator();
                while(iter.hasNext()) {
                    logDebug("Mount: " + (String)iter.next());
                    }
                }
            catch(Exception e5) {
                // Receivers registered before the exception stay registered; only the flag is
                // cleared.
                this.initialized = false;
                }

            }

        }

    // Listens for the four start/stop actions; on Android 13 and later the receiver is marked not
    // exported, so only broadcasts from this app reach it.
    private void registerServiceControlReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.action.START_APPLICATION_SERVICES");
        filter.addAction("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES");
        filter.addAction("com.caldabex.vipre.action.START_PREMIUM_SERVICES");
        filter.addAction("com.caldabex.vipre.action.STOP_STOP_SERVICES");
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(serviceControlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        else {
            getApplicationContext().registerReceiver(serviceControlReceiver, filter);
            }
        }

    // Registered with the two-argument overload on every API level.
    private void registerScanProgressReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        getApplicationContext().registerReceiver(scanProgressReceiver, filter);
        }

    // Does the full setup only once per servicesStarted cycle; a repeat call while started only
    // re-reads the user and device.
    final void startApplicationServices() {
        logDebug("startApplicationServices() - enter");

        Context context = getApplicationContext();
        ContentResolver cr = context.getContentResolver();
        UserProvider localUserBase = UserProvider.getLocal(cr);

        // With no logged-in user nothing is registered and servicesStarted stays false.
        if(!localUserBase.isLoggedIn()) {
            return;
        }

        UserProvider user = UserProvider.findOrCreate(cr, localUserBase);

        // Created only once; it watches the single row for this user's id, not its descendants.
        if(userObserver == null) {
            userObserver = new UserDataObserver(this, new Handler());
            Uri uri = UserProvider.CONTENT_URI
                    .buildUpon()
                    .appendPath(Long.toString(user.getId()))
                    .build();

            cr.registerContentObserver(uri, false, userObserver);
        }

        DeviceProvider device = DeviceProvider.getFirst(cr);
        // Without a device id the whole setup is skipped, leaving only the user observer in place.
        if(device.hasDeviceIdValue() && !servicesStarted) {
            deviceObserver = new DeviceObserver(this, new Handler());
            Uri uri = DeviceProvider.detailUri
                    .buildUpon()
                    .appendPath(Long.toString(device.getId()))
                    .build();
            cr.registerContentObserver(uri, false, deviceObserver);

            DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(cr);
            // The configuration observer is attached only for a registered configuration;
            // otherwise it stays null and stop skips it.
            if(config.isRegistered()) {
                configObserver = new ConfigurationObserver(this, new Handler());
                config.registerObserver(cr, configObserver);

                DeviceConfigurationProvider.findByDeviceId(cr, config);

            } else {
                logDebug("startApplicationServices() - did not start configuration observer due to invalid configuration");
            }

            device = DeviceProvider.getByDevice(cr, device);

            SubscriptionDataProvider.loadFirst(cr);

            // Takes the MAC of wlan0 and falls back to eth0 when that is empty.
            String macAddress = DeviceUtil.getMacAddress(context, "wlan0");
            if(TextUtils.isEmpty(macAddress)) {
                macAddress = DeviceUtil.getMacAddress(context, "eth0");
            }

            // When the stored app version differs from the running one and device admin is not
            // fully provisioned, admin is deactivated and re-enabled.
            if(!this.appVersion.equals(device.getAppVersion())) {
                if(!DeviceAdmin.isFullyProvisioned(getApplicationContext())) {
                    DeviceAdmin.deactivate(this);
                    DeviceAdmin.setEnabled(true);
                }

            }

            // Registration is forced when the version or MAC changed, after the new values are
            // pushed, or when the build row is missing or its release differs from
            // Build.VERSION.RELEASE; for example, same version and MAC but a newer OS release
            // forces it.
            boolean forceRegistration = false;
            if(!this.appVersion.equals(device.getAppVersion()) || !macAddress.equals(device.getMacAddress())) {
                device.setAppVersion(this.appVersion)
                        .setMacAddress(macAddress)
                        .pushDetailUpdate(cr);

                forceRegistration = true;
            } else {
                BuildInformationProvider buildInfo = BuildInformationProvider.queryLatest(cr);
                if(buildInfo == null) {
                    forceRegistration = true;
                }else if(!Build.VERSION.RELEASE.equals(buildInfo.getRelease())) {
                    forceRegistration = true;
                }
            }

            // Runs before updateBuildAndSystemInfo, which overwrites the build row that the
            // release check above read.
            registerCloudMessaging(forceRegistration);

            updateBuildAndSystemInfo(cr);

            registerMediaReceiver(context);
            registerPackageReceiver(context);
            registerUserPresentReceiver(context);

            // On Android O and later ScanService is started in the foreground here; earlier
            // versions start nothing at this point.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(getApplicationContext(), ScanService.class));
            }

            registerMountReceiver(context);

            // A new observer on the external storage root for files moved in or closed after
            // writing; DelayedScanListener receives its events.
            mountObserver = new RecursiveFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath(), FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE);
            mountObserver.addListener(new DelayedScanListener(this));

            // isExternalStorageAvailable refreshes the storage state before answering.
            if(isExternalStorageAvailable()) {
                startFileObserver();
            }

            if (DialogHelper.isHoneycombOrLater()) {
                registerScreenReceiver(context);
            }
            registerScanWebServiceReceiver(context);

            // Premium services start only for a device flagged premium.
            if (device.isPremium()) {
                startPremiumServices();
                }
            scheduleDefsUpdate();
            scheduleVirusScans();
            updateWidgets(null);
            scheduleDefinitionJobs();

            servicesStarted = true;
            }

        logDebug("startApplicationServices() - exit");

        }

    // Asks ScanService for scan type 5 on one file, passing a ResultReceiver whose callback runs
    // on the main looper.
    private void scanSingleFile(String lastFileObserved) {
        logDebug("singleFileScan() - file: " + lastFileObserved);
        Intent singleFileIntent = new Intent(getApplicationContext(), ScanService.class)
                .setAction("com.caldabex.vipre.action.SCAN")
                .putExtra("com.caldabex.vipre.extra.scanType", 5)
                .putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", lastFileObserved);
        ResultReceiver receiver = new ResultReceiver(new Handler(getApplicationContext().getMainLooper())) {

            // Captures the path so the callback can re-queue the same file.
            private final String scanPath = lastFileObserved;

            @Override
            protected void onReceiveResult(int resultCode, Bundle path) {
                logDebug("singleFileScan onReceiveResult() - resultCode=" + ScanStatusStrings.getStatusName(resultCode));
                // any result other than 1, 8 or 5 puts the file back in the queue
                if(resultCode != 1 &&
                        resultCode != 8 &&
                        resultCode != 5) {
                    // The path is appended without a duplicate check and scanNextFile is not
                    // called, so it waits for the next scanFile call.
                    scanQueue.add(scanPath);
                    }
                }
            };

        singleFileIntent.putExtra("com.caldabex.vipre.extra.resultReceiver", receiver);
        // Below Android O a plain service start is used; from O on a foreground start is used.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            getApplicationContext().startService(singleFileIntent);
        } else {
            getApplicationContext().startForegroundService(singleFileIntent);
        }
    }

    // Adds the path once, then dispatches at most one file; e.g. with queue [a], scanFile(b)
    // leaves [a, b], scanNextFile removes a and scans it, and b waits for the next call.
    final void scanFile(String path) {
        synchronized(scanQueue) {
            if(!scanQueue.contains(path)) {
                scanQueue.add(path);
                }
            }
        scanNextFile();
        }

    // Removes entries from the head until one names an existing file; blank and missing paths are
    // dropped for good.
    final void scanNextFile() {
        String fileToScan = null;

        synchronized(scanQueue) {
            while(!scanQueue.isEmpty()) {
                String scanable = (String)scanQueue.remove(0);
                if(!TextUtils.isEmpty(scanable)) {
                    if(new File(scanable).exists()) {
                        fileToScan = scanable;
                        break;
                        }
                    else {
                        logDebug("scanNextFile() - file does NOT exist: " + scanable);
                        }
                    }
                }
            }

        // The service start happens outside the lock so the queue is not held during dispatch.
        if(!TextUtils.isEmpty(fileToScan)) {
            this.scanSingleFile(fileToScan);
            }

        }

    // Undoes startApplicationServices only when servicesStarted is true; each observer and
    // receiver is non-null only if the matching start step ran.
    final void stopApplicationServices() {
        logDebug("stopApplicationServices() - enter");

        if(!servicesStarted) {
            logDebug("startApplicationServices() - application services not started");
        } else {
            Context context = getApplicationContext();
            ContentResolver cr = context.getContentResolver();

            if(configObserver != null) {
                cr.unregisterContentObserver(configObserver);
            }
            if(deviceObserver != null) {
                cr.unregisterContentObserver(deviceObserver);
            }

            if(userObserver != null) {
                cr.unregisterContentObserver(userObserver);
            }

            // No null check is needed because mountReceiver is built with the object and is
            // registered before servicesStarted is set.
            unregisterMountReceiver(context);

            // unregister receiver for media actions
            if(mediaReceiver != null) {
                context.unregisterReceiver(mediaReceiver);
            }

            // unregister receiver for package/application actions
            if(packageReceiver != null) {
                context.unregisterReceiver(packageReceiver);
            }

            if(userPresentReceiver != null) {
                context.unregisterReceiver(userPresentReceiver);
            }

            if(screenReceiver != null) {
                context.unregisterReceiver(screenReceiver);
            }

            if(scanWebServiceReceiver != null) {
                context.unregisterReceiver(scanWebServiceReceiver);
            }

            cancelVirusScans();

            if(this.premiumStarted) {
                stopPremiumServices();
            }

            cancelDefinitionAlarms();

            // Cleared last so a later startApplicationServices can run its device branch again.
            servicesStarted = false;

            logDebug("stopApplicationServices() - exit");
        }

        }

    // Only flips premiumStarted and logs; repeat calls return early, and stopPremiumServices
    // mirrors this.
    final void startPremiumServices() {
        logDebug("startPremiumServices() - enter");

        if(premiumStarted) {
            logDebug("startPremiumServices() - exit: premium services already started.");
            return;
        }

        premiumStarted = true;
        logDebug("startPremiumServices() - exit");
    }

    final void stopPremiumServices() {
        logDebug("stopPremiumServices() - enter");

        if(!premiumStarted) {
            logDebug("stopPremiumServices() - exit: premium services have not been started.");
            return;
        }

        premiumStarted = false;
        logDebug("stopPremiumServices() - exit");

    }

    // Creates a row when none exists, or overwrites the existing row by id with freshly built
    // values; system information is handled the same way with an empty record.
    private void updateBuildAndSystemInfo(ContentResolver cr) {

        BuildInformationProvider buildInfo = BuildInformationProvider.queryLatest(cr);
        if(buildInfo == null) {
            buildInfo = BuildInformationProvider.create();
            cr.insert(BuildInformationProvider.contentUri, buildInfo.getValues());
        } else {
            Uri uri = BuildInformationProvider.contentUri
                    .buildUpon()
                    .appendPath(Long.toString(buildInfo.getId()))
                    .build();
            buildInfo = BuildInformationProvider.create();
            cr.update(uri, buildInfo.getValues(), null, null);
        }

        SystemInformationProvider systemInfo = SystemInformationProvider.loadLocal(cr);
        if(systemInfo == null) {
            systemInfo = SystemInformationProvider.createEmpty();
            cr.insert(SystemInformationProvider.CONTENT_URI, systemInfo.getValues());
        } else {
            Uri uri = SystemInformationProvider.CONTENT_URI
                    .buildUpon()
                    .appendPath(Long.toString(systemInfo.getId()))
                    .build();
            systemInfo = SystemInformationProvider.createEmpty();
            cr.update(uri, systemInfo.getValues(), null, null);
        }
    }

    // Each register method builds a new receiver instance and stores it so stopApplicationServices
    // can unregister it.
    private void registerUserPresentReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
        userPresentReceiver = new com.mirorix.vipre.receiver.UserPresentActionReceiver();
        context.registerReceiver(userPresentReceiver, intentFilter);
        }

    private void registerScreenReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenReceiver = new com.mirorix.vipre.receiver.ScreenReceiver();
        context.registerReceiver(screenReceiver, intentFilter);
        }

    // Uses the same SCAN_PROGRESS action as scanProgressReceiver, so every progress broadcast
    // reaches both receivers.
    private void registerScanWebServiceReceiver(Context context) {
        IntentFilter receivedFilter = new IntentFilter();
        receivedFilter.addAction("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        scanWebServiceReceiver = new ScanWebServiceReceiver(context);
        context.registerReceiver(scanWebServiceReceiver, receivedFilter);
        }

    private void registerPackageReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, and a filter without this scheme would not match
        // them.
        intentFilter.addDataScheme("package");
        packageReceiver = new ViprePackageActionReceiver(context);
        context.registerReceiver(packageReceiver, intentFilter);
    }

    private void registerMediaReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_CHECKING);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SHARED);

        // Media broadcasts carry file: URIs, so the scheme is required for the filter to match.
        intentFilter.addDataScheme("file");
        mediaReceiver = new VipreMediaActionReciever(getApplicationContext());
        context.registerReceiver(mediaReceiver, intentFilter);
    }

    // Covers only mounted and unmounted, the two events that start or stop the file observer.
    private void registerMountReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        context.registerReceiver(mountReceiver, intentFilter);
    }

    private void unregisterMountReceiver(Context context) {
        context.unregisterReceiver(mountReceiver);
    }

    // Before Android O a daily alarm is used; from O on a job is scheduled with an argument of 1.
    private void scheduleVirusScans() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VipreAlarmReceiver.scheduleDailyScan(getApplicationContext());
            } else {
            VipreJobReceiver.scheduleScanJob(getApplicationContext(), 1L);
            }
        }

    private void cancelVirusScans() {
        VipreAlarmReceiver.cancelDailyScan(getApplicationContext());
        }

    // Heartbeats use an alarm before Android O and a job from O on.
    private void scheduleDefinitionJobs() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VipreAlarmReceiver.scheduleHeartbeatDefault(getApplicationContext());
            } else {
            VipreJobReceiver.scheduleHeartbeatDefault(getApplicationContext());
            }

        }

    private void cancelDefinitionAlarms() {
        VipreAlarmReceiver.cancelHeartbeat(getApplicationContext());
        }

    // Re-reads the first device record: without an id nothing happens, with Google push turned off
    // DeaconManager registers the device, and otherwise FcmTokenRefresher runs on a new thread.
    private void registerCloudMessaging(final boolean forceRegistration) {

        final ContentResolver cr = getContentResolver();
        final DeviceProvider device = DeviceProvider.getFirst(cr);
        if(!device.hasDeviceIdValue()) {
            logDebug("cloudMessagingRegistration() - device record NOT valid");
        } else if(device.isPushViaGoogleOff()) {
            logDebug("cloudMessagingRegistration() - registering with Deacon...");
            cloudMessaging = new DeaconManager(getApplicationContext());
            cloudMessaging.register(device);
        } else {
            Thread deviceSync = new Thread(new FcmTokenRefresher(this, device, cr));
            deviceSync.start();
            }
        }

    // Stops services before closing the database and calling super.
    public final void onTerminate() {
        logDebug("onTerminate - enter");

        stopApplicationServices();

        if(database != null) {
            database.close();
            }

        super.onTerminate();

        logDebug("onTerminate - exit");
        }

    public final void onLowMemory() {
        logDebug("onLowMemory - enter");
        ErrorReportHelper.onLowMemory(this);
        super.onLowMemory();
        logDebug("onLowMemory - exit");
        }

    // Only logs orientation and keyboard state; nothing else reacts to configuration changes.
    public final void onConfigurationChanged(Configuration configuration) {
        logDebug("onConfigurationChanged - enter");
        super.onConfigurationChanged(configuration);
        if(configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            logDebug("onConfigurationChanged() - ORENTATION_PROTRAIT");
            }
        else if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            logDebug("onConfigurationChanged() - ORENTATION_LANDSCAPE");
            }
        if(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            logDebug("onConfigurationChanged() - HARDKEYBOARDHIDDEN_NO");
            }
        else if(configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            logDebug("onConfigurationChanged() - HARDKEYBOARDHIDDEN_YES");
            }
        if(configuration.keyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            logDebug("onConfigurationChanged() - KEYBOARDHIDDEN_NO");
            }
        else if(configuration.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            logDebug("onConfigurationChanged() - KEYBOARDHIDDEN_YES");
            }
        logDebug("onConfigurationChanged - exit");
        }

    // Reacts only to the update-available key and reads its value, default false, from the stored
    // preferences.
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        logDebug("onSharedPreferenceChanged() - enter");
        if("com.caldabex.vipre.UPDATE_AVAILABLE".equals(key)) {
            setUpdateAvailable(this.preferences.getBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", false));
            }
        logDebug("onSharedPreferenceChanged() - exit");
        }

    private boolean isExternalStorageAvailable() {
        updateExternalStorageState();
        return this.externalStorageAvailable;
        }

    private void setExternalStorageAvailable(boolean available) {
        externalStorageAvailable = available;
        }

    private void setExternalStorageWritable(boolean writable) {
        this.externalStorageWritable = writable;
        }

    // Mounted means available and writable, read-only means available but not writable, and any
    // other state means neither.
    private void updateExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state)) {
            setExternalStorageAvailable(true);
            setExternalStorageWritable(true);
        }
        else if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            setExternalStorageAvailable(true);
            setExternalStorageWritable(false);
        }
        else {
            setExternalStorageAvailable(false);
            setExternalStorageWritable(false);
        }
    }

    // Prints only in debug mode and returns this so calls can be chained.
    VipreApplication logDebug(String message) {
        if(debugMode) {
            Log.d(TAG, message);
        }

        return this;
    }

    private VipreApplication logDebugError(String message, Throwable e) {
        if(debugMode) {
            Log.d(TAG, message, e);
        }

        return this;
    }


    // Copies the app's database file to the external storage root; a missing source does nothing
    // and an IOException is only logged.
    public final void copyDbToSdCard() {
        logDebug("copyVipreDbFileToSDCard() - enter");
        final File vipreDatabase = new File(getApplicationInfo().dataDir +  "/databases/shim.db");
        final File location = new File(Environment.getExternalStorageDirectory().getPath() + "/shim-copy.db");
        if(vipreDatabase.exists()) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(vipreDatabase);
                fos = new FileOutputStream(location);
                FileUtil.fastCopy(fis, fos);
            }
            catch(IOException e) {
                logDebugError("copyVipreDbFileToSDCard() - exception", e);
            }
        }
        logDebug("copyVipreDbFileToSDCard() - exit");
    }

    // Broadcasts only on a change to true: false to true broadcasts, while true to true and true
    // to false only update the field.
    private void setUpdateAvailable(boolean updateAvailable) {
		boolean changed = this.updateAvailable != updateAvailable;
		this.updateAvailable = updateAvailable;
		if(changed && updateAvailable) {			
			Intent intent = new Intent("com.caldabex.vipre.NOTIFY_APP_UPDATE_AVAILABLE");
			this.sendBroadcast(intent);
		}
	}

	// Starts AppUpdateService explicitly with the check-update action; the result arrives later
	// through the preference listener.
	public final void checkForAppUpdate() {
		Context context = getApplicationContext();
		Intent intent = new Intent("com.caldabex.vipre.ACTION_CHECK_UPDATE_AVAILABLE");
		intent.setClass(context.getApplicationContext(), AppUpdateService.class);
		context.startService(intent);
	}

	// Both paths pass 30 to their schedulers.
	private void scheduleDefsUpdate() {
		Log.d(TAG, "defsUpdate - enter");
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            VipreAlarmReceiver.scheduleDefsUpdate(getApplicationContext(), 30);
            } else {
            VipreJobReceiver.scheduleUpdateDefinitionJob(getApplicationContext(), 30L);
            }
		Log.d(TAG, "defsUpdate - exit");
		}

    // Does nothing when no package matches the key; otherwise it starts a tracker session if none
    // exists and substitutes fixed text for an empty threat name or path.
    void trackMalwareEvent(long pkgPrimaryKey) {
        logDebug("trackMalwareEvent() - pkgPrimaryKey=" + pkgPrimaryKey);

        Package malware = Package.loadById(getApplicationContext(), pkgPrimaryKey);
        if(malware != null) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance();
            if(tracker.getSession() == null) {
                logDebug("trackMalwareEvent(): starting new Google Analytics session");
                tracker.startSession(this.getApplicationContext());
                tracker.startNewSession();
                }

            String threatName = malware.getThreatName();
            if(TextUtils.isEmpty(threatName)) {
                threatName = "Engine Returned Null Threat Name";
                }

            String filePath = malware.getAbsolutePath();
            if(TextUtils.isEmpty(filePath)) {
                filePath = "Null/Unknown File Path";
                }

            tracker.trackEvent("Malware Detected",
                    threatName,
                    filePath,
                    malware.getThreatId());

            }
        }

    // Stores the formatted time of the given scan; preferences must have been set by initialize,
    // and commit writes synchronously.
    void updateLastScanPreferences(Context context, long scanId) {

        logDebug("updateLastScanPreferences() - scanId=" + scanId);
        ScanDetails scanDetails = ScanDetails.findByScanId(context, scanId);

        if(scanDetails != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(getString(R.string.preference_last_scan_date_key),
                    scanDetails.getFormattedTimestamp());
            editor.commit();
            }

        }

    // Unions the paths from vold.fstab, parsed with fstab true, and /proc/mounts, parsed with
    // false; each parse also adds the external storage directory.
    public static HashSet getMountedStoragePaths() {
        HashSet paths = parseMountTable(new File("/system/etc/vold.fstab"), true);
        paths.addAll(parseMountTable(new File("/proc/mounts"), false));

        if(paths == null || paths.isEmpty()) {
            paths = new HashSet();
            paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
            }

        return paths;
        }

    // With fstab true each line goes through parseMountLine, otherwise through parseVoldFstabLine;
    // a missing file or any exception still returns the collected paths plus the external storage
    // directory.
    public static HashSet parseMountTable(File mountTable, boolean fstab) {
        HashSet mountedPaths = new HashSet();

        try {
            if(mountTable.exists()) {
                BufferedReader reader = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(mountTable)));

                    for(String line = reader.readLine(); line != null; line = reader.readLine()) {

                        HashSet parsed;
                        if(fstab) {
                            parsed = parseMountLine(line);
                            }
                        else {
                            parsed = parseVoldFstabLine(line);
                            }

                        if(parsed != null) {
                            mountedPaths.addAll(parsed);
                            }
                        }

                    } finally {
                    if(reader != null) {
                        reader.close();
                        }

                    }
                }
            } catch (Exception e) {
            e.printStackTrace();
            }

        mountedPaths.add(Environment.getExternalStorageDirectory().getAbsolutePath());

        return mountedPaths;
        }

    // Returns null for empty or # lines; otherwise a set with the /mnt path between a vold block
    // device and " vfat ", e.g. "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0" gives
    // "/mnt/sdcard".
    private static HashSet parseVoldFstabLine(String line) {
        HashSet paths = null;

        if(line != null && line.length() != 0 && !line.startsWith("#")) {
            paths = new HashSet();
            String patternStr = "/dev/block/vold.*?(/mnt/.+?) vfat .*";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(line);

            if(matcher.find()) {
                paths.add(matcher.group(1));
                }
        }

        return paths;
        }

    // Returns null for empty or # lines; first looks for a /mnt token followed by spaces and
    // "auto", or by spaces, digits and a space, e.g. "dev_mount sdcard /mnt/sdcard auto /devices"
    // gives "/mnt/sdcard".
    private static HashSet parseMountLine(String line) {
        HashSet paths = null;

        if(line != null && line.length() != 0 && !line.startsWith("#")) {
            paths = new HashSet();
            String patternStr = "(/mnt/[^ ]+?)((?=[ ]+auto[ ]+)|(?=[ ]+(\\d*[ ]+)))";

            Pattern pattern = Pattern.compile(patternStr);

            Matcher matcher = pattern.matcher(line);
            boolean checkMountOnly = false;
            if(matcher.find()) {
                paths.add(matcher.group(1));
            }else{
                checkMountOnly = true;
            }
            // otherwise fall back to any mount point under /mnt
            if(checkMountOnly) {
                // Line "/dev/block/vold/179:1 /mnt/sdcard vfat rw" fails the first pattern because
                // "vfat" is neither auto nor digits, so this fallback takes "/mnt/sdcard" up to
                // the next space.
                patternStr = "(/mnt/.+?)[ ]+";
                pattern = Pattern.compile(patternStr);
                matcher = pattern.matcher(line);
                if(matcher.find()) {
                    paths.add(matcher.group(1));
                    }
                }
        }


        return paths;
        }

    // Does nothing for an empty list; otherwise requests all the listed permissions with request
    // code 1.
    public void requestPermissions(Activity activity, List permissionsList) {
        if (!permissionsList.isEmpty()) {
            String[] permissions = (String[]) permissionsList.toArray(new String[0]);

            ActivityCompat.requestPermissions(activity, permissions, 1);
        }
    }

    // Checks six permissions and returns only the ones not yet granted; an empty list lets
    // onCreate initialize.
    public List getRequiredPermissions() {
        List permissions = new ArrayList();

        addPermissionIfMissing(permissions, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissions, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPermissionIfMissing(permissions, Manifest.permission.GET_ACCOUNTS);
        addPermissionIfMissing(permissions, Manifest.permission.ACCESS_FINE_LOCATION);
        addPermissionIfMissing(permissions, Manifest.permission.ACCESS_COARSE_LOCATION);
        addPermissionIfMissing(permissions, Manifest.permission.ACCESS_NETWORK_STATE);

        return permissions;
    }


    public void addPermissionIfMissing(List list, String permissionName) {
        if (!hasPermission(permissionName)){
            list.add(permissionName);
        }
    }

    // Below API 23 permissions are granted at install, so true is returned; otherwise
    // checkSelfPermission decides.
    public Boolean hasPermission(String permissionName){
        boolean result = Build.VERSION.SDK_INT < 23;
        if(!result){
            result = this.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

}
