/*
 * Holds an application's permission groups in a DbBase record for the app table; its insert2
 * returns -1 and save returns true without touching the database.
 */
package com.mirorix.vipre.ui.av.util;

import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.db.DbBase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * Represents an application on a phone.
 * 
 * 
 */
public class Application extends DbBase {

	/** <b>permgroups</b><br/> Stores the permission groups as a {@link Map} . */
	private Map permissionGroups = new HashMap();

	@Override
	protected Object toJsonValue(String name, Object original) {
		final Object val;
		// The permgroups column becomes a JSON array with one object per group, each built by that
		// group's toJsonObject(false). Map keys are dropped, and order follows HashMap iteration.
		if (name.equals("permgroups")) {
			val = new JSONArray();
			for (Map.Entry gEntry : (Set<Map.Entry>) permissionGroups.entrySet()) {
				((JSONArray) val).put(((PermissionGroup) gEntry.getValue()).toJsonObject(false));
			}
		} else {
			val = original;
		}
		return val;
	}

	@Override
	public String getTableName() {
		return "app";
	}

	@Override
	public long insert2(SQLiteDatabase db) {
		return -1L;
	}

	@Override
	public boolean save(SQLiteDatabase db) {
		return true;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("Application{_permissionGroups=").append(permissionGroups).append("}");
		return result.toString();
	}

}
