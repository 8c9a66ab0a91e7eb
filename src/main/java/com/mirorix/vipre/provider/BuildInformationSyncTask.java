/*
 * Runs a build-information REST request and writes its outcome into local rows through
 * BuildInformationProvider. runTask calls the service and turns any JSON body into column values
 * restricted to BuildInformationProvider.allColumns. It then adds the HTTP status code as
 * REST_STATUS and passes everything to updateAndNotify with the task's URI. Selection and its
 * arguments are always null here.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

class BuildInformationSyncTask extends RestServiceTask {
    private Uri uri;
    private BuildInformationProvider provider;
    private String selection;
    private String[] selectionArgs;

    public BuildInformationSyncTask(RESTServiceRequest request, Uri uri, BuildInformationProvider provider) {
        super(provider.getContext(), request);
        this.uri = uri;
        this.provider = provider;
        this.selection = null;
        this.selectionArgs = null;
    }

    @Override
    public Task runTask() {
        callRestService(this.request);

        ContentValues values = null;
        if (json != null) {
            BuildInformationProvider resultProvider = new BuildInformationProvider(this.json);
            values = DbBase.retainColumns(resultProvider.getValues(), BuildInformationProvider.allColumns);
        } else {
            values = new ContentValues();
        }

        // The status is written even when there is no JSON body, so a call that returns no body
        // still records its status code.
        values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));

        this.provider.updateAndNotify(this.uri, values, this.selection, this.selectionArgs);

        return this;
    }
}
