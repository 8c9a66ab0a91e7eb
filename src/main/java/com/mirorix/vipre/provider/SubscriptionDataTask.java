/*
 * Fetches subscription data from the REST service and stores it as a single local row. A
 * successful GET with a body clears the table, then inserts one row built from the whole JSON
 * object and tagged with the status code.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

import org.json.JSONObject;

class SubscriptionDataTask extends RestServiceTask {

	private static final String TAG = SubscriptionDataTask.class.getName();
	
	private Uri uri;
	private SubscriptionDataProvider provider;

	public SubscriptionDataTask(final RESTServiceRequest request, Uri uri, final SubscriptionDataProvider provider) {
		super(provider.getContext(), TAG, request);
		this.uri = uri;
		this.provider = provider;
	}

	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		callRestService(request);
		if (uri != null) {
				if (json != null && "get".equalsIgnoreCase(getHttpMethod()) && response.isSuccess()) { // get
  				final JSONObject root = json;
  				if (root != null) {
  					provider.deleteAll();
  					final SubscriptionDataProvider pns = SubscriptionDataProvider.fromJson(root);
  					final ContentValues values = pns.getValues();
  					values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
  					provider.insertRow(values);
  				}
			  }
				// Sent whenever uri is non-null, even when the request failed and nothing was
				// written.
				provider.getContext().getContentResolver().notifyChange(SubscriptionDataProvider.CONTENT_URI, null);
			logDebug("runTask() - exit");
		}
		return this;
	}
}
