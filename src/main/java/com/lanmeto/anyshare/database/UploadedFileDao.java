/*
 * Keeps a record of uploaded documents in the t_uploadfile_base table, keyed on docid, and
 * converts rows to and from Five_ANObjectItem. The constructor resolves the same per-account
 * anyshare.db path as UploadTaskDao and opens it through DatabaseManager. insertItem skips docids
 * that are already stored, while updateNames and deleteByDocId skip docids that are not. queryItem
 * reads one row, queryAll reads all rows through cursorToItems, and batch removal runs in a single
 * transaction.
 */
package com.lanmeto.anyshare.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;

public class UploadedFileDao {

    /**
     * Left null when the constructor catches an IOException; close checks for that.
     */
    private DatabaseManager database;
    public static String tableName = "t_uploadfile_base";
    /**
     * This is the same file name UploadTaskDao uses, so both DAOs for one account point at one
     * database file.
     */
    private String dbName = "anyshare.db";
    private Context context;

    public UploadedFileDao(Context context) {
        this.context = context;
        // The account preference picks the directory, which gives each account its own database
        // file.
        String account = AppPreferences.getStringValue("account", "defualt", this.context);
        try {
            FileCacheManager cacheManager = new FileCacheManager(this.context);
            String dbPath = cacheManager.createCacheFile("db/" + account + "/" + dbName).getAbsolutePath();
            database = DatabaseManager.getInstance(this.context, dbPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when any row has this docid; a null docid is matched as the text "null". The cursor is
     * closed in finally.
     */
    private boolean exists(String docid) {
        String query = "SELECT * FROM " + tableName + " WHERE docid = ?";
        Cursor cursor = database.rawQueryWithArgs(query, new String[]{String.valueOf(docid)});
        if(cursor == null){
            return false;
        }
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    private void createTable() {
        // Both tableExists and IF NOT EXISTS leave an existing table and its rows as they are.
        if (!database.tableExists(tableName)) {
            String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "[docid] TEXT NOT NULL UNIQUE," +
                    "[display] TEXT," +
                    "[docname] TEXT," +
                    "[doctype] TEXT," +
                    "[size] TEXT," +
                    "[parentpath] TEXT," +
                    "[originalPath] TEXT," +
                    "[rev] TEXT," +
                    "[modified] TEXT," +
                    "PRIMARY KEY(docid)" +
                    ")";
            database.execQuietly(query);
        }
    }

    /**
     * The first insert for a docid wins, and an existing row is left unchanged rather than
     * updated. size and mModified go in as text (size 2048 becomes "2048"), otag goes into rev and
     * mParentPath into parentpath; readers parse the numbers back with Long.valueOf.
     */
    public void insertItem(Five_ANObjectItem item, String originalPath) {
        if (exists(item.docid))
            return;

        String insertSQL = "INSERT INTO " + tableName + " (" +
                "docid," +
                "display," +
                "docname," +
                "doctype," +
                "size," +
                "parentpath," +
                "originalPath," +
                "rev," +
                "modified," +
                "mparentdocid" +
                ") VALUES(?,?,?,?,?,?,?,?,?,?)";

        Object[] args = {item.docid, item.display, item.docname, item.doctype, String.valueOf(item.size), item.mParentPath,
                originalPath, item.otag, String.valueOf(item.mModified), item.mParentDocId};
        database.execSql(insertSQL, args);
    }

    /**
     * Returns null when no row has docid; otherwise it fills a new item from the matching row.
     * docid is UNIQUE, so the loop runs at most once. Unlike cursorToItems, this method does not
     * read docname and mParentDocId.
     */
    public Five_ANObjectItem queryItem(String docid) {
        if(exists(docid)){
            Five_ANObjectItem item = new Five_ANObjectItem();
            String query = "SELECT * FROM " + tableName + " WHERE docid = ? " ;
            String[] args = {docid};
            Cursor cursor = database.rawQueryWithArgs(query, args);
            while (cursor.moveToNext()) {
                item.docid = docid;
                item.display = cursor.getString(cursor.getColumnIndex("display"));
                item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                item.originalPath = cursor.getString(cursor.getColumnIndex("originalPath"));
                String msize = cursor.getString(cursor.getColumnIndex("modified"));
                // A NULL modified, or the text "null", leaves mModified at its default.
                if (msize != null && !"null".equals(msize))
                    item.mModified = Long.valueOf(msize);

                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null) {
                    item.size =  Long.valueOf(size);
                }
                item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                item.otag = cursor.getString(cursor.getColumnIndex("rev"));
                // Every item read from this table is marked as a file, not a directory.
                item.mIsDirectory = false;
            }
            cursor.close();
            return item;
        }else {
            return null;
        }
    }

    /**
     * Rows come back sorted by the modified column, descending. An SQLException yields an empty
     * list. The cursor is closed here because cursorToItems leaves it open.
     */
    public ArrayList<Five_ANObjectItem> queryAll() {
        String query = "SELECT * FROM " + tableName +
                " order by  modified desc" ;
        Cursor cursor = null;
        ArrayList<Five_ANObjectItem> upfiles = new ArrayList<>();
        try {
            cursor = database.rawQuery(query);
            upfiles = cursorToItems(cursor);
        } catch (SQLException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return upfiles;
    }

    /**
     * Removes every row; the table itself remains.
     */
    public void deleteAll() {
        String query = "delete from " + tableName ;
        database.execQuietly(query);
    }

    public void deleteByDocId(String docid) {
        // The DELETE runs only when exists finds the docid.
        if(exists(docid)) {
            String query = "DELETE FROM " + tableName + " WHERE docid = ?";
            database.execSql(query, new Object[]{String.valueOf(docid)});
        }
    }

    /**
     * The deletes run in one transaction. If any statement throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back every delete in the batch. Errors are printed, not
     * rethrown.
     */
    public void deleteItems(ArrayList<Five_ANObjectItem> items) {
        SQLiteDatabase db = database.getDatabase();
        try {
            db.beginTransaction();
            for (Five_ANObjectItem item: items) {
                String query = "DELETE FROM " + tableName + " WHERE docid = ?";
               database.execSql(query, new Object[]{String.valueOf(item.docid)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void close() {
        if (database != null){
            database.close();
        }
    }

    /**
     * Renames only an existing row; a null display or docname is stored as the text "null".
     */
    public void updateNames(String docid, String display, String docname) {
        if(exists(docid)) {
            String query = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            database.execSql(query, new Object[]{String.valueOf(display), String.valueOf(docname), String.valueOf(docid)});
        }
    }

    /**
     * Reads each remaining row into an item but does not close the cursor, which queryAll closes.
     * An SQLException ends the loop and keeps the items read so far.
     */
    private ArrayList<Five_ANObjectItem> cursorToItems(Cursor cursor) {
        ArrayList<Five_ANObjectItem> subfiles = new ArrayList<>();
        if (cursor == null) {
            return subfiles;
        }
        try {
            while (cursor.moveToNext()) {
                Five_ANObjectItem file = new Five_ANObjectItem();
                file.docid = cursor.getString(cursor
                        .getColumnIndex("docid"));
                file.display = cursor.getString(cursor
                        .getColumnIndex("display"));
                file.docname = cursor.getString(cursor
                        .getColumnIndex("docname"));
                file.doctype = cursor.getString(cursor
                        .getColumnIndex("doctype"));
                file.mParentPath = cursor.getString(cursor
                        .getColumnIndex("parentpath"));
                file.originalPath = cursor.getString(cursor
                        .getColumnIndex("originalPath"));
                file.otag = cursor.getString(cursor
                        .getColumnIndex("rev"));
                file.mParentDocId = cursor.getString(cursor
                        .getColumnIndex("mparentdocid"));

                // As in queryItem, NULL or the text "null" leaves mModified unchanged, and size is
                // parsed only when it is not NULL.
                String msize = cursor.getString(cursor
                        .getColumnIndex("modified"));
                if (msize != null && !"null".equals(msize))
                    file.mModified = Long.valueOf(msize);

                String size = cursor.getString(cursor
                        .getColumnIndex("size"));
                if (size != null) {
                    file.size =  Long.valueOf(size);
                }
                file.mIsDirectory = false;
                subfiles.add(file);
            }
        } catch (SQLException e) {
        }
        return subfiles;
    }

    public Boolean isOpen(){
        return database.isOpen();
    }
}
