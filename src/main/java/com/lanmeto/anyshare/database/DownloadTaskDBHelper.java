/*
 * Persists download tasks as rows of a table in the same per-account database file the history
 * helper opens, reusing its openAccountDatabase and readItem. query builds each task around the
 * item that readItem returns. It copies docid into taskId and size into the task, then parses the
 * state and progress text columns as integers. Status and progress are written back through
 * updateTaskProgress, which updateTaskStatus runs for a whole list inside one transaction.
 */
package com.lanmeto.anyshare.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * v5 download tasks, one row per task in t_downloadtask_base of the per-account anyshare.db; the
 * docid column holds the taskId (the item's docid).
 */
public class DownloadTaskDBHelper {
    private static final String TABLE = "t_downloadtask_base";
    private DatabaseManager database;

    public DownloadTaskDBHelper(Context context) {
        // Opens the same per-account database file as DownloadHistoryDBHelper.
        database = DownloadHistoryDBHelper.openAccountDatabase(context);
    }

    private ArrayList<Five_DownloadTaskData> query(String sql, String[] args) {
        ArrayList<Five_DownloadTaskData> tasks = new ArrayList<>();
        Cursor cursor = database.rawQueryWithArgs(sql, args);
        if (cursor == null) {
            return tasks;
        }
        try {
            while (cursor.moveToNext()) {
                Five_ANObjectItem item = DownloadHistoryDBHelper.readItem(cursor);
                Five_DownloadTaskData task = new Five_DownloadTaskData();
                task.objectItem = item;
                // taskId has no column of its own: it is read back from docid, where insertTask
                // writes it.
                task.taskId = item.docid;
                task.size = item.size;
                String state = cursor.getString(cursor.getColumnIndex("state"));
                // state and progress are stored as text, and a null column becomes 0. For example,
                // state "4" gives status 4, which isTaskCompleted treats as finished.
                task.status = state != null ? Integer.valueOf(state) : 0;
                task.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
                String progress = cursor.getString(cursor.getColumnIndex("progress"));
                task.progress = progress != null ? Integer.valueOf(progress) : 0;
                tasks.add(task);
            }
        } finally {
            cursor.close();
        }
        return tasks;
    }

    public ArrayList<Five_DownloadTaskData> getAllTasks() {
        // There is no ORDER BY, so rows come back in whatever order SQLite returns.
        return query("SELECT * FROM " + TABLE, null);
    }

    /** null when no task has this id */
    public Five_DownloadTaskData getTask(String taskId) {
        ArrayList<Five_DownloadTaskData> tasks = query("SELECT * FROM " + TABLE + " WHERE docid = ?", new String[]{String.valueOf(taskId)});
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public ArrayList<Five_DownloadTaskData> getTasksByParentPath(String parentPath) {
        return query("SELECT * FROM " + TABLE + " WHERE parentpath = ?", new String[]{String.valueOf(parentPath)});
    }

    /** a stored task of this id has finished (status 4) */
    public boolean isTaskCompleted(String taskId) {
        Five_DownloadTaskData task = getTask(taskId);
        // Returns false both when no row has this id and when its status is anything other than 4.
        return task != null && task.status == 4;
    }

    /** a row with the same id is replaced */
    public void insertTask(Five_DownloadTaskData task) {
        Five_ANObjectItem item = task.objectItem;
        // task.taskId, not item.docid, fills the docid column, and task.size, not item.size, fills
        // size; mparentdocid is not written.
        database.execSql("INSERT OR REPLACE INTO " + TABLE
                        + " (docid,display,docname,doctype,size,parentpath,rev,modified,state,sizeprogress,progress,watermark)"
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{task.taskId, item.display, item.docname, item.doctype, String.valueOf(task.size), item.mParentPath,
                        item.otag, String.valueOf(item.mModified), String.valueOf(task.status), task.sizeprogress,
                        String.valueOf(task.progress), item.waterMarkType});
    }

    public void updateTaskProgress(String taskId, Five_DownloadTaskData task) {
        // Writes the status along with the progress, so status changes also go through this
        // method.
        database.execSql("UPDATE " + TABLE + " SET state = ?, sizeprogress = ?, progress = ? WHERE docid = ?",
                new Object[]{String.valueOf(task.status), task.sizeprogress, String.valueOf(task.progress), String.valueOf(taskId)});
    }

    /** sets the status of every task, in memory and in the table, in one transaction */
    public void updateTaskStatus(List<Five_DownloadTaskData> tasks, int status) {
        SQLiteDatabase db = database.getDatabase();
        db.beginTransaction();
        try {
            for (Five_DownloadTaskData task : tasks) {
                // The in-memory status changes before the write, so the objects keep the new
                // status even if the transaction rolls back.
                task.status = status;
                updateTaskProgress(task.taskId, task);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateDisplayAndName(String docid, String display, String docname) {
        // Unlike the history helper's version, this leaves the revision unchanged.
        database.execSql("UPDATE " + TABLE + " SET display = ?, docname = ? WHERE docid = ?",
                new Object[]{display, docname, String.valueOf(docid)});
    }

    public void updateWatermark(String taskId, String waterMarkType) {
        database.execSql("UPDATE " + TABLE + " SET watermark = ? WHERE docid = ?",
                new Object[]{waterMarkType, String.valueOf(taskId)});
    }

    public void deleteTask(String taskId) {
        database.execSql("DELETE FROM " + TABLE + " WHERE docid = ?", new Object[]{String.valueOf(taskId)});
    }

    public void deleteTasks(List<Five_DownloadTaskData> tasks) {
        // All deletes commit together or, on an exception, are rolled back together.
        SQLiteDatabase db = database.getDatabase();
        db.beginTransaction();
        try {
            for (Five_DownloadTaskData task : tasks) {
                deleteTask(task.taskId);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearTasks() {
        database.execQuietly("DELETE FROM " + TABLE);
    }

    public void close() {
        // Skips the close when the database could not be opened.
        if (database != null) {
            database.close();
        }
    }
}
