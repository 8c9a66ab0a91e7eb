/*
 * Keeps a local products table filled from the account's products web endpoint. A query reads the
 * table first and then starts a ProductSyncTask with a GET request for the full product list.
 * insertRow and deleteAll are protected helpers that write the table directly, without notifying
 * observers. Only the collection path and numeric item paths are registered, and every provider
 * method rejects any other URI.
 */
package com.mirorix.vipre.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.mirorix.vipre.db.ColumnType;
import com.mirorix.vipre.db.DbBase;
import com.mirorix.vipre.net.RESTServiceRequest;
import com.mirorix.vipre.utils.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class ProductProvider extends DbBase {
    public static final ColumnType vendorSkuColumn = ColumnType.ofText("vendor_sku");
    public static final ColumnType titleColumn = ColumnType.ofText("title");
    public static final ColumnType descriptionColumn = ColumnType.ofText("description");
    public static final ColumnType productTypeColumn = ColumnType.ofText("product_type");
    public static final ColumnType amountColumn = ColumnType.ofText("amount");

    /**
     * Columns stored for each product. All of them, amount included, are text columns.
     */
    static final ColumnType[] allColumns = new ColumnType[] {
        vendorSkuColumn, titleColumn, descriptionColumn, productTypeColumn, amountColumn
    };

    public static final Uri contentUri = Uri.parse("content://com.mirorix.vipre.provider.ProductProvider/products");
    public static final Uri localContentUri = Uri.parse("content://com.mirorix.vipre.provider.ProductProvider/products/local");

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int product = 1;
    private static final int productId = 2;

    static {
        // Only these two patterns are registered, so calls on any other path fall to the default
        // branch and throw.
        uriMatcher.addURI("com.mirorix.vipre.provider.ProductProvider", "products", product);
        uriMatcher.addURI("com.mirorix.vipre.provider.ProductProvider", "products/#", productId);
    }

    private static final Map projectionMap;

    static {
        projectionMap = new HashMap();
        for (ColumnType column : allColumns) {
            projectionMap.put(column.name, column.name);
        }
        projectionMap.put(ID.name, ID.name);
    }

    public static ProductProvider fromJson(JSONObject json) {
        return new ProductProvider(json);
    }

    public ProductProvider() {}

    private ProductProvider(JSONObject json) {
        super(json); 
    }

    private ProductProvider(Cursor cursor) {
        super(cursor);
    }

    private ProductProvider(ContentValues values) {
        super(values);
    }

    @Override 
    public String getTableName() {
        return "products";
    }

    @Override
    protected ColumnType[] getColumns() {
        return allColumns;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        switch (uriMatcher.match(uri)) {
            case product:
                mimeType = "vnd.android.cursor.dir/vnd.ssd.vipre.web_bookmark";
                break;
            case productId:
                mimeType = "vnd.android.item/vnd.ssd.vipre.web_bookmark";
                break;
            default:
                throw new IllegalArgumentException(unknownUriMessage(uri));
        }
        return mimeType;
    }

    /**
     * Filters the values to allColumns before inserting. insert returns -1 on failure, so a
     * non-positive id becomes an SQLException; otherwise the new row id is returned.
     */
    protected long insertRow(ContentValues values) {
        values = retainColumns(values, allColumns);
        long rowId = dbHelper.getWritableDatabase().insert("products", null, values);
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into products");
        }
        return rowId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor;
        // Both forms read the table before requesting the list. The single-row form uses the URI
        // id and ignores the caller's selection and sort, and an empty sortOrder on the collection
        // falls back to ID.
        switch (uriMatcher.match(uri)) {
            case product: {
                cursor = queryTable(projection, selection, selectionArgs, TextUtils.isEmpty(sortOrder) ? ID.name : sortOrder);
                startQuerySync(uri);
            } break;
            case productId: {
                cursor = queryTable(projection, ID.name + "=?", new String[] { uri.getLastPathSegment() }, null);
                startQuerySync(uri);
            } break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return cursor;
    }

    private Cursor queryTable(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.query("products", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private void startQuerySync(Uri uri) {
        Context context = getContext();
        ContentResolver contentResolver = context.getContentResolver();
        UserProvider localUser = UserProvider.getLocal(contentResolver);
        // The same collection URL is requested whichever uri was queried. The uri is only passed
        // on to the task.
        String url = WebServiceUtils.getWebServiceUri(context) + "/accounts/products";
        RESTServiceRequest restRequest = WebServiceUtils.get(context, url, localUser);
        new ProductSyncTask(restRequest, uri, this).execute();
    }

    /**
     * Deletes every row, since a null whereClause applies no filter, and returns the number of
     * rows removed.
     */
    protected int deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("products", null, null);
    }
}
