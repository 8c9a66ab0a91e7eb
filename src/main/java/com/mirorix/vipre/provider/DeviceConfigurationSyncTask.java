/*
 * Runs a device-configuration REST request and writes its outcome into local rows through
 * DeviceConfigurationProvider. runTask calls the service and converts any JSON body into values
 * restricted to DeviceConfigurationProvider.allKeys. With no body it uses only an empty set of
 * values. It always adds the HTTP status code as REST_STATUS and passes the result to notifyUpdate
 * with the task's URI. Selection and arguments stay null.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

class DeviceConfigurationSyncTask extends RestServiceTask {
    private Uri uri;
    private DeviceConfigurationProvider provider;
    private String selection;
    private String[] selectionArgs;

    public DeviceConfigurationSyncTask(RESTServiceRequest request, Uri uri, DeviceConfigurationProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        this.selection = null;
        this.selectionArgs = null;
    }

    @Override
    public final Task runTask() {
        callRestService(this.request);

        ContentValues values = null;
        if (json != null) {
            DeviceConfigurationProvider resultProvider = new DeviceConfigurationProvider(this.json);

            values = DbBase.retainColumns(resultProvider.getValues(), DeviceConfigurationProvider.allKeys);
        } else {
            values = new ContentValues();
        }

        values.put(DeviceConfigurationProvider.REST_STATUS.name, Integer.toString(statusCode));

        this.provider.notifyUpdate(uri, values, selection, selectionArgs);

        return this;
    }

}
