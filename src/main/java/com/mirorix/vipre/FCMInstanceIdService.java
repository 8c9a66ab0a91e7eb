/*
 * When the token refreshes, fetches it, reads the first DeviceProvider record and hands it, this
 * service and the resolver to a FcmTokenUpdater on a new thread.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.mirorix.vipre.provider.DeviceProvider;

public class FCMInstanceIdService
        extends FirebaseInstanceIdService
{
    public static final String TAG = FirebaseInstanceIdService.class.getName();

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token");

        // Update the stored device on a background thread
        final ContentResolver resolver = getContentResolver();
        // The lookup runs before the thread starts, on the thread calling onTokenRefresh.
        final DeviceProvider device = DeviceProvider.getFirst(resolver);
        (new Thread(new FcmTokenUpdater(this, device, resolver))).start();
    }
}
