/*
 * Stores upload tasks in a per-account table, one row per taskId, inside the same anyshare.db file
 * that UploadFileDao uses. insert writes the basic fields of an UploadTaskData, and the other
 * update methods later change progress, state, title or the multipart fields by taskId. Those
 * multipart fields are uploadId, partDocId, rev, currentPartNo, partInfo and isEnded. Because
 * UPDATE matches on taskId, these updates change nothing until insert has created the row. getAll
 * reads every row through parseCursorList and readTask, which rebuilds an UploadTaskData with an
 * ANPictureInfo, an ANObjectItem and a MultipartUploadInfo whose partInfo is parsed JSON.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANPictureInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;
import com.lanmeto.modulebase.bean.transport.MultipartUploadInfo;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Db Dao
 */
public class UploadTaskDao2 {
    /**
     * Helper obtained from SqliteUtil.getInstance for the account's file, and the constructor
     * throws rather than leave it null.
     */
    private SqliteUtil database;
    public static String tableName = "t_uploadingfiletask_base";
    //construction
    public UploadTaskDao2() {
        // Uses the same "defualt" fallback as UploadFileDao, so tasks and file records share one
        // directory per account.
        String account = SharedPreference.getString("account", "defualt");
        try {
            File file = new SdcardFileUtil().creatSDFile("db/" + account + "/anyshare.db");
            database = SqliteUtil.getInstance(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException("Cannot create database file", e);
        }

    }

    /**
     * 数据库中查询该文件是否存在
     */
    private boolean hasTaskId(String taskid) {
        String sql = "SELECT * FROM " + tableName + " WHERE taskId = ?";
        // A null taskId is bound as the text "null" by String.valueOf.
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(taskid)});
        if (cursor == null) {
            return false;
        }
        // True only when a matching row exists, and the cursor is always closed before returning.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }


    /**
     * Creates the table if it does not exist yet.
     */
    private void createTable() {
        // The literal name here equals tableName, so both spellings refer to the same table.
        if (database.tableIsExsit("t_uploadingfiletask_base")) {
            return;
        }
        // taskId is UNIQUE and the primary key, and insert does not probe first, so the constraint
        // rejects a second row with the same taskId.
        String sql =
                "CREATE TABLE IF NOT EXISTS " + tableName + " ([taskId] TEXT NOT NULL UNIQUE,[mFilePath] TEXT," +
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
                        "PRIMARY KEY(taskId))";

        database.execSQL(sql);
    }

    /**
     * 判断文件名是否存在
     */
    public boolean existsByTitleAndDocId(String title, String dir) {
        // Reports whether a task with this title already targets the given docid, passed as dir,
        // and a null cursor counts as not found.
        String sql = "SELECT * FROM " + tableName + " WHERE mTitle = ? AND docid = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(title), String.valueOf(dir)});
        if (cursor == null) {
            return false;
        }
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }
    public void updateTitle(String taskid,String newTitle) {

        // Renames only an existing task, and an unknown taskId is a no-op.
        if (hasTaskId(taskid)) {
            String sql = "UPDATE " + tableName + " SET mTitle = ?  WHERE taskId = ?";
            database.execSQL(sql, new Object[]{newTitle, taskid});
        }

    }


    public ArrayList<UploadTaskData> getAll() {
        ArrayList<UploadTaskData> list = new ArrayList<>();
        String sql = "SELECT * FROM " + tableName;
        try {
            // Only SQLException is caught here, so a NumberFormatException raised inside readTask
            // reaches the caller.
            list =  parseCursorList(database.rawQuery(sql));
        } catch (SQLException e) {

        }
        return list;
    }


    /**
     * Sets ondup to 3 for the given task.
     */
    public void markOnDupSkipped(String taskId) {
        // The value 3 is placed directly into the SQL text and only taskId is bound, and no row
        // changes when the taskId is unknown.
        String sql = "UPDATE " + tableName + " SET ondup = " + 3 + " WHERE taskId = ?";
        database.execSQL(sql, new Object[]{taskId});
    }

