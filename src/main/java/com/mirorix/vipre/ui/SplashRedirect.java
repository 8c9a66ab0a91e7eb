/*
 * Runnable that leaves the splash screen. It starts the startup activity, finishes the splash
 * activity, then replaces the default transition with a cross-fade.
 */
package com.mirorix.vipre.ui;

import android.content.Intent;

class SplashRedirect implements Runnable {

    final SplashScreenActivity activity;

    SplashRedirect(SplashScreenActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        final Intent start = new Intent(activity.getApplicationContext(), StartupStubFragmentActivity.class);
        activity.startActivity(start);
        activity.finish();
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
