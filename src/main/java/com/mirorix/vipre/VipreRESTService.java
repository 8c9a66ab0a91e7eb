/*
 * Runs device registration one stage per ACTION_REGISTER request: user signup, device
 * registration, device configuration, build information, system information, then a finished
 * notice. Each start request adds a RequestKey to the static actionInfo list and, if it has an
 * intent, goes to a StartCommandTask on a new thread. Stages that wait for provider data register
 * a ContentObserver carrying the startId, and processStartCommand leaves those requests open for
 * actionCompleted to close later. Results go to the Messengers in the static clients list as
 * what-3 Messages.
 */
package com.mirorix.vipre;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.provider.BuildInformationProvider;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SystemInformationProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.ErrorReportHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VipreRESTService
        extends Service {
    private static final String TAG = VipreRESTService.class.getCanonicalName();
    /**
     * Extra keys are prefixed with the canonical class name; the static put helpers write them and
     * handleRegistration reads them.
     */
    private static final String EXTRA_NAME = TAG + ".Extra_Name";
    private static final String EXTRA_CODE = TAG + ".Extra_Code";
    public static final String ACTION_REGISTER = TAG + ".ACTION_REGISTER";
    /**
     * Static, so open start requests outlive one service instance; they are kept in arrival order
     * for actionCompleted.
     */
    private static final List<RequestKey> actionInfo = new CopyOnWriteArrayList<>();
    /**
     * Client Messengers that sendToClients writes to; a client whose send throws RemoteException
     * is dropped there.
     */
    final static List<Messenger> clients = new CopyOnWriteArrayList<>();

    private Messenger messenger;
    private boolean debug;

    public static void putExtraName(Intent intent, String name) {
        intent.putExtra(EXTRA_NAME, name);
    }

    public static void putExtraNameAndCode(Intent intent, String name, String code) {
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CODE, code);
    }

    void log(String log) {
        if (debug) {
            Log.d(TAG, log);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        debug = getApplicationContext().getResources().getBoolean(R.bool.debug);
        log("onCreate()");
    }

    @Override
    public void onDestroy()
    {
        log("onDestroy()");
        log("onDestroy(): _actionInfo.size() = " + actionInfo.size());
        log("onDestroy(): _clients.size() = " + clients.size());
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // An equal key already listed is removed first, so the new key goes to the end in arrival
        // order.
        RequestKey key = new RequestKey(this, startId);
        if (actionInfo.contains(key)) {
            actionInfo.remove(key);
        }
        actionInfo.add(key);
        // A null intent (sticky restart) has nothing to process, so its key is completed at once
        // and does not hold back stopSelf for later ids.
        if (intent != null) {
            (new Thread(new StartCommandTask(this, intent, flags, startId))).start();
        } else {
            actionCompleted(startId);
        }
        // START_STICKY has the system restart a killed service, which can deliver the null intent
        // handled above.
        return START_STICKY;
    }

    /**
     * Expects a non-null intent. Unknown actions are completed at once; ACTION_REGISTER is
     * completed here only when handleRegistration reports no work in progress.
     */
    void processStartCommand (Intent intent, int flags, int startId)
    {
        final String action = intent.getAction();
        log("onStartCommandProcessing() - startId=" + startId
                + ", thread id=" + Thread.currentThread().getId()
                + ", action=" + (action == null ? "null" : action));

        if (ACTION_REGISTER.equals(action)) {
            boolean working = handleRegistration(intent.getExtras(), startId);
            if (working) {
                return;
            }
        } else {
            log("unknown action(): " + action);
        }

        actionCompleted(startId);
    }

    @Override
    public IBinder onBind(final Intent intent)
    {
        log("onBind() - enter");
        // One Messenger is created on the first bind and shared by later binds, all feeding one
        // ClientMessageHandler.
        if (messenger == null) {
            log("onBind() - create messenger");
            messenger = new Messenger(new ClientMessageHandler(this));
        }
        log("onBind() - exit");
        return messenger.getBinder();
    }

    /**
     * Starts the first unmet registration stage found in local provider state and returns true
     * while the request must stay open. Without a local user, missing extras or a name or code
     * that is blank after trimming send what 3, arg1 3 and return false; e.g. name "  " trims to
     * empty and is rejected.
     */
    private boolean handleRegistration (Bundle extras, int startId)
    {
        boolean isInProgress = false;
        ContentResolver resolver = getContentResolver();
        if (!UserProvider.hasLocalUser(resolver)) {
            Message message = Message.obtain(null, 3);
            if (extras == null) {
                message.arg1 = 3;
                sendToClients(message);
                return isInProgress;
            } else {
                String name = extras.getString(EXTRA_NAME);
                if (!TextUtils.isEmpty(name)) {
                    name = name.trim();
                }

                if (TextUtils.isEmpty(name)) {
                    message.arg1 = 3;
                    sendToClients(message);
                    return isInProgress;
                }

                String code = extras.getString(EXTRA_CODE);
                if (!TextUtils.isEmpty(code)) {
                    code = code.trim();
                }

                if (TextUtils.isEmpty(code)) {
                    message.arg1 = 3;
                    sendToClients(message);
                    return isInProgress;
                }

                if (!TextUtils.isEmpty(code)) {
                    registerUser(name, code, startId);
                    isInProgress = true;
                }
            }
        } else if (!DeviceProvider.hasDeviceId(resolver)) {
            registerDevice(startId);
            isInProgress = true;
        } else if (!DeviceConfigurationProvider.hasDevice(resolver)) {
            getDeviceConfiguration(startId);
            isInProgress = true;
        } else {
            // Build information is resent while no latest row exists or it is not created; system
            // information follows only after that, while its local row is missing or not
            // successful.
            BuildInformationProvider buildInfo = BuildInformationProvider.queryLatest(resolver);
            if ((buildInfo == null) || !buildInfo.isCreated()) {
                putBuildInformation(startId);
            } else {
                SystemInformationProvider sysInfo = SystemInformationProvider.loadLocal(resolver);
                if ((sysInfo == null) || !sysInfo.isSuccessful()) {
                    putSystemInformation(startId);
                } else {
                    registrationFinished(startId);
                }
            }
            // True even after registrationFinished, which already calls actionCompleted, so
            // processStartCommand does not complete the request again.
            isInProgress = true;
        }
        return isInProgress;
    }

    private void registerUser(String name, String code, int startId)
    {
        // The observer gets startId and a main-looper Handler, so its change callbacks run on the
        // main thread.
        Uri uri = UserProvider.registerSignup(getBaseContext(), name, code);
        log("userRegistration(): uri=" + uri);
        ContentResolver resolver = getContentResolver();
        resolver.registerContentObserver(uri,
                false,
                new UserRegistrationObserver(this, new Handler(getMainLooper()),
                        resolver,
                        startId));
    }

    void registerDevice (int startId) {
        ContentResolver resolver = getContentResolver();

        UserProvider user = UserProvider.getLocal(resolver);

        // Name is the user's name plus " device", or "my device" when the name is empty; e.g.
        // "Lab" gives "Lab device".
        String devName = new StringBuilder().append(TextUtils.isEmpty(user.getName()) ? "my" : user.getName()).append(" device").toString();
        Uri uri = DeviceProvider.registerDevice(getBaseContext(),
                devName,
                user.getGroupId(),
                DeviceUtil.hasPlayServicesOrAccount(this));

        log("deviceRegistration(): deviceName=\'" + devName + "\', uri=" + uri);
        resolver.registerContentObserver(uri,
                false,
                new DeviceRegistrationObserver(this, new Handler(getMainLooper()),
                        resolver,
                        startId));
    }

    final void getDeviceConfiguration(int startId) {
        Uri uri = DeviceConfigurationProvider.contentUri;
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {
            cursor.close();
        }
        log("getDeviceConfiguration(): uri=" + uri);
        resolver.registerContentObserver(uri,
                false,
                new DeviceConfigurationObserver(this, new Handler(getMainLooper()),
                        resolver,
                        startId));
    }

    final void putBuildInformation(int startId) {
        BuildInformationProvider latest = BuildInformationProvider.create();
        ContentResolver resolver = getContentResolver();
        // Observes the URI of the row just inserted, so this stage waits on changes to that row;
        // putSystemInformation does the same with an empty row.
        Uri uri = resolver.insert(BuildInformationProvider.contentUri,
                latest.getValues());
        log("putBuildInformation(): uri=" + uri);
        resolver.registerContentObserver(uri,
                false,
                new BuildInfoObserver(this, new Handler(getMainLooper()),
                        resolver,
                        startId));
    }

    final void putSystemInformation(int startId) {
        SystemInformationProvider latest = SystemInformationProvider.createEmpty();
        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(SystemInformationProvider.CONTENT_URI, latest.getValues());
        log("putSystemInformation(): uri=" + uri);
        resolver.registerContentObserver(uri,
                false,
                new SystemInfoObserver(this, new Handler(getMainLooper()),
                        resolver,
                        startId));
    }

    /**
     * Sends what 3, arg1 1, arg2 200 to clients, then completes the request itself.
     */
    final void registrationFinished(int startId) {
        log("registrationRESTFinished()");
        Message message = Message.obtain(null, 3);
        message.arg1 = 1;
        message.arg2 = 200;
        sendToClients(message);
        actionCompleted(startId);
    }

    /**
     * Maps the first row: pending gives INPROGRESS, status 200 or 201 gives SUCCESS, and any other
     * status gives ERROR; a null or empty cursor gives RECORD_NOT_FOUND. Clients hear only about
     * ERROR and RECORD_NOT_FOUND, and only if notifyClients is set; a non-null cursor is always
     * closed.
     */
    RestResult processRestResponse (Cursor cursor, boolean notifyClients)
    {
        Message message = Message.obtain(null, 3);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ErrorReportHelper.reportUserCursor(cursor);
                    if (DbBase.isPendingRequest(cursor)) {
                        return RestResult.INPROGRESS;
                    } else if (DbBase.isStatus(cursor, 201) || DbBase.isStatus(cursor, 200)) {
                        return RestResult.SUCCESS;
                    } else {
                        log("processRESTResponse() - REST Transaction Error Occurred: REST Status=" + DbBase.readRestStatus(cursor));
                        if (notifyClients) {
                            message.arg1 = 1;
                            try {
                                // Integer.decode takes decimal, hex or octal: "404" and "0x194"
                                // both give 404, while a non-numeric status throws and sends arg1
                                // 2 with the raw string.
                                message.arg2 = Integer.decode(DbBase.readRestStatus(cursor)).intValue();
                                message.obj = new RestDbRecord(this, cursor);
                            } catch (NumberFormatException e) {
                                message.arg1 = 2;
                                message.obj = DbBase.readRestStatus(cursor);
                            }

                            sendToClients(message);
                        }
                        return RestResult.ERROR;
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Reached for a null cursor or one with no first row, the latter already closed by
        // finally.
        if (notifyClients) {
            message.arg1 = 2;
            message.obj = "Record Not Found";
            sendToClients(message);
        }
        return RestResult.RECORD_NOT_FOUND;
    }

    private void sendToClients(Message message)
    {
        // n is fixed at loop start, so clients added mid-loop wait for the next call. On
        // RemoteException the client is removed and i and n step back, so the next client, now
        // shifted into slot i, is still sent to; e.g. with A, B, C and B failing at i=1, C is sent
        // at i=1.
        for (int i = 0, n = clients.size(); i < n; i++) {
            try {
                clients.get(i).send(message);
            } catch (RemoteException e) {
                clients.remove(i);
                i--;
                n--;
            }
        }
    }

    // Marks the action as completed and stops the service up to the last action of the leading completed run.
    synchronized final void actionCompleted(int startId) {
        log("actionCompleted() - startId=" + startId);
        RequestKey key;
        // prevKeyCompleted stays true only while every key so far is completed, so stopCount ends
        // at the last key of the leading completed run, or -1. Example: with keys 4 and 5 open,
        // completing 5 leaves -1; completing 4 then gives stopCount 1.
        boolean prevKeyCompleted = true;
        int stopCount = -1;
        for (int i = 0; i < actionInfo.size(); i++) {
            key = actionInfo.get(i);
            if (key.id == startId) {
                key.enabled = true;
            }
            if (key.enabled && prevKeyCompleted) {
                stopCount = i;
            } else if (!key.enabled) {
                prevKeyCompleted = false;
            }
            log("actionCompleted() - startId=" + key.id + ", completed=" + key.enabled);
        }

        if (stopCount >= 0) {
            // Only that last key's id goes to stopSelf, which stops the service only if it is the
            // latest start id, so a newer request keeps it alive; the earlier keys of the run are
            // then dropped.
            int id = actionInfo.remove(stopCount).id;
            log("actionCompleted() - stopSelf(" + id + ")");
            stopSelf(id);
            for (--stopCount; stopCount >= 0; stopCount--) {
                actionInfo.remove(stopCount);
            }
        }
        log("actionCompleted() - actions remaining=" + actionInfo.size());
    }
}
