/*
 * Creates, empties and migrates SQLite tables for the model classes listed in the db_names string
 * array. Each name is loaded by reflection as a DbBase, and its table name, id column and columns
 * drive the generated SQL. createTables and truncateTables each run in one transaction.
 * applyMigrations runs version-numbered string arrays and opens no transaction of its own. Every
 * public step returns this, so calls can be chained, for example
 * createTables().applyMigrations(old, new).
 */
package com.mirorix.vipre.db;

import android.content.Context;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.mirorix.vipre.business.ResourceIds.BoolIds;
import com.mirorix.vipre.business.ResourceIds.StringIds;
import com.mirorix.vipre.provider.DeviceProvider;

public class DatabaseUpgrade {
    private final SQLiteDatabase database;
    private final Context context;
    private final Resources resources;
    private final boolean debugEnabled;
    private String packageName;

    public DatabaseUpgrade(SQLiteDatabase database, Context context) {
        this.database = database;
        this.context = context;
        resources = context.getResources();
        try {
            packageName = "com.mirorix.vipre";
        } catch (UnsupportedOperationException e) {
            packageName = "com.mirorix.vipre";
        }
        // Only gates the log helper; it does not change which SQL runs.
        debugEnabled = context.getResources().getBoolean(BoolIds.debug);
    }

    public DatabaseUpgrade createTables() {
        String[] classNames = resources.getStringArray(StringIds.db_names);
        // All creates share one transaction. A failing statement is caught and printed, so the
        // remaining tables are still created and the transaction is still committed.
        database.beginTransaction();
        for (String className : classNames) {
            DbBase dbBase = instantiateDbBase(className);
            if (dbBase != null) {
                String createTableSql = createTableSql(dbBase);
                // An empty string means the model has no columns, as produced by createTableSql.
                if (!TextUtils.isEmpty(createTableSql)) {
                    try {
                        log("create table: " + createTableSql);
                        database.execSQL(createTableSql);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();
        return this;
    }

    public DatabaseUpgrade truncateTables() {
        String[] classNames = resources.getStringArray(StringIds.db_names);
        database.beginTransaction();
        for (String className : classNames) {
            DbBase dbBase = instantiateDbBase(className);
            if (dbBase != null) {
                String truncateTableSql = deleteRowsSql(dbBase);
                if (!TextUtils.isEmpty(truncateTableSql)) {
                    try {
                        log("truncate sql: " + truncateTableSql);
                        // Rows of device_detail are removed through the content resolver at
                        // DeviceProvider.detailUri, so the provider handles that delete instead of
                        // direct SQL.
                        if ("device_detail".equals(dbBase.getTableName())) {
                            context.getContentResolver().delete(DeviceProvider.detailUri, null, null);
                        }else{
                            database.execSQL(truncateTableSql);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        database.setTransactionSuccessful();
        database.endTransaction();

        // Runs after endTransaction because SQLite refuses VACUUM inside a transaction; it
        // rebuilds the file to reclaim space freed by the deletes.
        database.execSQL("VACUUM");
        return this;
    }

    private DbBase instantiateDbBase(String className) {
        // A name such as db.Foo becomes com.mirorix.vipre.db.Foo, so names in db_names are
        // relative to packageName.
        String clazzFullPath = String.format("%s.%s", packageName, className);
        try {
            Class dbMode = Class.forName(clazzFullPath);
            // Needs an accessible no-argument constructor; reflection failures are printed and
            // give null, which createTables and truncateTables skip.
            return (DbBase) dbMode.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs the string arrays named <last part of the model class name>_<version>
     * for every version after oldVersion up to newVersion.
     * The entries "create" and "drop" are replaced with the generated table SQL,
     * all other entries are executed as they are.
     */
    public DatabaseUpgrade applyMigrations(int oldVersion, int newVersion) {
        String[] classNames = resources.getStringArray(StringIds.db_names);

        for (String className : classNames) {
            String[] nameParts= className.split("\\.");
            // Names without a dot are skipped, because only the last dotted part is used to build
            // the resource name.
            if(nameParts.length < 2) continue;

            for (int n = oldVersion + 1; n <= newVersion; n++) {
                // Example: for className db.AlertLog with oldVersion 3 and newVersion 5, this
                // looks up arrays AlertLog_4 and then AlertLog_5, in ascending order.
                String migrateVersionId = String.format("%s_%d", nameParts[nameParts.length -1], n);
                int migrateVersionSqlsId = resources.getIdentifier(migrateVersionId, "array", context.getPackageName());
                // getIdentifier returns 0 when no such array exists, so versions without migration
                // SQL are skipped.
                if (migrateVersionSqlsId > 0) {
                    String[] sqlStatements = resources.getStringArray(migrateVersionSqlsId);
                    for (String sql : sqlStatements) {
                        DbBase dbBase = instantiateDbBase(className);
                        String statement = sql;
                        if ("create".equals(sql)) {
                            statement = createTableSql(dbBase);
                        } else if ("drop".equals(sql)) {
                            statement = dropTableSql(dbBase);
                        }
                        try {
                            log("executing SQL statement: " + statement);
                            // Each statement runs on its own; a failing one is printed and later
                            // statements still run.
                            database.execSQL(statement);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return this;
    }

    public String createTableSql(DbBase dbBase) {
        ColumnType[] dbColumns = dbBase.getColumns();
        String createTableSql = "";

        // With null columns the empty string is returned, and createTables then executes nothing
        // for that model.
        if (dbColumns != null) {
            // Example: table alerts, id column _id and one integer column type with default 0 give
            // "create table if not exists alerts ( _id integer primary key autoincrement, type
            // integer default 0)".
            StringBuilder builder = new StringBuilder(String.format("create table if not exists %s ( %s integer primary key autoincrement",
                    dbBase.getTableName(),
                    dbBase.getIdColumnName()));
            for (ColumnType clmn : dbColumns) {
                builder.append(String.format(", %s %s", clmn.name, clmn.getTypeName()));
                if (!TextUtils.isEmpty(clmn.defaultValue)) {
                    // The default value is inserted as raw SQL text, so string defaults must carry
                    // their own quotes.
                    builder.append(String.format(" default %s", clmn.defaultValue));
                }
            }
            builder.append(')');
            createTableSql = builder.toString();
        }
        return createTableSql;
    }

    public String dropTableSql(DbBase dbBase) {
        return String.format("drop table if exists %s", dbBase.getTableName());
    }


    public String deleteRowsSql(DbBase dbBase) {
        return String.format("delete from %s", dbBase.getTableName());
    }

    @Override
    public String toString() {
        return "DatabaseUpgrade{" +
                "_resources=" + resources +
                ", _packageName='" + packageName + '\'' +
                ", _db=" + database +
                '}';
    }

    private void log(String msg) {
        if (debugEnabled) {
            Log.d(DatabaseUpgrade.class.getName(), msg);
        }
    }
}
