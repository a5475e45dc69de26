// Stand-in for the Pstore host app's content provider (authority cn.com.obmenix.pstore.provider, see PstoreContract): keeps the rows inserted under each path and answers queries from them, newest first.
package cn.com.obmenix.pstore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PstoreProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows kept under the URI's first path segment ("userinfo", "locationinfo", ...). */
    private List<ContentValues> rows(Uri uri) {
        String path = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        List<ContentValues> rows = tables.get(path);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(path, rows);
        }
        return rows;
    }

    /** Every stored row of the path with every column any of them has; the selection is not a filter here. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<>();
        for (ContentValues row : rows) {
            columns.addAll(row.keySet());
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (int i = rows.size() - 1; i >= 0; i--) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(rows.get(i).get(column));
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + uri.getPathSegments().get(0);
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = rows(uri);
        rows.add(new ContentValues(values));
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        int count = rows.size();
        rows.clear();
        return count;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        for (ContentValues row : rows(uri)) {
            row.putAll(values);
        }
        return rows(uri).size();
    }
}
