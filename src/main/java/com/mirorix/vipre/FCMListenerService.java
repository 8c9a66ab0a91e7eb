/*
 * Handles incoming FCM messages: copies every data entry into a Bundle of strings and, when the
 * data map is non-empty, runs a MessageDispatcher with the application context, that Bundle and
 * the DeviceAdmin component.
 */
package com.mirorix.vipre;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mirorix.vipre.push.MessageDispatcher;
import com.mirorix.vipre.receiver.DeviceAdmin;

import java.util.Set;

public class FCMListenerService
        extends FirebaseMessagingService {
    public static final String TAG = FCMListenerService.class.getName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "onMessageReceived() - enter");

        Bundle data = new Bundle();
        // message.getData() is dereferenced here before the null checks below, so a null map throws
        // before they run.
        for (String key : (Set<String>) message.getData().keySet()) {
            data.putString(key, (String) message.getData().get(key));
        }

        // An empty data map yields an empty Bundle and no dispatch.
        if (message != null && message.getData() != null && !message.getData().isEmpty()) {
            // Built from the application context's package and the DeviceAdmin class.
            ComponentName deviceAdmin = new ComponentName(getApplicationContext(), DeviceAdmin.class);
            MessageDispatcher dispatcher = new MessageDispatcher(getApplicationContext(), data, deviceAdmin);
            dispatcher.execute();
        }

        Log.d(TAG, "onMessageReceived() - exit");
    }

}
