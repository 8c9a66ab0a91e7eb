/*
 * Represents a row of the "textkeywordblocklist" table for a blocked text keyword with action,
 * time window, list type and an on-device flag. toJson turns it into a "BlockText" JSON entry.
 */
package com.mirorix.vipre.db;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TextKeywordBlockList extends DbBase implements Serializable {
    static final ColumnType keywordColumn = ColumnType.ofText("keyword");
    static final ColumnType strColumn = ColumnType.ofText("str");
    static final ColumnType phoneColumn = ColumnType.ofText("phone");
    static final ColumnType actionColumn = ColumnType.ofText("action");
    static final ColumnType timeStartColumn = ColumnType.ofInt("timestart");
    static final ColumnType timeEndColumn = ColumnType.ofInt("timeend");
    static final ColumnType listTypeColumn = ColumnType.ofInt("listtype");
    static final ColumnType createdOnDeviceColumn = ColumnType.ofBooleanWithDefault("createdOnDevice", false);
    /**
     * getColumns returns this array, which holds six descriptors.
     */
    static final ColumnType[] columns = new ColumnType[] { actionColumn, timeStartColumn, timeEndColumn, listTypeColumn, keywordColumn, createdOnDeviceColumn };

    private final List _blockListActions = new LinkedList();

    @Override
    public JSONObject toJson() {
            // Returns an empty JSON object when the keyword is null or empty. A JSONException is
            // swallowed, so whatever was already put is still returned.
            JSONObject obj = new JSONObject();
            try {
                    // write the blocked keyword if we have a blocked keyword
                    String keywordStr = getStringColumn(keywordColumn);
                    if (!TextUtils.isEmpty(keywordStr)) {
                    obj.put("type", "BlockText");
                    obj.put("str", keywordStr);
                }
            } catch (JSONException exc) {
            }

            return obj;
    }
    
    @Override
    protected ColumnType[] getColumns() {
        return columns;
    }
	
	@Override
	public String getTableName() {
		return "textkeywordblocklist";
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("TextKeywordBlockList{");
		sb.append("_blockListActions=").append(_blockListActions);
		sb.append('}');
		return sb.toString();
	}
}
