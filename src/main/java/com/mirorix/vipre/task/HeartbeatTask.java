package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.receiver.VipreAlarmReceiver;
import com.mirorix.vipre.utils.DeviceUtil;
import com.mirorix.vipre.utils.WebServiceUtils;

/**
 * Sends a heartbeat for the first device as an HTTP DELETE on the device URL plus /heartbeat,
 * using the local user. With no network connection, a non-success response or any exception, it
 * asks VipreAlarmReceiver to schedule another heartbeat instead of retrying here.
 */
public final class HeartbeatTask extends AbstractTask {

    public HeartbeatTask(final Context context) {
        super(context, "com.mirorix.vipre.task.HeartbeatTask");
    }

    @Override
    public Task runTask() {
        this.logDebug("runTask() - enter");
        final Context context = this.getContext();

        // Without a connection no request is attempted; only the retry is scheduled.
        if (!DeviceUtil.isNetworkConnected(context)) {
            this.scheduleRetry(context);
        } else {
            try {
                final ContentResolver contentResolver = context.getContentResolver();
                final UserProvider user = UserProvider.getLocal(contentResolver);
                final DeviceProvider device = DeviceProvider.getFirst(contentResolver);
                final String url = WebServiceUtils.getDeviceUrl(context, device) + "/heartbeat";

                this.logDebug("heartbeat url: " + url);

                final RESTServiceResponse response = WebServiceUtils.delete(context, url, user)
                        .execute();

                // A successful response is only logged; no retry is scheduled.
                if (response.isSuccess()) {
                    this.logDebug("heartbeat response = " + response.getJson().toString());
                } else {
                    this.scheduleRetry(context);
                }

            } catch (final Exception exc) {
                this.logDebug("runTask() exception", exc);
                this.scheduleRetry(context);
            }
            this.logDebug("runTask() - exit");
        }

        return this;
    }

    /**
     * Every failure path funnels here, passing 300 to scheduleHeartbeat; the task itself never
     * loops.
     */
    private void scheduleRetry(final Context context) {
        VipreAlarmReceiver.scheduleHeartbeat(context, 300);
    }
}
