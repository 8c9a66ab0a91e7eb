/*
 * Fetches the product list from the REST service and replaces the local product table with it.
 * Only a successful GET whose body has a products array clears the table; one row is then inserted
 * per element, each tagged with the status code. Listeners on ProductProvider.contentUri are
 * notified afterwards whenever uri is non-null.
 */
package com.mirorix.vipre.provider;

import android.content.ContentValues;
import android.net.Uri;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ProductSyncTask extends RestServiceTask {
	
	private static final String TAG = ProductSyncTask.class.getName();

	private Uri uri;
	private ProductProvider provider;
	
	public ProductSyncTask(RESTServiceRequest request, Uri uri,
			ProductProvider provider) {
		super(provider.getContext(), TAG, request);
		this.uri = uri;
		this.provider = provider;
	}

	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		callRestService(request);
		if (uri != null) {
			try {
				JSONObject root;
				if (json != null && "get".equalsIgnoreCase(getHttpMethod()) && response.isSuccess() && (root = json).has("products")) {
					provider.deleteAll();
					final JSONArray jsonArray = root.getJSONArray("products");
					final int len = jsonArray.length();
					for (int i = 0; i < len; ++i) {
						final ProductProvider pns = ProductProvider.fromJson(jsonArray.getJSONObject(i));
						final ContentValues values = pns.getValues();
						values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
						provider.insertRow(values);
					}
				}
				// A JSONException inside the loop skips this notification and leaves the rows
				// inserted so far.
				provider.getContext().getContentResolver().notifyChange(ProductProvider.contentUri, null);
			}
			catch (JSONException e) {
			  logDebug("runTask() - exception: ", e);
			}
			logDebug("runTask() - exit");
		}
		return this;
	}
}
