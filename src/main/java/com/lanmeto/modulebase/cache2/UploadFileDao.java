/*
 * Keeps a per-account SQLite table of uploaded-file records keyed by docid, written from and read
 * back into ANObjectItem objects. The constructor builds the database path from the stored
 * "account" preference and gets a SqliteUtil helper from getInstance, and the methods run their
 * SQL through that helper. Single-row writes and reads first probe with hasDocId. As a result,
 * insert ignores a docid that is already stored, and updates or deletes on a missing docid do
 * nothing. Numbers are stored as text and parsed back with Long.valueOf, and readItems turns each
 * cursor row into one item.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Db Dao
 */
public class UploadFileDao {
    /**
     * Every call is forwarded to this helper; if the database file cannot be created, the
     * constructor throws an IllegalStateException instead of leaving it null.
     */
    private SqliteUtil database;
    /**
     * UploadTaskDao2 builds the same "anyshare.db" path, so both tables live in one file per
     * account.
     */
    private String dbFileName = "anyshare.db";
    public static String tableName = "t_uploadfile_base";

    //construction
    public UploadFileDao() {
        // When no account has been saved, "defualt" is used, so each account gets its own
        // db/<account>/ directory.
        String account = SharedPreference.getString("account", "defualt");
        try {
            // For an account "u1" the relative name passed is "db/u1/anyshare.db", and
            // SdcardFileUtil resolves where it is created.
            File file = new SdcardFileUtil().creatSDFile("db/" + account + "/" + dbFileName);
            database = SqliteUtil.getInstance(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot create database file " + dbFileName, e);
        }
    }

    /**
     * 数据库中查询该文件是否存在
     */
    private boolean hasDocId(String docid) {
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        // String.valueOf turns a null docid into the text "null", so the query never binds SQL
        // NULL.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(docid)});
        // A null cursor is treated as "not found".
        if (cursor == null) {
            return false;
        }
        // moveToNext is true only when at least one row matched, and the cursor is closed before
        // returning.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }


    /**
     * Creates the table if it does not exist yet.
     */
    private void createTable() {
        // Returns early when the table already exists, and IF NOT EXISTS repeats the same guard
        // inside SQLite.
        if (database.tableIsExsit(tableName)) {
            return;
        }

        // docid is both UNIQUE and the primary key, while size and modified are TEXT, which is why
        // readers parse them with Long.valueOf.
        String sql =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ([docid] TEXT NOT NULL UNIQUE,[display] TEXT," +
                        "[docname] TEXT," +
                        "[doctype] TEXT,[size] TEXT," +
                        "[parentpath] TEXT," +
                        "[originalPath] TEXT," +
                        "[rev] TEXT," +
                        "[modified] TEXT," +
                        "PRIMARY KEY(docid))";

        database.execSQL(sql);
    }

    /**
     * 单个保存
     */
    public void insert(ANObjectItem anno, String originalPath) {
        // A docid that is already stored makes this a silent no-op, so the existing row keeps its
        // old values rather than being overwritten.
        if (hasDocId(anno.docid)) {
            return;
        }

        String sql = "INSERT INTO " + tableName + " " + "(docid,display,docname,doctype,size,parentpath,originalPath,rev,modified,mparentdocid)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?)";

        // Slots must follow the column list order exactly, and size and modified go in as text, so
        // a size of 2048 is stored as "2048".
        Object[] Insertargs = new Object[10];
        Insertargs[0] = anno.docid;
        Insertargs[1] = anno.display;
        Insertargs[2] = anno.docname;
        Insertargs[3] = anno.doctype;
        Insertargs[4] = String.valueOf(anno.size);
        Insertargs[5] = anno.mParentPath;
        Insertargs[6] = originalPath;
        Insertargs[7] = anno.otag;
        Insertargs[8] = String.valueOf(anno.mModified);
        Insertargs[9] = anno.mParentDocId;

        database.execSQL(sql, Insertargs);
    }

    public ANObjectItem getByDocId(String docid) {
        // Returns null when the docid is absent, otherwise runs a second query to fill a fresh
        // item.
        if (hasDocId(docid)) {
            ANObjectItem anno = new ANObjectItem();
            String sql = "SELECT * FROM " + tableName + " WHERE docid = ? ";

            Cursor query_cursor = database.rawQuery(sql, new String[]{docid});

            // Because docid is unique, at most one row is visited here.
            while (query_cursor.moveToNext()) {
                anno.docid = docid;
                anno.display = query_cursor.getString(query_cursor.getColumnIndex("display"));
                anno.doctype = query_cursor.getString(query_cursor.getColumnIndex("doctype"));
                anno.originalPath = query_cursor.getString(query_cursor.getColumnIndex("originalPath"));

                String modified = query_cursor.getString(query_cursor.getColumnIndex("modified"));
                // The literal text "null" is skipped because Long.valueOf would throw on it, so
                // mModified keeps its default.
                if (modified != null && !"null".equals(modified)) {
                    anno.mModified = Long.valueOf(modified);
                }

                String size = query_cursor.getString(query_cursor.getColumnIndex("size"));

                if (size != null) {
                    anno.size = Long.valueOf(size);
                }

                anno.mParentPath = query_cursor.getString(query_cursor.getColumnIndex("parentpath"));
                anno.otag = query_cursor.getString(query_cursor.getColumnIndex("rev"));
                // Every record read back is marked as a file, never a directory.
                anno.mIsDirectory = false;
            }
            query_cursor.close();
            return anno;
        }

        return null;
    }

    public ArrayList<ANObjectItem> getAll() {
        ArrayList<ANObjectItem> list = new ArrayList<>();
        // Rows come back sorted by the modified column, highest first.
        String sql = "SELECT * FROM " + tableName + " order by  modified desc";
        try {
            // An SQLException is swallowed and yields an empty list.
            list = readItems(database.rawQuery(sql));
        } catch (SQLException e) {

        }
        return list;
    }

    public void deleteByDocId(String docid) {
        if (hasDocId(docid)) {
            String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
            database.execSQL(sql, new Object[]{docid});
        }
    }

    /**
     * 删除tableName下所有文件
     */
    public void deleteAll() {
        // Clears every row but keeps the table itself.
        String sql = "delete from " + tableName;
        database.execSQL(sql);
    }

    /**
     * 删除列表
     */
    public void deleteItems(List<ANObjectItem> list) {
        // The local SQLiteDatabase shadows the field and is used only for transaction control,
        // while each delete still goes through deleteByDocId on the helper.
        SQLiteDatabase database = this.database.getSQLiteDatabase();
        try {
            database.beginTransaction(); // 手动设置开始事务
            // 数据批量处理
            for (ANObjectItem file : list) {
                deleteByDocId(file.docid);
            }
            // Without this mark, endTransaction rolls the deletes back instead of committing them.
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            // If any delete throws, the success mark is never set, so the finally block rolls back
            // the whole batch.
            e.printStackTrace();
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 关闭连接
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Sets display to newDoc and docname to docName for an existing docid, and does nothing
     * otherwise.
     */
    public void updateNames(String docid, String newDoc, String docName){

        if (hasDocId(docid)) {
            String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            database.execSQL(sql, new Object[]{newDoc, docName, docid});
        }

    }

    //read items from cursor to ArrayList
    private ArrayList<ANObjectItem> readItems(Cursor cursor) {
        ArrayList<ANObjectItem> resultList = new ArrayList<>();
        try {
            if (cursor == null) {
                return resultList;
            }
            // Builds one item per row, and the finally block closes the cursor whether the loop
            // ends normally or an SQLException is swallowed.
            while (cursor.moveToNext()) {
                ANObjectItem anno = new ANObjectItem();

                anno.docid = cursor.getString(cursor.getColumnIndex("docid"));
                anno.display = cursor.getString(cursor.getColumnIndex("display"));
                anno.docname = cursor.getString(cursor.getColumnIndex("docname"));
                anno.doctype = cursor.getString(cursor.getColumnIndex("doctype"));

                anno.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                anno.originalPath = cursor.getString(cursor.getColumnIndex("originalPath"));
                anno.otag = cursor.getString(cursor.getColumnIndex("rev"));
                anno.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));

                String modified = cursor.getString(cursor.getColumnIndex("modified"));
                // Same "null"-text guard as getByDocId, so a missing timestamp leaves mModified
                // unset.
                if (modified != null && !"null".equals(modified)) {
                    anno.mModified = Long.valueOf(modified);
                }

                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null) {
                    anno.size = Long.valueOf(size);
                }
                anno.mIsDirectory = false;
                resultList.add(anno);

            }

        } catch (SQLException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return resultList;
    }

    /**
     * Delegates directly to the helper and returns its result unchanged.
     */
    public Boolean connect() {
        return database.connect();
    }
}