    /**
     * 保存UploadTaskData
     */
    public void insert(UploadTaskData task) {
        // getFileInfo and getObjectItem must both be non-null because their fields are read
        // directly below.
        UploadFileInfo info = task.getFileInfo();
        ANObjectItem item = task.getObjectItem();

        String sql = "insert into " + tableName + " (mTitle,mFilePath,"
                + "  mSize,taskId,progress,docid,typeName,state,sizeprogress,time,ondup,isLargeFile)" + " values (?,?,?,?,?,?,?,?,?,?,?,?)";

        // Slots follow the column list order, the multipart columns stay NULL until
        // updatePartUpload, and largeFile is stored as 1 or 0.
        Object[] args = new Object[12];
        args[0] = info.name;
        args[1] = info.path;
        args[2] = info.size;
        args[3] = task.taskId;
        args[4] = task.progress;
        args[5] = item.docid;
        args[6] = item.typeName;
        args[7] = task.state;
        args[8] = task.sizeProgress;
        args[9] = task.time;
        args[10] = task.onDup;
        args[11] = task.largeFile ? 1 : 0;

        database.execSQL(sql, args);
    }

    public void updatePartInfo(String taskId, String partInfo) {
        // Overwrites partInfo without an existence check, and an unmatched taskId updates nothing.
        String sql = "UPDATE " + tableName + " SET partInfo = ?  WHERE taskId = ?";
        database.execSQL(sql, new Object[]{partInfo, taskId});
    }


