/*
 * Keeps a Wi-Fi-only flag and a first-show flag for each user in its own table of the same
 * per-account database file that WifiBackupSettings opens. Flags are '1'/'0' text, but the wifi
 * column is stored inverted: insert and setWifiOnly write '0' for true, and isWifiOnly negates on
 * read, so these three must change together. Readers default to true when the cursor is null or no
 * row matches. Setters only update existing rows, so insert must create a user's row first.
 */
package com.lanmeto.anyshare.backupsettings;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;

public class WifiSetupStore {
    public static String tableName = "t_wifiSetup_base";
    private DatabaseManager database;
    private Context context;

    public WifiSetupStore(Context context) {
        this.context = context;
        // The stored account selects the database folder, giving paths like
        // "db/<account>/anyshare.db".
        String account = AppPreferences.getStringValue(
                "account", "defualt", this.context);
        try {
            database = DatabaseManager.getInstance(this.context, new FileCacheManager(this.context).createCacheFile("db/" + account + "/anyshare.db").getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Doubles single quotes so a value can be placed inside a quoted SQL literal. */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void createTable() {
        boolean doesTableExist = database.tableExists(tableName);
        if (!doesTableExist) {
            // userid is UNIQUE and the primary key, so a table created here holds at most one row
            // per user.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ([userid] TEXT NOT NULL UNIQUE,[wifi] TEXT,[isFirstShow] TEXT,PRIMARY KEY(userid))";
            database.execQuietly(sql);
        }
    }

    public void insert(String userid, boolean wifi, boolean isfirstshow) {
        // Inverted, unlike isfirstshow below. isWifiOnly reads it back as "not '1'", so wifi
        // = true gives true there.
        String wifi1 = wifi ? "0" : "1";
        String isfirstshow1 = isfirstshow ? "1" : "0";
        // The old row is removed first because a second INSERT for the same userid would break the
        // UNIQUE key.
        removeUser(userid);
        String sql = "INSERT INTO " + tableName + "(userid,wifi,isFirstShow) VALUES(?,?,?)";
        Object[] bindargs = new Object[]{userid, wifi1, isfirstshow1};
        database.execSql(sql, bindargs);
    }

    public boolean isFirstShow(String userid) {
        // An unknown user counts as seeing the first-show state.
        boolean isfrist = true;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database.rawQuery(sql);
        if (cursor == null) {
            return isfrist;
        }
        // If several rows match, the last one read decides.
        while (cursor.moveToNext()) {
            isfrist = "1".equals(cursor.getString(cursor.getColumnIndex("isFirstShow")));
        }
        cursor.close();
        return isfrist;
    }


    public boolean isWifiOnly(String userid) {
        boolean wifiOnly = true;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database.rawQuery(sql);
        if (cursor == null) {
            return wifiOnly;
        }
        while (cursor.moveToNext()) {
            // Example: stored '0' reads as true, stored '1' as false, and a null column also reads
            // as true.
            wifiOnly = !"1".equals(cursor.getString(cursor.getColumnIndex("wifi")));
        }
        cursor.close();
        return wifiOnly;
    }

    public void removeUser(String userid) {
        boolean user = hasUser(userid);
        if (user) {
            String sql = String.format("DELETE FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
            database.execQuietly(sql);
        }
    }

    public boolean hasUser(String userid) {
        String sql = String.format("SELECT * FROM " + tableName + " WHERE userid = '%s'", escapeSql(userid));
        Cursor cursor = database.rawQuery(sql);
        if (cursor == null) {
            return false;
        }
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    public void setFirstShow(String userid, boolean isfirstshow) {
        String backup = isfirstshow ? "1" : "0";
        boolean user = hasUser(userid);
        if (user) {
            String sql = String.format("UPDATE " + tableName + " SET isFirstShow = '%s' WHERE userid = '%s'", backup, escapeSql(userid));
            database.execQuietly(sql);
        }
    }

    public void setWifiOnly(String userid, boolean wifi) {
        // Same inversion as insert: setWifiOnly(u, false) writes '1'.
        String wifi1 = wifi ? "0" : "1";
        boolean user = hasUser(userid);
        // Has no effect for a user without a row.
        if (user) {
            String sql = String.format("UPDATE " + tableName + " SET wifi = '%s' WHERE userid = '%s'", wifi1, escapeSql(userid));
            database.execQuietly(sql);
        }
    }


    public void clearAll() {
        // Removes the rows of every user, not just the current one.
        String sql = "delete from " + tableName;
        database.execQuietly(sql);
    }

    /**
     * True when the table has no row. A null cursor counts as empty.
     */
    public Boolean isTableEmpty() {
        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName);
        if (cursor == null) {
            return true;
        }
        boolean empty = !cursor.moveToNext();
        cursor.close();
        return empty;
    }

    /**
     * Skipped when the constructor could not open the database.
     */
    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
