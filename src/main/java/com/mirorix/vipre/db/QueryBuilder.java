/*
 * Collects the parts of one SQLiteDatabase.query call for a fixed table and database, then runs
 * it. A builder is created through of, where and the order methods fill fields, and query passes
 * them all at once. Nothing in this class sets groupBy, having, limit or distinct, so they keep
 * their defaults of null and false. Null fields are passed as null, and SQLite then leaves the
 * matching clause out.
 */
package com.mirorix.vipre.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

public class QueryBuilder {
    /**
     * A single "*" projection selects every column.
     */
    private String[] columns = new String[]{"*"};

    private String selection;
    private String groupBy;
    private String having;
    private String orderBy;
    private String limit;
    private boolean distinct;
    private String[] selectionArgs;
    private final String tableName;
    private final SQLiteDatabase database;

    private QueryBuilder(String tableName, SQLiteDatabase database) {
        this.tableName = tableName;
        this.database = database;
    }

    public static  QueryBuilder of(String tableName, SQLiteDatabase database) {
        return new QueryBuilder(tableName, database);
    }

    /**
     * Replaces any earlier selection; the args bind in order to the ? placeholders in the clause's
     * SQL.
     */
    public QueryBuilder where(WhereClause whereClause) {
        this.selection = whereClause.getSql();
        this.selectionArgs = whereClause.getArgs();
        return this;
    }

    public QueryBuilder orderByColumn(ColumnType clmnType, int order) {
        return orderBy(clmnType.name, order);
    }

    public QueryBuilder orderByColumnAsc(ColumnType clmnType) {
        return orderBy(clmnType.name, 0);
    }

    /**
     * An order of 1 gives descending and any other value ascending; for example orderBy("date", 1)
     * stores "date desc". Each order call replaces the previous ordering, so only one sort column
     * is kept.
     */
    public QueryBuilder orderBy(String columnName, int order) {
        this.orderBy = String.format("%s %s", columnName, order == 1 ? "desc": "asc");
        return this;
    }


    public QueryBuilder orderByColumnNoCase(ColumnType clmnType) {
        return orderByNoCase(clmnType.name, 0);
    }

    public QueryBuilder orderByNoCase(String sortByColumn, int order) {
        // COLLATE NOCASE makes SQLite ignore ASCII letter case when sorting; for example ("name",
        // 0) gives "name COLLATE NOCASE asc".
        this.orderBy = String.format("%s COLLATE NOCASE %s", sortByColumn, order == 1 ? "desc": "asc");
        return this;
    }

    public Cursor query() {
        // The caller owns the returned Cursor and must close it.
        return database.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }


    /**
     * Compares every field, with the arrays compared by content and the database by its equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryBuilder that = (QueryBuilder) o;

        if (distinct != that.distinct) return false;
        if (!Arrays.equals(columns, that.columns)) return false;
        if (database != null ? !database.equals(that.database) : that.database != null) return false;
        if (groupBy != null ? !groupBy.equals(that.groupBy) : that.groupBy != null) return false;
        if (having != null ? !having.equals(that.having) : that.having != null) return false;
        if (limit != null ? !limit.equals(that.limit) : that.limit != null) return false;
        if (orderBy != null ? !orderBy.equals(that.orderBy) : that.orderBy != null) return false;
        if (selection != null ? !selection.equals(that.selection) : that.selection != null)
            return false;
        if (!Arrays.equals(selectionArgs, that.selectionArgs)) return false;
        if (tableName != null ? !tableName.equals(that.tableName) : that.tableName != null)
            return false;

        return true;
    }

    /**
     * Uses the same fields as equals, with arrays hashed by content, so equal builders get equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = tableName != null ? tableName.hashCode() : 0;
        result = 31 * result + (database != null ? database.hashCode() : 0);
        result = 31 * result + (columns != null ? Arrays.hashCode(columns) : 0);
        result = 31 * result + (selection != null ? selection.hashCode() : 0);
        result = 31 * result + (groupBy != null ? groupBy.hashCode() : 0);
        result = 31 * result + (having != null ? having.hashCode() : 0);
        result = 31 * result + (orderBy != null ? orderBy.hashCode() : 0);
        result = 31 * result + (limit != null ? limit.hashCode() : 0);
        result = 31 * result + (distinct ? 1 : 0);
        result = 31 * result + (selectionArgs != null ? Arrays.hashCode(selectionArgs) : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("QueryBuilder");
        sb.append("{tableName='").append(tableName).append('\'');
        sb.append(", db=").append(database.toString());
        sb.append(", cols=").append(columns == null ? "null" : Arrays.asList(columns).toString());
        sb.append(", selection='").append(selection).append('\'');
        sb.append(", groupBy='").append(groupBy).append('\'');
        sb.append(", having='").append(having).append('\'');
        sb.append(", orderBy='").append(orderBy).append('\'');
        sb.append(", limit='").append(limit).append('\'');
        sb.append(", distinct=").append(distinct);
        sb.append(", selectionArgs=").append(selectionArgs == null ? "null" : Arrays.asList(selectionArgs).toString());
        sb.append('}');
        return sb.toString();
    }
}
