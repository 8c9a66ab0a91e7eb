/*
 * Adapts AsyncQueryHandler so that each finished query is forwarded to a single replaceable
 * listener.
 */
package com.mirorix.vipre.ui.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

public class QueryHandler extends AsyncQueryHandler {
    private QueryListener listener;

    public QueryHandler(final ContentResolver resolver) {
        super(resolver);
    }

    public void setListener(final QueryListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onQueryComplete(final int reqCode, final Object reqCookie, Cursor cursor) {
        // Results arriving while no listener is set are not delivered anywhere.
        if (listener != null) {
            listener.onResult(reqCode, reqCookie, cursor);
        }
    }
}
