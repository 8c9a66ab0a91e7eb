/*
 * Wraps one start request's intent, flags and id in a Runnable, so the service's
 * processStartCommand can run later, on whatever executes it, with the values captured at
 * construction.
 */
package com.mirorix.vipre;

import android.content.Intent;

class StartCommandTask implements Runnable {
  private final VipreRESTService service;
  private final int startId;
  private final int startFlags;
  private final Intent intent;

  StartCommandTask(VipreRESTService service, Intent intent, int startFlags, int startId) {
    this.service = service;
    this.intent = intent;
    this.startFlags = startFlags;
    this.startId = startId;
  }

  @Override
  public void run() {
    service.processStartCommand(intent, startFlags, startId);
  }
}
