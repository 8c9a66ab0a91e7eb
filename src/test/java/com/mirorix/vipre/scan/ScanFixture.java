package com.mirorix.vipre.scan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.ResultReceiver;

import com.mirorix.vipre.Host;
import com.mirorix.vipre.Registered;
import com.mirorix.vipre.db.DatabaseHelper;
import com.mirorix.vipre.db.Package;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.WebServiceStandIn;

/** Test setup for the scan jobs: a signed-in device, mounted storage, result codes and broadcasts. */
public final class ScanFixture {
    /** The standard antivirus test string, built from parts. */
    public static final String TEST_VIRUS = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$" + "EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    public static final String SCAN_PROGRESS = "com.caldabex.vipre.action.broadcast.SCAN_PROGRESS";
    public static final String ENGINE_PROGRESS = "com.caldabex.vipre.action.broadcast.ENGINE_PROGRESS";

    private ScanService service;
    /** The actions ScanService was started with. */
    public final List<String> actions = new CopyOnWriteArrayList<String>();
    private int startId;
    public final Application app = RuntimeEnvironment.getApplication();

    /** Clears the state that outlives a test in this JVM; storage is mounted. */
    public ScanFixture() throws Exception {
        Host.reset(app);
        // These flags are static on ScanService, so a test that ends mid-scan or mid-update would
        // leave later tests refused. get(null) works only because they are static.
        for (String flag : new String[] {"isScanning", "isCancelled", "isUpdatingDefs"}) {
            Field f = ScanService.class.getDeclaredField(flag);
            f.setAccessible(true);
            ((AtomicBoolean) f.get(null)).set(false);
        }
        // Set per fixture so every test starts with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Work left over from an earlier test would otherwise be handed to this test's service.
        ShadowWorkQueue.work.clear();
    }

    /** A logged-in user and a registered device, stored locally; active scanning as given. */
    public ScanFixture signIn(boolean activeScan) {
        return signIn("7", "token", "0123456789abcdef", "42", activeScan);
    }

    /** Signs up and registers the device on the web service stand-in, then stores both locally. */
    public ScanFixture signIn(WebServiceStandIn webService, boolean activeScan) throws Exception {
        // The access code must be known before signup posts it as signup_key.
        webService.addAccessCode(Registered.CODE);
        JSONObject user = Registered.post("users", null, new JSONObject().put("name", "tester").put("signup_key", Registered.CODE));
        String token = user.getString("access_token");
        JSONObject device = Registered.post("devices", token, new JSONObject().put("name", "phone"));
        return signIn(user.getString("user_id"), token, user.getString("spurs_site_id"), device.getString("device_id"), activeScan);
    }

    private ScanFixture signIn(String userId, String token, String site, String deviceId, boolean activeScan) {
        ContentValues user = new ContentValues();
        user.put("user_id", userId);
        user.put("access_token", token);
        user.put("spurs_site_id", site);
        // All three rows carry the same deviceId, the user first.
        app.getContentResolver().insert(UserProvider.LOCAL_URI, user);
        ContentValues device = new ContentValues();
        device.put("device_id", deviceId);
        device.put("name", "phone");
        app.getContentResolver().insert(DeviceProvider.localUri, device);
        ContentValues config = new ContentValues();
        config.put("device_id", deviceId);
        config.put("active_av_scan_enabled", activeScan);
        app.getContentResolver().insert(DeviceConfigurationProvider.localContentUri, config);
        return this;
    }

