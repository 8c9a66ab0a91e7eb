/*
 * Calls the REST service for system information and writes the outcome into the local row at uri
 * through updateAndNotify, whether or not the request succeeded. The row always gets the status
 * code; response fields, passed through DbBase.retainColumns with ALL_COLUMNS, are added only when
 * a JSON body came back.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

class SystemInformationTask extends RestServiceTask {

	private Uri uri;
	private SystemInformationProvider provider;
	private String[] selectionArgs;
	private String selection;

	public SystemInformationTask(final RESTServiceRequest request, final Uri uri,
			final SystemInformationProvider provider) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		// No constructor sets a selection, so the update is scoped by uri alone.
		selection = null;
		selectionArgs = null;
	}

	@Override
	public Task runTask() {
		callRestService(request);
		ContentValues values;
		if (json != null) {
			final SystemInformationProvider sip = new SystemInformationProvider(json);
			values = sip.getValues();
			values = DbBase.retainColumns(values, SystemInformationProvider.ALL_COLUMNS);
		}
		else {
			values = new ContentValues();
		}
		values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
		provider.updateAndNotify(uri, values, selection, selectionArgs);
		return this;
	}
}
