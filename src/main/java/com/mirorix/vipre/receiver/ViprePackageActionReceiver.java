/*
 * Reacts to package broadcasts by running a PackageActionRunnable on a new thread per broadcast.
 * It also provides helpers built on the intent's data string: deriving the package name, finding
 * the installed APK path to request a single-package scan, posting an app_event activity with
 * name, label and version, and flagging matching database rows as removed. Failed package lookups
 * are logged only in debug mode and yield null or empty strings instead of exceptions.
 */
package com.mirorix.vipre.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.scan.ScanService;
import com.mirorix.vipre.task.PostActivityTask;
import com.mirorix.vipre.utils.ServiceActivity;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * {@link BroadcastReceiver} for package {@link Intent} actions; scans single packages, reports package events and
 * marks removed packages in the database.
 */
public class ViprePackageActionReceiver extends BroadcastReceiver {
    protected final boolean debug;

    public ViprePackageActionReceiver(final Context context) {
        debug = context.getResources().getBoolean(BoolIds.debug);
    }

    /**
     * Takes the text after the first colon, so package:com.example.app gives com.example.app and
     * a:b:c gives b:c. With no colon, the whole data string is returned.
     */
    String getPackageNameFromIntent(final Intent intent) {
        String intentUri = intent.getDataString();
        int index = intentUri.indexOf(':');
        String packageName;
        if (index >= 0) {
            packageName = intent.getDataString().substring(index + 1);
        } else {
            packageName = intent.getDataString();
        }
        return packageName;
    }

    String getSourceDirFromIntent(final Context context, final Intent intent) {
        String source = null;
        final String packageName = getPackageNameFromIntent(intent);
        // An empty name skips the lookup and returns null.
        if (!TextUtils.isEmpty(packageName)) {
            final PackageManager manager = context.getPackageManager();
            try {
                source = manager.getPackageInfo(packageName, 0).applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                logDebugWithException("getFullPackageName()", e);
            }
        }

        return source;
    }

    void scanSinglePackage(final Context context, final String sourceDir) {
        DeviceConfigurationProvider config = DeviceConfigurationProvider.findFirst(context.getContentResolver());

        // The scan is requested only when active scanning is enabled and a source path is known;
        // otherwise nothing is started.
        if (config.isActiveAvScanEnabled()) {
            if (!TextUtils.isEmpty(sourceDir)) {
                logDebug("scanSinglePackage() pkg=" + sourceDir);

                final Intent singlePackageIntent = new Intent(context, ScanService.class).setAction("com.caldabex.vipre.action.SCAN").putExtra("com.caldabex.vipre.extra.scanType", 4).putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", sourceDir);
                // From API 26, a background start must use startForegroundService, which obliges
                // ScanService to call startForeground. Older versions use a plain startService.
                if (Build.VERSION.SDK_INT < 26) {
                    context.startService(singlePackageIntent);
                } else {
                    context.startForegroundService(singlePackageIntent);
                }
            } else {
                logDebug("scanSinglePackage(): unable to determine pkg name");
            }
        }
    }

    final void reportPackageEvent(final String action, final Context context, final Intent intent) {
        final String packageName = getPackageNameFromIntent(intent);
        PackageManager packageManager = context.getPackageManager();
        // For an uninstalled package, both helpers return empty strings, so app_name is empty and
        // app_version is left out.
        String appName = getAppLabel(packageManager, packageName);
        String packageVersion = getPackageVersion(packageManager, packageName);

        Context appContext = context.getApplicationContext();

        ServiceActivity activity = new ServiceActivity(appContext, "app_event");
        activity.addDetail("action", action);
        activity.addDetail("package_name", packageName);
        activity.addDetail("app_name", appName);
        // TextUtils.isEmpty treats a null versionName the same as an empty one, so no version
        // detail is added in either case.
        if (!TextUtils.isEmpty(packageVersion)) {
            activity.addDetail("app_version", packageVersion);
        }

        JSONObject event = activity.getActivity();

        logDebug("WebServiceActivity: " + event.toString());

        PostActivityTask.post(appContext, event);
    }

    private String getAppLabel(final PackageManager packageManager, final String packageName) {
        String appLabel = "";
        try {
            appLabel = packageManager.getApplicationLabel(packageManager.getPackageInfo(packageName, 0).applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            logDebugWithException("getFriendlyNameFromPackage()", e);
        }
        return appLabel;
    }

    private String getPackageVersion(final PackageManager packageManager, final String packageName) {
        String packageVersion = "";
        try {
            packageVersion = packageManager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            logDebugWithException("getPackageVersionFromPackage()", e);
        }
        return packageVersion;
    }

    /**
     * Despite its name, this method flags every row matching the package name as removed with the
     * current date-time, then hands each row to dbHelper.exists. A null cursor does nothing.
     */
    void updatePackageScanTime(final Context context, final String packageName) {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());

        // get all packages that are associated with the package ID
        final Cursor packageCursor = dbHelper.queryByPackageName(packageName);

        if (packageCursor != null) {
            try {
                Package dbPackage;

                // The date is formatted once before the loop, so all matching rows get the same
                // short date-time string in the default locale.
                DateFormat shortFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
                String removedDate = shortFormat.format(new Date());

                while (packageCursor.moveToNext()) {
                    // convert the cursor to a Package ORM
                    dbPackage = Package.populateFromCursor(packageCursor);
                    // set the database object to indicate that is has been removed
                    dbPackage.setRemoved(true).setRemovedDate(removedDate);

                    dbHelper.exists(dbPackage);
                }
            } finally {
                // Closing the cursor in finally releases it even if converting a row throws.
                packageCursor.close();
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        logDebug("onReceive() - enter");

        new Thread(new PackageActionRunnable(this, intent, context)).start();

        logDebug("onReceive() - exit");
    }

    protected ViprePackageActionReceiver logDebug(String msg) {
        if (debug) {
            Log.d(ViprePackageActionReceiver.class.getName(), msg);
        }

        return this;
    }

    /**
     * The exception's stack trace is logged only in debug mode; otherwise the exception is
     * dropped.
     */
    protected ViprePackageActionReceiver logDebugWithException(String msg, Exception debugException) {
        if (debug) {
            Log.d(ViprePackageActionReceiver.class.getName(), msg, debugException);
        }

        return this;
    }

    @Override
    public String toString() {
        return "ViprePackageActionReceiver{" + "_dbg=" + debug + '}';
    }
}
