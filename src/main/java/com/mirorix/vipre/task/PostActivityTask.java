package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.WebServiceUtils;

import org.json.JSONObject;

/**
 * Posts one activity record, given as JSON, to the first device's activities URL as the local
 * user. post() is the entry point: it starts the task and, if that throws a SecurityException,
 * hands the same JSON to DelayedPostActivityTask on a new thread for one delayed attempt. The
 * response is only logged and exceptions are swallowed.
 */
public final class PostActivityTask extends AbstractTask {

    private final JSONObject activityJson;

    public PostActivityTask(final Context context, final JSONObject json) {
        super(context, "com.mirorix.vipre.task.PostActivityTask");
        this.activityJson = json;
    }

    /**
     * Synchronized on the class, so concurrent callers create and start their tasks one at a time.
     */
    public static synchronized void post(final Context context, final JSONObject json) {
        try {
            new PostActivityTask(context, json).execute();
        } catch (final SecurityException sx) {
            // Retry later on a separate thread
            final Thread thread = new Thread(new DelayedPostActivityTask(context, json));
            thread.start();
        }
    }

    @Override
    public Task runTask() {
        this.logDebug("runTask() - enter");
        try {
            final Context context = this.getContext();

            final ContentResolver contentResolver = context.getContentResolver();
            final UserProvider user = UserProvider.getLocal(contentResolver);

            final String url = WebServiceUtils.getDeviceActivitiesUrl(context,
                    DeviceProvider.getFirst(contentResolver));

            this.logDebug("activity url: " + url);

            // The JSON given to the constructor is sent unchanged as the request body.
            final RESTServiceResponse response = WebServiceUtils
                    .postJson(context, url, user, this.activityJson).execute();

            // Any status, error codes included, is only logged.
            this.logDebug("runTask(): http response code=" + response.getStatus() + " json="
                    + response.getJson().toString());

        } catch (final Exception exc) {
            this.logDebug("runTask() - exception:", exc);
        }
        this.logDebug("runTask() - exit");
        return this;
    }
}
