/*
 * Describes a row of the "blocklistaction" table. Its four columns (device number, action, value
 * and action type) are exposed to DbBase through getColumns and getTableName. Only the
 * device-number and action-type columns are public; the other two are package-private.
 */
package com.mirorix.vipre.db;

/**
 * A block list action entry.
 *
 */
public class BlockListAction extends DbBase {
    /** VARCHAR */
    static final ColumnType COLUMN_ACTION = ColumnType.ofText("action");

    /** VARCHAR */
    static final ColumnType COLUMN_VALUE = ColumnType.ofText("value");

    /** ID */
    public static final ColumnType COLUMN_DEVICE_NUMBER = ColumnType.ofText("devicenumber");

    public static final ColumnType COLUMN_ACTION_TYPE = ColumnType.ofInt("actiontype");


    /**
     * getColumns returns this array as the column metadata DbBase uses for this table.
     */
    static final ColumnType[] COLUMNS = {

            COLUMN_DEVICE_NUMBER,
            COLUMN_ACTION,
            COLUMN_VALUE,
            COLUMN_ACTION_TYPE

    };

    /**
     * @return the table name
     */
    @Override
    public String getTableName() {
        return "blocklistaction";
    }

    /**
     * @return the column metadata
     */
    @Override
    protected ColumnType[] getColumns() {
        return COLUMNS;
    }

}
