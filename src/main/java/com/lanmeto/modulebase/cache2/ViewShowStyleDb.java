/*
 * Stores a per-document view-style flag in t_fileviewshowstyle_base of the per-account
 * anyshare.db, with one row per docid. save inserts a row and then rewrites its value through
 * updateViewShowStyle; getItem turns the stored text back into a boolean; delete and clear remove
 * rows. Every public method except the constructor checks for a missing database, either directly
 * or through hasItem.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.IOException;

public class ViewShowStyleDb {
    private String databaseName = "anyshare.db";// 目标数据库名称
    private String tableName = "t_fileviewshowstyle_base";// 目标表名称
    private SqliteUtil database;

    public ViewShowStyleDb() {
        String userAccount = SharedPreference.getString("account","defualt");
        try {
            database = SqliteUtil.getInstance(new SdcardFileUtil().creatSDFile(
                    "db/" + userAccount + "/" + databaseName).getAbsolutePath());
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createTable() {
        if (!database.tableIsExsit(tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + tableName
                    + " ([docid] TEXT NOT NULL UNIQUE,[viewshowstyle] TEXT,"
                    + "PRIMARY KEY(docid))";
            database.execSQL(sql);
        }
    }

    public void save(ANObjectItem item) {
        if (database == null) {
            return;
        }
        // docid is the primary key, so save expects no row for this docid yet; unlike
        // FilePreviewHistoryDb.save, it does not delete an old row first.
        String sql = "INSERT INTO " + tableName + " (docid,viewshowstyle)"
                + " VALUES(?,?)";
        Object[] args = new Object[] { item.docid,item.viewShowStyle};
        database.execSQL(sql, args);

        // The follow-up update writes String.valueOf of the flag, the text "true" or "false",
        // which is the form getItem compares against.
        updateViewShowStyle(item.docid,Boolean.valueOf(item.viewShowStyle));

    }

    public boolean hasItem(String docid) {
        if (database == null) {
            return false;
        }
        String sql = "SELECT * FROM " + tableName
                + " WHERE docid = ?";
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(docid) });
        if (cursor == null) {
            return false;
        } else {
            boolean hasItem = cursor.moveToNext();
            cursor.close();
            return hasItem;
        }
    }

    public ANObjectItem getItem(String docid) {
        ANObjectItem item = new ANObjectItem();
        // Returns null for an unknown docid; otherwise it returns an item with docid and
        // viewShowStyle filled in from the row.
        if (hasItem(docid)) {
            String sql = "SELECT * FROM " + tableName
                    + " WHERE docid = ? ";
            String[] args = new String[] { docid };
            Cursor cursor = database.rawQuery(sql, args);
            if (cursor == null) {
                return null;
            }
            while (cursor.moveToNext()) {
                item.docid = docid;
                String type = cursor.getString(cursor.getColumnIndex("viewshowstyle"));
                // Only the exact text "false" gives false; "true", NULL or any other value reads
                // as true.
                if ("false".equals(type)){
                    item.viewShowStyle = false;
                }else {
                    item.viewShowStyle = true;
                }
            }
            cursor.close();
            return item;
        }
        return null;
    }

    public void updateViewShowStyle(String docid,Boolean type){
        if (hasItem(docid)) {
            String sql = "UPDATE " + tableName
                    + " SET viewshowstyle = ? WHERE docid = ?";
            // String.valueOf turns a null Boolean into the text "null", which getItem then reads
            // as true.
            database.execSQL(sql, new Object[] { String.valueOf(type), String.valueOf(docid) });
        }
    }

    public void delete(String docid) {
        // If the item is not in the database, then nothing to delete
        if (hasItem(docid)) {
            String sql = "DELETE FROM " + tableName
                    + " WHERE docid = ?";
            database.execSQL(sql, new Object[] { String.valueOf(docid) });
        }
    }

    public void clear() {//清除所有视图显示方式记录
        if (database == null) {
            return;
        }
        String sql = "delete from " + tableName;
        database.execSQL(sql);
    }
}
