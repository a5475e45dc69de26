/*
 * Stores per-user image and video backup switches and a Wi-Fi-only flag as '1'/'0' text in a table
 * of a per-account SQLite database under the cache directory. The constructor resolves the
 * database once from the stored account, and every method then works through that shared
 * DatabaseManager. Each lookup returns a fixed default when the database or cursor is null.
 * Writers check hasUser first: setBackupEnabled inserts a row when none exists, while setWifiOnly
 * only updates an existing row, so a Wi-Fi choice for an unknown user is not recorded.
 */
package com.lanmeto.anyshare.backupsettings;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;

public class WifiBackupSettings {
    /**
     * Kept in the same per-account database file that WifiSetupStore opens, which holds its own
     * separate table.
     */
    public static String tableName = "t_imgbackup_wifiSetup_base";
    private DatabaseManager database;
    private Context context;

    public WifiBackupSettings(Context context) {
        this.context = context;
        // The stored account picks the database path, for example account "bob" gives
        // "db/bob/anyshare.db"; the second argument is used when no account is stored.
        String account = AppPreferences.getStringValue(
                "account", "defualt", this.context);
        try {
            // If creating the file fails, database stays null: lookups then find no row and
            // writes are dropped.
            database = DatabaseManager.getInstance(this.context, new FileCacheManager(this.context).createCacheFile("db/" + account + "/anyshare.db").getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Doubles single quotes so a value can be placed inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        // A null value passes through, and String.format then writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean isBackupEnabled(String userid, String type) {
        boolean isBackup = false;
        // The userid is escaped before formatting, so O'Neil becomes 'O''Neil' inside the literal.
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database == null ? null : database.rawQuery(sql);
        if (cursor == null) {
            return isBackup;
        }
        // Every matching row is read and the last one decides; any type other than "image" or
        // "video" compares "0" and so gives false.
        while (cursor.moveToNext()) {
            isBackup = "1".equals("image".equals(type)?cursor.getString(cursor.getColumnIndex("isbackup"))
                    :"video".equals(type)?cursor.getString(cursor.getColumnIndex("isbackupvideo"))
                    : "0");
        }
        cursor.close();
        return isBackup;
    }

    public boolean isWifiOnly(String userid) {
        // With no matching row the user is treated as Wi-Fi-only.
        boolean wifi = true;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database == null ? null : database.rawQuery(sql);
        if (cursor == null) {
            return wifi;
        }
        while (cursor.moveToNext()) {
            wifi = "1".equals(cursor.getString(cursor.getColumnIndex("wifi")));
        }
        cursor.close();
        return wifi;
    }

    public boolean hasUser(String userid) {
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database == null ? null : database.rawQuery(sql);
        if (cursor == null) {
            return false;
        }
        // The user exists exactly when the first moveToNext succeeds.
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public void insert(String userid, boolean isbackup,boolean isbackvideo, boolean wifi) {
        String isbackup1 = isbackup ? "1" : "0";
        String isbackupvideo1 = isbackvideo ? "1" : "0";
        String wifi1 = wifi ? "1" : "0";
        if (database == null) {
            return;
        }
        // Deleting first leaves a single row for the user even when insert is called repeatedly;
        // the values go in as bind arguments rather than formatted text.
        removeUser(userid);
        String sql = "INSERT INTO " + tableName + "(userid,isbackup,isbackupvideo,wifi) VALUES(?,?,?,?)";
        Object[] bindargs = new Object[]{userid, isbackup1,isbackupvideo1, wifi1};
        database.execSql(sql, bindargs);
    }

    public void removeUser(String userid) {
        // With a null database hasUser returns false, so no delete is attempted.
        boolean user = hasUser(userid);
        if (user) {
            String sql = String.format("DELETE FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
            database.execQuietly(sql);
        }
    }

    public void setBackupEnabled(String userid, boolean isBackup, String type) {
         String backup = isBackup ? "1" : "0";

        boolean user = hasUser(userid);
        // Example: setBackupEnabled("u", true, "video") on an existing row sets only isbackupvideo
        // to '1'.
        if (user) {
            String sql = String.format( "image".equals(type)? "UPDATE " + tableName + " SET isbackup = '%s' WHERE userid = '%s'"
            : "video".equals(type)? "UPDATE " + tableName + " SET isbackupvideo = '%s' WHERE userid = '%s'":""
                , backup, escapeSql(userid));
            database.execQuietly(sql);
        } else {
            // No row yet: only the column named by type can be '1'. For example, ("u", true,
            // "video") inserts isbackup '0', isbackupvideo '1', wifi '1'.
            insert(userid,"image".equals(type) && isBackup,"video".equals(type) && isBackup, true);
            }
    }

    public void setWifiOnly(String userid, boolean wifi) {
        String wifi1 = wifi ? "1" : "0";
        boolean user = hasUser(userid);
        // Only an existing row is updated; no row is created here.
        if (user) {
            String sql = String.format("UPDATE " + tableName + " SET wifi = '%s' WHERE userid = '%s'", wifi1, escapeSql(userid));
            database.execQuietly(sql);
        }
    }

    public void close() {
        // Skipped when the constructor could not open the database.
        if (database != null) {
            database.close();
        }
    }
}
