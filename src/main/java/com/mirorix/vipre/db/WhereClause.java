package com.mirorix.vipre.db;

import android.content.ContentValues;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Database SQL generator to easily build a combine dynamic SQL, based on the provided values.
 *
 */
public class WhereClause {

    /**
     * Typed array given to toArray so it returns a String[].
     */
    private static final String[] EMPTY_ARGS = new String[0];

    /**
     * Constant WHERE clause that returns true for all rows.
     */
    private static final WhereClause MATCH_ALL = new WhereClause("1=1");

    private final List clauses = new LinkedList();
    private final List args = new LinkedList();

    /**
     * Caches the SQL query to avoid being called repeatedly.
     */
    private volatile String cachedSql = null;

    /**
     * Caches the WHERE args values in a String array to be used to populate the SQLiteDatabase query argument.
     * The array is constructed only once, once getArgs() is called.
     */
    private volatile String[] cachedArgs = null;

    private WhereClause() {

    }

    private WhereClause(String nonEmptySql) {
        clauses.add(nonEmptySql);
    }

    /**
     * @return The dynamic DB query SQL fragment for the WHERE clause, e.g. <code>key=?</code>
     */
    public String getSql() {
        // Built once and then cached, so clauses added after the first call are not reflected.
        if (cachedSql == null) {
            if (!clauses.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                Iterator i = clauses.iterator();
                while (i.hasNext()) {
                    sb.append(i.next());
                }
                cachedSql = sb.toString();
            }
            else {
                cachedSql = MATCH_ALL.getSql();
            }
        }
        return cachedSql;
    }

    /**
     * The values to fill the "?" placeholders with in the getSql clause. The order of items is preserved and should match the order of the "?" place holders.
     *
     * @return The collection of args, never null.
     */
    public String[] getArgs() {
        if (cachedArgs == null) {
            // Cached the same way as the SQL; args added later are ignored.
            cachedArgs = (String[]) args.toArray(EMPTY_ARGS);
        }
        return cachedArgs;
    }

    /**
     * Constructs a single key=value clause for the WHERE query.
     *
     * @param key
     *            column name to filter on
     * @param value
     *            value to apply filter by, e.g. "com.mirorix.vipre"
     * @return non-null instance.
     */
    public static WhereClause equalTo(String key, String value) {
        return new WhereClause().addEquals(key, value);
    }

    /**
     * Constructs a single key=value clause for the WHERE query.
     *
     * @param key
     *            column name to filter on
     * @param values
     *            ContentValues to get value from for the key
     * @return non-null instance.
     */
    public static WhereClause equalTo(String key, ContentValues values) {
        return equalTo(key, values.getAsString(key));
    }

    /**
     * Constructs a single key=value clause for the WHERE query.
     *
     * @param key
     *            column to filter on
     * @param value
     *            value to apply filter by
     * @return non-null instance.
     */
    public static WhereClause equalTo(ColumnType key, String value) {
        return equalTo(key.name, value);
    }

    /**
     * Constructs a single key=value clause for the WHERE query.
     *
     * @param key
     *            column to filter on
     * @param value
     *            value to apply filter by
     * @return non-null instance.
     */
    public static WhereClause equalTo(ColumnType key, long value) {
        return equalTo(key.name, String.valueOf(value));
    }

    /**
     * If the values array is null or empty it matches the key against "0". Otherwise builds a OR clause using each of the values.
     * Protected against NULL inputs.
     *
     * @param key
     *            ColumnType key
     * @param values
     *            value array
     * @return non-null instance.
     */
    public static WhereClause anyOf(ColumnType key, Long values[]) {
        WhereClause whereClause = new WhereClause();
        if (values != null && values.length > 0) {
            for (Long value : values) {
                whereClause.clauses.add(" OR ");
                whereClause.addEquals(key.name, value.toString());
            }
            // A leading " OR " is added before every term, so the first one is removed to keep the
            // SQL valid.
            whereClause.clauses.remove(0); // remove first SQL OR clause
        }
        else {
            whereClause.addEquals(key.name, "0");
        }
        return whereClause;
    }

    /**
     * Appends the key and a placeholder, and keeps the value in the args list in the same order.
     */
    private WhereClause addEquals(String key, String value) {
        clauses.add(key);
        clauses.add("=?");
        args.add(value);
        return this;
    }

}
