package com.mirorix.vipre.ui.av.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import com.mirorix.vipre.db.ColumnType;
import com.mirorix.vipre.db.DbBase;

/**
 * A permission from the {@link PackageManager} .
 * 
 */
public class Permission extends DbBase {

	/** Unique name for {@link PermissionInfo#name} .<br/> */
	static final ColumnType nameColumn = ColumnType.ofText("name");
	/** Resolved label for {@link PermissionInfo#labelRes} .<br/> */
	static final ColumnType labelColumn = ColumnType.ofText("label");
	/** Resolved description for {@link PermissionInfo#descriptionRes} .<br/> */
	static final ColumnType descColumn = ColumnType.ofText("desc");

	/**
	 * Listed order is name, label, desc, as returned by getColumns.
	 */
	private static final ColumnType[] columns = { nameColumn, labelColumn, descColumn };

	/**
	 * Creates an instance from the given {@link PermissionInfo} .
	 * 
	 * @param context
	 *            the current {@link Context}
	 * @param pi
	 *            the original source
	 */
	public Permission(Context context, PermissionInfo pi) {
		PackageManager pkgMgr = context.getPackageManager();
		try {
			// A null packageName is looked up in this app's own resources.
			Resources resources = pkgMgr.getResourcesForApplication(pi.packageName == null ? context.getPackageName() : pi.packageName);
			// always save the name
			putString(nameColumn, pi.name);
			// label
			int resId = pi.labelRes;
			// A label id of 0 means none is set, so the raw name is shown.
			String label = resId == 0 ? pi.name : resources.getString(resId);
			putString(labelColumn, label);
			// description
			resId = pi.descriptionRes;
			// With no description id the name is used again, so label and description may be the
			// same.
			String desc = resId == 0 ? pi.name : resources.getString(resId);
			putString(descColumn, desc);
		} catch (Resources.NotFoundException nfe) {
			nfe.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getTableName() {
		return "permission";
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
	protected ColumnType[] getColumns() {
		return columns;
	}

	/** @return the {@link #labelColumn} */
	public final String getLabel() {
		// May return an empty value when construction caught an exception.
		return getStringColumn(labelColumn);
	}

}
