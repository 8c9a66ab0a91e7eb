package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.WebServiceUtils;

import org.json.JSONObject;

/**
 * Refreshes the first locally stored device from the web service: GETs the device URL as the local
 * user and, on success, overwrites that device's row with the values parsed from the response.
 * Errors are printed and swallowed, so listeners still see success.
 */
public class DeviceTask extends AbstractTask {

    public DeviceTask(final Context context) {
        super(context, "com.mirorix.vipre.task.GetDeviceTask");
    }

    @Override
    public Task runTask() {
        this.logDebug("runTask() - enter");
        try {
            final Context context = this.getContext();
            final ContentResolver contentResolver = context.getContentResolver();
            final UserProvider user = UserProvider.getLocal(contentResolver);
            // This first device row supplies both the URL and the id of the row to update.
            final DeviceProvider local = DeviceProvider.getFirst(contentResolver);

            final String url = WebServiceUtils.getDeviceUrl(context, local);
            this.logDebug("device url: " + url);
            final RESTServiceResponse response = WebServiceUtils.get(context, url, user).execute();

            if (response.isSuccess()) {
                final JSONObject jsonObject = response.getJson();
                final DeviceProvider remote = DeviceProvider.fromJson(jsonObject);
                this.logDebug("device = " + jsonObject.toString());
                // Targets localUri/<id> of the same row that built the URL, so the update replaces
                // that device rather than adding one.
                contentResolver.update(DeviceProvider.localUri.buildUpon()
                        .appendPath(Long.toString(local.getId())).build(), remote.getValues(),
                        null, null);
            } else {
                this.logDebug("failed get device = " + response.getJson().toString());
            }
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
        this.logDebug("runTask() - exit");
        return this;
    }
}
