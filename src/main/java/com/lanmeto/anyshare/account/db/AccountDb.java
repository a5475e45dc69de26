/*
 * Keeps per-account login records in the SQLite table t_user_base, with rows keyed by account and
 * domain that hold a user id, token, pin and lock flag. The constructor finds the database file in
 * a cache folder named after the stored account preference, then creates the table. saveUser
 * inserts or updates a row, and the getters read single columns back by the same account and
 * domain pair. String values go into SQL text through escape, except in the insert, which binds
 * them. hasUser and isTableEmpty share the cursor field and close it before returning.
 */
package com.lanmeto.anyshare.account.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.File;
import java.io.IOException;

public class AccountDb {
    private Context context;
    private DatabaseManager db;
    private Cursor cursor;

    public AccountDb(Context context) {
        this.context = context;
        // The stored account value picks the folder, so each account gets its own anyshare.db
        // file. The literal "defualt" is passed as the fallback value to the preference lookup.
        String account = AppPreferences.getStringValue("account", "defualt", this.context);
        // If the cache file cannot be created, db stays null, and every method then does nothing:
        // lookups find no row and writes are dropped.
        try {
            FileCacheManager fm = new FileCacheManager(this.context);
            File f = fm.createCacheFile("db/" + account + "/" + "anyshare.db");
            db = DatabaseManager.getInstance(this.context, f.getAbsolutePath());
            // createTable runs only after db is assigned, and it returns at once when db is null.
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public  void init(){
    }

    //update the existing rows of the account, or insert a new row when there is none
    public void saveUser(String account, String userid, String tokenid, String host) {
        if (db == null)
            return;
        // Recreating the table here lets a save still work if the table is missing at this point.
        if (!db.tableExists("t_user_base")){
            createTable();
        }
        // hasUser runs its own SELECT first. Every row already matching the pair gets the new
        // userid and tokenid, while pin and islock keep their values.
        if (hasUser(account, host)) {
            // Values are escaped before formatting, so a tokenid of it's is written as 'it''s' in
            // the statement.
            String sql = String.format("UPDATE t_user_base SET userid = '%s', tokenid = '%s' WHERE account = '%s' AND " +
                    "domain = '%s'", escape(userid), escape(tokenid), escape(account), escape(host));
            db.execQuietly(sql);

        } else {
            // The INSERT runs only when the pair has no row yet; the new row starts with an empty
            // pin and no islock value. Bound arguments need no escaping.
            Object[] args = new Object[]{account, userid, tokenid, host, ""};
            String sql = "INSERT INTO t_user_base(account,userid,tokenid,domain,pin) VALUES(?,?,?,?,?)";
            db.execSql(sql, args);
        }
    }
    //create user table
    public void createTable() {
        if (db == null)
            return;
            DatabaseManager db = this.db;
            // The schema does not make account and domain unique, so one row per pair depends on
            // saveUser checking hasUser before it inserts.
            String sql = "CREATE TABLE IF NOT EXISTS t_user_base ([id] INTEGER PRIMARY KEY autoincrement, [account] " +
                    "TEXT NOT NULL, [userid] TEXT, [tokenid] TEXT, [domain] TEXT, [islock] INT, [pin] TEXT)";

            db.execQuietly(sql);
    }
    //get the tooken id
    public String getTokenId(String account, String host) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escape(account), escape(host));
        String token;
        try {
            // If db is null or the query throws, the exception is caught and an empty string is
            // returned. What a missing row yields depends on DatabaseManager.queryString.
            token = db.queryString(sql, "tokenid");
        }
        catch (Exception e){
            token = "";
        }
        return token;
    }
//get the user id
    public String getUserId(String account, String host) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escape(account), escape(host));
        String userId;
        try {
            // Handles failure the same way as getTokenId: any exception gives an empty string.
            userId = db.queryString(sql, "userid");
        }
        catch (Exception e){
            userId = "";
        }
        return userId;
    }
    //judge is has ths account
    public boolean hasUser(String account, String domain) {

        String sql = String.format("select * from t_user_base WHERE account = '%s' AND domain = '%s'", escape(account), escape(domain));
        // cursor is a shared field that is reset here. Both return paths after a successful query
        // close it.
        cursor = null;
        try {
            cursor = db.rawQuery(sql);
        }
        catch (Exception e){
            return false;
        }
        // One moveToNext is enough, because any matching row means the pair exists.
        if(cursor != null&& cursor.moveToNext()) {
            cursor.close();
            return true;
        } else{
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

    }
    //get pin code
    public String getPin(String account, String domain) {
        String pin = "";
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escape(account), escape(domain));
        try{
             pin = db.queryString(sql, "pin");
        }
        catch (Exception e){
            // Unlike getTokenId and getUserId, a failed lookup returns null here, not an empty
            // string, so callers must check for null.
            return null;
        }
        return pin;
    }

    //delete the user table
    public void clearTable(){
        if (db == null)
            return;
        try {
            // Only rows are removed and the table stays in place; a SQLException is ignored.
            db.deleteFrom("t_user_base");
        }
        catch (SQLException e){

        }
    }

    //judge is empty table
    public boolean isTableEmpty(){
        cursor = null;
        try {
            cursor = db.rawQuery("select * from t_user_base");
        }
        catch (Exception e){
            return true;
        }
        // moveToNext succeeds only when at least one row exists, so count is then at least 1 and
        // false is returned. An empty result or a failed query returns true.
        if(cursor!=null && cursor.moveToNext()){
            int count = cursor.getCount();
            cursor.close();
            if (count==0){
                return true;
            }
            else{
                return false;
            }
        }else{
            if (cursor != null) {
                cursor.close();
            }
            return true;
        }
    }

    //update the pin code and set lock status
    public void updatePin(String account, String domain,String pin) {
        if (db == null)
            return;
        // Setting a pin also sets islock to 1, which isLocked reads back as true.
        String sql ="UPDATE t_user_base SET pin = '%s'  , islock ='1' WHERE account = '%s' AND domain = '%s'";
        sql = String.format(sql,escape(pin),escape(account),escape(domain));
        db.execQuietly(sql);
    }


    public void updateLock(String account, String domain, int islock) {
        if (db == null)
            return;
        String sql = "UPDATE t_user_base SET islock = '%s' WHERE account = '%s' AND domain = '%s'";
        // islock is formatted as quoted text, so updateLock(a, d, 0) writes '0' and isLocked then
        // returns false. Only the value 1 reads as locked.
        sql = String.format(sql,islock,escape(account),escape(domain));
        db.execQuietly(sql);
    }

    public boolean isLocked(String account, String domain) {
        String sql = String.format("SELECT * FROM t_user_base WHERE account = '%s' AND domain = '%s'", escape(account), escape(domain));
        try {
            // Any exception from the lookup or from comparing its result ends in false, so an
            // error reads as unlocked.
            return db.queryString(sql,"islock").equals("1");
        }
        catch (Exception e){
            return false;
        }
    }

    //double single quotes so a value cannot leave its SQL string literal
    private static String escape(String value) {
        // For example, it's becomes it''s. A null stays null, and String.format then writes the
        // text null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }
}
