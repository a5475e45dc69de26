/*
 * Stores backup upload tasks as rows of t_imgbackuptask_base in a SQLite file kept per account,
 * and turns those rows back into Five_UploadTaskData objects. insertTasks writes a batch inside
 * one transaction with a compiled statement, and queryTasks selects the current user's rows for
 * the backup types that are enabled, then hands them to readTasks and parseTask. parseTask also
 * rebuilds the multipart upload state (uploadId, partDocId, rev, currentPartNo, partInfo JSON,
 * isEnded), which the update methods change one task at a time. Apart from insertTasks, every
 * statement is built with String.format, with single quotes doubled by escapeSql, and is run
 * through execQuietly.
 */
package com.lanmeto.anyshare.backup.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.anyshare.backupsettings.WifiBackupSettings;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.libcommon.utils.ListUtils;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANPictureInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupTaskDao {
    private Context context;
    private DatabaseManager dbHelper;
    private WifiBackupSettings backupSettings;
    private static final String TAG = "Five_BackupImgTaskDHHelper";
    /**
     * Only the query, update and delete methods read this name; insertTasks spells the table name
     * out literally, so changing this field does not redirect inserts.
     */
    public static String tableName = "t_imgbackuptask_base";

    public BackupTaskDao(Context context) {
        super();
        this.context = context;
        this.backupSettings = new WifiBackupSettings(context);
        // The account value picks the database path "db/<account>/anyshare.db", so each account
        // gets its own file; without a stored account the fallback string is used as the folder
        // name.
        String account = AppPreferences.getStringValue("account", "defualt", context);
        try {
            // If the file cannot be created, dbHelper stays null, and every method then does
            // nothing: queries find no rows and writes are dropped.
            dbHelper = DatabaseManager.getInstance(this.context, new FileCacheManager(context).createCacheFile("db/" + account + "/anyshare.db").getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 转义SQL字符串中的单引号 */
    private static String escapeSql(String value) {
        // Doubling each quote keeps a value such as O'Neil inside its '...' literal as O''Neil. A
        // null stays null, and String.format then prints it as the text null, so a null taskId
        // matches taskId = 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /** 判断任务是否已经存在 */
    private boolean taskExists(String taskId) {
        // Any matching row makes moveToNext true. A null dbHelper or a null cursor gives false,
        // which also keeps updateTitle and deleteTask from touching a missing helper.
        String sql = String.format("SELECT * FROM " + tableName
                + " WHERE taskId = '%s'", escapeSql(taskId));
        Cursor rawQuery = dbHelper == null ? null : dbHelper.rawQuery(sql);
        if (rawQuery == null)
            return false;
        try {
            return rawQuery.moveToNext();
        } finally {
            rawQuery.close();
        }
    }

    /** 批量添加到t_imgbackuptask_base表 */
    public boolean insertTasks(List<Five_UploadTaskData> tasks, String backupType) {

        // No database means false. A null or empty list is treated as success, because there is
        // nothing to write.
        if(dbHelper == null || dbHelper.getDatabase()==null) return false;
        if (ListUtils.nullOrEmpty(tasks))
            return true;

        SQLiteDatabase database = null;
        SQLiteStatement statement = null;
        try {
            database = dbHelper.getDatabase();
            // Columns are bound by position, and several names do not match their fields. mTitle
            // holds filePath, mFilePath holds fileName, time holds timestamp and ondup holds
            // onDup. parseTask reads them back with the same mapping, so both must change
            // together.
            statement = database
                    .compileStatement("insert into t_imgbackuptask_base"
                            + " (taskId,mFilePath,mTitle,parentName,mSize,progress,"
                            + "docid,time,sizeprogress,state,ondup,userid,isLargeFile,backupType)"
                            + " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // All rows commit together. An insert that returns a negative id, or any exception,
            // leaves the method before setTransactionSuccessful, so endTransaction in the finally
            // block rolls back every row of the batch.
            database.beginTransaction();
            for (Five_UploadTaskData tempTaskInfo : tasks) {
                Five_UploadFileInfo fileInfo = tempTaskInfo.getFileInfo();
                statement.bindString(1, tempTaskInfo.taskId);
                statement.bindString(2, fileInfo.fileName);
                // 判断filePath是否为空
                String filePath = fileInfo.filePath;
                if (TextUtils.isEmpty(filePath)) {
                    filePath = "";
                }
                statement.bindString(3, filePath);
                statement.bindString(4, tempTaskInfo.parentName);
                // Size, timestamp and status are stored as decimal text. parseTask parses them
                // back with Long and Integer, so they must stay plain numbers.
                statement.bindString(5, fileInfo.fileSize + "");
                statement.bindLong(6, tempTaskInfo.progress);
                // docid and userid come from preferences at insert time, not from the task, so
                // every row in a batch gets the current user's values.
                statement.bindString(7, AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context)));
                statement.bindString(8, tempTaskInfo.timestamp + "");
                statement.bindString(9, tempTaskInfo.sizeProgress);
                statement.bindString(10, tempTaskInfo.status + "");
                statement.bindLong(11, tempTaskInfo.onDup);
                statement.bindString(12, AppPreferences.getUserId(context));
                // Stored as 1 or 0; parseTask reads any non-zero value as true.
                statement.bindLong(13, tempTaskInfo.isLargeFile() ? 1 : 0);
                statement.bindString(14, backupType);
                long result = statement.executeInsert();
                if (result < 0) {
                    return false;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // bindString throws on null, so a null taskId, fileName, parentName, sizeProgress or
            // backupType ends here with false and a rollback.
            return false;
        } finally {
            // Exceptions from endTransaction are swallowed so that the statement below is still
            // closed.
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e2) {
            }
            if (statement != null) {
                statement.close();
            }
        }
        return true;
    }

    /***
     * 获取本地数据库中缓存的任务
     */
    public ArrayList<Five_UploadTaskData> queryTasks() {
        // Both flags are read for the current user. Both on selects all of the user's rows; image
        // only adds backupType='image' (for user u1: WHERE userid = 'u1' AND backupType='image');
        // video only adds 'video'; neither returns an empty list without querying.
        boolean imgbackupEnable = backupSettings.isBackupEnabled(AppPreferences.getUserId(context), "image");
        boolean videobackupEnable = backupSettings.isBackupEnabled(AppPreferences.getUserId(context), "video");
        ArrayList<Five_UploadTaskData> tasks;
        String sql;

        if (imgbackupEnable && videobackupEnable) {
            sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(AppPreferences.getUserId(context)));
        } else if (imgbackupEnable) {
            sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s' AND backupType='%s'", escapeSql(AppPreferences.getUserId(context)), "image");
        } else if (videobackupEnable) {
            sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s' AND backupType='%s'", escapeSql(AppPreferences.getUserId(context)), "video");
        } else {
            return new ArrayList<Five_UploadTaskData>();
        }
        try {
            // readTasks closes the cursor. A SQLException thrown here is turned into an empty
            // list.
            Cursor rawQuery = dbHelper.rawQuery(sql);
            tasks = readTasks(rawQuery);
        } catch (SQLException e) {
            tasks = new ArrayList<Five_UploadTaskData>();
        }
        return tasks;
    }

    public void resetTask(String taskId) {
        if (dbHelper == null)
            return;
        // Clears progress and all multipart state: state 0, sizeprogress "0MB/0MB", progress,
        // currentPartNo and isEnded 0, and partInfo, uploadId, partDocId and rev set to ''.
        // parseTask then reads the empty partInfo back as a null JSON object.
        String sql = "UPDATE " + tableName
                + " SET state = '%s', sizeprogress = '%s', progress = '%s', currentPartNo ='%s', partInfo ='%s', isEnded='%s', uploadId ='%s', partDocId='%s', rev='%s' WHERE taskId = '%s'";
        sql = String.format(sql, 0, "0MB/0MB", 0, 0, "", 0, "", "", "", escapeSql(taskId));
        dbHelper.execQuietly(sql);
    }

    /***
     * 读取数据库中任务信息
     */
    private ArrayList<Five_UploadTaskData> readTasks(Cursor cursor) {
        ArrayList<Five_UploadTaskData> tasks = new ArrayList<Five_UploadTaskData>();
        if (cursor == null) {
            if (cursor != null && cursor != null) {
                cursor.close();
            }
            return tasks;
        }

        SQLiteDatabase database = null;
        try {
            database = dbHelper.getDatabase();
            // Rows are read inside a database transaction. On a SQLException the rows collected so
            // far are returned, and the finally block still ends the transaction and closes the
            // cursor.
            database.beginTransaction();
            while (cursor.moveToNext()) {
                Five_UploadTaskData tempTaskInfo = parseTask(cursor);
                tasks.add(tempTaskInfo);
            }
            // 设置事物执行完全成功
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            return tasks;
        } finally {
            if (database != null) {
                try {
                    database.endTransaction();
                } catch (Exception e2) {
                }
            }
            if (cursor != null && cursor != null) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * 查询后解析为一个任务
     */
    public Five_UploadTaskData parseTask(Cursor cursor) {

        Five_UploadTaskData tempTaskInfo = new Five_UploadTaskData();
        Five_UploadFileInfo tempFileInfo = new Five_ANPictureInfo();
        tempFileInfo.filePath = cursor.getString(cursor
                .getColumnIndex("mTitle"));
        tempFileInfo.fileName = cursor.getString(cursor
                .getColumnIndex("mFilePath"));
        String tempSizeString = cursor.getString(cursor.getColumnIndex("mSize"));
         if (tempSizeString != null) {
         tempFileInfo.fileSize = Long.valueOf(tempSizeString);
         }
        // Long.parseLong throws NumberFormatException on a null or non-numeric mSize, and
        // readTasks only catches SQLException.
        tempFileInfo.fileSize = Long.parseLong(cursor.getString(cursor
                .getColumnIndex("mSize")));
        tempTaskInfo.setFileInfo(tempFileInfo);
        tempTaskInfo.parentName = cursor.getString(cursor
                .getColumnIndex("parentName"));
        Five_ANObjectItem objectItem = new Five_ANObjectItem();
        objectItem.docid = cursor.getString(cursor.getColumnIndex("docid"));
        tempTaskInfo.setObjectItem(objectItem);
        tempTaskInfo.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        tempTaskInfo.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
        // The state text is parsed as an Integer; a null state becomes 0.
        tempTaskInfo.status = cursor.getString(cursor.getColumnIndex("state")) != null ? Integer.valueOf(cursor.getString(cursor.getColumnIndex("state"))) : 0;
        String sizeProgress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
        // A null or empty sizeprogress becomes "", so callers never see null here.
        tempTaskInfo.sizeProgress = TextUtils.isEmpty(sizeProgress) ? "" : sizeProgress;
        String tempTimeString = cursor.getString(cursor.getColumnIndex("time"));
        if (tempSizeString != null) {
            tempTaskInfo.timestamp = Long.valueOf(tempTimeString);
        }
        // markSkipDuplicate sets ondup to 3.
        tempTaskInfo.onDup = cursor.getInt(cursor.getColumnIndex("ondup"));
        tempTaskInfo.setLargeFile(cursor.getInt(cursor.getColumnIndex("isLargeFile")) == 0 ? false : true);

        //解析上传信息
        UploadExtraInfo uploadExtraInfo = new UploadExtraInfo();
        String uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
        String partDocId = cursor.getString(cursor.getColumnIndex("partDocId"));
        String rev = cursor.getString(cursor.getColumnIndex("rev"));
        int currentPartNo = cursor.getInt(cursor.getColumnIndex("currentPartNo"));
        String partInfoString = cursor.getString(cursor.getColumnIndex("partInfo"));
        // updatePartState stores isEnded as '1' or '0', which getInt reads as 1 or 0; any non-zero
        // value is true.
        boolean isEnded = cursor.getInt(cursor.getColumnIndex("isEnded")) == 0 ? false : true;

        uploadExtraInfo.uploadId = uploadId;
        uploadExtraInfo.partDocId = partDocId;
        uploadExtraInfo.rev = rev;
        uploadExtraInfo.currentPartNo = currentPartNo;
        uploadExtraInfo.isEnded = isEnded;
        JSONObject partInfoJson = null;
        try {
            // A null or empty partInfo leaves partInfoJson null without trying to parse it.
            if(!TextUtils.isEmpty(partInfoString)){
                partInfoJson = new JSONObject(partInfoString);
            }
        } catch (JSONException e) {
            //可能是之前的错误格式，转换为空
        }
        uploadExtraInfo.partInfo = partInfoJson;
        tempTaskInfo.setExtraInfo(uploadExtraInfo);

        return tempTaskInfo;
    }

    /**
     * 设置该任务跳过重名文件上传
     */
    public void markSkipDuplicate(String taskId) {
        if (dbHelper == null)
            return;
        // Only the ondup column changes, and parseTask reads it back as onDup.
        String sql = "UPDATE " + tableName + " SET ondup = 3 WHERE taskId = '"
                + escapeSql(taskId) + "'";
        dbHelper.execQuietly(sql);

    }

    /**
     * 端点续传片注册信息
     * @param partInfos 上传状态信息
     */
    public void updatePartInfo(String taskId, String partInfos) {
        if (dbHelper == null)
            return;
        // taskId is joined into the string before formatting, so the single %s that format fills
        // is the escaped partInfos.
        String sql = "UPDATE " + tableName + " SET partInfo ='%s' "  + " WHERE taskId = '" + escapeSql(taskId) + "'";
        sql = String.format(sql, escapeSql(partInfos));
        dbHelper.execQuietly(sql);
    }

    public void updateTitle(String taskId, String title) {
        //数据库中不存在该表信息，不进行修改
        if (taskExists(taskId)) {
            String sql = "UPDATE " + tableName + " SET mTitle = '%s' "
                    + " WHERE taskId = '%s'";
            sql = String.format(sql, escapeSql(title), escapeSql(taskId));
            dbHelper.execQuietly(sql);
        }
    }

    public void updateUploadInfo(String taskId, String uploadId, String partDocId, String rev, int currentPartNo) {
        if (dbHelper == null)
            return;
        // Records the ids of a new multipart upload, sets the current part number and marks the
        // upload as not ended, leaving partInfo unchanged.
        String sql = "UPDATE " + tableName + " SET uploadId ='%s',partDocId='%s',rev='%s',currentPartNo='%s',isEnded='0' WHERE taskId = '" + escapeSql(taskId) + "'";
        sql = String.format(sql, escapeSql(uploadId), escapeSql(partDocId), escapeSql(rev), currentPartNo);
        dbHelper.execQuietly(sql);
    }

    /**
     * 更新分片上传信息
     */
    public void updatePartState(String taskId, String partInfos, boolean isEnded) {
        if (dbHelper == null)
            return;
        String sql = "UPDATE " + tableName + " SET partInfo ='%s',isEnded='%s' " + " WHERE taskId = '" + escapeSql(taskId) + "'";
        // The boolean is written as 1 or 0 so that parseTask can read it back with getInt.
        sql = String.format(sql, escapeSql(partInfos), isEnded ? 1 : 0);
        dbHelper.execQuietly(sql);
    }

    public void updatePartNo(String taskId, int partNo) {
        if (dbHelper == null)
            return;
        String sql = "UPDATE " + tableName + " SET currentPartNo ='%s' "  + " WHERE taskId = '" + escapeSql(taskId) + "'";
        // The part number is written as quoted text, for example 5 becomes '5'.
        sql = String.format(sql, partNo);
        dbHelper.execQuietly(sql);
    }

    /**
     * 更新任务进度和状态
     */
    public void updateTaskProgress(String taskId, Five_UploadTaskData task) {
        if (dbHelper == null)
            return;
        // status and progress are formatted with %s and stored as quoted text, for example status
        // 2 and progress 40 become '2' and '40'.
        String sql = "UPDATE " + tableName
                + " SET state = '%s', sizeprogress = '%s',progress = '%s' "
                + " WHERE taskId = '%s'";
        // The sizeprogress column receives sizeProgress. An empty value is stored as ''.
        sql = String.format(sql, task.status, TextUtils.isEmpty(task.sizeProgress) ? "" : escapeSql(task.sizeProgress), task.progress, escapeSql(taskId));
        dbHelper.execQuietly(sql);
    }

    /**
     * 删除该任务记录
     */
    public void deleteTask(String taskId) {
        // Deletes only when the row exists; an unknown taskId or a null dbHelper does nothing.
        if (taskExists(taskId)) {
            String sql = "DELETE FROM " + tableName + " WHERE taskId = '%s'";
            sql = String.format(sql, escapeSql(taskId));
            dbHelper.execQuietly(sql);
        }
    }

    /**
     * 关闭数据库
     */
    public void close() {
        // Closes the shared helper; the methods above do not reopen it.
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

}
