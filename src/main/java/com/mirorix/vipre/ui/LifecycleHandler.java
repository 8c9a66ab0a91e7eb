/*
 * Callbacks an activity forwards when it is created, started, paused and stopped, each receiving
 * that activity.
 */
package com.mirorix.vipre.ui;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleHandler
{
    public void onCreate(final Activity activity, final Bundle savedInstanceState);

    public void onStart(final Activity activity);

    public void onPause(final Activity activity);

    public void onStop(final Activity activity);
}
