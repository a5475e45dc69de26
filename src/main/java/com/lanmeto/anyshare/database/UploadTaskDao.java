/*
 * Stores upload tasks in the t_uploadingfiletask_base table of a per-account SQLite file and turns
 * rows back into Five_UploadTaskData objects. The constructor opens the database through
 * DatabaseManager, and every other method then runs parameterized SQL keyed on taskId. insert
 * writes the file, object and progress fields. Later calls update progress, state, duplicate
 * handling and the multipart fields (uploadId, partDocId, rev, currentPartNo, partInfo, isEnded),
 * and queryAll reads every row back through cursorToTasks and cursorToTask. Batch deletes and
 * state changes each run inside one transaction, and cursorToTask's column reads must mirror the
 * columns the writers use.
 */
package com.lanmeto.anyshare.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANPictureInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTaskDao {
    /**
     * Stays null when the constructor catches an IOException; close is the only method that checks
     * for that.
     */
    private DatabaseManager database;
    private Context context;
    /**
     * Every SQL statement in this class is built from this value at the time of the call.
     */
    public static String tableName = "t_uploadingfiletask_base";

    public UploadTaskDao(Context context) {
        this.context = context;
        // The account preference picks the subdirectory, so each account gets its own database
        // file; with no stored account the given default string is used.
        String account = AppPreferences.getStringValue("account", "defualt", this.context);
        try {
            FileCacheManager cacheManager = new FileCacheManager(this.context);
            // The path is db/<account>/anyshare.db, the same one UploadedFileDao builds, so both
            // tables live in one file per account.
            String dbPath = cacheManager.createCacheFile("db/" + account + "/" + "anyshare.db").getAbsolutePath();
            database = DatabaseManager.getInstance(this.context, dbPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one row has this taskId. String.valueOf turns a null taskid into
     * the text "null", so that text is what gets matched. The cursor is closed in finally even
     * when moveToNext throws.
     */
    private boolean exists(String taskid) {
        String query = "SELECT * FROM " + tableName + " WHERE taskId = ?";
        Cursor cursor = database.rawQueryWithArgs(query, new String[]{String.valueOf(taskid)});
        // A null cursor from rawQueryWithArgs is treated as no match.
        if(cursor == null)
            return false;
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    private void createTable() {
        // The tableExists check and IF NOT EXISTS both keep an existing table, so calling this
        // again leaves stored rows untouched.
        if(!database.tableExists("t_uploadingfiletask_base")){
            // taskId is both UNIQUE and the primary key, so each task has at most one row. state
            // is declared TEXT although it holds a number, and cursorToTask parses it with
            // Integer.valueOf.
            String query = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "[taskId] TEXT NOT NULL UNIQUE," +
                    "[mFilePath] TEXT," +
                    "[mTitle] TEXT," +
                    "[mSize] TEXT," +
                    "[currentPos] INT," +
                    "[progress] INT," +
                    "[typeName] TEXT," +
                    "[docid] TEXT," +
                    "[time] TEXT," +
                    "[sizeprogress] TEXT," +
                    "[state] TEXT," +
                    "[ondup] INT," +
                    "[isLargeFile] INT," +
                    "[uploadId] TEXT," +
                    "[partDocId] TEXT," +
                    "[rev] TEXT," +
                    "[currentPartNo] INT," +
                    "[isEnded] INT," +
                    "[partInfo] TEXT," +
                    "PRIMARY KEY(taskId)" +
                    ")";
            database.execQuietly(query);
        }
    }
    /**
     * True when any row pairs this mTitle value with this docid; a null argument is matched as the
     * text "null".
     */
    public boolean existsByTitle(String title,String docid) {
        String query = "SELECT * FROM " + tableName + " WHERE mTitle = ? AND docid = ?";
        Cursor cursor = database.rawQueryWithArgs(query, new String[]{String.valueOf(title), String.valueOf(docid)});
        if(cursor == null){
            return false;
        }
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

    /**
     * Does nothing when no row has taskId; the exists check adds one SELECT before the UPDATE.
     */
    public void updateTitle(String taskId,String title) {
        if(exists(taskId)) {
            String query = "UPDATE " + tableName + " SET mTitle = ?  WHERE taskId = ?";
            database.execSql(query, new Object[]{String.valueOf(title), String.valueOf(taskId)});
        }
    }

    /**
     * Returns an empty list when rawQuery throws SQLException. cursorToTasks closes the cursor, so
     * it is not closed here.
     */
    public ArrayList<Five_UploadTaskData> queryAll() {
        String query = "SELECT * FROM " + tableName ;
        Cursor cursor;
        ArrayList<Five_UploadTaskData> upfiles = new ArrayList<>();
        try {
            cursor = database.rawQuery(query);
            upfiles = cursorToTasks(cursor);
        } catch (SQLException e) {
        }
        return upfiles;
    }

    /**
     * Several columns hold something other than their name says: mTitle gets filePath, mFilePath
     * gets fileName, time gets timestamp and ondup gets onDup. cursorToTask reads them back
     * the same way, so both must change together. The multipart columns start as NULL.
     */
    public void insert(Five_UploadTaskData task) {
        Five_UploadFileInfo fileInfo = task.getFileInfo();
        Five_ANObjectItem objectItem = task.getObjectItem();
        String query = "insert into " + tableName
                + " (mTitle,mFilePath, mSize,taskId,progress,docid,typeName,state,sizeprogress,time,ondup,isLargeFile)"
                + " values (?,?,?,?,?,?,?,?,?,?,?,?)";

        // The argument order must match the column list above one for one. No exists check is
        // made, so a second insert of the same taskId runs into the UNIQUE key on taskId.
        Object[] args = {fileInfo.filePath, fileInfo.fileName, fileInfo.fileSize ,task.taskId,
                task.progress, objectItem.docid, objectItem.typeName, task.status, task.sizeProgress,
                task.timestamp, task.onDup, task.isLargeFile() ? 1:0};
        database.execSql(query, args);
    }

    /**
     * Sets ondup to 3; cursorToTask returns this column as task.onDup.
     */
    public void markOndup(String taskid) {
        String query = "UPDATE " + tableName + " SET ondup = 3"
                + " WHERE taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(taskid)});
    }

    /**
     * ext is written as text, and cursorToTask parses it as a JSON object. A null ext becomes the
     * text "null", which does not parse as an object there, so it yields a null partInfo.
     */
    public void updatePartInfo(String taskid,String ext){
        String query = "UPDATE " + tableName + " SET partInfo = ?  WHERE "
                + "taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(ext), String.valueOf(taskid)});
    }

    /**
     * Turns each remaining row into a task with cursorToTask. A null cursor gives an empty list,
     * and an SQLException stops the loop and returns the tasks read so far. The cursor is closed
     * in finally, so callers must not reuse it.
     */
    private ArrayList<Five_UploadTaskData> cursorToTasks(Cursor cursor) {
        ArrayList<Five_UploadTaskData> tasks = new ArrayList<>();
        if (cursor == null) {
            if(cursor != null)
                cursor.close();
            return tasks;
        }
        try {
            while (cursor.moveToNext()) {
                tasks.add(cursorToTask(cursor));
            }
        } catch (SQLException e) {
        } finally {
            if(cursor != null)
                cursor.close();
        }
        return tasks;
    }

    /**
     * Removes every row while keeping the table.
     */
    public void deleteAll() {
        String query = "delete from " + tableName ;
        database.execQuietly(query);
    }

    public void deleteByTaskId(String taskid) {
        // A missing taskid results in no DELETE at all.
        if(exists(taskid)) {
            String query = "DELETE FROM " + tableName + " WHERE taskId = ?";
            database.execSql(query, new Object[]{String.valueOf(taskid)});
        }
    }

    public void close() {
        // This check covers the case where the constructor failed to open the database.
        if (database != null){
            database.close();
        }
    }

    /**
     * All deletes share one transaction on the SQLiteDatabase behind DatabaseManager. If any
     * statement throws, setTransactionSuccessful is skipped and endTransaction rolls the whole
     * batch back; the exception is printed, not rethrown.
     */
    public void deleteTasks(ArrayList<Five_UploadTaskData> tasks) {
        SQLiteDatabase db = database.getDatabase();
        try {
            db.beginTransaction();
            for (Five_UploadTaskData task: tasks) {
                String query = "DELETE FROM " + tableName + " WHERE taskId = ?";
                database.execSql(query, new Object[]{String.valueOf(task.taskId)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If getDatabase returned null, beginTransaction has already thrown into the catch
            // above, and this check keeps endTransaction from being called on null.
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records the progress of a multipart upload and resets isEnded. Every value is passed as a
     * string, so a null uploadId, partDocId or rev is stored as the text "null". The INT columns
     * currentPartNo and isEnded turn numeric text such as "4" or '0' into integers under SQLite
     * type affinity.
     */
    public void updatePartUpload(String taskid,String uploadId,String partDocId,String rev,int currentPartNo){
        String query = "UPDATE " + tableName + " SET uploadId = ?,"
                + "partDocId = ?,rev = ?,currentPartNo"
                + " = ?,isEnded='0' WHERE "
                + "taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(uploadId), String.valueOf(partDocId),
                String.valueOf(rev), String.valueOf(currentPartNo), String.valueOf(taskid)});
    }

    /**
     * Stores partInfo and the end flag in one statement. ended maps to "1" or "0", and
     * cursorToTask reads any nonzero value back as true.
     */
    public void updatePartInfoAndEnded(String taskid,String ext,boolean ended){
        String query = "UPDATE " + tableName + " SET partInfo = ?,"
                + "isEnded = ?  WHERE "
                + "taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(ext), String.valueOf(ended?1:0), String.valueOf(taskid)});
    }
    /**
     * Changes only currentPartNo and leaves uploadId, partDocId and rev as updatePartUpload set
     * them.
     */
    public void updateCurrentPartNo(String taskid,int currentPartNo){
        String query = "UPDATE " + tableName + " SET currentPartNo = ?  WHERE "
                + "taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(currentPartNo), String.valueOf(taskid)});
    }

    /**
     * Only state, sizeProgress (in sizeprogress) and progress change. A null or empty sizeProgress is
     * stored as "", matching what cursorToTask yields.
     */
    public void updateProgress(String taskid, Five_UploadTaskData task) {
        String query = "UPDATE " + tableName + " SET state = ?, "
                + "sizeprogress = ?,progress = ?  WHERE "
                + "taskId = ?";
        database.execSql(query, new Object[]{String.valueOf(task.status),
                TextUtils.isEmpty(task.sizeProgress)?"":task.sizeProgress, String.valueOf(task.progress), String.valueOf(taskid)});
    }

    /**
     * Sets both the in-memory status and the stored state of each task not in status 5, all within
     * one transaction. Example: statuses 1, 5 and 2 with state 3 become 3, 5 and 3. task.status is
     * assigned before its UPDATE runs, so a failure rolls back the rows but leaves the objects
     * already changed.
     */
    public void updateState(ArrayList<Five_UploadTaskData> tasks, int state) {
        SQLiteDatabase db = database.getDatabase();
        try {
            db.beginTransaction();
            for (Five_UploadTaskData task: tasks) {
                // tasks in state 5 keep their state
                if(5 != task.status){
                    task.status = state;
                    String query = "UPDATE " + UploadTaskDao.tableName + " SET state = ?  WHERE "
                            + "taskId = ?";
                    database.execSql(query, new Object[]{String.valueOf(state), String.valueOf(task.taskId)});
                }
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

    /**
     * Builds one task from the cursor's current row without moving the cursor, so the caller must
     * position it first. fileInfo is created as a Five_ANPictureInfo for every row, whatever file
     * was stored.
     */
    public Five_UploadTaskData cursorToTask(Cursor cursor) {
        Five_UploadTaskData task = new Five_UploadTaskData();
        Five_UploadFileInfo fileInfo = new Five_ANPictureInfo();
        fileInfo.filePath = cursor.getString(cursor.getColumnIndex("mTitle"));
        fileInfo.fileName = cursor.getString(cursor.getColumnIndex("mFilePath"));
        String size = cursor.getString(cursor.getColumnIndex("mSize"));
        if (size != null) {
            fileInfo.fileSize = Long.valueOf(size);
        }
        fileInfo.fileSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("mSize")));
        task.setFileInfo(fileInfo);
        Five_ANObjectItem objectItem = new Five_ANObjectItem();
        objectItem.docid = cursor.getString(cursor.getColumnIndex("docid"));
        objectItem.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
        task.setObjectItem(objectItem);
        task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        task.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
        // A NULL state becomes 0; otherwise the stored text is parsed as an int, so "2" gives
        // status 2.
        String state = cursor.getString(cursor.getColumnIndex("state"));
        if (state != null)
            task.status = Integer.valueOf(cursor.getString(cursor.getColumnIndex("state")));
        else
            task.status = 0;
        String sizeProgress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
        task.sizeProgress = TextUtils.isEmpty(sizeProgress)?"":sizeProgress;

        // When time is NULL, timestamp keeps its default.
        String time_str = cursor.getString(cursor.getColumnIndex("time"));
        if (time_str != null) {
            task.timestamp = Long.valueOf(time_str);
        }
        task.onDup = cursor.getInt(cursor.getColumnIndex("ondup"));
        // Any nonzero isLargeFile counts as true, matching the 1 or 0 that insert writes.
        task.setLargeFile(cursor.getInt(cursor.getColumnIndex("isLargeFile")) != 0);

        // The multipart fields go into a separate UploadExtraInfo attached to the task. On a row
        // that insert created and no part update has touched, these columns are still NULL.
        UploadExtraInfo extnadbean = new UploadExtraInfo();
        String uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
        String partDocId = cursor.getString(cursor.getColumnIndex("partDocId"));
        String rev = cursor.getString(cursor.getColumnIndex("rev"));
        int currentPartNo = cursor.getInt(cursor.getColumnIndex("currentPartNo"));
        String partInfo = cursor.getString(cursor.getColumnIndex("partInfo"));
        boolean isEnded = cursor.getInt(cursor.getColumnIndex("isEnded"))!=0;
        extnadbean.uploadId = uploadId;
        extnadbean.partDocId = partDocId;
        extnadbean.rev = rev;
        extnadbean.currentPartNo = currentPartNo;
        extnadbean.isEnded = isEnded;
        try {
          // An empty or NULL partInfo, or text that is not a JSON object, gives a null partInfo,
          // so a bad value never stops the row from loading.
          extnadbean.partInfo =  !TextUtils.isEmpty(partInfo)?new JSONObject(partInfo):null;
        } catch (JSONException e) {
            extnadbean.partInfo = null;
        }
        task.setExtraInfo(extnadbean);

        return task;
    }

    public Boolean isOpen(){
        return database.isOpen();
    }
}
