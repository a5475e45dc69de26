/*
 * Keeps a Wi-Fi flag and a first-show flag for each user in a SQLite table, inside a database file
 * stored per account. The constructor builds the path from the saved account name, opens it
 * through SqliteUtil and creates the table if needed. Both flags are stored as the text "0" or
 * "1"; the wifi column stores "0" when Wi-Fi is checked. Reads return defaults when there is no
 * cursor or no row, and the update methods change only rows that already exist.
 */
package com.lanmeto.libcommon.helper;

import android.database.Cursor;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.File;
import java.io.IOException;

public class WifiSetupDao {
    public static String TABLE_NAME = "t_wifiSetup_base";
    private SqliteUtil database;

    public WifiSetupDao() {
        // When no account is saved, the name defualt is used, so all such sessions share one
        // database folder.
        String account = SharedPreference.getString("account", "defualt");
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
            File file = sdcardFileUtil.creatSDFile("db/" + account + "/anyshare.db");
            String databsePath = file.getAbsolutePath();
            database = SqliteUtil.getInstance(databsePath);
            createTableIfAbsent();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void createTableIfAbsent() {
        if (!database.tableIsExsit(TABLE_NAME)) {
            // userid is both UNIQUE and the primary key, so each user has at most one row.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "[userid] TEXT NOT NULL UNIQUE," +
                    "[wifi] TEXT," +
                    "[isFirstShow] TEXT," +
                    "PRIMARY KEY(userid))";
            database.execSQL(sql);
        }
    }

    public void insertUser(String userid, boolean isWifiChecked, boolean isFirstShow) {
        String wifi = isWifiChecked ? "0" : "1";
        String show = isFirstShow ? "1" : "0";
        // Deleting first makes this act as a replace; a second insert for the same user would
        // otherwise hit the UNIQUE key.
        removeUser(userid);
        // Values here are bound as arguments, so they are not passed through escape.
        String sql = "INSERT INTO " + TABLE_NAME + "(userid,wifi,isFirstShow) VALUES(?,?,?)";
        Object[] bindArgs = {userid, wifi, show};
        database.execSQL(sql, bindArgs);
    }

    public boolean isFirstShow(String userid) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE userid = '%s'";
        query = String.format(query, escape(userid));
        // A missing cursor, like a missing row, counts as a first show.
        Cursor cursor = database.rawQuery(query);
        if (null == cursor)
            return true;
        // Without a stored row the user counts as shown for the first time
        String show = "1";
        // If several rows came back the last would win, but the key allows only one.
        while (cursor.moveToNext()) {
            show = cursor.getString(cursor.getColumnIndex("isFirstShow"));
        }
        cursor.close();
        return "1".equals(show);
    }

    public boolean isWifiUnset(String userid) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE userid = '%s'";
        query = String.format(query, escape(userid));
        boolean isWifiChecked = false;
        Cursor setting = database.rawQuery(query);
        if (setting == null)
            return true;
        while (setting.moveToNext()) {
            // Only a stored "1" counts as checked; e.g. insertUser(id, false, …) stores "1", so
            // this method returns false.
            isWifiChecked = "1".equals(setting.getString(setting.getColumnIndex("wifi")));
        }
        setting.close();
        return !isWifiChecked;
    }

    public void removeUser(String userid) {
        // Runs an extra query so the delete is skipped for users with no row.
        if (exists(userid)) {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE userid = '%s'";
            sql = String.format(sql, escape(userid));
            database.execSQL(sql);
        }
    }

    public boolean exists(String userid) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE userid = '%s'";
        query = String.format(query, escape(userid));
        Cursor cursor = database.rawQuery(query);
        if (null == cursor)
            return false;
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * Creates no row for an absent user, so insertUser must come first; setWifiFlag works the same
     * way.
     */
    public void setFirstShow(String userid, boolean isShow) {
        String show = isShow ? "1" : "0";
        if (exists(userid)) {
            String sql = "UPDATE " + TABLE_NAME + " SET isFirstShow = '%s' WHERE userid = '%s'";
            sql = String.format(sql, show, escape(userid));
            database.execSQL(sql);
        }
    }

    public void setWifiFlag(String userid, boolean isWifiChecked) {
        // Inverted like insertUser: checked is stored as "0".
        String flag = isWifiChecked ? "0" : "1";
        if (exists(userid)) {
            String sql = "UPDATE " + TABLE_NAME + " SET wifi = '%s' WHERE userid = '%s'";
            sql = String.format(sql, flag, escape(userid));
            database.execSQL(sql);
        }
    }

    /**
     * Removes every user's row but keeps the table.
     */
    public void clearAll() {
        String sql = "delete" + " from " + TABLE_NAME;
        database.execSQL(sql);
    }

    public Boolean connect() {
        return database.connect();
    }

    public void close() {
        if (null != database) {
            database.close();
        }
    }


}
