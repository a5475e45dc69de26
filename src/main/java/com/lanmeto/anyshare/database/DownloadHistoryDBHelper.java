/*
 * Stores and reads the downloaded-file history as rows of a SQLite table, inside a database file
 * kept for each signed-in account. openAccountDatabase resolves that file from the account
 * preference and is also used by the task helper. So is readItem, which maps the columns both
 * tables have onto an item. Every lookup goes through query, which turns cursor rows into items
 * and closes the cursor, while writes go through execSql with bound arguments. Numbers are stored
 * as text, written with String.valueOf and parsed back with Long.valueOf.
 */
package com.lanmeto.anyshare.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * v5 downloaded files (recent downloads) in t_downloadhistory_base of the per-account anyshare.db,
 * one row per docid, revision and name.
 */
public class DownloadHistoryDBHelper {
    private static final String TABLE = "t_downloadhistory_base";
    /**
     * Null when openAccountDatabase caught an IOException; close checks for that.
     */
    private DatabaseManager database;

    public DownloadHistoryDBHelper(Context context) {
        database = openAccountDatabase(context);
    }

    /** The per-account anyshare.db that both the history and the task tables live in. */
    static DatabaseManager openAccountDatabase(Context context) {
        // The stored account becomes a path segment, so each account gets its own db directory;
        // the second argument is the value used when no account is stored.
        String account = AppPreferences.getStringValue("account", "defualt", context);
        try {
            // createCacheFile may throw IOException, which is printed and turned into a null
            // return.
            String dbPath = new FileCacheManager(context).createCacheFile("db/" + account + "/anyshare.db").getAbsolutePath();
            return DatabaseManager.getInstance(context, dbPath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The item columns both tables share. */
    static Five_ANObjectItem readItem(Cursor cursor) {
        Five_ANObjectItem item = new Five_ANObjectItem();
        item.docid = cursor.getString(cursor.getColumnIndex("docid"));
        item.display = cursor.getString(cursor.getColumnIndex("display"));
        item.docname = cursor.getString(cursor.getColumnIndex("docname"));
        item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
        item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
        item.otag = cursor.getString(cursor.getColumnIndex("rev"));
        String watermark = cursor.getString(cursor.getColumnIndex("watermark"));
        // A null watermark column leaves the item's own default type in place instead of
        // overwriting it with null.
        if (watermark != null) {
            item.waterMarkType = watermark;
        }
        String size = cursor.getString(cursor.getColumnIndex("size"));
        // Size is kept as text; a null column keeps the item's default size.
        if (size != null) {
            item.size = Long.valueOf(size);
        }
        String modified = cursor.getString(cursor.getColumnIndex("modified"));
        // Besides SQL NULL, the literal text "null" also counts as missing, so Long.valueOf is
        // never handed it and cannot throw on it.
        if (modified != null && !"null".equals(modified)) {
            item.mModified = Long.valueOf(modified);
        }
        return item;
    }

    private ArrayList<Five_ANObjectItem> query(String sql, String[] args) {
        ArrayList<Five_ANObjectItem> items = new ArrayList<>();
        Cursor cursor = database.rawQueryWithArgs(sql, args);
        // A null cursor yields an empty list instead of an error.
        if (cursor == null) {
            return items;
        }
        try {
            while (cursor.moveToNext()) {
                Five_ANObjectItem item = readItem(cursor);
                // mparentdocid is read here and not in readItem because insertTask never writes
                // that column; every history row is returned as a file.
                item.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                item.mIsDirectory = false;
                items.add(item);
            }
        } finally {
            // The finally block closes the cursor even when a parse such as Long.valueOf throws.
            cursor.close();
        }
        return items;
    }

    /** newest download first */
    public ArrayList<Five_ANObjectItem> getAllHistory() {
        // rowid DESC puts the most recently inserted row first.
        return query("SELECT * FROM " + TABLE + " ORDER BY rowid DESC", null);
    }

    /** null when no record has this docid */
    public Five_ANObjectItem getItemByDocId(String docid) {
        // String.valueOf turns a null docid into the text "null", so the query then matches only a
        // row holding that text. When several rows share the docid, only the first is returned.
        ArrayList<Five_ANObjectItem> items = query("SELECT * FROM " + TABLE + " WHERE docid = ?", new String[]{String.valueOf(docid)});
        return items.isEmpty() ? null : items.get(0);
    }

    /** null when no record has this docid, revision and name */
    public Five_ANObjectItem getItem(String docid, String rev, String docname) {
        ArrayList<Five_ANObjectItem> items = query("SELECT * FROM " + TABLE + " WHERE docid = ? AND rev = ? AND docname = ?",
                new String[]{String.valueOf(docid), String.valueOf(rev), String.valueOf(docname)});
        return items.isEmpty() ? null : items.get(0);
    }

    public void insertItem(Five_ANObjectItem item) {
        // OR REPLACE makes SQLite replace a row that breaks a uniqueness constraint instead of
        // failing; size and modified are written as text.
        database.execSql("INSERT OR REPLACE INTO " + TABLE
                        + " (docid,display,docname,doctype,size,parentpath,rev,modified,mparentdocid,watermark)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?)",
                new Object[]{item.docid, item.display, item.docname, item.doctype, String.valueOf(item.size), item.mParentPath,
                        item.otag, String.valueOf(item.mModified), item.mParentDocId, item.waterMarkType});
    }

    public void updateDisplayAndName(String docid, String display, String docname, String rev) {
        // Changes every row with this docid, whatever its old revision, and gives all of them the
        // new revision.
        database.execSql("UPDATE " + TABLE + " SET display = ?, docname = ?, rev = ? WHERE docid = ?",
                new Object[]{display, docname, rev, String.valueOf(docid)});
    }

    /** removes every record of the item's docid */
    public void deleteItem(Five_ANObjectItem item) {
        database.execSql("DELETE FROM " + TABLE + " WHERE docid = ?", new Object[]{String.valueOf(item.docid)});
    }

    public void deleteItems(List<Five_ANObjectItem> items) {
        SQLiteDatabase db = database.getDatabase();
        // One transaction wraps the deletes. endTransaction commits only when the loop finished
        // and setTransactionSuccessful ran; an exception rolls every delete back.
        db.beginTransaction();
        try {
            for (Five_ANObjectItem item : items) {
                deleteItem(item);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public boolean tableExists() {
        // sqlite_master lists each table once, so moveToFirst is true only if that row exists.
        Cursor cursor = database.rawQueryWithArgs("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{TABLE});
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void insertItems(List<Five_ANObjectItem> items) {
        // Each insert runs on its own with no surrounding transaction, unlike deleteItems.
        for (Five_ANObjectItem item : items) {
            insertItem(item);
        }
    }

    public void dropTable() {
        database.execQuietly("DROP TABLE IF EXISTS " + TABLE);
    }

    public void clearHistory() {
        database.execQuietly("DELETE FROM " + TABLE);
    }

    public void close() {
        // Skips the close when openAccountDatabase returned null.
        if (database != null) {
            database.close();
        }
    }
}
