/*
 * Starts the application's file observer when external storage is mounted and stops it when the
 * media is ejected or unmounted. Any other action, a null action or a null intent only produces
 * debug logging.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcast intent messages when mounting/unmounting external storage.
 */
class MediaMountReceiver extends BroadcastReceiver {
  final VipreApplication application;

  MediaMountReceiver(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    application.logDebug("FileObserver BroadcastReceiver onReceive() - thread id="
        + Thread.currentThread().getId());

    if (intent != null) {
      String action = intent.getAction();
      if (action != null) {
        application.logDebug("intent action: " + action);
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
          application.startFileObserver();
        } else if (action.equals(Intent.ACTION_MEDIA_EJECT) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
          application.stopFileObserver();
        }
      }
    } else {
      application.logDebug("scan BroadcastReceiver onReceive() - intent is NULL");
    }
  }
}
