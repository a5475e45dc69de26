/*
 * Reads and writes one user's backup settings in a per-account SQLite table keyed by userid, with
 * image backup, video backup and Wi-Fi-only kept as the strings "1" and "0". saveSetup replaces
 * the user's row by deleting and then inserting, while setBackupEnabledByType and setWifiOnly only
 * update a row that already exists. Reads give a fixed default when there is no row or no
 * database: backup off, Wi-Fi-only on.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.File;
import java.io.IOException;

/**
 * @Dec：我的照片备份设置操作类，带删表功能
 */
public class BackupSetupDao {

    public static String TABLE_NAME = "t_imgbackup_wifiSetup_base";
    private SqliteUtil sqliteUtil;

    public BackupSetupDao() {
        // When creating the file throws IOException, sqliteUtil stays null; reads then return
        // their defaults and saveSetup does nothing.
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
     * 是否开启了备份
     *
     * @param id
     * @return
     */
    public boolean isBackupEnabled(String id, String backupType) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ?";
        Cursor cursor1 = query(sql, id);
        boolean flag = false;
        if (cursor1 == null) {
            return false;
        }
        // Every row for the user is read and the last one decides; saveSetup leaves a single row
        // per user. A backupType other than "image" or "video" gives false.
        while (cursor1.moveToNext()) {
            if ("image".equals(backupType)) {
                flag = "1".equals(cursor1.getString(cursor1.getColumnIndex("isbackup")));
            } else if ("video".equals(backupType)) {
                flag = "1".equals(cursor1.getString(cursor1.getColumnIndex("isbackupvideo")));
            } else {
                flag = false;
            }
        }
        cursor1.close();
        return flag;
    }

    public boolean isWifiOnly(String id) {

        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ?";
        Cursor cursor1 = query(sql, id);
        // With no row or no database the result is true.
        boolean flag = true;
        if (cursor1 == null) {
            return true;
        }
        while (cursor1.moveToNext()) {
            flag = "1".equals(cursor1.getString(cursor1.getColumnIndex("wifi")));
        }
        cursor1.close();
        return flag;
    }

    /**
     * 是否设置备份
     *
     * @param id
     * @return
     */
    public boolean hasSetup(String id) {
        String sql = "SELECT * FROM " + TABLE_NAME + " WHERE userid = ?";
        Cursor cursor1 = query(sql, id);
        if (cursor1 != null) {
            // True when at least one row exists for the user; the cursor is closed before
            // returning.
            boolean next = cursor1.moveToNext();
            cursor1.close();
            return next;
        }//判断是否有这个数据
        return false;
    }

    /**
     * 保存上传设置
     *
     * @param id
     * @param isBackupImage
     * @param isBackupVideo
     * @param isWiFiOnly
     */
    public void saveSetup(String id, boolean isBackupImage, boolean isBackupVideo, boolean isWiFiOnly) {
        // For example saveSetup(id, true, false, true) stores the row (id, "1", "0", "1").
        String backup = isBackupImage ? "1" : "0";
        String backupvideo = isBackupVideo ? "1" : "0";
        String wifi = isWiFiOnly ? "1" : "0";
        if (sqliteUtil == null) {
            return;
        }
        // Deleting first keeps one row per user, so the reads above see only the newest values.
        deleteSetup(id);
        String sql = "INSERT INTO " + TABLE_NAME + "(userid,isbackup,isbackupvideo,wifi)" + " VALUES(?,?,?,?)";
        Object[] object = {id, backup, backupvideo, wifi};
        sqliteUtil.execSQL(sql, object);
    }

    public void deleteSetup(String id) {
        // hasSetup is false when sqliteUtil is null, so execSQL below always has a database
        // helper.
        if (!hasSetup(id)) {//设置表中是否有该用户的信息，如果有，就删除
            return;
        }
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE userid = ?";
        sqliteUtil.execSQL(sql, new Object[]{id});
    }

    public void setBackupEnabledByType(String id, boolean backup, String backupType) {
        String backupFlag = backup ? "1" : "0";
        // Without an existing row nothing is written; saveSetup must create the row first.
        if (hasSetup(id)) {
            String sql = "";
            if ("image".equals(backupType)) {
                sql = "UPDATE " + TABLE_NAME + " SET isbackup = ? WHERE userid = ?";
            } else if ("video".equals(backupType)) {
                sql = "UPDATE " + TABLE_NAME + " SET isbackupvideo = ? WHERE userid = ?";
            }
            sqliteUtil.execSQL(sql, new Object[]{backupFlag, id});
        }
    }

    public void setWifiOnly(String id, boolean wifiOnly) {
        String wifi = wifiOnly ? "1" : "0";
        // As with setBackupEnabledByType, a missing row means the change is dropped.
        if (hasSetup(id)) {
            String sql = "UPDATE " + TABLE_NAME + " SET wifi = ? WHERE userid = ?";

            sqliteUtil.execSQL(sql, new Object[]{wifi, id});
        }
    }

    public void close() {
        if (null != sqliteUtil) {
            sqliteUtil.close();
        }
    }

    /**
     * Returns null instead of a cursor when no database is open; callers treat null as no rows and
     * must close any cursor they get.
     */
    private Cursor query(String sql, String... args) {
        if (sqliteUtil == null) {
            return null;
        }
        SQLiteDatabase db = sqliteUtil.getSQLiteDatabase();
        return db == null ? null : db.rawQuery(sql, args);
    }
}
