/*
 * Persists backup upload tasks in one table of the account database, each row tagged with the
 * current userid and a backupType. insertTasks adds a batch in one transaction, the update methods
 * change columns of a row found by taskId as an upload moves through its states and multipart
 * parts, and getTasks rebuilds tasks with cursorToTask. getTasks returns only the types that
 * BackupSetupDao reports as enabled, and only tasks whose parentName matches a folder name from
 * ImageBackupDb.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.ANPictureInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.utils.CommonUtils;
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
 * @Dec：上传任务sqlite数据库表操作
 */
public class UploadTaskDao {
    private static final String TAG = "BackupImgTaskDHHelper";
    public static String TABLE_NAME = "t_imgbackuptask_base";
    private SqliteUtil sqliteUtil;
    /**
     * Source of the folder names that filterTasksFromCursor keeps tasks for.
     */
    private ImageBackupDb folderProvider = new ImageBackupDb();
    /**
     * Read only by getTasks to learn whether image and video backup are enabled for the current
     * user.
     */
    private BackupSetupDao wifiSetupDao = new BackupSetupDao();

    /**
     * Each account has its own database at db/<account>/anyshare.db, the same file BackupSetupDao
     * opens. "defualt" is used when no account is stored. If the file cannot be created,
     * sqliteUtil stays null, and every method then does nothing: queries find no rows and
     * writes are dropped.
     */
    public UploadTaskDao() {
        String account = SharedPreference.getString("account", "defualt");
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
            File file = sdcardFileUtil.creatSDFile("db/" + account + "/anyshare.db");
            sqliteUtil = SqliteUtil.getInstance(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 从Cursor过滤上传任务（多相册的情况下需要把被选中的相册上传任务过滤出来）
     *
     * @param cursor
     * @return
     */
    private ArrayList<UploadTaskData> filterTasksFromCursor(Cursor cursor) {
        // A task is kept only when its parentName equals one of these names ignoring case; a null
        // parentName never matches, and a task is added once for each matching name.
        List<String> dirFiles = folderProvider.getImageNames();

        ArrayList<UploadTaskData> tasks = new ArrayList<>();

        if (cursor == null) {
            if (null != cursor) {
                cursor.close();
            }
            return tasks;
        }

        SQLiteDatabase sqLiteDatabase = null;
        // A non-null cursor came from query, which needs sqliteUtil, so it is set here. The rows
        // are read inside a transaction; an SQLException stops the loop and the tasks collected so
        // far are returned.
        try {
            sqLiteDatabase = sqliteUtil.getSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            while (cursor.moveToNext()) {
                UploadTaskData task = cursorToTask(cursor);
                for (String name : dirFiles) {
                    if (name.equalsIgnoreCase(task.parentName)) {
                        tasks.add(task);
                    }
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            if (null != sqLiteDatabase) {
                try {
                    sqLiteDatabase.endTransaction();
                } catch (Exception e) {
                }
            }
            // The cursor is always closed here, so callers hand it over and must not use it
            // afterwards.
            if (null != cursor) {
                cursor.close();
            }
        }
        return tasks;
    }

    /**
     * Returns null when the database helper or database is missing; every caller treats null as an
     * empty result.
     */
    private Cursor query(String sql, String... args) {
        if (sqliteUtil == null) {
            return null;
        }
        SQLiteDatabase db = sqliteUtil.getSQLiteDatabase();
        return db == null ? null : db.rawQuery(sql, args);
    }

    /**
     * True only when a row with this taskId exists; false also when no database is open, which
     * lets updateTitle and deleteTask skip their own null check.
     */
    private boolean hasTask(String id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE taskId = ?";
        Cursor cursor1 = query(sql, id);
        if (cursor1 != null) {
            boolean next = cursor1.moveToNext();
            cursor1.close();
            return next;
        }//判断是否有这个数据
        return false;
    }

    /**
     * 插入任务
     *
     * @param tasks
     * @return
     */
    public boolean insertTasks(List<UploadTaskData> tasks, String backupType) {
        // No database gives false, while a null or empty list gives true because nothing needs
        // inserting.
        if (sqliteUtil == null || sqliteUtil.getSQLiteDatabase() == null) {
            return false;
        }

        if (CommonUtils.isNullOrEmpty(tasks)) {
            return true;
        }

        SQLiteDatabase db = null;
        SQLiteStatement st = null;
        try {

            db = sqliteUtil.getSQLiteDatabase();
            // The compiled statement is reused for every task, each loop binding all 14 parameters
            // again.
            st = db.compileStatement("insert into t_imgbackuptask_base (taskId,mFilePath,mTitle,parentName,"
                    + "mSize,progress,docid,time,sizeprogress,state,ondup,userid,isLargeFile,backupType) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            db.beginTransaction();
            for (UploadTaskData task : tasks) {
                UploadFileInfo fileInfo = task.getFileInfo();
                // bindString rejects null, so a null taskId, file path, parentName, sizeProgress,
                // backupType, docid or user id, like a null fileInfo, throws; the catch below then
                // returns false.
                st.bindString(1, task.taskId);
                st.bindString(2, fileInfo.path);
                st.bindString(3, TextUtils.isEmpty(fileInfo.name) ? "" : fileInfo.name);
                st.bindString(4, task.parentName);//发送到的地址
                // Size, time and state are stored as text, while progress, ondup and isLargeFile
                // are stored as integers; cursorToTask parses them back the same way.
                st.bindString(5, fileInfo.size + "");
                st.bindLong(6, task.progress);
                // docid and userid come from the current login, not from the task, so a whole
                // batch belongs to one user.
                st.bindString(7, SharedPreference.getMyimgDocid(SharedPreference.getUserId()));//多帐号区分
                st.bindString(8, task.time + "");
                st.bindString(9, task.sizeProgress);
                st.bindString(10, task.state + "");
                st.bindLong(11, task.onDup);
                st.bindString(12, SharedPreference.getUserId());
                st.bindLong(13, task.largeFile ? 1 : 0);//是否大文件

                st.bindString(14, backupType);
                long rawRet = st.executeInsert();
                // A failed insert returns before setTransactionSuccessful, so endTransaction in
                // finally rolls back every row of the batch; the result is all tasks or none.
                if (rawRet < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != db) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
            if (null != st) {
                st.close();
            }
        }
    }

    /**
     * 获取任务列表
     *
     * @return
     */
    public ArrayList<UploadTaskData> getTasks() {

        // Both flags come from the backup settings of the current user; with no settings row both
        // are false and the result is empty.
        boolean isImage = wifiSetupDao.isBackupEnabled(SharedPreference.getUserId(), "image");
        boolean isVideo = wifiSetupDao.isBackupEnabled(SharedPreference.getUserId(), "video");

        ArrayList<UploadTaskData> tasks = new ArrayList<UploadTaskData>();

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ?";
        String sql1;
        String[] args;
        // For example, image on and video off selects only rows with backupType "image"; both on
        // selects every row of the user whatever its type.
        if (isImage && isVideo) {
            sql1 = sql;
            args = new String[]{SharedPreference.getUserId()};
        } else if (isImage) {
            sql1 = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ? AND backupType = ?";
            args = new String[]{SharedPreference.getUserId(), "image"};
        } else if (isVideo) {
            sql1 = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ? AND backupType = ?";
            args = new String[]{SharedPreference.getUserId(), "video"};
        } else {//都没开 不显示任何任务
            return new ArrayList<>();
        }
        Cursor cursor1 = null;
        // filterTasksFromCursor closes the cursor and also returns an empty list when query gives
        // null.
        try {
            cursor1 = query(sql1, args);
            return filterTasksFromCursor(cursor1);

        } catch (SQLException e) {
            return tasks;
        }

    }

    public void resetTaskProgress(String taskId) {
        if (sqliteUtil == null) {
            return;
        }
        // Puts the task back to state 0 with "0MB/0MB" and clears every multipart column, so
        // cursorToTask then yields a partInfo with empty uploadId, part 0, no part map and isEnded
        // false.
        String sql = "UPDATE " + TABLE_NAME + " SET state = ?, sizeprogress = ?, progress = ?, currentPartNo = ?, partInfo = ?, isEnded = ?, uploadId = ?, partDocId = ?, rev = ? WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{"0", "0MB/0MB", "0", "0", "", "0", "", "", "", taskId});
    }

    /**
     * 进入忽略冲突状态
     *
     * @param taskId
     */
    public void updateOnDup(String taskId) {
        if (sqliteUtil == null) {
            return;
        }
        // 3 is written as the ondup value, replacing whatever mode the task was inserted with.
        String sql = "UPDATE " + TABLE_NAME + " SET ondup = 3 WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{taskId});
    }

    /**
     * 更新分段上传信息
     *
     * @param taskId
     * @param partInfo
     */
    public void updatePartInfo(String taskId, String partInfo) {
        if (sqliteUtil == null) {
            return;
        }
        String sql = "UPDATE " + TABLE_NAME + " SET partInfo = ?  WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{partInfo, taskId});
    }

    /**
     * 清空上传任务
     */
    public void clearTasks() {
        if (sqliteUtil == null) {
            return;
        }
        // No WHERE clause: rows of every user in this database are deleted, not only the current
        // user's.
        String sql = "delete from " + TABLE_NAME;
        sqliteUtil.execSQL(sql);
    }

    /**
     * 获取上传任务对象
     *
     * @param cursor
     * @return
     */
    public UploadTaskData cursorToTask(Cursor cursor) {
        // Columns are read by name, so the query must select them all; the file info is always
        // created as an ANPictureInfo.
        UploadTaskData task = new UploadTaskData();
        UploadFileInfo fileInfo = new ANPictureInfo();
        fileInfo.name = cursor.getString(cursor.getColumnIndex("mTitle"));
        fileInfo.path = cursor.getString(cursor.getColumnIndex("mFilePath"));
        String sizeString = cursor.getString(cursor.getColumnIndex("mSize"));
        if (sizeString != null) {
            fileInfo.size = Long.valueOf(sizeString);
        }
        // mSize must hold a decimal number: Long.parseLong throws NumberFormatException on null or
        // other text, and nothing here catches it.
        fileInfo.size = Long.parseLong(cursor.getString(cursor.getColumnIndex("mSize")));
        task.fileInfo = fileInfo;
        task.parentName = cursor.getString(cursor.getColumnIndex("parentName"));
        ANObjectItem item = new ANObjectItem();
        item.docid = cursor.getString(cursor.getColumnIndex("docid"));
        task.objectItem = item;
        task.progress = cursor.getInt(cursor.getColumnIndex("progress"));
        task.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
        // A null state reads as 0, STATUS_NONE; any other text must parse as an integer.
        if (cursor.getString(cursor.getColumnIndex("state")) != null) {
            task.state = Integer.valueOf(cursor.getString(cursor.getColumnIndex("state")));
        } else {
            task.state = 0;
        }
        String sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
        task.sizeProgress = TextUtils.isEmpty(sizeprogress) ? "" : sizeprogress;
        String time = cursor.getString(cursor.getColumnIndex("time"));
        if (sizeString != null) {
            task.time = Long.valueOf(time);
        }
        task.onDup = cursor.getInt(cursor.getColumnIndex("ondup"));
        // Flags are stored as 0 or 1 and any nonzero value reads as true, the same as for isEnded
        // below.
        task.largeFile = cursor.getInt(cursor.getColumnIndex("isLargeFile")) == 0 ? false : true;
        MultipartUploadInfo partInfo = new MultipartUploadInfo();
        String uploadId = cursor.getString(cursor.getColumnIndex("uploadId"));
        String partDocId = cursor.getString(cursor.getColumnIndex("partDocId"));
        String rev = cursor.getString(cursor.getColumnIndex("rev"));
        int currentPartNo = cursor.getInt(cursor.getColumnIndex("currentPartNo"));
        String partInfoString = cursor.getString(cursor.getColumnIndex("partInfo"));
        boolean ended = cursor.getInt(cursor.getColumnIndex("isEnded")) == 0 ? false : true;
        partInfo.uploadId = uploadId;
        partInfo.partDocId = partDocId;
        partInfo.rev = rev;
        partInfo.currentPartNo = currentPartNo;
        partInfo.isEnded = ended;
        // An empty or null partInfo column, such as after resetTaskProgress, and text that is not
        // valid JSON both give a null map.
        try {
            partInfo.partInfo = TextUtils.isEmpty(partInfoString) ? null : new JSONObject(partInfoString);
        } catch (JSONException e) {
            partInfo.partInfo = null;
        }
        task.partInfo = partInfo;
        return task;
    }

    public void updateTitle(String taskId, String title) {
        if (!hasTask(taskId)) {
            return;
        }
        // 标题来自文件名，用绑定参数写入
        String sql = "UPDATE " + TABLE_NAME + " SET mTitle = ?  WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{title, taskId});
    }

    /**
     * 更新上传ID
     *
     * @param taskId
     * @param uploadId
     */
    public void updateUploadInfo(String taskId, String uploadId, String partDocId, String rev, int currentPartNo) {
        if (sqliteUtil == null) {
            return;
        }
        // Setting a new upload id also marks the parts as not merged by writing isEnded as '0';
        // currentPartNo is stored as text and read back with getInt.
        String sql = "UPDATE " + TABLE_NAME + " SET uploadId = ?,partDocId = ?,rev = ?,currentPartNo = ?,isEnded='0' WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{uploadId, partDocId, rev, String.valueOf(currentPartNo), taskId});
    }

    /**
     * 更新分段信息及合并状态
     *
     * @param taskId
     * @param part
     */
    public void updatePartInfoAndEnded(String taskId, String part, boolean isEnded) {
        if (sqliteUtil == null) {
            return;
        }
        String sql = "UPDATE " + TABLE_NAME + " SET partInfo = ?,isEnded = ?  WHERE taskId = ?";
        // part should be the JSON text of the part map; cursorToTask turns it into null when it
        // does not parse.
        sqliteUtil.execSQL(sql, new Object[]{part, isEnded ? "1" : "0", taskId});
    }

    /**
     * 更新当前分段号
     *
     * @param taskId
     * @param currentNo
     */
    public void updateCurrentPartNo(String taskId, int currentNo) {
        if (sqliteUtil == null) {
            return;
        }
        String sql = "UPDATE " + TABLE_NAME + " SET currentPartNo = ?  WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{String.valueOf(currentNo), taskId});
    }

    /**
     * 更新任务进度
     *
     * @param taskId
     * @param data
     */
    public void updateProgress(String taskId, UploadTaskData data) {
        if (sqliteUtil == null) {
            return;
        }
        String sql = "UPDATE " + TABLE_NAME + " SET state = ?, sizeprogress = ?,progress = ?  WHERE taskId = ?";
        // Only state, progress text and percent are written; a null or empty sizeProgress is
        // stored as an empty string.
        sqliteUtil.execSQL(sql, new Object[]{String.valueOf(data.state), TextUtils.isEmpty(data.sizeProgress) ? "" : data.sizeProgress, String.valueOf(data.progress), taskId});
    }

    public void deleteTask(String taskId) {
        // Nothing is run for an unknown taskId or when no database is open.
        if (!hasTask(taskId)) {
            return;
        }
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE taskId = ?";
        sqliteUtil.execSQL(sql, new Object[]{taskId});
    }

    public void close() {
        if (null != sqliteUtil) {
            sqliteUtil.close();
        }
    }
}
