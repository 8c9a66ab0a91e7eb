/*
 * Describes a row of the "calltextblocklist" table. It holds a phone number, block flags for SMS
 * and calls, an action, a start and end time, a list type and a created-on-device flag. DbBase
 * gets the table name and column list through the overridden getters. toJson turns a row into a
 * "BlockNumber" entry with a formatted phone number. toString prints only the in-memory
 * blockListActions list.
 */
package com.mirorix.vipre.db;

import android.text.TextUtils;

import com.mirorix.vipre.utils.PhoneAccountUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallTextNumberBlockList extends DbBase implements Serializable {

    /**
     * Phone Number
     */
    static final ColumnType COLUMN_PHONE_NUMBER = ColumnType.ofText("phonenumber");

    /**
     * SMS Block option
     */
    static final ColumnType COLUMN_BLOCK_SMS = ColumnType.ofBoolean("blocksms");

    /**
     * Call Block option
     */
    static final ColumnType COLUMN_BLOCK_CALL = ColumnType.ofBoolean("blockcall");

    /**
     * Action String
     */
    static final ColumnType COLUMN_ACTION = ColumnType.ofText("action");

    /**
     * No time start
     */
    static final ColumnType COLUMN_TIME_START = ColumnType.ofInt("timestart");

    /**
     * No time end
     */
    static final ColumnType COLUMN_TIME_END = ColumnType.ofInt("timeend");

    /**
     * List Type
     */
    static final ColumnType COLUMN_LIST_TYPE = ColumnType.ofInt("listtype");

    /**
     * Created on device
     */
    static final ColumnType COLUMN_CREATED_ON_DEVICE = ColumnType.ofBooleanWithDefault("createdOnDevice", false);

    /**
     * This is the column order getColumns returns. The start and end times and the list type are
     * stored as ints, and the two block options as booleans.
     */
    static final ColumnType[] COLUMNS = {
            COLUMN_PHONE_NUMBER,
            COLUMN_BLOCK_SMS,
            COLUMN_BLOCK_CALL,
            COLUMN_ACTION,
            COLUMN_TIME_START,
            COLUMN_TIME_END,
            COLUMN_LIST_TYPE,
            COLUMN_CREATED_ON_DEVICE
    };


    private final List blockListActions = new LinkedList();

    /**
     * If the phone number column is null or empty, this returns an empty JSON object. Otherwise it
     * returns {"type":"BlockNumber","phone":<number formatted by PhoneAccountUtils>}. A
     * JSONException is swallowed, so a partly filled object can be returned.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jDetailsObject = new JSONObject();
        try {
            final String phoneNumber = getStringColumn(COLUMN_PHONE_NUMBER);
            if (!TextUtils.isEmpty(phoneNumber)) {
                jDetailsObject.put("type", "BlockNumber");
                jDetailsObject.put("phone", PhoneAccountUtils.formatPhoneNumber(phoneNumber));

            }
        } catch (JSONException e) {
            // ignore
        }

        return jDetailsObject;
    }

    /**
     * @return the column metadata
     */
    @Override
    protected ColumnType[] getColumns() {
        return COLUMNS;
    }

    /**
     * @return the table name
     */
    @Override
    public String getTableName() {
        return "calltextblocklist";
    }

    @Override
    public String toString() {
        // Only the blockListActions list is printed, not any column value.
        return "CallTextNumberBlockList{" +
                "_blockListActions=" + blockListActions +
                '}';
    }
}
