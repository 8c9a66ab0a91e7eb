package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.WebServiceUtils;

import org.json.JSONObject;

/**
 * Converts an Android Location into the app's database Location model and posts its JSON to the
 * first device's location URL as the local user; the response is not examined.
 */
public final class PostLocationTask extends AbstractTask {

    private final Location location;

    public PostLocationTask(final Context context, final Location location) {
        super(context, "com.mirorix.vipre.task.PostLocationTask");
        this.location = location;
    }

    @Override
    public Task runTask() {
        this.logDebug("runTask() - enter");
        // There is no try/catch here, so an exception propagates out of runTask() and run() sends
        // neither the succeeded nor the cancelled callback.
        final Context context = this.getContext();
        final ContentResolver contentResolver = context.getContentResolver();
        final UserProvider user = UserProvider.getLocal(contentResolver);
        final String url = WebServiceUtils.getDeviceLocationUrl(context,
                DeviceProvider.getFirst(contentResolver));

        // A null or empty URL skips the post silently.
        if (!TextUtils.isEmpty(url)) {
            // The fully qualified name separates the database Location from the
            // android.location.Location held in the field.
            final JSONObject json = com.mirorix.vipre.db.Location.of(context, this.location).toJson();
            this.logDebug(json.toString());
            WebServiceUtils.postJson(context, url, user, json).execute();
        }

        this.logDebug("runTask() - exit");
        return this;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("PostLocationTask");
        sb.append(", location=").append(this.location);
        sb.append('}');
        return sb.toString();
    }
}
