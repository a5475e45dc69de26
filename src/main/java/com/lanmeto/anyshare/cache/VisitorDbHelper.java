/*
 * Caches organization-tree entries, grouped by parent id, in a SQLite table in a database file at
 * db/<account>/anyshare.db created through SdcardFileUtil. The constructor opens the database and
 * creates the table. saveVisitors writes one parent's children in a single transaction,
 * loadVisitors reads them back as Visitor objects in insertion order, and clearAll empties the
 * cache. If opening fails, db stays null and the public methods other than createTableIfNeeded
 * return early.
 */
package com.lanmeto.anyshare.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.IOException;
import java.util.ArrayList;

public class VisitorDbHelper {
    public SqliteUtil db;
    public String tableName = "t_organization_base";
    public String dbName = "anyshare.db";

    public VisitorDbHelper() {
        // Each account gets its own database file, so cached trees are not shared between logins;
        // when no account is stored, the folder takes the default string given here.
        String account = SharedPreference.getString("account", "defualt");
        SdcardFileUtil sf = new SdcardFileUtil();
        try {
            String dbPath = sf.creatSDFile("db/" + account + "/" + dbName).getAbsolutePath();
            db = SqliteUtil.getInstance(dbPath);
            createTableIfNeeded();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other methods, this one does not check db for null; the constructor calls it only
     * after db is assigned.
     */
    public void createTableIfNeeded() {
        if (!db.tableIsExsit(tableName)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS "+ tableName + " (" +
                    "[visitor_fatherid] TEXT NOT NULL, " +
                    "[visitor_id] TEXT NOT NULL, " +
                    "[visitor_name] TEXT NOT NULL, " +
                    "[visitor_isdep] TEXT NOT NULL, " +
                    "[visitor_isconfig] TEXT NOT NULL, " +
                    "[visitor_isorg] TEXT NOT NULL, " +
                    "[visitor_csflevel] TEXT NOT NULL, " +
                    "PRIMARY KEY(visitor_fatherid, visitor_id))");
        }
    }

    public void clearAll() {
        if (null == db) return;
        db.execSQL("DELETE FROM " + tableName);
    }

    public void saveVisitors(String father_id, ArrayList<Visitor> visitors) {
        if (null == db) return;
        SQLiteDatabase sqLiteDatabase = db.getSQLiteDatabase();
        SQLiteStatement sqLiteStatement = sqLiteDatabase.compileStatement("INSERT INTO " + tableName + "(visitor_fatherid,visitor_id,visitor_name,visitor_isdep,visitor_isconfig,visitor_isorg,visitor_csflevel) VALUES(?,?,?,?,?,?,?)");

        sqLiteDatabase.beginTransaction();
        try {
            // An empty child list is stored as one placeholder row whose other columns hold the
            // text null, with level 0. loadVisitors turns that row back into a single visitor with
            // id and name null and all three flags true.
            if (0 == visitors.size()) {
                sqLiteStatement.bindAllArgsAsStrings(new String[]{father_id, "null", "null", "null", "null", "null","0"});
                sqLiteStatement.executeInsert();
            } else {
                for (Visitor visitor : visitors) {
                    // Booleans are stored as 1 or 0 and the level as its decimal text, matching
                    // how loadVisitors parses them.
                    sqLiteStatement.bindAllArgsAsStrings(new String[]{father_id, visitor.visitor_id, visitor.visitor_name, visitor.visitor_isdep ? "1" : "0", visitor.visitor_isconfig ? "1" : "0", visitor.visitor_isorg ? "1" : "0",""+visitor.visitor_csflevel});
                    sqLiteStatement.executeInsert();
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // Any failure skips setTransactionSuccessful, for example a duplicate (father, id) key
            // from saving the same parent twice without clearAll, so endTransaction rolls back the
            // whole batch and nothing from this call is kept.
            sqLiteDatabase.endTransaction();
            sqLiteStatement.close();
        }
    }

    public ArrayList<Visitor> loadVisitors(String father_id) {
        if (null == db) return null;
        ArrayList<Visitor> result = new ArrayList<>();
        // Ordering by rowid returns children in the order saveVisitors inserted them.
        Cursor query = db.rawQuery("SELECT * FROM " + tableName + " WHERE visitor_fatherid = ? ORDER BY rowid ASC", new String[]{father_id});
        if (null == query) return null;
        while (query.moveToNext()) {
            Visitor visitor = new Visitor();
            visitor.visitor_id = query.getString(query.getColumnIndexOrThrow("visitor_id"));
            visitor.visitor_name = query.getString(query.getColumnIndexOrThrow("visitor_name"));
            // Any stored value other than 0, including the placeholder text, reads as true.
            visitor.visitor_isdep = !"0".equals(query.getString(query.getColumnIndexOrThrow("visitor_isdep")));
            visitor.visitor_isconfig = !"0".equals(query.getString(query.getColumnIndexOrThrow("visitor_isconfig")));
            visitor.visitor_isorg = !"0".equals(query.getString(query.getColumnIndexOrThrow("visitor_isorg")));
            visitor.visitor_csflevel = Integer.parseInt(query.getString(query.getColumnIndexOrThrow("visitor_csflevel")));
            result.add(visitor);
        }
        query.close();
        return result;
    }
}
