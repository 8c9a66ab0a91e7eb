/*
 * Runs antivirus scans and definition updates as an Android service, answering request intents by
 * their action name. Requests arrive through onStartCommand, which records a ScanRequestKey and
 * hands the intent to a new thread, or through enqueueScan and onHandleWork; dispatchAction routes
 * the scan, cancel, status, update and log-dump actions to handlers that reply through an optional
 * ResultReceiver and broadcast progress. The static flags isScanning, isCancelled and
 * isUpdatingDefs are shared by every thread and instance; each start handler refuses to run while
 * the other job's flag is set. A scan gets or creates the engine, attaches a listener, starts the
 * engine, sends packages and files through scanWithEngine, then records the results in the
 * database and the scan-log provider.
 */
package com.mirorix.vipre.scan;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.caldabex.vipre.common.EngineDetails;
import com.caldabex.vipre.engine.EngineApi;
import com.caldabex.vipre.engine.EngineListener;
import com.caldabex.vipre.engine.LoadState;
import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.business.resources.StringIds2;
import com.mirorix.vipre.db.ActivityLogEvent;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.DeviceStats;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.ScanLogProvider;
import com.mirorix.vipre.utils.Crc32Util;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.ErrorReportHelper;
import com.mirorix.vipre.utils.NotificationHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ScanService extends JobIntentService {
    private static final String logTag = ScanService.class.getName();

    /**
     * Static so that every worker thread and service instance sees the same state; the scan and
     * update handlers claim these flags with getAndSet so that only one caller can win a given
     * job.
     */
    private static final AtomicBoolean isScanning = new AtomicBoolean();
    /**
     * Set by handleCancelScan and polled by the scan loops between items; only runScan's cancelled
     * branch clears it again.
     */
    private static final AtomicBoolean isCancelled = new AtomicBoolean();
    /**
     * Cleared in the finally block of runDefsUpdate, or in handleUpdateDefs when no engine can be
     * created.
     */
    private static final AtomicBoolean isUpdatingDefs = new AtomicBoolean();
    /**
     * Package-visible so that other classes in this package can release the permit that
     * runDefsUpdate is waiting for; it is null whenever no update is running.
     */
    static Semaphore defsSemaphore;

    /**
     * Read once in onCreate; log and logException print only when it is true, while the plain
     * Log.d calls always print.
     */
    private boolean debugEnabled;

    private DatabaseHelper scanDatabase;
    private EngineApi engine;
    private EngineListener engineTask;
    /**
     * Absolute paths of packages and files that scanned clean during a full (type 1) or
     * application (type 3) scan; runScan uses them at the end to mark stored Package rows as
     * deleted.
     */
    private ArrayList cleanFilePaths = new ArrayList<>();

    private long scanId;
    private int scanType;
    /**
     * Progress counters for the current scan. runScan resets them, scanWithEngine and the
     * exclusion checks update them, and handleIsScanInProgress reads them from another thread.
     */
    private long totalFileCount;
    private long currentCount;
    private long apkScanCount;
    private long fileScanCount;
    private long fileMalwareCount;
    private long packageMalwareCount;
    private String currentFilename;

    /**
     * CRC32 values loaded at the start of each scan; files whose checksum is in this list are
     * skipped. It must be set before scanApkPackage or scanFileAndRecord runs.
     */
    private List excludedHashes;
    /**
     * Copy-on-write because onStartCommand adds keys while worker threads iterate and remove them
     * in markActionCompleted.
     */
    private List activeActions = new CopyOnWriteArrayList();

    @Override
    public void onCreate() {
        Log.d(logTag, "onCreate() - enter");
        super.onCreate();
        debugEnabled = getApplicationContext().getResources().getBoolean(BoolIds.debug);
        Log.d(logTag, "onCreate() - exit");
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy() - enter");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the service was put in the foreground in onStartCommand, so
            // the notification is removed here.
            stopForeground(true);
        }
        Log.d(logTag, "onDestroy() - exit");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android O and later the service is moved to the foreground with notification id 1
        // before any work is queued.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper.buildNotification(getApplicationContext(),
                    "VSNOT_1",
                    1,
                    "Scan Service is active.");
            startForeground(1, notification);
        }

        log("onStartCommand() - add startId=" + startId);
        // Any key already in the list that equals the new one is removed first, so the new key
        // always ends up at the end in arrival order.
        ScanRequestKey actionKey = new ScanRequestKey(this, startId);
        if (activeActions.contains(actionKey)) {
            activeActions.remove(actionKey);
        }
        activeActions.add(actionKey);

        // A null intent, as on a sticky restart, still adds a key but starts no thread.
        if (intent != null) {
            Thread thread = new Thread(new ScanIntentRunnable(this, intent, flags, startId));
            thread.start();
        }
        // START_STICKY asks the system to recreate the service after it is killed, then with a
        // null intent.
        return START_STICKY;
    }

    public static void enqueueScan(Context context, Intent intent) {
        Log.d(logTag, "enqueueWork(context, intent) - enter");
        // JobIntentService requires every piece of work for one service class to use the same job
        // id, so the id stays fixed.
        enqueueWork(context, ScanService.class, 1007, intent);
        Log.d(logTag, "enqueueWork(context, intent) - exit");
    }

    /**
     * JobIntentService work runs on this worker thread, so this method returns when it is done.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        Log.d(logTag, "onHandleWork() - enter");
        if (intent != null) {
            new ServiceIntentRunnable(this, intent).run();
        }
        Log.d(logTag, "onHandleWork() - exit");
    }

    /**
     * Runs one request on the calling thread; the start id is marked completed only after
     * dispatchAction returns, so the service cannot be stopped while the action is still running,
     * and this happens even for unknown actions.
     */
    void processStartCommand(Intent intent, int flags, int startId) {
        String tempAction = intent.getAction();
        Log.d(logTag, new StringBuilder()
                .append("onStartCommandProcessing() - startId=").append(startId)
                .append(", thread id=").append(Thread.currentThread().getId())
                .append(", action=").append(tempAction == null ? "null" : tempAction)
                .toString());

        dispatchAction(intent);
        markActionCompleted(startId);

        Log.d(logTag, "onStartCommandProcessing() - exit");
    }

    /**
     * Synchronized so that two worker threads that finish together cannot both edit the list of
     * keys. The method removes only the leading run of completed keys. For example, with keys [3,
     * 5, 7] where 7 is already done and 3 now completes, index 0 is removed and stopSelf(3) is
     * called; 5 still blocks 7, which waits in the list.
     */
    private synchronized void markActionCompleted(int actionId) {
        log("actionCompleted() - startId=" + actionId);
        boolean canStop = true;
        int removeIndex = -1;
        ScanRequestKey actionToRemove = null;
        // The pending flag marks a key whose work has finished; removeIndex ends on the last
        // completed key before the first unfinished one.
        for (int key = 0; key < this.activeActions.size(); ++key) {
            actionToRemove = (ScanRequestKey) this.activeActions.get(key);
            if (actionToRemove.requestCode == actionId) {
                actionToRemove.pending = true;
            }

            if ((actionToRemove.pending) && (canStop)) {
                removeIndex = key;
            } else if (!actionToRemove.pending) {
                canStop = false;
            }

            log("actionCompleted() - startId=" + actionToRemove.requestCode + ", completed=" + Boolean.toString(actionToRemove.pending));
        }

        if (removeIndex >= 0) {
            actionToRemove = (ScanRequestKey) this.activeActions.remove(removeIndex);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                // Before Android O, stopSelf(startId) stops the service only when that id is the
                // most recent start; on O and later the foreground service is not stopped here.
                stopSelf(actionToRemove.requestCode);
            }
            // Keys before removeIndex are all completed, so they are dropped too, walking
            // backwards so that indexes do not shift.
            for (int i = removeIndex - 1; i >= 0; i--) {
                activeActions.remove(i);
            }
            // Once no actions remain, the engine is released and progress type 6 is broadcast.
            if (activeActions.isEmpty()) {
                releaseEngine();
            }
        }

        log("actionCompleted() - actions remaining=" + activeActions.size());
    }

    /**
     * The listener is detached before the references are cleared so that engine callbacks no
     * longer reach this service; the next request builds a new engine through ensureEngine.
     */
    private void releaseEngine() {
        if (engine != null && engineTask != null) {
            engine.removeListener(engineTask);
        }
        engineTask = null;
        engine = null;
        scanDatabase = null;
        Bundle data = new Bundle();
        emitScanProgress(6, data);
    }

    /**
     * The action strings are compared with equals on the constant, so a null action falls through
     * to the unknown branch without an exception.
     */
    void dispatchAction(Intent intent) {
        String action = intent.getAction();
        if ("com.caldabex.vipre.action.SCAN".equals(action)) {
            handleScanAction(intent);
        } else if ("com.caldabex.vipre.action.CANCEL_SCAN".equals(action)) {
            handleCancelScan(intent);
        } else if ("com.caldabex.vipre.action.IS_SCAN_IN_PROGRESS".equals(action)) {
            handleIsScanInProgress(intent);
        } else if ("com.caldabex.vipre.action.UPDATE_DEFS".equals(action)) {
            handleUpdateDefs(intent);
        } else if ("com.caldabex.vipre.action.DUMP_SCANLOG".equals(action)) {
            dumpScanLog(intent);
        } else {
            log("unknown action(): " + action);
        }
    }

    /**
     * The checks run in a fixed order: a running definition update answers 7, a type 4 request
     * whose file is missing answers 8, an engine already scanning answers 2, and otherwise this
     * thread claims isScanning and runs the scan to the end.
     */
    private void handleScanAction(Intent intent) {
        if (isUpdatingDefs.get()) {
            sendResult(intent, 7);
        } else if (isSingleFileMissing(intent)) {
            sendResult(intent, 8);
        } else if (!isScanning.getAndSet(true)) {
            // Progress type 7 announces the accepted request and carries the caller's extras, or
            // an empty bundle when there are none.
            emitScanProgress(7, intent.getExtras() != null ? intent.getExtras() : new Bundle());
            VipreEngineHelper vipre = new VipreEngineHelper(this, debugEnabled);
            if (ensureEngine(vipre)) {
                // Removing the old listener before adding a new one keeps only one listener from
                // this service attached to the shared engine.
                if (engineTask != null) {
                    engine.removeListener(engineTask);
                }
                engineTask = startEngineTask(engine, vipre);
                sendResult(intent, 1);
                // The engine gets 90 seconds for a definition update if it will not start at
                // first; only a READY engine goes on to runScan.
                if (startEngineWithUpdate(vipre, 90)) {
                    runScan(intent);
                    // The engine is stopped after every scan but kept in the field, so later
                    // requests reuse it until releaseEngine clears it.
                    engine.stop();
                    log("scanAction() - setting IS_SCANNING to false");
                    isScanning.set(false);
                } else {
                    isScanning.set(false);
                    // Progress type 12 reports the definitions version when the engine could not
                    // be made ready; an empty version is sent as "-1".
                    sendDefsVersion(12, vipre.getDefsVersion());
                }
            } else {
                isScanning.set(false);
                sendResult(intent, 5);
            }
        } else {
            sendResult(intent, 2);
        }
    }

    /**
     * Cancelling only sets flags and asks the engine to cancel. The scan loops check isCancelled
     * between files, and runScan resets the flag after it records the cancel.
     */
    private void handleCancelScan(Intent intent) {
        if (isScanning.get()) {
            Bundle data = new Bundle();
            data.putInt("com.caldabex.vipre.extra.scanType", 1);
            emitScanProgress(8, data);
            isCancelled.set(true);
            // engine is only read while isScanning is set, which handleScanAction does only after
            // ensureEngine succeeded.
            engine.cancelScan(true);
            sendResult(intent, 4);
        } else if (isUpdatingDefs.get()) {
            sendResult(intent, 7);
        } else {
            sendResult(intent, 3);
        }
    }

    private void handleIsScanInProgress(Intent intent) {
        if (isScanning.get()) {
            // The counters are read without locking while the scan thread writes them, so the
            // snapshot may mix values from two nearby files.
            Bundle result = buildScanBundle(scanId, scanType, totalFileCount, currentCount, packageMalwareCount, fileMalwareCount, currentFilename);
            result.putInt("com.caldabex.vipre.extra.scanType", scanType);
            sendResultWithBundle(intent, 2, result);
        } else if (isUpdatingDefs.get()) {
            sendResult(intent, 7);
        } else {
            sendResult(intent, 3);
        }
    }

    private void handleUpdateDefs(Intent intent) {
        // A running scan answers 2 and a running update answers 7; otherwise this thread claims
        // isUpdatingDefs and clears it again inside runDefsUpdate.
        if (!isScanning.get()) {
            if (!isUpdatingDefs.getAndSet(true)) {
                VipreEngineHelper vipre = new VipreEngineHelper(this, debugEnabled);
                if (ensureEngine(vipre)) {
                    if (engineTask != null) {
                        engine.removeListener(engineTask);
                    }
                    engineTask = startEngineTask(engine, vipre);
                    sendResult(intent, 6);
                    this.startEngine(vipre);
                    // The timeout extra is in seconds and defaults to 90.
                    runDefsUpdate(vipre, intent.getIntExtra("com.caldabex.vipre.extra.updateDefsTimeout", 90));
                    engine.stop();
                } else {
                    isUpdatingDefs.set(false);
                    sendResult(intent, 5);
                }
            } else {
                sendResult(intent, 7);
            }
        } else {
            sendResult(intent, 2);
        }
    }

    /**
     * Blocks the calling thread until the definition update finishes, fails or times out. The
     * semaphore starts with its only permit, which this method takes at once, so the second
     * tryAcquire succeeds only when another thread releases a permit through defsSemaphore.
     */
    private void runDefsUpdate(VipreEngineHelper vipre, int updateTimeout) {
        log("updateDefs() - thread id=" + Thread.currentThread().getId());
        defsSemaphore = new Semaphore(1, true);
        try {
            defsSemaphore.acquire();
            if (engine.checkForUpdate()) {
                log("updateDefs() tryAcquire");
                // Waits up to updateTimeout seconds; with the default of 90, an update that does
                // not signal within 90 seconds takes the timeout branch.
                if (defsSemaphore.tryAcquire(updateTimeout, TimeUnit.SECONDS)) {
                    log("updateDefs() - acquired mutex");
                } else {
                    log("updateDefs() - timeout");
                    // On timeout the listener is detached so that late callbacks from this update
                    // do not reach the service, and engine progress type 18 is broadcast.
                    if (engine != null && engineTask != null) {
                        engine.removeListener(engineTask);
                        engineTask = null;
                    }
                    sendEngineProgress(18);
                }
            } else {
                log("updateDefs() updateDefinitions() FAILED");
                // Progress type 17 reports a failed update check; the return still runs the
                // finally block, so the flag and the semaphore are reset.
                sendEngineProgress(17);
                return;
            }
        } catch (InterruptedException e) {
            logException("updateDefs() - exception:", e);
            sendEngineProgress(17);
        } finally {
            // The permit is returned before the field is cleared, and isUpdatingDefs is cleared on
            // every path out of the method, including an interrupt.
            defsSemaphore.release();
            defsSemaphore = null;
            isUpdatingDefs.set(false);
        }

        log("updateDefs() - exit");
    }

    /**
     * Exports every scan-log row to a CSV file at the root of external storage. The toasts are
     * posted to the main looper because this runs on a worker thread.
     */
    private void dumpScanLog(Intent intent) {
        Handler main = new Handler(getMainLooper());
        BufferedWriter bw = null;
        if (!DeviceUtil.isExternalStorageMounted()) {
            main.post(new StorageUnavailableToast(this));
        } else {
            File root = DeviceUtil.getExternalStorageDir();
            File file = new File(root, "VIPRE_Scanlog.csv");
            Uri uri = ScanLogProvider.contentUri;
            String[] projection = null;
            String selection = null;
            String[] selectionArgs = null;
            String sortOrder = null;
            Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                try {
                    String pattern = "MM/dd/yyyy hh:mm:ss a";
                    SimpleDateFormat datef = new SimpleDateFormat(pattern);
                    bw = new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file), "UTF8"));
                    // The header is written only when there is at least one row; with no rows the
                    // file is still created, but left empty.
                    boolean hasData = cursor.moveToNext();
                    if (hasData) {
                        String header = "Scan ID,Scanned At,Path,Engine Version,Threat Name,Threat ID,Threat Type,Threat Level" + System.getProperty("line.separator");
                        bw.write(header);
                    }

                    ScanLogProvider data;
                    while (hasData) {
                        data = ScanLogProvider.populateFromCursor(cursor);
                        // Dates use the pattern MM/dd/yyyy hh:mm:ss a in the default locale;
                        // values are written as they are, with no quoting.
                        bw.write(String.format("%d,%s,%s,%d,%s,%d,%s,%s%n", data.getScanId(), datef.format(new Date(data.getScannedAt())), data.getPath(), data.getEngineVersion(), data.getThreatName(), data.getThreatId(), data.getThreatType(), data.getThreatLevel()));
                        hasData = cursor.moveToNext();
                    }
                } catch (Exception dumpLogException) {
                    logException("dumpScanLog()", dumpLogException);
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException closeException) {
                            logException("dumpScanLog()", closeException);
                        }
                    }
                    cursor.close();
                }
                // The export toast is posted even when writing failed partway, but not when the
                // provider query returned a null cursor.
                main.post(new LogExportToast(this, file));
            }
        }
    }

    /**
     * Keeps scan-log rows only for the ten highest scan ids below and including this one. For
     * example, scan id 25 deletes every row with scan_id of 15 or less, leaving 16 to 25.
     */
    private void cleanScanLog(long curScanId) {
        long scanIdToDelete = curScanId - 10L;
        String where = "scan_id <= ?";
        String[] params = new String[]{Long.toString(scanIdToDelete)};
        int deleteCount = getContentResolver().delete(ScanLogProvider.contentUri, where, params);
        log("cleanScanLog() - delete count: " + deleteCount);
    }

    /**
     * Creates the engine only on first use or after releaseEngine; it returns false only when
     * creation fails, and then the handlers answer 5.
     */
    private boolean ensureEngine(VipreEngineHelper vipre) {
        if (engine == null) {
            engine = vipre.createEngine();
            if (engine == null) {
                log("createEngine() FAILED");
                return false;
            }
        }
        return true;
    }

    /**
     * The engine is always started: a stopped engine stays READY, and start() does nothing when it
     * is already started.
     */
    private boolean startEngine(VipreEngineHelper vipre) {
        boolean hasEngine = true;
        if (!vipre.startEngine(engine)) {
            log("startEngine() FAILED");
            hasEngine = false;
        }
        return hasEngine;
    }

    /**
     * If the first start fails, definitions are updated, since an engine without usable
     * definitions may not start, and the engine is then accepted only if its state is READY.
     */
    private boolean startEngineWithUpdate(VipreEngineHelper vipre, int updateTimeout) {
        if (!startEngine(vipre)) {
            runDefsUpdate(vipre, updateTimeout);
            if (engine.getState() != LoadState.READY) {
                log("startEngine() FAILED after updateDefs");
                return false;
            }
        }

        return true;
    }

    /**
     * The listener gets this service, the helper and the engine, and is registered before the
     * engine is started so that it receives start and update events.
     */
    private com.caldabex.vipre.engine.EngineListener startEngineTask(EngineApi engine, VipreEngineHelper vipre) {
        com.caldabex.vipre.engine.EngineListener engineTask = new VipreShimListener(this, vipre, engine);
        engine.addListener(engineTask);
        return engineTask;
    }

    /**
     * Only single-package scans (type 4) name a file; every other type passes. A null or empty
     * path counts as missing.
     */
    private boolean isSingleFileMissing(Intent intent) {
        int scanType = intent.getIntExtra("com.caldabex.vipre.extra.scanType", 1);
        if (scanType == 4) {
            String file = intent.getStringExtra("com.caldabex.vipre.extra.singlePackageFullFilename");
            if (TextUtils.isEmpty(file) || !(new File(file)).exists()) {
                log("singleScanFileDoesNotExist()=" + file);
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the whole scan on the calling thread while a partial wake lock keeps the CPU awake. The
     * order matters: counters reset, scan event stored to get the id, start broadcast, old log
     * rows pruned, then packages, storage, the single package or the single file as the type
     * allows, and finally details, stats and completion or cancellation are recorded.
     */
    private void runScan(Intent intent) {
        log("runScan() - thread id=" + Thread.currentThread().getId());
        // A fresh list per scan, so clean paths from an earlier scan never cause rows to be marked
        // deleted.
        cleanFilePaths.clear();
        cleanFilePaths = null;
        cleanFilePaths = new ArrayList();
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        if (pm == null) {
            log("runScan() - unable to get PowerManager");
        } else {
            // Level 1 is PowerManager.PARTIAL_WAKE_LOCK; the finally block releases it even when
            // the scan throws.
            PowerManager.WakeLock wakeLock = pm.newWakeLock(1, logTag);

            try {
                wakeLock.acquire();
                if (scanDatabase == null) {
                    scanDatabase = DatabaseHelper.getInstance(this.getApplicationContext());
                }

                totalFileCount = 0L;
                currentCount = 0L;
                apkScanCount = 0L;
                fileScanCount = 0L;
                fileMalwareCount = 0L;
                packageMalwareCount = 0L;
                currentFilename = null;
                excludedHashes = com.mirorix.vipre.db.Package.listCrc32s(getApplicationContext());
                int scanType = intent.getIntExtra("com.caldabex.vipre.extra.scanType", 1);
                this.scanType = scanType;
                ActivityLogEvent event = createScanEvent(scanType);
                // The event id read right after this call becomes the scan id that tags every log
                // row, Package row and broadcast of this scan.
                scanDatabase.exists(event);
                long scanId = event.getId();
                this.scanId = scanId;
                long scanDateMillis = System.currentTimeMillis();
                sendScanStarted(scanId, scanType, scanDateMillis);
                cleanScanLog(scanId);
                boolean userInitiated = intent.hasExtra("com.caldabex.vipre.extra.userInitiatedScan");
                boolean sdMounted = DeviceUtil.isExternalStorageMounted();
                // Storage files are added to the progress maximum only for user-initiated full
                // scans on mounted storage; in every other case maxCount counts only the packages.
                if (sdMounted && userInitiated && scanType == 1) {
                    this.totalFileCount += countFiles();
                }

                // Full (1) and application (3) scans check installed packages; only type 3 skips
                // external storage. Types 4 and 5 never scan storage or installed packages.
                if (scanType == 1 || scanType == 3) {
                    PackageManager pkgManager = getPackageManager();
                    List packages = pkgManager.getInstalledPackages(0);
                    scanInstalledPackages(scanId, scanType, scanDateMillis, packages);
                }

                if (sdMounted && !isCancelled.get() && scanType != 3 && scanType != 4 && scanType != 5) {
                    String dir = intent.getStringExtra("com.caldabex.vipre.extra.sdScanDir");
                    scanExternalStorage(scanId, scanType, scanDateMillis, dir);
                }

                if (!isCancelled.get() && scanType == 4) {
                    String file = intent.getStringExtra("com.caldabex.vipre.extra.singlePackageFullFilename");
                    scanSinglePackage(scanId, scanType, scanDateMillis, file);
                }

                if (!isCancelled.get() && scanType == 5) {
                    String file = intent.getStringExtra("com.caldabex.vipre.extra.singlePackageFullFilename");
                    // Type 5 scans the named path as a plain file. A missing extra scans nothing.
                    if (file != null) {
                        scanFileAndRecord(scanId, scanType, scanDateMillis, new File(file));
                    }
                }

                // Scan details are saved before the cancel flag is cleared, so they record whether
                // this scan was cancelled.
                saveScanDetails(scanId, scanDateMillis, scanType);
                // Cleared here, before the completion records are written, so a status query
                // during that time already reports no scan running.
                isScanning.set(false);
                if (!isCancelled.get()) {
                    String type = getString(StringIds2.event_vipre_scan_completed);
                    event.setLogType(type);
                    type = getString(StringIds2.event_vipre_scan_completed_intent);
                    event.setEventId(type);
                    scanDatabase.exists(event);
                    saveDeviceStats(scanDateMillis);
                    // Paths that now scan clean are matched against active Package rows, and those
                    // rows are marked deleted with the current short date and time; this happens
                    // only for full and application scans.
                    if (!cleanFilePaths.isEmpty() && !isCancelled.get() && (scanType == 1 || scanType == 3)) {
                        Set cleanFiles = new HashSet(cleanFilePaths);
                        Cursor cursor = com.mirorix.vipre.db.Package.queryActive(getApplicationContext());
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                com.mirorix.vipre.db.Package pkg = com.mirorix.vipre.db.Package.populateFromCursor(cursor);
                                String filename = pkg.getAbsolutePath();
                                if (cleanFiles.contains(filename)) {
                                    String dateTime = DateFormat.getDateTimeInstance(3, 3).format(new Date());
                                    com.mirorix.vipre.db.Package.markDeleted(getApplicationContext(), filename, dateTime);
                                }
                            }

                            cursor.close();
                        }
                    }

                    sendScanCompleted(scanId, scanType);
                } else {
                    // Clearing the flag here lets the next scan run; the reused event is stored
                    // again with the cancelled type and id.
                    isCancelled.set(false);
                    String title = getString(StringIds2.event_vipre_scan_canceled);
                    event.setLogType(title);
                    title = getString(StringIds2.event_vipre_scan_canceled_intent);
                    event.setEventId(title);
                    scanDatabase.exists(event);
                    sendScanCancelled(scanId, scanType);
                }
            } finally {
                wakeLock.release();
            }
        }

    }

    /**
     * If the archive parses as a package whose name is installed, it is scanned as an APK using
     * the given file. If the name is not installed, or the file is not a package, it is scanned as
     * a plain file; a missing path scans nothing.
     */
    private void scanSinglePackage(long scanId, int scanType, long scanDateMillis, String file) {
        if (!TextUtils.isEmpty(file)) {
            File packageFile = new File(file);
            if (packageFile.exists()) {
                PackageManager pm = getPackageManager();
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(file, 0);
                if (pkgInfo != null) {
                    try {
                        ApplicationInfo appInfo = pm.getApplicationInfo(pkgInfo.packageName, 0);
                        if (appInfo != null) {
                            scanApkPackage(scanId, scanType, scanDateMillis, pkgInfo, packageFile);
                        }

                        log("runTask() - single scanned Installed Package found: packageName=" + pkgInfo.packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        scanFileAndRecord(scanId, scanType, scanDateMillis, packageFile);
                    }
                } else {
                    log("runTask() - single scanned package File=" + file);
                    scanFileAndRecord(scanId, scanType, scanDateMillis, packageFile);
                }
            }
        }

    }

    /**
     * Breadth-first walk that scans every regular file under the requested directory, or under the
     * storage root when dir is empty or not a directory. Directories that cannot be listed return
     * null and are skipped.
     */
    private void scanExternalStorage(long scanId, int scanType, long scanDateMillis, String dir) {
        Queue<File> fifo = new LinkedList();
        if (TextUtils.isEmpty(dir) || !(new File(dir)).isDirectory()) {
            log("scanExternalStorage() from Root Dir");
            File rootDir = DeviceUtil.getExternalStorageDir();
            fifo.add(rootDir);
        } else {
            log("scanExternalStorage() from Dir=" + dir);
            fifo.add(new File(dir));
        }

        while (!fifo.isEmpty() && !isCancelled.get()) {
            File fifoItem = (File) fifo.remove();
            String[] files = fifoItem.list();
            if (files != null && files.length > 0) {
                for (String file : files) {
                    File childFile = new File(fifoItem.getAbsolutePath(), file);
                    // Checked before each entry as well as each directory, so a cancel takes
                    // effect after at most one more file.
                    if (isCancelled.get()) {
                        break;
                    }

                    if (childFile.isDirectory()) {
                        fifo.add(childFile);
                    } else {
                        scanFileAndRecord(scanId, scanType, scanDateMillis, childFile);
                    }
                }
            }
        }
    }

    /**
     * When the engine gives no details, the stats get version "0" and date Long.MIN_VALUE in place
     * of the definition values.
     */
    private void saveDeviceStats(long scanDateMillis) {
        DeviceStats deviceStats = scanDatabase.getStats();
        EngineDetails engineDetails = engine.getDetails();
        if (engineDetails != null) {
            deviceStats.setCurDefVer(Integer.toString(engineDetails.getVersion()));
            deviceStats.setCurDefDate(engineDetails.getVersionDate().getTime());
        } else {
            deviceStats.setCurDefVer("0");
            deviceStats.setCurDefDate(Long.MIN_VALUE);
        }

        deviceStats.setLastScan(scanDateMillis);
        deviceStats.incrementScansCompleted();
        scanDatabase.exists(deviceStats);
    }

    /**
     * Uses -1 for the engine version and date when the engine gives no details; the counters are
     * those left by scanWithEngine.
     */
    private void saveScanDetails(long scanId, long scanDateMillis, int scanType) {
        ScanDetails scanDetails = ScanDetails.forScanId(scanId).setPackagesScanned(apkScanCount).setFileMalware(fileMalwareCount).setFilesScanned(fileScanCount).setPackagesMalware(packageMalwareCount).setTimestamp(scanDateMillis).setScanCanceled(isCancelled.get()).setScanType(scanType);
        EngineDetails details = engine.getDetails();
        if (details != null) {
            scanDetails.setEngineVersion(details.getVersion());
            scanDetails.setEngineDate(details.getVersionDate().getTime());
        } else {
            scanDetails.setEngineVersion(-1L);
            scanDetails.setEngineDate(-1L);
        }

        scanDatabase.exists(scanDetails);
    }

    /**
     * Removes packages with flag bit 1, ApplicationInfo.FLAG_SYSTEM, from the caller's list, then
     * scans each distinct source path once.
     */
    private void scanInstalledPackages(long scanId, int scanType, long scanDateMillis, List<PackageInfo> packages) {
        Set<String> skipFiles = new HashSet();

        ApplicationInfo appInfo;
        // Iterates backwards so that removing an element does not shift the indexes still to be
        // visited.
        for (int pkg = packages.size() - 1; pkg >= 0; --pkg) {
            appInfo = ((PackageInfo) packages.get(pkg)).applicationInfo;
            if ((appInfo.flags & 1) != 0) {
                packages.remove(pkg);
            }
        }

        // Counted after system apps are removed, so the progress maximum matches the number of
        // packages actually offered for scanning.
        this.totalFileCount += packages.size();

        for (PackageInfo info : packages) {
            if (isCancelled.get()) {
                break;
            }

            ApplicationInfo appInfo1 = info.applicationInfo;
            String sourceDir = appInfo1.sourceDir;
            // Packages that share a source file are scanned only once; the later ones are only
            // logged.
            if (!skipFiles.contains(sourceDir)) {
                skipFiles.add(sourceDir);
                scanApkPackage(scanId, scanType, scanDateMillis, info, new File(sourceDir));
            } else {
                log("Skipping file already in set");
            }
        }
    }

    /**
     * Scans one APK and, on malware, stores a Package row with type 0 and broadcasts progress type
     * 5; a clean result in a full or application scan records the path for later cleanup.
     */
    private void scanApkPackage(long scanId, int scanType, long scanDateMillis, PackageInfo info, File pkgFile) {
        long crc32 = 0L;

        // The CRC is computed up front only when exclusions exist; an excluded file lowers the
        // progress maximum instead of raising currentCount, so the bar can still reach its end.
        if (excludedHashes.size() > 0) {
            crc32 = Crc32Util.computeCrc32(pkgFile.getAbsolutePath());
            if (excludedHashes.contains(crc32)) {
                if (this.totalFileCount > 0L) {
                    --this.totalFileCount;
                }
                return;
            }
        }

        PackageManager mgr = getPackageManager();
        ApplicationInfo appInfo = info.applicationInfo;
        String appName = mgr.getApplicationLabel(appInfo).toString();
        EngineDetails details = scanWithEngine(scanId, pkgFile, appName, true);
        if (details != null && details.isMalware()) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String macTimestamp = df.format(new Date(scanDateMillis));
            com.mirorix.vipre.db.Package pkg = new com.mirorix.vipre.db.Package(info.packageName, appName, macTimestamp, scanId, 0, pkgFile.getAbsolutePath(), details.threatName(), details.threatLevel(), details.threatType(), details.threatId());
            // A crc32 of 0 means it was not computed above, so it is computed now for the stored
            // row.
            pkg.setCrc32(crc32 == 0 ? Crc32Util.computeCrc32(pkgFile.getAbsolutePath()) : crc32);
            long pkgPrimaryKey = pkg.insert2(scanDatabase.getDatabase());
            sendMalwareDetected(scanId, pkgPrimaryKey, scanType, true);
        } else if (scanType == 1 || scanType == 3) {
            cleanFilePaths.add(pkgFile.getAbsolutePath());
        }

    }

    /**
     * Same flow as scanApkPackage for a plain file, but the row uses type 1 and the file path as
     * its name. It returns true only when malware was found and stored, and false for excluded or
     * clean files.
     */
    private boolean scanFileAndRecord(long scanId, int scanType, long scanDateMillis, File file) {
        long crc32 = 0L;
        if (excludedHashes.size() > 0) {
            crc32 = Crc32Util.computeCrc32(file.getAbsolutePath());
            if (excludedHashes.contains(crc32)) {
                if (totalFileCount > 0L) {
                    --totalFileCount;
                }
                return false;
            }
        }
        EngineDetails details = scanWithEngine(scanId, file, file.getName(), false);
        boolean scanResult = false;
        if (details != null && details.isMalware()) {
            scanResult = true;
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            String macTimestamp = df.format(new Date(scanDateMillis));
            com.mirorix.vipre.db.Package pkg = new com.mirorix.vipre.db.Package(file.getPath(), file.getName(), macTimestamp, scanId, 1, file.getAbsolutePath(), details.threatName(), details.threatLevel(), details.threatType(), details.threatId());
            pkg.setCrc32(crc32 == 0 ? Crc32Util.computeCrc32(file.getAbsolutePath()) : crc32);
            long pkgPrimaryKey = pkg.insert2(scanDatabase.getDatabase());
            sendMalwareDetected(scanId, pkgPrimaryKey, scanType, false);
        } else if (scanType == 1 || scanType == 3) {
            cleanFilePaths.add(file.getAbsolutePath());
        }

        return scanResult;
    }

    /**
     * Raises currentCount before the engine call, so progress type 4 shows this file as the
     * current one while the malware counts still cover only the earlier files.
     */
    private EngineDetails scanWithEngine(long scanId, File file, String scanFileName, boolean isPackage) {
        currentFilename = scanFileName;
        ++currentCount;
        Bundle data = buildScanBundle(scanId, scanType, totalFileCount, currentCount, packageMalwareCount, fileMalwareCount, scanFileName);
        emitScanProgress(4, data);
        String path = file.getAbsolutePath();
        log("scanFile() - enter: " + path);
        long timeInMillis = System.currentTimeMillis();
        SimpleDateFormat sDateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        String currentTime = sDateFormatter.format(timeInMillis);
        String scanType = isPackage ? "APK - " : "file - ";
        // The path stays in the crash report's custom data only for the length of the engine call,
        // so a crash inside the engine is reported with the file being scanned.
        ErrorReportHelper.putCustomData("vipreEngine.scanPackage", currentTime + ": " + scanType + path);

        EngineDetails details = engine.scanPackage(file, isPackage);

        ErrorReportHelper.removeCustomData("vipreEngine.scanPackage");

        // A null result from the engine leaves the scan counters and the scan log untouched,
        // though currentCount was already raised.
        if (details != null) {
            if (isPackage) {
                ++apkScanCount;
                if (details.isMalware()) {
                    ++packageMalwareCount;
                }
            } else {
                ++fileScanCount;
                if (details.isMalware()) {
                    ++fileMalwareCount;
                }
            }

            // Each file the engine returns details for is logged, clean or not; these rows feed
            // dumpScanLog and are pruned by cleanScanLog.
            ScanLogProvider log = ScanLogProvider.create(scanId, path, timeInMillis, details.getVersion(), details.threatId(), details.threatName(), details.threatType(), details.threatLevel());
            Uri uri = ScanLogProvider.contentUri;
            getContentResolver().insert(uri, log.getValues());
        }

        return details;
    }

    private ActivityLogEvent createScanEvent(int scanType) {
        int scanTypeStringId;
        switch (scanType) {
            case 3:
                scanTypeStringId = StringIds2.application_scan_type;
                break;
            case 4:
                scanTypeStringId = StringIds2.package_scan;
                break;
            case 2:
                scanTypeStringId = StringIds2.extended_media_scan;
                break;
            // Type 1, type 5 and any unknown type are labelled as full scans.
            default:
                scanTypeStringId = StringIds2.full_scan_type;
        }

        String msg = String.format(this.getString(StringIds2.anti_virus_scan_label), this.getString(scanTypeStringId));
        ActivityLogEvent alert = new ActivityLogEvent(this.getApplicationContext(), this.getString(StringIds2.event_vipre_scan), msg, this.getString(StringIds2.event_vipre_scan_inprogress_intent));
        return alert;
    }

    private void sendResult(Intent intent, int resultCode) {
        sendResultWithBundle(intent, resultCode, null);
    }

    /**
     * The ResultReceiver extra is optional; without it the result code is only logged.
     */
    private void sendResultWithBundle(Intent intent, int resultCode, Bundle data) {
        ResultReceiver res = (ResultReceiver) intent.getParcelableExtra("com.caldabex.vipre.extra.resultReceiver");
        if (res != null) {
            String resultString = ScanStatusStrings.getStatusName(resultCode);
            log("sendResult() - ResultReceiver: status=" + resultString);
            res.send(resultCode, data);
        } else {
            log("sendResult() - NO ResultReceiver.");
        }

    }

    /**
     * The filename key is left out when the name is null or empty, so readers must allow it to be
     * absent.
     */
    private Bundle buildScanBundle(long scanId, int scanType, long totalFileCount, long currentCount, long packageMalwareCount, long fileMalwareCount, String scanFileName) {
        Bundle data = new Bundle();
        data.putLong("com.caldabex.vipre.extra.scanId", scanId);
        data.putInt("com.caldabex.vipre.extra.scanType", scanType);
        data.putLong("com.caldabex.vipre.extra.maxCount", totalFileCount);
        data.putLong("com.caldabex.vipre.extra.currentCount", currentCount);
        data.putLong("com.caldabex.vipre.extra.packageMalwareCount", packageMalwareCount);
        data.putLong("com.caldabex.vipre.extra.fileMalwareCount", fileMalwareCount);
        if (!TextUtils.isEmpty(scanFileName)) {
            data.putString("com.caldabex.vipre.extra.scanFilename", scanFileName);
        }

        return data;
    }

    private void sendScanStarted(long scanId, int scanType, long scanDateMillis) {
        Bundle data = new Bundle();
        data.putLong("com.caldabex.vipre.extra.scanId", scanId);
        data.putInt("com.caldabex.vipre.extra.scanType", scanType);
        data.putLong("com.caldabex.vipre.extra.scanDateMillis", scanDateMillis);
        emitScanProgress(1, data);
    }

    private void sendScanCancelled(long scanId, int scanType) {
        Bundle data = new Bundle();
        data.putLong("com.caldabex.vipre.extra.scanId", scanId);
        data.putInt("com.caldabex.vipre.extra.scanType", scanType);
        emitScanProgress(3, data);
    }

    private void sendScanCompleted(long scanId, int scanType) {
        Bundle data = new Bundle();
        data.putLong("com.caldabex.vipre.extra.scanId", scanId);
        data.putInt("com.caldabex.vipre.extra.scanType", scanType);
        emitScanProgress(2, data);
    }

    private void sendMalwareDetected(long scanId, long pkgPrimaryKey, int scanType, boolean isApk) {
        log("sendScanProgressMalwareDetectedBroadcast() - scanId=" + scanId + ", pkgPrimaryKey=" + pkgPrimaryKey);
        Bundle data = new Bundle();
        data.putLong("com.caldabex.vipre.extra.scanId", scanId);
        data.putLong("com.caldabex.vipre.extra.packagePrimaryKey", pkgPrimaryKey);
        data.putInt("com.caldabex.vipre.extra.scanType", scanType);
        data.putBoolean("com.caldabex.vipre.extra.isAPK", isApk);
        emitScanProgress(5, data);
    }

    /**
     * The progress type is written into the caller's bundle before it is copied into the broadcast
     * intent.
     */
    private void emitScanProgress(int progressType, Bundle data) {
        data.putInt("com.caldabex.vipre.extra.progressType", progressType);
        Intent intent = new Intent("com.caldabex.vipre.action.broadcast.SCAN_PROGRESS");
        intent.putExtras(data);
        log("sendBroadcast() - scan progress type=" + ScanStatusStrings.getProgressTypeName(progressType));
        sendBroadcast(intent);
    }

    /**
     * Package-visible so that the engine listener can report engine progress through the same
     * broadcast.
     */
    void sendEngineProgress(int progressType) {
        Bundle data = new Bundle();
        emitEngineProgress(progressType, data);
    }

    void sendDefsVersion(int progressType, String version) {
        Bundle data = new Bundle();
        // An empty or null version is sent as the string "-1".
        if (TextUtils.isEmpty(version)) {
            data.putString("com.caldabex.vipre.extra.defsVersion", Long.toString(-1L));
        } else {
            data.putString("com.caldabex.vipre.extra.defsVersion", version);
        }

        emitEngineProgress(progressType, data);
    }

    void sendNewDefs(int progressType, boolean newDefs) {
        Bundle data = new Bundle();
        data.putBoolean("com.caldabex.vipre.extra.newDefs", newDefs);
        emitEngineProgress(progressType, data);
    }

    /**
     * Engine events use a broadcast action separate from scan progress, though both carry their
     * type under the same progressType key.
     */
    private void emitEngineProgress(int progressType, Bundle data) {
        data.putInt("com.caldabex.vipre.extra.progressType", progressType);
        Intent intent = new Intent("com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS");
        intent.putExtras(data);
        log("sendBroadcast() - engine progress type=" + ScanStatusStrings.getProgressTypeName(progressType));
        sendBroadcast(intent);
    }

    /**
     * Uses the same breadth-first walk as scanExternalStorage, but has no cancel check. It counts
     * regular files under the storage root.
     */
    private int countFiles() {
        Queue<File> fifo = new LinkedList();
        File rootDir = DeviceUtil.getExternalStorageDir();
        fifo.add(rootDir);
        int fileCount = 0;

        while (!fifo.isEmpty()) {
            File fifoItem = (File) fifo.remove();
            String[] files = fifoItem.list();
            if (files != null && files.length > 0) {
                for (String file : files) {
                    File childFile = new File(fifoItem.getAbsolutePath(), file);
                    if (childFile.isDirectory()) {
                        fifo.add(childFile);
                    } else {
                        ++fileCount;
                    }
                }
            }
        }

        // This count only sizes the progress maximum; it is not checked against how many files
        // scanExternalStorage actually scans.
        return fileCount;
    }

    /**
     * Package-visible so that helper classes in this package can write through the same debug
     * switch.
     */
    void log(String msg) {
        if (debugEnabled) {
            Log.d(logTag, msg);
        }
    }

    private void logException(String msg, Exception e) {
        if (debugEnabled) {
            Log.d(logTag, msg, e);
        }
    }
}
