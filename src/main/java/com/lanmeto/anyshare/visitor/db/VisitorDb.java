/*
 * Caches organization tree entries in the SQLite table t_organization_base, grouped by the id of
 * their parent entry. The constructor opens the per-account anyshare.db file and creates the
 * table. saveVisitors writes one parent's children in a single transaction, and loadVisitors reads
 * them back in insertion order, turning the stored "1"/"0" strings back into booleans. clearAll
 * empties the table for every parent.
 */
package com.lanmeto.anyshare.visitor.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VisitorDb {
    /**
     * This is the same file path that AccountDb's constructor builds, so both tables share one
     * database file for an account.
     */
    public String dbFileName = "anyshare.db";
    /**
     * Only the existence check uses tableName; the SQL statements name t_organization_base
     * directly, so the two must stay in step.
     */
    public String tableName = "t_organization_base";

    public DatabaseManager db;
    public Context context;

    public VisitorDb(Context context) {
        this.context = context;
        String account = AppPreferences.getStringValue("account", "defualt", this.context);
        try {
            FileCacheManager fm = new FileCacheManager(this.context);
            File f = fm.createCacheFile("db/" + account + "/" + dbFileName);
            db = DatabaseManager.getInstance(this.context, f.getAbsolutePath());
            createTableIfAbsent();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void createTableIfAbsent() {
        if (!db.tableExists(tableName)) {
            // The primary key on (visitor_fatherid, visitor_id) lets one visitor appear under
            // several parents, but only once under each parent.
            String sql = "CREATE TABLE IF NOT EXISTS t_organization_base ([visitor_fatherid] TEXT NOT NULL, " +
                    "[visitor_id] " +
                    "TEXT NOT NULL, [visitor_name] TEXT NOT NULL, [visitor_isdep] TEXT NOT NULL, " +
                    "[visitor_isconfig] " +
                    "TEXT NOT NULL, [visitor_isorg] TEXT NOT NULL, [visitor_csflevel] TEXT NOT NULL, PRIMARY " +
                    "KEY(visitor_fatherid, visitor_id))";
            db.execQuietly(sql);
        }
    }

    public void clearAll() {
        String sql = "DELETE FROM t_organization_base";
        db.execQuietly(sql);
    }

    public void saveVisitors(String fatherId, ArrayList<Five_Visitor> vList) {
        String sql = "INSERT INTO t_organization_base(visitor_fatherid,visitor_id,visitor_name,visitor_isdep," +
                "visitor_isconfig,visitor_isorg,visitor_csflevel) VALUES(?,?,?,?,?,?,?)";
        SQLiteDatabase database = db.getDatabase();
        SQLiteStatement statement = database.compileStatement(sql);
        // All inserts share one transaction. If any insert throws, for example on a (fatherId,
        // visitor_id) key left by an earlier save, the exception is swallowed,
        // setTransactionSuccessful is skipped and endTransaction rolls back the whole batch.
        database.beginTransaction();
        try {
            // An empty list stores one row whose fields hold the text "null" and a level of "0".
            // loadVisitors then returns a one-item list for that parent, with isdep, isconfig and
            // isorg all true because "null" is not "0", and csflevel 0.
            if (vList.size() == 0) {
                statement.bindAllArgsAsStrings(new String[]{fatherId, "null", "null", "null", "null", "null", "0"});
                statement.executeInsert();
            } else {
                for (Five_Visitor v : vList) {
                    // Booleans are stored as "1" or "0". The unary plus with + "" turns the int
                    // level into text, so 3 becomes "3".
                    statement.bindAllArgsAsStrings(new String[]{fatherId, v.visitor_id, v.visitor_name, v
                            .visitor_isdep ? "1" : "0", v.visitor_isconfig ? "1" : "0", v.visitor_isorg ? "1" : "0", +v.visitor_csflevel + ""});
                    statement.executeInsert();
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            database.endTransaction();
            // The statement is closed only after the transaction has ended, on every path.
            statement.close();
        }
    }

    public ArrayList<Five_Visitor> loadVisitors(String fatherId) {
        ArrayList<Five_Visitor> result = new ArrayList<>();
        // Ordering by rowid returns visitors in the order saveVisitors inserted them.
        String querySql = "SELECT * FROM t_organization_base WHERE visitor_fatherid = ? ORDER BY rowid ASC";
        Cursor cursor = db.rawQueryWithArgs(querySql, new String[]{fatherId});
        // A null cursor gives null, not an empty list, so callers must handle both.
        if (cursor == null)
            return null;
        while (cursor.moveToNext()) {
            Five_Visitor visitor = new Five_Visitor();
            visitor.visitor_id = cursor.getString(cursor.getColumnIndexOrThrow("visitor_id"));
            visitor.visitor_name = cursor.getString(cursor.getColumnIndexOrThrow("visitor_name"));
            // Any stored value other than "0" reads as true, and the same rule applies to the next
            // two flags.
            visitor.visitor_isdep = !"0".equals(cursor.getString(cursor.getColumnIndexOrThrow("visitor_isdep")));
            visitor.visitor_isconfig = !"0".equals(cursor.getString(cursor.getColumnIndexOrThrow
                    ("visitor_isconfig")));

            visitor.visitor_isorg = !"0".equals(cursor.getString(cursor.getColumnIndexOrThrow("visitor_isorg")));
           // parseInt expects the numeric text written by saveVisitors.
           visitor.visitor_csflevel = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow
                   ("visitor_csflevel")));
            result.add(visitor);
        }
        cursor.close();
        return result;
    }

}
