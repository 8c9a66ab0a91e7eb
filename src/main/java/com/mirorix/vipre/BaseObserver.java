/*
 * Base for content observers that share an application context, a debug switch and accessors for
 * the device, configuration and subscription records. Subclasses override onChange and use log and
 * the getters. Each getter queries the content resolver again on every call, so it returns the
 * record as currently stored.
 */
package com.mirorix.vipre;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.util.Log;

import com.mirorix.vipre.business.resources.BoolIds;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.SubscriptionDataProvider;

/**
 * BaseObserver is a class implemented to provide common services to instances of the class.
 */

public class BaseObserver extends ContentObserver {

    protected final Context context;
    private boolean debug;
    private final String logTag;

    public BaseObserver(Context context, Handler handler, String logTag) {
        super(handler);
        // Keeping the application context rather than the given one lets the observer outlive an
        // activity or service context passed in.
        this.context = context.getApplicationContext();
        // The debug flag is read once here from a boolean resource. log writes nothing unless it
        // was true.
        this.debug = context.getResources().getBoolean(BoolIds.debug);
        this.logTag = logTag;
    }

    protected final void log(String msg) { if (debug) { Log.d(logTag, msg); }}

    protected final DeviceProvider getDeviceProvider() {
        return DeviceProvider.getFirst(context.getContentResolver());
    }

    protected final DeviceConfigurationProvider getConfigurationProvider() {
        return DeviceConfigurationProvider.findFirst(context.getContentResolver());
    }

    protected final SubscriptionDataProvider getSubscriptionProvider() {
        return SubscriptionDataProvider.loadLocal(context.getContentResolver());
    }

    protected final Context getContext() { return context; }
}