    public static File write(File file, String content) throws Exception {
        // This creates subdirectories such as Download under storage. The file must have a parent
        // path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // UTF-8 keeps each ASCII character of the content as one byte.
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    public Intent action(String name) {
        return new Intent(app, ScanService.class).setAction("com.caldabex.vipre.action." + name);
    }

    public Intent scan(int type) {
        return action("SCAN").putExtra("com.caldabex.vipre.extra.scanType", type);
    }

    public Intent scanFile(int type, File file) {
        return scan(type).putExtra("com.caldabex.vipre.extra.singlePackageFullFilename", file.getPath());
    }

    /** A ResultReceiver that hands each result code to the consumer, on the sending thread. */
    public static ResultReceiver onResult(IntConsumer consumer) {
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                consumer.accept(resultCode);
            }
        };
    }

    /** Starts the action and returns its result code, or -1 when none came. */
    public int ask(Intent intent) {
        // Unbounded, so codes::add never blocks the sender. Only the first code is read.
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<Integer>();
        start(intent.putExtra("com.caldabex.vipre.extra.resultReceiver", onResult(codes::add)));
        try {
            // At most 30 s. On timeout or interrupt the method returns -1, so an assertion fails
            // instead of the test hanging.
            Integer code = codes.poll(30, TimeUnit.SECONDS);
            return code == null ? -1 : code;
        } catch (InterruptedException e) {
            return -1;
        }
    }

    /** Starts the service with the intent as Android would; its work runs on a thread of its own. */
    public synchronized void start(Intent intent) {
        actions.add(intent.getAction());
        // startId rises by one per start, from 1, as Android numbers starts.
        service(intent).onStartCommand(intent, 0, ++startId);
    }

    /** The one service instance, created on first use as Android would. */
    private synchronized ScanService service(Intent intent) {
        if (service == null) {
            // onCreate runs once. Later intents reuse this instance, so its state carries across
            // starts within a test.
            service = Robolectric.buildService(ScanService.class, intent).create().get();
        }
        return service;
    }

    /** Plays Android's part for the ScanService starts the app asked for and the work it queued. */
    private void runStartedAndQueued() {
        Intent intent;
        // Started services other than ScanService are taken off the queue and dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(ScanService.class.getName())) {
                start(intent);
            }
        }
        // The copy-on-write list iterates a snapshot, so removing during the loop is allowed. Work
        // queued meanwhile waits for the next round.
        for (Intent work : ShadowWorkQueue.work) {
            ShadowWorkQueue.work.remove(work);
            // The work runs on the calling thread.
            service(work).onHandleWork(work);
        }
    }

    /** Runs the job as the JobScheduler would, with the extras it was scheduled with. */
    public static <T extends JobService> T runJob(Class<T> cls, int jobId, PersistableBundle extras) {
        T job = Robolectric.buildService(cls).create().get();
        // Only jobId and extras are given values; the other arguments are null, 0 or false.
        job.onStartJob(new JobParameters(null, null, jobId, extras, null, null, 0, false, false, false, null, null, null));
        return job;
    }

    /** The progress types broadcast so far with the action. */
    public List<Integer> progress(String action) {
        List<Integer> types = new ArrayList<Integer>();
        // A copy, since other threads may broadcast while this loops.
        for (Intent i : new ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
            if (action.equals(i.getAction())) {
                // A broadcast without the extra counts as type 0.
                types.add(i.getIntExtra("com.caldabex.vipre.extra.progressType", 0));
            }
        }
        return types;
    }

    /**
     * Plays Android's part (main looper, started services, queued work) until broadcasts of the action
     * have carried the progress type the given times; false after 30 s.
     */
    public boolean await(String action, int type, int times) throws InterruptedException {
        // At most 300 rounds of 100 ms, 30 s in all. It returns at once if the count is already
        // reached.
        for (int i = 0; i < 300 && Collections.frequency(progress(action), type) < times; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            runStartedAndQueued();
        }
        // Delivers what the last round posted even when the loop never ran, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // More broadcasts than asked also count as success.
        return Collections.frequency(progress(action), type) >= times;
    }

    /** The definitions server on loopback port 8089 (string spurs_url): path to body; the requests seen. */
    private final Map<String, byte[]> spurs = new ConcurrentHashMap<String, byte[]>();
    public final List<String> spursRequests = new CopyOnWriteArrayList<String>();
    /** Requests wait for this before they are answered. */
    public volatile CountDownLatch hold = new CountDownLatch(0);

    public HttpServer startSpurs() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        // The context matches by prefix, so both /spurs and /spurs/core.apk reach this handler.
        server.createContext("/spurs", exchange -> {
            // Recorded before the hold, so a held request is already visible to the test.
            spursRequests.add(exchange.getRequestURI().toString());
            try {
                // After 30 s the request is answered anyway.
                hold.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = spurs.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body for the 404.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    /** A core zip of the engine stand-in's format: definitions version and signature lines. */
    public static byte[] core(int version, String signatures) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("defs/version.properties"));
            // Tests pass the same number here and to serveCore.
            zip.write(("version=" + version + "\ndate=1700000000000\n").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("defs/signatures.txt"));
            // An empty string gives an empty signatures file.
            zip.write(signatures.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Serves the core as the newest full package of the manifest. */
    public void serveCore(String version, byte[] core) throws Exception {
        // Zero-padded to 32 hex digits, so a digest starting with byte 0x0a gives "0a…", not "a…".
        // It must match the served bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(core)));
        // This is the path in the manifest URL. It replaces any core served before.
        spurs.put("/spurs/core.apk", core);
        // One full package with MinVersion 0. The URL's port must match startSpurs.
        spurs.put("/spurs", ("<SpursManifest><SpursPackage URL=\"http://127.0.0.1:8089/spurs/core.apk\" MD5=\"" + md5
                + "\" PackageVersion=\"" + version + "\" MinVersion=\"0\" IsIncrementalPackage=\"0\"/></SpursManifest>")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** The latest scan's detections as "item type:file name:threat name". */
    public List<String> detections() {
        List<String> found = new ArrayList<String>();
        Cursor c = DatabaseHelper.getInstance(app).queryByEventId(ScanDetails.getLatest(app).getScanId());
        while (c.moveToNext()) {
            Package p = Package.populateFromCursor(c);
            found.add(p.getItemType() + ":" + new File(p.getAbsolutePath()).getName() + ":" + p.getThreatName());
        }
        c.close();
        return found;
    }

    /** An installed app whose package file holds the given content. */
    public void install(String packageName, String content) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The .apk file name is what detections report, such as com.example.bad.apk.
        info.applicationInfo.sourceDir = write(new File(app.getCacheDir(), packageName + ".apk"), content).getPath();
        // A second install of the same name overwrites the same file.
        shadowOf(app.getPackageManager()).installPackage(info);
    }
}
