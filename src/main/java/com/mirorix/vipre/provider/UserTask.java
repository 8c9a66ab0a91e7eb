/*
 * Calls the REST service for user data and writes the result into the local user rows through
 * updateRows, whether or not the request succeeded. The optional selection narrows which rows at
 * uri are updated. The values always carry the status code and, when a body arrived, the fields
 * kept by DbBase.retainColumns for UserProvider.COLUMNS.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

class UserTask extends RestServiceTask {

	private Uri uri;
	private UserProvider provider;
	private String[] selectionArgs;
	private String selection;

	public UserTask(final RESTServiceRequest request, final Uri uri, final UserProvider provider) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		selection = null;
		selectionArgs = null;
	}

	public UserTask(final RESTServiceRequest request, final Uri uri,
			final UserProvider provider, final String selection,
			final String[] selectionArgs) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = selection;
		// Cloned so the caller can reuse its own array without changing this task's selection.
		if (selectionArgs != null) {
			this.selectionArgs = selectionArgs.clone();
		} else {
			this.selectionArgs = null;
		}
	}

	@Override
	public Task runTask() {
		callRestService(request);
		ContentValues values;
		if (json != null) {
			final UserProvider up = new UserProvider(json);
			values = up.getValues();
			values = DbBase.retainColumns(values, UserProvider.COLUMNS);
		} else {
			values = new ContentValues();
		}
		values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
		provider.updateRows(uri, values, selection, selectionArgs);
		return this;
	}
}
