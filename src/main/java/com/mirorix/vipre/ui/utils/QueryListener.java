/*
 * Callback receiving an async query's request code, cookie and cursor.
 */
package com.mirorix.vipre.ui.utils;

import android.database.Cursor;

public interface QueryListener {
    void onResult(final int reqCode, final Object reqCookie, Cursor cursor);
}
