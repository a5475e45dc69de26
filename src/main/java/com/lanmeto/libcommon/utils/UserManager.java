/*
 * Keeps per-account login records (user id, token id, domain, lock flag and pin) in the SQLite
 * table t_user_base, inside a database file under db/<account>/ on the SD card, where the account
 * is read from SharedPreference when the object is built. Each lookup and write is keyed by the
 * account and domain pair, and the values are put into SQL text after escapeSql doubles their
 * quotes. Each getter turns any exception into a fixed fallback value. updateUser creates the
 * table if it is missing, then updates the row when isExist finds one and inserts a row otherwise.
 * The mCursor field is shared by isEmpty and isExist, and each closes it before returning.
 */
package com.lanmeto.libcommon.utils;

import android.database.Cursor;
import android.database.SQLException;

import java.io.IOException;

public class UserManager {
    private SqliteUtil mUserDB;
    private Cursor mCursor;

    public UserManager() {

        // The account name picks the folder, so each account opens its own database file;
        // "defualt" is used when none is stored.
        String userName = SharedPreference.getString("account", "defualt");
        // If the file cannot be created, mUserDB stays null, and every method then does nothing:
        // lookups find no row and writes are dropped.
        try {
            mUserDB = SqliteUtil.getInstance(new SdcardFileUtil().creatSDFile("db/" + userName + "/anyshare.db").getAbsolutePath());
            // Runs once per instance so that the table exists before any query.
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal.
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil. A null stays null, and String.format then writes the
        // text null into the query, so it matches only a stored value of null.
        return value == null ? null : value.replace("'", "''");
    }

    public void createTable() {
        if (mUserDB == null) {
            return;
        }
        // IF NOT EXISTS lets createTable be called again, from updateUser, without an error. Only
        // account is required; the other columns may be NULL.
        mUserDB.execSQL("CREATE TABLE IF NOT EXISTS t_user_base ([id] INTEGER PRIMARY KEY autoincrement, [account] TEXT NOT NULL, [userid] TEXT, [tokenid] TEXT, [domain] TEXT, [islock] INT, [pin] TEXT)");
    }

    public void deleteUser() {
        if (mUserDB == null) {
            return;
        }
        try {
            mUserDB.deleteTable("t_user_base");
        } catch (SQLException e) {

        }
    }

    public boolean getIsLock(String account, String domain) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escapeSql(account), escapeSql(domain));
        try {
            // Only a stored 1 reads as locked. Any exception, including one from a null mUserDB,
            // gives false.
            return mUserDB.rawQuery(sql, "islock").equals("1");
        } catch (Exception e) {
            return false;
        }
    }

    public String getPin(String account, String domain) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escapeSql(account), escapeSql(domain));

        try {
            // Returns null on failure, while getTokenid and getUserid return "", so callers must
            // handle both forms.
            return mUserDB.rawQuery(sql, "pin");
        } catch (Exception e) {
            return null;
        }
    }

    public String getTokenid(String account, String domain) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escapeSql(account), escapeSql(domain));

        try {
            return mUserDB.rawQuery(sql, "tokenid");
        } catch (Exception e) {
            return "";
        }
    }

    public String getUserid(String account, String domain) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escapeSql(account), escapeSql(domain));
        try {
            return mUserDB.rawQuery(sql, "userid");
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isEmpty() {
        mCursor = null;
        try {
            mCursor = mUserDB.rawQuery("select * from t_user_base");
        } catch (Exception e) {
            return true;
        }
        // The || stops at the first true test: no cursor, or no first row, means empty before
        // getCount is read.
        boolean empty = mCursor == null || !mCursor.moveToNext() || mCursor.getCount() == 0;
        if (mCursor != null) {
            mCursor.close();
        }
        return empty;
    }

    public boolean isExist(String account, String domain) {
        String sql = String.format("select * from t_user_base WHERE account = '%s' AND domain = '%s'", escapeSql(account), escapeSql(domain));
        mCursor = null;
        try {
            mCursor = mUserDB.rawQuery(sql);
        } catch (Exception e) {
            return false;
        }
        boolean exists = mCursor != null && mCursor.moveToNext();
        if (mCursor != null) {
            mCursor.close();
        }
        return exists;
    }

    public void setIsLock(String account, String domain, int islock) {
        if (mUserDB == null) {
            return;
        }
        // The int is formatted inside quotes, so 1 becomes '1'. The INT column gives it integer
        // affinity in SQLite.
        String sql = String.format("UPDATE t_user_base SET islock = '%s' WHERE account = '%s' AND domain = '%s'", islock, escapeSql(account), escapeSql(domain));
        mUserDB.execSQL(sql);
    }

    public void setPin(String account, String domain, String pin) {
        if (mUserDB == null) {
            return;
        }
        // Setting a pin also marks the row locked. If no row matches the pair, the UPDATE changes
        // nothing and no row is created.
        String sql = String.format("UPDATE t_user_base SET pin = '%s'  , islock ='1' WHERE account = '%s' AND domain = '%s'", escapeSql(pin), escapeSql(account), escapeSql(domain));
        mUserDB.execSQL(sql);
    }

    public void updateUser(String account, String userid, String tokenid, String domain) {
        if (mUserDB == null) {
            return;
        }
        // The table is recreated first so the update or insert below has a target.
        if (!mUserDB.tableIsExsit("t_user_base")) {
            createTable();
        }

        // isExist replaces and closes mCursor as a side effect.
        if (isExist(account, domain)) {
            String sql = String.format("UPDATE t_user_base SET userid = '%s', tokenid = '%s' WHERE account = '%s' AND domain = '%s'", escapeSql(userid), escapeSql(tokenid), escapeSql(account), escapeSql(domain));
            mUserDB.execSQL(sql);
            return;
        }

        // The insert binds its arguments, so no escaping is needed. pin starts as the empty string
        // and islock is left unset.
        Object[] cs = {account, userid, tokenid, domain, ""};
        mUserDB.execSQL("INSERT INTO t_user_base(account,userid,tokenid,domain,pin) VALUES(?,?,?,?,?)", cs);
    }

    public void close() {
    }

}
