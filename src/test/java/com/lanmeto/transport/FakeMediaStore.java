/*
 * Stands in for the device's image store as a ContentProvider that reads only the static images
 * list. A query for the external images URI sorts a copy of that list newest first and builds one
 * cursor row per file. Each row fills just the columns the caller asked for. Any other URI gets an
 * empty cursor, and insert, update and delete change nothing.
 */
package com.lanmeto.transport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store for the tests (Robolectric has none): the photos in {@link #images},
 * answered for the image table as the system's provider answers, newest first.
 */
public class FakeMediaStore extends ContentProvider {
    /**
     * The list is static, so it lasts across tests in the same run; a test that adds photos has to
     * clear it afterwards.
     */
    public static final List<File> images = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor's columns are exactly the requested projection, so a row is only as wide as
        // the caller asked.
        MatrixCursor cursor = new MatrixCursor(projection);
        // Any other URI gets a cursor with the same columns and no rows.
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return cursor;
        }
        // The sort works on a copy, so images keeps the order photos were added in; selection, its
        // arguments and sortOrder are not used.
        List<File> sorted = new ArrayList<>(images);
        sorted.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : sorted) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    // The id is the file's place in the sorted list: with three photos the newest
                    // gets 0 and the oldest 2, so ids shift when a newer photo is added.
                    case MediaStore.MediaColumns._ID: row[i] = sorted.indexOf(f); break;
                    case MediaStore.MediaColumns.DISPLAY_NAME: row[i] = f.getName(); break;
                    case MediaStore.MediaColumns.DATA: row[i] = f.getPath(); break;
                    case MediaStore.MediaColumns.SIZE: row[i] = f.length(); break;
                    // File times are in milliseconds and this column is in seconds, so a time of
                    // 1500 ms is given as 1.
                    case MediaStore.MediaColumns.DATE_MODIFIED: row[i] = f.lastModified() / 1000; break;
                    // Any column without a case here is answered with null.
                    default: row[i] = null;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing can be added through the provider; the only way to add a photo is the images
        // list.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
