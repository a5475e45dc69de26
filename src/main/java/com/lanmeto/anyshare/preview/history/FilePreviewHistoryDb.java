/*
 * Keeps a per-account SQLite table of previewed documents, one row per docid, with item fields
 * stored as text columns. The constructor opens a database file under a cache path of the form
 * db/<account>/anyshare.db and creates the table. insert replaces any row with the same docid by
 * deleting it first. Reads rebuild Five_ANObjectItem objects, turning size and modified back into
 * longs and marking each item as not a directory. exists runs before delete, updateDisplay and
 * queryItem, so those do nothing, or return null, when the row or the database is missing.
 */
package com.lanmeto.anyshare.preview.history;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;

public class FilePreviewHistoryDb {
    private DatabaseManager database;
    private Context context;
    private String DB_NAME = "anyshare.db";
    private String TABLE_NAME = "t_filepreviewhistory_base";

    public FilePreviewHistoryDb(Context context) {
        this.context = context;
        // The account name picks the directory, so each account gets its own database file; when
        // no account is stored, the fallback literal names the directory.
        String account = AppPreferences.getStringValue("account","defualt", this.context);
        // If the cache file cannot be created, database stays null, and every method then does
        // nothing: queries find no rows and isOpen reports false.
        try {
            database = DatabaseManager.getInstance(this.context, new FileCacheManager(this.context).createCacheFile("db/"+account+"/"+ DB_NAME).getAbsolutePath());
            createTableIfNotExists();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * create preview history table if not exists
     */
    private void createTableIfNotExists() {
        // Checked before running CREATE TABLE IF NOT EXISTS; execQuietly is used for the
        // statement.
        if (!database.tableExists(TABLE_NAME)) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + " ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,PRIMARY KEY(docid))";
            database.execQuietly(sql);
        }
    }

    public void insert(Five_ANObjectItem item) {
        if (null == database)
            return;
        // Delete-then-insert turns insert into an upsert; the row is checked twice, once here and
        // once inside delete.
        if (exists(item.getDocid()))
            delete(item.docid);
        String sql = "INSERT INTO "
                + TABLE_NAME
                + "(docid,display,docname,doctype,size,parentpath,rev,modified) VALUES(?,?,?,?,?,?,?,?)";
        // Maps otag to rev, mParentPath to parentpath and mDownloadDate to modified; longs become
        // text, so a size of 2048 is stored as "2048".
        Object[] params = new Object[]{item.docid, item.display,
                item.docname, item.doctype, String.valueOf(item.size),
                item.mParentPath, item.otag, String.valueOf(item.mDownloadDate)};
        database.execSql(sql, params);
    }

    public boolean exists(String docId) {
        boolean exists = false;
        if (null == database)
            return exists;
        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE docid = ?";
        // A null cursor counts as not found; one moveToNext is enough, since docid is unique.
        Cursor cursor = database.rawQueryWithArgs(sql, new String[]{docId});
        if (cursor == null)
            exists = false;
        else if (cursor.moveToNext())
            exists = true;
        if (cursor != null)
            cursor.close();
        return exists;
    }

    public void clear() {
        if (null == database)
            return;
        // Removes every row but keeps the table.
        String sql = "delete from " + TABLE_NAME;
        database.execQuietly(sql);
    }

    public ArrayList<Five_ANObjectItem> queryAll() {
        ArrayList<Five_ANObjectItem> result = new ArrayList<Five_ANObjectItem>();
        if (null == database)
            return result;
        String sql = "SELECT * FROM " + TABLE_NAME;
        // A SQLException from the query is swallowed and the empty list is returned.
        try {
            Cursor cursor = database.rawQuery(sql);
            result = toItems(cursor);
        } catch (SQLException e) {

        }
        return result;
    }

    public void close() {
        if (null != database)
            database.close();
    }


    /**
     * exists returns false when there is no database, so this is a no-op in that case and when the
     * docid is absent.
     */
    public void delete(String docId) {
        if (exists(docId)) {
            String sql = "DELETE FROM " + TABLE_NAME
                    + " WHERE docid = ?";
            database.execSql(sql, new Object[]{docId});
        }
    }

    /**
     * Changes only the display column, and only when the row exists; it never creates a row.
     */
    public void updateDisplay(String docid, String display) {
        if (exists(docid)) {
            String sql = "UPDATE " + TABLE_NAME
                    + " SET display = ? WHERE docid = ?";
            database.execSql(sql, new Object[]{display, docid});
        }
    }

    /**
     * Returns null when the docid is absent or the cursor is null. Otherwise it returns an item,
     * which stays empty if the rev or name filter matches nothing. Example: stored rev "r1",
     * called with ("d1", "r2", null) builds WHERE docid = ? and rev=? with args ["d1", "r2"],
     * finds no row, and returns a blank item rather than null.
     */
    public Five_ANObjectItem queryItem(String docId, String rev, String name) {
        Five_ANObjectItem item = new Five_ANObjectItem();
        if (exists(docId)) {
            StringBuffer sql = new StringBuffer("SELECT * FROM " + TABLE_NAME
                    + " WHERE docid = ? ");
            ArrayList<String> params = new ArrayList<String>();
            params.add(docId);
            // Filters are added only for non-empty values, so a null or empty rev or name matches
            // any stored value.
            if (!TextUtils.isEmpty(rev)) {
                sql.append("    and rev=?");
                params.add(rev);
            }
            if (!TextUtils.isEmpty(name)) {
                sql.append("    and docname=?");
                params.add(name);
            }
            Object[] values = params.toArray();
            String[] args = new String[values.length];
            // rawQueryWithArgs takes a String array, so the collected parameters are copied into
            // one element by element.
            for (int index = 0; index < values.length; index++) {
                args[index] = (String) values[index];
            }
            Cursor cursor = database.rawQueryWithArgs(sql.toString(), args);
            if (cursor == null) {
                return null;
            }
            // With docid unique at most one row can match, so the loop fills the item once at
            // most.
            while (cursor.moveToNext()) {
                item.docid = docId;
                item.docname = cursor.getString(cursor.getColumnIndex("docname"));
                item.display = cursor.getString(cursor
                        .getColumnIndex("display"));
                item.doctype = cursor.getString(cursor
                        .getColumnIndex("doctype"));
                String modify = cursor.getString(cursor
                        .getColumnIndex("modified"));
                // SQL NULL and the stored text "null" both leave the field unchanged; any other
                // non-numeric text makes Long.valueOf throw NumberFormatException, which this
                // method does not catch.
                if (modify != null && !"null".equals(modify)) {
                    item.mDownloadDate = Long.valueOf(modify);
                }
                String size = cursor.getString(cursor.getColumnIndex("size"));
                // Only SQL NULL is skipped here; the text "null" is not.
                if (size != null) {
                    item.size = Long.valueOf(size);
                }
                item.mParentPath = cursor.getString(cursor.
                        getColumnIndex("parentpath"));

                item.otag = cursor.getString(cursor.getColumnIndex("rev"));

                item.mIsDirectory = false;

            }
            cursor.close();
            return item;
        }
        return null;

    }


    /**
     * A null cursor gives an empty list, and the cursor is closed after a full pass.
     */
    private ArrayList<Five_ANObjectItem> toItems(Cursor cursor) {
        ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
        if (cursor == null) {
            return items;
        }
        // A SQLException during the loop is swallowed, and the items read before it are returned.
        try {
            while (cursor.moveToNext()) {
                Five_ANObjectItem item = new Five_ANObjectItem();
                item.docid = cursor.getString(cursor.getColumnIndex("docid"));
                item.display = cursor
                        .getString(cursor.getColumnIndex("display"));
                item.docname =cursor.getString(cursor.getColumnIndex("docname"));
                item.doctype =cursor.getString(cursor.getColumnIndex("doctype"));
                item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                item.otag = cursor.getString(cursor.getColumnIndex("rev"));

                String modify = cursor.getString(cursor
                        .getColumnIndex("modified"));
                if (modify != null && !"null".equals(modify)) {
                    item.mDownloadDate = Long.valueOf(modify);
                }
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null) {
                    item.size = Long.valueOf(size);
                }

                item.mIsDirectory = false;
                items.add(item);
            }
            cursor.close();
        } catch (SQLException e) {
        }

        return items;
    }

    /**
     * False when the constructor could not open a database; otherwise the manager's own open
     * state.
     */
    public Boolean isOpen() {
        if (null == database)
            return false;
        return database.isOpen();
    }
}
