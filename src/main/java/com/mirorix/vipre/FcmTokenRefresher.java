package com.mirorix.vipre;

import android.content.ContentResolver;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.provider.DeviceProvider;

/**
 * Fetches the current FCM token and writes it to the local device record only when it differs from
 * the stored push id.
 */
class FcmTokenRefresher implements Runnable {
  final DeviceProvider deviceProvider;
  final ContentResolver resolver;
  final VipreApplication application;

  FcmTokenRefresher(VipreApplication application, DeviceProvider deviceProvider, ContentResolver resolver) {
    this.application = application;
    this.deviceProvider = deviceProvider;
    this.resolver = resolver;
  }

  @Override
  public void run() {
      try {
          // get the latest FCM token
          String registrationId = FirebaseInstanceId.getInstance()
              .getToken(application.getString(R.string.gcm_sender_id), "FCM");
          // check if the token is different from the one in persistent storage.
        String token = deviceProvider.getPushId();
        // A null token throws here and lands in the catch below, so the stored push id stays
        // unchanged.
        if (!registrationId.equals(token)) {
          // set the new token on the device record
          deviceProvider.setPushId(registrationId);
          // update the device record in local storage
          resolver.update(DeviceProvider.detailUri, deviceProvider.getValues(), null, null);
        }
      } catch (Exception e) {
        // Any failure while fetching or storing the token is only logged. Nothing here retries.
        Log.w(VipreApplication.TAG, e.toString());
      }
  }
}
