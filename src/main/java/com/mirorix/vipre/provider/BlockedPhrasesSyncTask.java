/*
 * Runs a blocked-phrases REST request and mirrors its outcome into the local blocked-phrase table
 * of BlockedPhrasesSyncProvider. What runTask does depends on the HTTP method and on whether the
 * call succeeded. A successful DELETE removes the matching local rows. A successful GET inserts or
 * updates one local row per phrase in the response, then deletes local rows whose ids the response
 * lacked. Anything else writes the HTTP status, plus any returned fields, into the rows named by
 * the task's URI and selection.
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
import org.json.JSONObject;

class BlockedPhrasesSyncTask extends RestServiceTask {
    private Uri uri;
    private BlockedPhrasesSyncProvider provider;
    private String selection;
    private String[] selectionArgs;

    public BlockedPhrasesSyncTask(RESTServiceRequest request, Uri uri, BlockedPhrasesSyncProvider provider) {
        super(provider.getContext(), "com.mirorix.vipre.provider.BlockedPhrasesSyncProvider.ProviderRESTTask", request);
        this.uri = uri;
        this.provider = provider;
        this.selection = null;
        this.selectionArgs = null;
    }

    /**
     * Clones whereArgs so later changes to the caller's array cannot alter this task's selection;
     * a null array leaves selectionArgs null.
     */
    public BlockedPhrasesSyncTask(RESTServiceRequest request, Uri uri, BlockedPhrasesSyncProvider provider, String whereClause, String[] whereArgs) {
        super(provider.getContext(), "com.mirorix.vipre.provider.BlockedPhrasesSyncProvider.ProviderRESTTask", request);
        this.uri = uri;
        this.provider = provider;
        this.selection = whereClause;
        if (whereArgs != null) {
            this.selectionArgs = (String[]) whereArgs.clone();
        }
    }

    @Override
    public Task runTask() {
        logDebug("runTask() - enter");

        // Sent before the uri check, so the request goes out even when uri is null, and then no
        // local change follows.
        callRestService(request);

        if (this.uri != null) {
            String httpMethod = getHttpMethod();
            if ("delete".equalsIgnoreCase(httpMethod) && response.isSuccess()) {
                Uri newUri = null;
                // Match code 1 maps to the whole local collection; any other code is treated as
                // one item whose id is the last path segment, so a URI ending in /42 deletes
                // LOCAL_CONTENT_URI/42.
                switch (BlockedPhrasesSyncProvider.URI_MATCHER.match(this.uri)) {
                    case 1: {
                        newUri = BlockedPhrasesSyncProvider.LOCAL_CONTENT_URI;

                        break;
                    }
                    default: {
                        final String id = this.uri.getLastPathSegment();
                        newUri = BlockedPhrasesSyncProvider.LOCAL_CONTENT_URI.buildUpon()
                                .appendPath(id).build();

                        break;
                    }
                }

                int count = this.provider.delete(newUri, this.selection, this.selectionArgs);
                logDebug("runTask() - delete count:" + count + " from: " + newUri.toString());
            } else if ("get".equalsIgnoreCase(httpMethod) && response.isSuccess()) {

                try {
                    JSONObject topJsonObject = json;
                    // Without a blocked_phrases key the task returns here and leaves every local
                    // row unchanged.
                    if (!topJsonObject.has("blocked_phrases")) {
                        logDebug("runTask() - response not as expected: " + topJsonObject.toString());
                        logDebug("runTask() - exit");

                        return this;
                    }

                    JSONArray jsonArray = topJsonObject.getJSONArray("blocked_phrases");
                    int arrayLength = jsonArray.length();

                    // Collects each phrase id seen in the response for the pruning delete after
                    // the loop.
                    List<String> ids = new LinkedList<>();

                    ContentResolver resolver = this.provider.getContext().getContentResolver();

                    Uri insertUri = BlockedPhrasesSyncProvider.LOCAL_CONTENT_URI;

                    for (int index = 0; index < arrayLength; ++index) {
                        JSONObject jsonObject = jsonArray.getJSONObject(index);
                        // This local variable named provider shadows the field, which this method
                        // reaches only as this.provider.
                        BlockedPhrasesSyncProvider provider = BlockedPhrasesSyncProvider.fromJson(jsonObject);
                        ids.add(provider.getBlockedPhraseId());

                        BlockedPhrasesSyncProvider existingProvider =
                                BlockedPhrasesSyncProvider.findByBlockedPhraseId(resolver, insertUri, provider.getBlockedPhraseId());

                        // A lookup result with an empty blocked phrase id is taken to mean no
                        // local row exists yet for this phrase.
                        if (TextUtils.isEmpty(existingProvider.getBlockedPhraseId())) {
                            // Add it
                            ContentValues tmpValues = provider.getValues();
                            // The status code is stored as text in the REST status column, on both
                            // insert and update.
                            tmpValues.put(BlockedPhrasesSyncProvider.REST_STATUS.name, Integer.toString(statusCode));
                            Uri insertedUri = resolver.insert(insertUri, tmpValues);

                            logDebug("runTask() - inserted: " + insertedUri.toString());
                        } else {
                            // Update it
                            Uri updateUri = insertUri.buildUpon().appendPath(Long.toString(existingProvider.getId())).build();
                            ContentValues tmpValues  = provider.getValues();
                            tmpValues.put(BlockedPhrasesSyncProvider.REST_STATUS.name, Integer.toString(statusCode));
                            // The existing row is addressed by its local row id appended to the
                            // local URI, not by its phrase id.
                            int updated = resolver.update(updateUri, tmpValues, null, null);
                            Uri otherUri = updateUri;

                            logDebug("runTask() = updated (" + updated + "): " + otherUri.toString());
                        }
                    }

                    // Removes every local row whose blocked_phrase_id is not among the response
                    // ids, with one placeholder per id; for example, response ids a and b with a,
                    // b and c stored locally deletes c.
                    int deleted = resolver.delete(insertUri,
                            "blocked_phrase_id not in (" + SqlPlaceholders.placeholders(ids.size()) + ")",
                            (String[]) ids.toArray(new String[0]));

                    logDebug("runTask() - deleted: " + deleted);
                } catch (JSONException jsonException) {
                    logDebug("runTask() - exception:", jsonException);
                }

            } else {
                // Reached for any other method, or for a DELETE or GET that failed; the status,
                // plus response fields filtered to ALL_COLUMNS, go into the rows named by uri and
                // selection.
                ContentValues values = null;

                if (json != null) {
                    BlockedPhrasesSyncProvider resultProvider =
                            new BlockedPhrasesSyncProvider(this.json);
                    values = DbBase.retainColumns(
                            resultProvider.getValues(), BlockedPhrasesSyncProvider.ALL_COLUMNS);

                } else {
                    values = new ContentValues();
                }
                values.put(DbBase.REST_STATUS.name, Integer.toString(statusCode));
                int count = this.provider.updateRows(this.uri, values, this.selection, this.selectionArgs);
                logDebug("runTask() - updated count:" + count);
            }

            logDebug("runTask() - exit");
        }

        return this;
    }
}
