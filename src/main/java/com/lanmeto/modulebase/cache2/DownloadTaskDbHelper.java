/*
 * Stores per-account download tasks (document fields plus state, sizeprogress and progress) in a
 * SQLite table keyed by docid, and converts rows to DownloadTaskData objects that wrap an
 * ANObjectItem. The constructor opens the same per-account "anyshare.db" path used for download
 * history and creates the table when it is absent. insert replaces any existing row for the task.
 * The update methods change state and progress, names, or watermark in place. Reads go through
 * readCursor, or through an inline copy of the mapping in getTask. Numbers are kept as TEXT and
 * parsed back with Long.valueOf or Integer.valueOf.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;
import com.lanmeto.modulebase.bean.transport.DownloadTaskData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDbHelper {

    private SqliteUtil database;
    private String dbName = "anyshare.db";
    private String tableName = "t_downloadtask_base";


    public DownloadTaskDbHelper() {
        String account = SharedPreference.getString("account", "defualt");
        try {
            String path = "db/" + account + "/" + dbName;
            database = SqliteUtil.getInstance(new SdcardFileUtil().creatSDFile(path).getAbsolutePath());
            // Runs only when the database file was obtained; if IOException is thrown, database
            // stays null and no table is created.
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createTable() {
        if (!database.tableIsExsit(tableName)) {
            // Uses the same document columns as the history table plus state, sizeprogress,
            // progress and watermark, all TEXT. docid is both UNIQUE and the primary key, so the
            // table holds at most one row per document.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" + "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT," + "[doctype] TEXT,["
                    + "size" + "] TEXT," + "[parentpath] TEXT," + "[rev] TEXT," + "[modified] TEXT," +
                    "[state] TEXT," +
                    "[sizeprogress] TEXT," +
                    "[progress] TEXT," +
                    "[watermark] TEXT," +
                    "PRIMARY KEY(" + "docid" + "))";

            database.execSQL(sql);
        }
    }

    public void insert(DownloadTaskData taskData) {
        // The old row is found by taskData.taskId, but the new row is keyed by objectItem.docid,
        // so the replace works only when the two are equal. The delete and the insert run as
        // separate statements.
        if (exists(taskData.taskId)) {
            deleteTask(taskData.taskId);
        }
        ANObjectItem info = taskData.objectItem;
        String sql = "INSERT INTO " + tableName + "(docid,display,docname,doctype,size,parentpath,rev,modified," +
                "state,sizeprogress,progress,watermark)" +
                " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
        // modified receives mModified here, while the history table stores mDownloadDate. status
        // and progress are bound as objects and stored in TEXT columns.
        Object[] bindArgs = {info.docid, info.display, info.docname, info.doctype, String.valueOf(info.size),
                info.mParentPath, info.otag, String.valueOf(info.mModified), taskData.status, taskData.sizeprogress, taskData.progress, info.waterMarkType};
        database.execSQL(sql, bindArgs);
    }

    public ArrayList<DownloadTaskData> queryByParentPath(String parentPath) {
        ArrayList<DownloadTaskData> objectItems = new ArrayList<DownloadTaskData>();
        // Rows whose state is 5 are excluded. Because state has TEXT affinity, SQLite compares the
        // literal 5 as '5', so a stored "5" is filtered out.
        String sql = "SELECT * FROM " + tableName + " where parentpath=?  and state!=5";
        try {
            objectItems = readCursor(database.rawQuery(sql, new String[]{String.valueOf(parentPath)}));
        } catch (SQLException e) {
        }
        return objectItems;
    }


    /**
     * Returns null when no row has this docId. Otherwise it returns a task filled from the row; a
     * parse error is printed and the partly filled task is returned.
     */
    public DownloadTaskData getTask(String docId) {
        DownloadTaskData taskData = new DownloadTaskData();
        if (exists(docId)) {
            Cursor cursor = null;
            try {
                ANObjectItem info = new ANObjectItem();
                String sql = "SELECT * FROM " + tableName +
                        " WHERE docid = ? ";
                String[] selectionArgs = {docId};
                cursor = database.rawQuery(sql, selectionArgs);
                while (cursor.moveToNext()) {
                    info.docid = docId;
                    info.display = cursor.getString(cursor.getColumnIndex("display"));
                    info.docname = cursor.getString(cursor.getColumnIndex("docname"));
                    info.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                    String modified = cursor.getString(cursor.getColumnIndex("modified"));
                    if (modified != null && !"null".equals(modified)) {
                        info.mModified = Long.valueOf(modified);
                    }
                    String size = cursor.getString(cursor.getColumnIndex("size"));
                    if (size != null) {
                        info.size = Long.valueOf(size);
                    }
                    info.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                    info.otag = cursor.getString(cursor.getColumnIndex("rev"));
                    info.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
                    info.mIsDirectory = false;

                    taskData.objectItem = info;
                    taskData.taskId = docId;
                    String status = cursor.getString(cursor.getColumnIndex("state"));
                    if (status != null) {
                        // state and progress are parsed with Integer.valueOf, so a stored "null"
                        // or other non-numeric text throws here and ends the mapping early.
                        taskData.status = Integer.valueOf(status);
                    }
                    taskData.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
                    String process = cursor.getString(cursor.getColumnIndex("progress"));
                    if (process != null) {
                        taskData.progress = Integer.valueOf(process);
                    }

                }
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return taskData;
        }
        return null;
    }

    public boolean exists(String docId) {
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        // Any matching row makes this true; a null cursor counts as not found.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(docId)});
        if (cursor == null) {
            return false;
        }
        boolean isExists = cursor.moveToNext();
        cursor.close();
        return isExists;
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    /**
     * Unlike queryByParentPath, this returns every row, including state 5, in no defined order.
     */
    public ArrayList<DownloadTaskData> queryAll() {
        ArrayList<DownloadTaskData> items = new ArrayList<DownloadTaskData>();
        String sql = "SELECT * FROM " + tableName;
        try {
            items = readCursor(database.rawQuery(sql));
        } catch (SQLException e) {
        }

        return items;
    }

    public void updateStatus(String docId, DownloadTaskData task) {
        // All three values pass through String.valueOf, so a null sizeprogress is stored as the
        // text "null" and comes back as that string. If no row has this docId, nothing changes.
        String sql = "UPDATE " + tableName + " SET state = ?, sizeprogress = ?, progress = ? WHERE docid = ?";
        database.execSQL(sql, new Object[]{String.valueOf(task.status), String.valueOf(task.sizeprogress), String.valueOf(task.progress), String.valueOf(docId)});
    }

    public void deleteTask(String docId) {
        String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
        database.execSQL(sql, new Object[]{String.valueOf(docId)});
    }

    //删除一批数据
    public void deleteTasks(List<DownloadTaskData> itmes) {
        // Deletes by taskId inside one transaction. Errors are only printed and nothing is
        // returned, so callers cannot tell whether the deletes were committed.
        SQLiteDatabase sqlDatabase = database.getSQLiteDatabase();
        try {
            sqlDatabase.beginTransaction();
            for (DownloadTaskData m : itmes) {
                String sqlString = "DELETE FROM " + tableName + " WHERE docid = ?";
                database.execSQL(sqlString, new Object[]{String.valueOf(m.taskId)});
            }
            sqlDatabase.setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            try {
                if (sqlDatabase != null) {
                    sqlDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void clear() {
        String sql = "delete from " + tableName;
        database.execSQL(sql);
    }

    public void updateNames(String docId, String display, String docname) {
        // Updates run only when the row exists; null arguments are written as the text "null".
        if (exists(docId)) {
            String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            database.execSQL(sql, new Object[]{String.valueOf(display), String.valueOf(docname), String.valueOf(docId)});
        }
    }

    public void updateWatermark(String docId, String watermark) {
        if (exists(docId)) {
            String sql = "UPDATE " + tableName + " SET watermark = ? WHERE docid = ?";
            database.execSQL(sql, new Object[]{String.valueOf(watermark), String.valueOf(docId)});
        }
    }

    /**
     * Takes ownership of the cursor and closes it in finally. taskId and size are copied from the
     * mapped ANObjectItem. speed is not a stored column, so every loaded task starts at "0KB/s".
     */
    private ArrayList<DownloadTaskData> readCursor(Cursor cursor) {
        ArrayList<DownloadTaskData> itmes = new ArrayList<DownloadTaskData>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return itmes;
        }
        try {
            while (cursor.moveToNext()) {
                DownloadTaskData item = new DownloadTaskData();

                ANObjectItem info = new ANObjectItem();
                info.docid = cursor.getString(cursor.getColumnIndex("docid"));
                info.display = cursor.getString(cursor.getColumnIndex("display"));
                info.docname = cursor.getString(cursor.getColumnIndex("docname"));
                info.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                info.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                info.otag = cursor.getString(cursor.getColumnIndex("rev"));
                info.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
                String modifyString = cursor.getString(cursor.getColumnIndex("modified"));
                if (modifyString != null && !"null".equals(modifyString)) {
                    info.mModified = Long.valueOf(modifyString);
                }
                String sizeString = cursor.getString(cursor.getColumnIndex("size"));
                if (sizeString != null) {
                    info.size = Long.valueOf(sizeString);
                }
                info.mIsDirectory = false;
                item.taskId = info.docid;
                item.size = info.size;
                item.objectItem = info;
                String status = cursor.getString(cursor.getColumnIndex("state"));
                if (status != null) {
                    item.status = Integer.valueOf(status);
                }
                // Reset on every load because transfer speed is not persisted.
                item.speed = "0KB/s";
                item.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
                String process = cursor.getString(cursor.getColumnIndex("progress"));
                if (process != null) {
                    item.progress = Integer.valueOf(process);
                }


                itmes.add(item);
            }
        } catch (SQLException e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return itmes;
    }

    /**
     * Returns whatever SqliteUtil.connect reports.
     */
    public Boolean openDatabase() {
        return database.connect();
    }

}
