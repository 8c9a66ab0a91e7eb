/*
 * Runs a REST request for phone-number records, then mirrors the outcome into the local provider
 * table. After the call, runTask branches on HTTP method and success. A successful delete removes
 * the matching local row, and a successful get reconciles the local table with the returned list.
 * Every other case writes the response fields and the status code into the row at uri. Nothing
 * local is written when uri is null.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.db.SqlPlaceholders;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.task.RestServiceTask;
import com.mirorix.vipre.task.Task;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class PhoneNumberSyncTask extends RestServiceTask {

	private Uri uri;
	private PhoneNumberSyncProvider provider;
	private String[] selectionArgs;
	private String selection;

	public PhoneNumberSyncTask(final RESTServiceRequest request, final Uri uri,
			                       final PhoneNumberSyncProvider provider) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		selection = null;
		selectionArgs = null;
	}
	public PhoneNumberSyncTask(final RESTServiceRequest request, final Uri uri,
                             final PhoneNumberSyncProvider provider, 
                             final String selection, final String[] selectionArgs) {
		super(provider.getContext(), request);
		this.uri = uri;
		this.provider = provider;
		this.selection = selection;
		// Cloned so later changes to the caller's array cannot alter the selection used when the
		// task runs.
		if (selectionArgs != null) {
		  this.selectionArgs = selectionArgs.clone();
		}
	}

	@Override
	public Task runTask() {
		logDebug("runTask() - enter");
		callRestService(request);
		if (uri != null) {
			final String method = getHttpMethod();
			if ("delete".equalsIgnoreCase(method) && response.isSuccess()) {
				// The local row is addressed by the request uri's last segment under
				// localContentUri; e.g. a uri ending in 42 deletes localContentUri/42 with the
				// same selection.
				final String segment = uri.getLastPathSegment();
				final Uri u = PhoneNumberSyncProvider.localContentUri.buildUpon().appendPath(segment).build();
				final int count = provider.delete(u, selection, selectionArgs);
				logDebug("runTask() - delete count:" + count + " from: " + u.toString());
			}
			else if ("get".equalsIgnoreCase(method) && response.isSuccess()) { // get
  			try {
  				// A successful body without a phone_numbers array leaves the local table
  				// untouched.
  				if (!json.has("phone_numbers")) {
  					logDebug("runTask() - response not as expected: " + json.toString());
  					logDebug("runTask() - exit");
  					return this;
  				}
  				final JSONArray jsonArray = json.getJSONArray("phone_numbers");
  				final int len = jsonArray.length();
  				final List<String> items = new LinkedList<String>();
  				final ContentResolver resolver = provider.getContext().getContentResolver();
  				final Uri contentUri = PhoneNumberSyncProvider.localContentUri;
  				for (int i = 0; i < len; ++i) {
  					final PhoneNumberSyncProvider pns = PhoneNumberSyncProvider.fromJson(jsonArray.getJSONObject(i));
  					items.add(pns.getPhoneNumberId());
  
  					final PhoneNumberSyncProvider existing = PhoneNumberSyncProvider.findByPhoneNumberId(resolver, 
  							                                                              contentUri,
  							                                                              pns.getPhoneNumberId());
  					// An empty id on the lookup result means there is no local match, so the
  					// record is inserted; otherwise the row is updated through its local id. Both
  					// paths store the status code as a string in REST_STATUS.
  					if (TextUtils.isEmpty(existing.getPhoneNumberId())) {
  						// Does not exist in our database so insert it.
  						final ContentValues values = pns.getValues();
  						values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
  						final Uri u = resolver.insert(contentUri, values);
  						logDebug("runTask() - inserted: " + u.toString());
  					}
  					else {
  						// Exists so update it.
  						final Uri u = contentUri.buildUpon().appendPath(Long.toString(existing.getId())).build();
  						final ContentValues values = pns.getValues();
  						values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
  						final int count = resolver.update(u, values, null, null);
  						logDebug("runTask() = updated (" + count + "): " + u.toString());
  					}
  				}
  				// Removes local rows whose phone_number_id the server did not return; the
  				// collected ids are the selection arguments, e.g. three returned records give
  				// three arguments.
  				final int count = resolver.delete(contentUri, 
  						                  "phone_number_id not in (" + SqlPlaceholders.placeholders(items.size()) + ")",
  						                  items.toArray(new String[]{}));
  				logDebug("runTask() - deleted: " + count);
  			}
  			catch (JSONException e) {
  				// A parse failure mid-loop keeps the rows already written and skips the stale-row
  				// delete.
  				logDebug("runTask() - exception:", e);
  			}
			}
			else {  // must be update
			  // Also reached by a get or delete that did not succeed; with no json body only the
			  // status code is written.
			  ContentValues values;
			  if (json != null) {
			  	final PhoneNumberSyncProvider phoneNumberSyncProvider = new PhoneNumberSyncProvider(json);
			  	values = phoneNumberSyncProvider.getValues();
			  	values = DbBase.retainColumns(values, PhoneNumberSyncProvider.allColumns);
			  }
			  else {
			  	values = new ContentValues();
			  }
			  values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
			  final int count = provider.updateRow(uri, values, selection, selectionArgs);
			  logDebug("runTask() - updated count:" + count);
			}
			logDebug("runTask() - exit");
		}
		return this;
	}
}
