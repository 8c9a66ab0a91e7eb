/*
 * Reads a REST result row from a cursor through DbBase, exposing only the ERROR and DETAILS
 * columns and naming no table.
 */
package com.mirorix.vipre;

import android.database.Cursor;

import com.mirorix.vipre.db.ColumnType;
import com.mirorix.vipre.db.DbBase;

class RestDbRecord extends DbBase {
    final VipreRESTService service;
    public RestDbRecord(VipreRESTService service, Cursor cursor) {
        super(cursor);
        this.service = service;
    }

    @Override
    protected ColumnType[] getColumns() {
        return new ColumnType[] { ERROR, DETAILS };
    }

    @Override
    public String getTableName() {
        return null;
    }
}
