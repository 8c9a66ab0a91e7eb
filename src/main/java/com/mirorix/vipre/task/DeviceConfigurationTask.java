package com.mirorix.vipre.task;

import android.content.ContentResolver;
import android.content.Context;

import com.mirorix.vipre.net.RESTServiceResponse;
import com.mirorix.vipre.provider.DeviceConfigurationProvider;
import com.mirorix.vipre.provider.DeviceProvider;
import com.mirorix.vipre.provider.UserProvider;
import com.mirorix.vipre.utils.WebServiceUtils;

import org.json.JSONObject;

/**
 * Refreshes the locally stored device configuration from the web service. It reads the local user,
 * the first device and the first local configuration row through the content resolver, then GETs
 * the configuration URL built from the device. On success it writes the parsed JSON over that
 * existing row, addressed by its id. Any exception is printed and swallowed, so run() still
 * reports success to listeners.
 */
public class DeviceConfigurationTask extends AbstractTask {

    public DeviceConfigurationTask(final Context context) {
        super(context, "com.mirorix.vipre.task.GetDeviceConfigurationTask");
    }

    @Override
    public Task runTask() {
        this.logDebug("runTask() - enter");
        try {
            final Context context = this.getContext();
            final ContentResolver contentResolver = context.getContentResolver();
            final UserProvider user = UserProvider.getLocal(contentResolver);

            // The logged-in and device-id checks only log; the request is made either way.
            if (!user.isLoggedIn()) {
                this.logDebug("runTask() - invalid user!");
            }

            final DeviceProvider device = DeviceProvider.getFirst(contentResolver);
            if (!device.hasDeviceIdValue()) {
                this.logDebug("runTask() - invalid device!");
            }

            // Its id picks the row to overwrite; the response never inserts a new row.
            final DeviceConfigurationProvider local = DeviceConfigurationProvider
                    .findFirst(contentResolver);

            final String url = WebServiceUtils.getDeviceConfigurationUrl(context, device);
            this.logDebug("device config url: " + url);
            final RESTServiceResponse response = WebServiceUtils.get(context, url, user).execute();

            if (response.isSuccess()) {
                final JSONObject jsonObject = response.getJson();
                this.logDebug("device_configuration = " + jsonObject.toString());
                final DeviceConfigurationProvider updatedProfile = DeviceConfigurationProvider
                        .fromJson(jsonObject);
                // Builds localContentUri/<id>, e.g. ending in /7 for row 7, and updates that row
                // with the parsed values, with no selection.
                contentResolver.update(DeviceConfigurationProvider.localContentUri.buildUpon()
                        .appendPath(Long.toString(local.getId())).build(),
                        updatedProfile.getValues(), null, null);
            } else {
                this.logDebug("failed get device_configuration = "
                        + response.getJson().toString());
            }
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
        this.logDebug("runTask() - exit");
        return this;
    }
}
