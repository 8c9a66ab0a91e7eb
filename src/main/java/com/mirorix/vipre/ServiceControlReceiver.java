/*
 * Maps four broadcast action strings to the application's start and stop calls for its general and
 * premium services; any other action is ignored.
 */
package com.mirorix.vipre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle broadcast intent messages that start or stop the application and premium services.
 */
class ServiceControlReceiver extends BroadcastReceiver {
  final VipreApplication application;

  ServiceControlReceiver(VipreApplication application) {
    super();
    this.application = application;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Each comparison calls equals on the constant, so a null action falls through every branch
    // instead of throwing; the intent itself must not be null.
    String action = intent.getAction();
    if ("com.caldabex.vipre.action.START_APPLICATION_SERVICES".equals(action)) {
      application.startApplicationServices();
    } else if ("com.caldabex.vipre.action.STOP_APPLICATION_SERVICES".equals(action)) {
      application.stopApplicationServices();
    } else if ("com.caldabex.vipre.action.START_PREMIUM_SERVICES".equals(action)) {
      application.startPremiumServices();
    } else if ("com.caldabex.vipre.action.STOP_STOP_SERVICES".equals(action)) {
      application.stopPremiumServices();
    }
  }
}
