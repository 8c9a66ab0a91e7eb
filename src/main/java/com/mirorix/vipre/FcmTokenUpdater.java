/*
 * Runnable that fetches the Firebase Instance ID token for the configured sender and writes it to
 * the device record when it differs from the stored push id. getToken blocks until a token is
 * available, so this has to run off the main thread.
 */
package com.mirorix.vipre;

import android.content.ContentResolver;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;

class FcmTokenUpdater implements Runnable {
    final FCMInstanceIdService service;
    final DeviceProvider provider;
    final ContentResolver resolver;
    FcmTokenUpdater(FCMInstanceIdService service, DeviceProvider provider, ContentResolver resolver) {
        this.service = service;
        this.provider = provider;
        this.resolver = resolver;
    }
    @Override
    public void run() {
        try {
            String token = FirebaseInstanceId.getInstance().getToken(
                    service.getString(R.string.gcm_sender_id),
                    "FCM");

            if (!token.equals(provider.getPushId())) {
                provider.setPushId(token);

                resolver.update(DeviceProvider.detailUri, provider.getValues(), null, null);
            }
        } catch (Exception e) {
            Log.w(FCMInstanceIdService.TAG, e.toString());
        }
    }
}