    //read items from cursor to ArrayList
    private ArrayList<UploadTaskData> parseCursorList(Cursor cursor) {
        ArrayList<UploadTaskData> resultList = new ArrayList<>();
        try {
            if (cursor == null) {
                return resultList;
            }
            while (cursor.moveToNext()) {
               // readTask reads the row the cursor is on, so the loop here is the only place the
               // cursor advances.
               UploadTaskData uploadTask = readTask(cursor);
                resultList.add(uploadTask);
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
     * 删除tableName下所有文件
     */
    public void deleteAll() {
        // Empties the table while keeping its definition.
        String sql = "delete from " + tableName;
        database.execSQL(sql);
    }

    public void deleteByTaskId(String taskId) {
        // Probes first, so deleting an unknown taskId runs no DELETE.
        if (hasTaskId(taskId)) {
            String sql = "DELETE FROM " + tableName + " WHERE taskId = ?";
            database.execSQL(sql, new Object[]{taskId});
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
     * 删除列表
     */
    public void deleteItems(List<UploadTaskData> list) {
        // Unlike UploadFileDao.deleteItems, the DELETE runs directly for each task without a
        // hasTaskId probe, inside one transaction on the helper's SQLiteDatabase.
        SQLiteDatabase database = this.database.getSQLiteDatabase();
        try {
            database.beginTransaction(); // 手动设置开始事务
            // 数据批量处理
            for (UploadTaskData task : list) {
                String sql = "DELETE FROM " + tableName + " WHERE taskId = ?";
                this.database.execSQL(sql, new Object[]{task.taskId});
            }
            // Without this mark, endTransaction rolls back every delete in the batch.
            database.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            // A failure inside the loop skips the success mark, so the finally block discards all
            // deletes in the batch.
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

    public void updatePartUpload(String taskId, String uploadId, String partDocId, String rev, int currentPartNo) {
        // Starts or restarts multipart state for a task by storing uploadId, partDocId, rev and
        // currentPartNo, and resets isEnded to '0'.
        String sql = "UPDATE " + tableName
                + " SET uploadId = ?,partDocId = ?,rev = ?,currentPartNo = ?,isEnded='0' WHERE taskId = ?";
        database.execSQL(sql, new Object[]{uploadId, partDocId, rev, currentPartNo, taskId});
    }

    public void updatePartResult(String taskId, String partInfo, boolean isEnded) {
        // Stores the latest partInfo text together with isEnded encoded as 1 for true and 0 for
        // false.
        String sql = "UPDATE " + tableName + " SET partInfo = ?,isEnded = ?  WHERE taskId = ?";
        database.execSQL(sql, new Object[]{partInfo, isEnded ? 1 : 0, taskId});
    }

    public void updateCurrentPartNo(String taskId, int currentPartNo) {
        String sql = "UPDATE " + tableName + " SET currentPartNo = ?  WHERE taskId = ?";
        database.execSQL(sql, new Object[]{currentPartNo, taskId});
    }

    public void updateState(String taskId, UploadTaskData data) {
        // A null or empty sizeProgress is written as "", which matches how readTask normalises the
        // column.
        String sql = "UPDATE " + tableName + " SET state = ?, sizeprogress = ?,progress = ?  WHERE taskId = ?";
        database.execSQL(sql, new Object[]{
                data.state,
                TextUtils.isEmpty(data.sizeProgress) ? "" : data.sizeProgress,
                data.progress,
                taskId});
    }

    /**
     * Maps only the current row without moving the cursor, so the caller must position it first.
     */
    public UploadTaskData readTask(Cursor cursor) {
        UploadTaskData task = new UploadTaskData();
        // An ANPictureInfo is always used as the concrete UploadFileInfo, whatever the file type.
        UploadFileInfo info = new ANPictureInfo();
        info.name = cursor.getString(cursor.getColumnIndex("mTitle"));
        info.path = cursor.getString(cursor.getColumnIndex("mFilePath"));
        String size = cursor.getString(cursor.getColumnIndex("mSize"));

        if (size != null) {
            info.size = Long.valueOf(size);
        }
        info.size = Long.parseLong(cursor.getString(cursor.getColumnIndex("mSize")));
        task.fileInfo = info;
        ANObjectItem item = new ANObjectItem();

        item.docid = cursor.getString(cursor.getColumnIndex("docid"));
        item.typeName =  cursor.getString(cursor.getColumnIndex("typeName"));
        task.objectItem = item;

        task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        task.taskId  = cursor.getString(cursor.getColumnIndex("taskId"));
        // A NULL state becomes 0, and stored text such as "2" is parsed to 2.
        String state = cursor.getString(cursor.getColumnIndex("state"));
        if (state != null) {
            task.state = Integer.valueOf(cursor.getString(cursor.getColumnIndex("state")));
        } else {
            task.state = 0;
        }
        String sizeProgress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
        // A null or empty column is normalised to "", so callers never see null here.
        task.sizeProgress = TextUtils.isEmpty(sizeProgress) ? "" : sizeProgress;
        String time = cursor.getString(cursor.getColumnIndex("time"));
        if (size != null) {
            task.time = Long.valueOf(time);
        }
        task.onDup =  cursor.getInt(cursor.getColumnIndex("ondup"));
        // Any nonzero isLargeFile value maps to true, matching the 1 or 0 written by insert.
        task.largeFile =  cursor.getInt(cursor.getColumnIndex("isLargeFile")) != 0 ? true: false;

        MultipartUploadInfo multipartUploadInfo = new MultipartUploadInfo();
        String uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
        String partDocId = cursor.getString(cursor.getColumnIndex("partDocId"));
        String rev = cursor.getString(cursor.getColumnIndex("rev"));
        int currentPartNo = cursor.getInt(cursor.getColumnIndex("currentPartNo"));
        String partInfo= cursor.getString(cursor.getColumnIndex("partInfo"));
        // isEnded is decoded the same way, with nonzero meaning true.
        boolean isEnded =  cursor.getInt(cursor.getColumnIndex("isEnded")) != 0? true: false;

        multipartUploadInfo.uploadId = uploadId;
        multipartUploadInfo.partDocId = partDocId;
        multipartUploadInfo.rev = rev;
        multipartUploadInfo.currentPartNo = currentPartNo;
        multipartUploadInfo.isEnded = isEnded;
        try {
            // An empty partInfo gives null, and text that is not valid JSON also gives null
            // instead of an exception.
            multipartUploadInfo.partInfo = !TextUtils.isEmpty(partInfo) ? new JSONObject(partInfo) : null;
        } catch (JSONException e) {
            multipartUploadInfo.partInfo = null;
        }
        task.partInfo = multipartUploadInfo;

        return task;
    }

    /**
     * Delegates to the helper and returns its result unchanged.
     */
    public Boolean connect() {
        return database.connect();
    }
}
