package com.mirorix.vipre.ui.av.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.b.b;
import com.mirorix.vipre.business.R;
import com.mirorix.vipre.db.DbBase;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * A permission group from the {@link PackageManager} .
 * 
 */
public class PermissionGroup extends DbBase {

	/** The context permissions are created with. */
	private final Context context;
	/** The permissions. */
	private final Map permissions;

	/**
	 * Create from a {@link PermissionGroupInfo} .
	 * 
	 * @param context
	 *            the current {@link Context}
	 * @param pgInfo
	 *            the group info to create from
	 */
	public PermissionGroup(Context context, PermissionGroupInfo pgInfo) {
		this.context = context;
		PackageManager pkgMgr = context.getPackageManager();
		// Read before the try, so uncategorized is available to the null-group branch and as a
		// fallback.
		final String uncategorized = context.getString(R.string.uncategorized_permission_group);
		try {
			// A null info stands for the group of permissions that belong to none.
			if (pgInfo != null) {
				// resources
				Resources resources = pkgMgr.getResourcesForApplication(pgInfo.packageName == null ? context.getPackageName() : pgInfo.packageName);
				// always save the name
				putString("name", (CharSequence) pgInfo.name);
				// label
				int resId = pgInfo.labelRes;
				// Unlike Permission, a missing label falls back to the uncategorized text, not the
				// name.
				CharSequence label = resId == 0 ? uncategorized : resources.getString(resId);
				putString("label", label);
				// description
				resId = pgInfo.descriptionRes;
				CharSequence desc = resId == 0 ? uncategorized : resources.getString(resId);
				putString("desc", desc);
			} else {
				putString("name", (CharSequence) uncategorized);
				putString("label", (CharSequence) uncategorized);
				putString("desc", (CharSequence) "No permission group description.");
			}
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		} catch (PackageManager.NameNotFoundException nnfe) {
			nnfe.printStackTrace();
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
		// Set after the try so the map exists even when filling the columns failed.
		permissions = b.a();
		// Only a placeholder; toJsonValue builds this column's real value from the map.
		putString("permissions", (CharSequence) "");
	}

	/**
	 * Builds the JSON value of a column. For the {@link #permissions} column
	 * this is a {@link JSONArray} of the permissions.
	 * 
	 * @param name
	 *            the column name
	 * @param original
	 *            the original value (ignored for this column)
	 * @return the JSON value of the column
	 */
	@Override
	protected Object toJsonValue(String name, Object original) {
		final Object val;
		// Each permission becomes one element, in the map's iteration order.
		if (name.equals("permissions")) {
			val = new JSONArray();
			for (Map.Entry pEntry : (Set<Map.Entry>) permissions.entrySet()) {
				((JSONArray) val).put(((Permission) pEntry.getValue()).toJsonObject(false));
			}
		} else {
			val = original;
		}
		return val;
	}

	@Override
	public String getTableName() {
		return "permissiongroup";
	}

	/**
	 * Adds a {@link Permission} created from the given info to the
	 * {@link #permissions} if it isn't already mapped.
	 * 
	 * @param pi
	 *            the source to create a permission from
	 */
	public void addPermission(PermissionInfo pi) {
		String key = pi.name;
		// The first Permission for a name is kept; later duplicates are dropped without building a
		// new object.
		if (!permissions.containsKey(key)) {
			permissions.put(key, new Permission(context, pi));
		}
	}

	@Override
	public long insert2(SQLiteDatabase db) {
		return -1L;
	}

	@Override
	public boolean save(SQLiteDatabase db) {
		return true;
	}

	/** @return the {@link #permissions} */
	public final Map getPermissions() {
		return permissions;
	}

	/** @return the label column */
	public final String getLabel() {
		return getString("label");
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("PermissionGroup{");
		result.append("_permissions=").append(permissions).append("}");
		return result.toString();
	}

}
