/*
 * Stores a per-account list of recently used documents in an SQLite table and reads it back
 * grouped by age. The constructor opens db/<account>/anyshare.db through SqliteUtil and creates
 * the table, and every other method relies on the db it sets. Rows are keyed by docid: insert
 * replaces an existing row, insertBatch writes many rows in one transaction, and cursorToItems
 * turns query results into ANObjectItem objects. getGroupedItems runs four time-window queries,
 * each bounded from the local midnight given by getTodayStartMillis, and joins their results
 * behind header items.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 类描述：常用文档存储类
 */
public class CommonHistoryStore {
    private static final String TAG = "CommonHistoryDBHelper";

    private SqliteUtil db;
    private String dbName = "anyshare.db";
    private String tableName = "t_commonhistory_base";
    /**
     * Indexes 0 to 3 label, in order, the today, yesterday, week and month windows that
     * getGroupedItems builds.
     */
    private String[] groupTitles = {ValuesUtil.getString(R.string.today), ValuesUtil.getString(R.string.yesterday), ValuesUtil.getString(R.string.seven_days_ago), ValuesUtil.getString(R.string.thirty_days_ago)};

    public CommonHistoryStore() {
        //db目录，存放所有数据库文件的目录
        String acc = SharedPreference.getString("account", "defualt");
        try {
            // DownloadPlaceStore builds the same path, so both stores keep their tables in one
            // file per account.
            File file = new SdcardFileUtil().creatSDFile("db/" + acc + "/" + dbName);
            db = SqliteUtil.getInstance(file.getAbsolutePath());
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createTable() {
        // docid is both UNIQUE and the primary key, so a second row with the same docid is
        // rejected; this is why insert deletes an existing row first.
        if (!db.tableIsExsit(tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + //
                    " ([docid] TEXT NOT NULL UNIQUE," +
                    "[display] TEXT," +
                    "[docname] TEXT," +
                    "[doctype] TEXT," +
                    "[size] TEXT," +
                    "[rev] TEXT," +
                    "[modified] TEXT," +
                    "[mparentdocid] TEXT," +
                    "PRIMARY KEY(docid))";
            db.execSQL(sql);
        }
    }

    /**
     * 获取当天起始时间
     */
    private Long getTodayStartMillis() {
        // Calendar.getInstance uses the default time zone, so the start computed here is local
        // midnight.
        Calendar todayStartCalendar = Calendar.getInstance();
        Long todayStartMillis = todayStartCalendar.getTimeInMillis();//當前時間的毫秒值
        int todayHour = todayStartCalendar.get(Calendar.HOUR_OF_DAY);//當前時
        int todayMinute = todayStartCalendar.get(Calendar.MINUTE);//當前分
        int todaySecond = todayStartCalendar.get(Calendar.SECOND);//當前秒
        // Seconds elapsed since local midnight. At 14:30:15 this is 14*3600 + 30*60 + 15 = 52215,
        // so 52,215,000 ms plus the current millisecond fraction are subtracted.
        int timeGap = (todayHour * 60 * 60) + (todayMinute * 60) + todaySecond;//當前時間和00:00:00的間隔需要過濾掉，以獲取准確的00:00:00的時間
        return todayStartMillis - timeGap * 1000 - todayStartCalendar.get(Calendar.MILLISECOND);
    }

    public boolean isTableExists() {
        return db.tableIsExsit(tableName);
    }

    /**
     * Returns every row in table order, or an empty list when the query throws SQLException.
     */
    public ArrayList<ANObjectItem> getAllItems() {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        String sql = "SELECT * FROM " + tableName;
        try {
            items = cursorToItems(db.rawQuery(sql));
        } catch (SQLException e) {
        }
        return items;
    }

    public ArrayList<ANObjectItem> getTodayItems() {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        Long todayStartMillis = getTodayStartMillis();
        // One day is 60*60*24*1000 = 86,400,000 ms. Both bounds are strict, so a row whose
        // modified equals either midnight is not returned.
        Long tomorrowStartMillis = todayStartMillis + 60 * 60 * 24 * 1000;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", todayStartMillis, tomorrowStartMillis);
        try {
            return cursorToItems(db.rawQuery(sql));
        } catch (SQLException e) {
        }
        // On SQLException this returns null rather than an empty list, and getGroupedItems checks
        // for that.
        return null;
    }

    public ArrayList<ANObjectItem> getYesterdayItems() {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        Long todayStartMillis = getTodayStartMillis();
        Long yesterdayStartMillis = todayStartMillis - 60 * 60 * 24 * 1000;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", yesterdayStartMillis, todayStartMillis);
        try {
            return cursorToItems(db.rawQuery(sql));
        } catch (SQLException e) {
        }
        return null;
    }

    public ArrayList<ANObjectItem> getWeekAgoItems() {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        Long todayStartMillis = getTodayStartMillis();
        Long yesterdayStartMillis = todayStartMillis - 60 * 60 * 24 * 1000;
        // Seven days is 604,800,000 ms, which still fits in an int, so this product needs no long
        // literal.
        Long weekAgoMillis = todayStartMillis - 7 * 60 * 60 * 24 * 1000;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", weekAgoMillis, yesterdayStartMillis);
        try {
            return cursorToItems(db.rawQuery(sql));
        } catch (SQLException e) {
        }
        return null;
    }

    public ArrayList<ANObjectItem> getMonthAgoItems() {
        ArrayList<ANObjectItem> items = new ArrayList<>();
        Long todayStartMillis = getTodayStartMillis();
        Long weekAgoMillis = todayStartMillis - 7 * 60 * 60 * 24 * 1000;
        // Thirty days is 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), so the 30L
        // literal keeps the product from overflowing as an int.
        Long monthAgoMillis = todayStartMillis - 30L * 60 * 60 * 24 * 1000;
        String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC", monthAgoMillis, weekAgoMillis);
        try {
            return cursorToItems(db.rawQuery(sql));
        } catch (SQLException e) {
        }
        return null;
    }

    /**
     * Builds one flat list for a sectioned view. For each non-empty window, in the order today,
     * yesterday, last week and last month, it adds a header item with only mGroupKey set, then
     * that window's rows newest first. Example: two rows today, none yesterday and one from four
     * days ago give [today header, row, row, week header, row]. Rows older than thirty days, and
     * rows lying exactly on a window boundary, appear in no group.
     */
    public ArrayList<ANObjectItem> getGroupedItems() throws Exception {
        ArrayList<ANObjectItem> histories = new ArrayList<ANObjectItem>();
        ArrayList<ANObjectItem> todayItems = new ArrayList<>();
        todayItems = getTodayItems();
        if (todayItems != null && todayItems.size() > 0) {
            ANObjectItem anItem = new ANObjectItem();
            anItem.mGroupKey = groupTitles[0];
            histories.add(anItem);
            histories.addAll(todayItems);
        }

        ArrayList<ANObjectItem> yesterdayItems = getYesterdayItems();
        if (yesterdayItems != null && yesterdayItems.size() > 0) {
            ANObjectItem anItem = new ANObjectItem();
            anItem.mGroupKey = groupTitles[1];
            histories.add(anItem);
            histories.addAll(yesterdayItems);
        }

        ArrayList<ANObjectItem> weekAgoItems = getWeekAgoItems();
        if (weekAgoItems != null && weekAgoItems.size() > 0) {
            ANObjectItem anItem = new ANObjectItem();
            anItem.mGroupKey = groupTitles[2];
            histories.add(anItem);
            histories.addAll(weekAgoItems);
        }

        ArrayList<ANObjectItem> monthAgoItems = getMonthAgoItems();
        if (monthAgoItems != null && monthAgoItems.size() > 0) {
            ANObjectItem anItem = new ANObjectItem();
            anItem.mGroupKey = groupTitles[3];
            histories.add(anItem);
            histories.addAll(monthAgoItems);
        }
        return histories;
    }

    public Boolean openDatabase() {
        return db.connect();
    }

    public boolean insertBatch(List<ANObjectItem> items) {
        SQLiteDatabase database = db.getSQLiteDatabase();
        // Returns false without writing anything when there is no open database or the list is
        // null or empty.
        if (db.getSQLiteDatabase() == null || CommonUtils.isNullOrEmpty(items)) {
            return false;
        }
        boolean isSuccessful = true;
        SQLiteStatement insertStatement = null;
        try {
            // The statement is compiled once and rebound for each item. Empty or null strings are
            // bound as "" because bindString rejects null.
            insertStatement = database.compileStatement("INSERT INTO " + tableName + "(docid,display,docname,doctype,size,rev,modified,mparentdocid) VALUES(?,?,?,?,?,?,?,?)");
            database.beginTransaction();
            for (ANObjectItem anItem : items) {
                insertStatement.bindString(1, TextUtils.isEmpty(anItem.docid) ? "" : anItem.docid);
                insertStatement.bindString(2, TextUtils.isEmpty(anItem.display) ? "" : anItem.display);
                insertStatement.bindString(3, TextUtils.isEmpty(anItem.docname) ? "" : anItem.docname);
                insertStatement.bindString(4, TextUtils.isEmpty(anItem.doctype) ? "" : anItem.doctype);
                insertStatement.bindLong(5, anItem.size);
                insertStatement.bindString(6, TextUtils.isEmpty(anItem.otag) ? "" : anItem.otag);
                // The modified column takes the item's own mDownloadDate here, while insert writes
                // the current time instead.
                insertStatement.bindLong(7, anItem.mDownloadDate);
                insertStatement.bindString(8, TextUtils.isEmpty(anItem.mParentDocId) ? "" : anItem.mParentDocId);
                // A failed row ends the loop. Because setTransactionSuccessful is then skipped,
                // endTransaction rolls back every row already written in this batch, so either all
                // items are stored or none are. A thrown exception, such as a duplicate docid,
                // takes the same path through the catch block.
                if (insertStatement.executeInsert() < 0) {
                    isSuccessful = false;
                    break;
                }
            }
            if (isSuccessful) {
                database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            isSuccessful = false;
        } finally {
            // If compileStatement threw before beginTransaction, there is no transaction to end,
            // and the exception that endTransaction raises is swallowed here.
            try {
                if (database != null) {
                    database.endTransaction();
                }
            } catch (Exception e) {

            }
            if (insertStatement != null) {
                insertStatement.close();
            }
        }
        return isSuccessful;
    }

    public void insert(ANObjectItem item) {
        // Removing the old row first avoids the UNIQUE docid conflict, so inserting a known
        // document replaces its row with a fresh timestamp.
        if (exists(item.getDocid())) {
            deleteByDocid(item.docid);
        }
        String sql = "INSERT INTO " + tableName + "(docid,display,docname,doctype,size,rev,modified,mparentdocid) VALUES(?,?,?,?,?,?,?,?)";
        // Size and time are bound as strings to match the TEXT columns. The time is the current
        // millisecond clock multiplied by 1000.
        Object[] bindArgs = new Object[]{item.docid, item.display, item.docname, item.doctype, String.valueOf(item.size), item.otag, String.valueOf(Calendar.getInstance().getTimeInMillis() * 1000), item.mParentDocId};
        db.execSQL(sql, bindArgs);
    }

    /**
     * Returns null when no row has this docid, otherwise an item filled like cursorToItems fills
     * one, except that modified goes into mDownloadDate rather than mModified. A modified or size
     * value that is not numeric text makes Long.valueOf throw NumberFormatException.
     */
    public ANObjectItem getItem(String docid) {
        ANObjectItem anItem = new ANObjectItem();
        if (!exists(docid)) {
            return null;
        }
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ? ";
        String[] bindArgs = new String[]{docid};
        Cursor cursor = db.rawQuery(sql, bindArgs);
        while (cursor.moveToNext()) {
            anItem.docid = docid;
            anItem.display = cursor.getString(cursor.getColumnIndex("display"));
            anItem.docname = cursor.getString(cursor.getColumnIndex("docname"));
            anItem.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
            anItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
            anItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
            String modified = cursor.getString(cursor.getColumnIndex("modified"));
            // Skips both a SQL NULL and a stored text value "null".
            if (modified != null && !"null".equals(modified)) {
                anItem.mDownloadDate = Long.valueOf(modified);
            }
            String size = cursor.getString(cursor.getColumnIndex("size"));
            if (size != null) {
                anItem.size = Long.valueOf(size);
            }
            anItem.mIsDirectory = false;
        }
        cursor.close();
        return anItem;
    }

    /**
     * 记录是否存在(根据docid判断)
     */
    public boolean exists(String docid) {
        Cursor cursor = null;
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
        // String.valueOf turns a null docid into the text "null", because rawQuery arguments
        // cannot be null.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(docid)});
        // A null cursor counts as no match.
        if (cursor == null) {
            return false;
        }
        boolean exist = cursor.moveToNext();
        cursor.close();
        return exist;
    }

    /**
     * createTable runs only from the constructor, so after a drop the table exists again only once
     * a new CommonHistoryStore is built.
     */
    public void dropTable() {
        String sql = "drop table IF  EXISTS "
                + tableName;
        db.execSQL(sql);
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    public void deleteByDocid(String docid) {
        if (exists(docid)) {
            String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
            db.execSQL(sql, new Object[]{String.valueOf(docid)});
        }
    }

    /**
     * Does nothing when the docid is absent. A null display or docname is stored as the text
     * "null" because of String.valueOf.
     */
    public void updateNames(String docid, String display, String docname) {
        if (exists(docid)) {
            String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
            db.execSQL(sql, new Object[]{String.valueOf(display), String.valueOf(docname), String.valueOf(docid)});
        }
    }

    /**
     * Deletes every row but keeps the table and its schema.
     */
    public void clearTable() {
        String sql = "delete from " + tableName;
        db.execSQL(sql);
    }

    /**
     * Reads every row into a new item with mIsDirectory false and closes the cursor in the finally
     * block. A null cursor yields an empty list, and an SQLException mid-read returns the rows
     * read so far.
     */
    private ArrayList<ANObjectItem> cursorToItems(Cursor cursor) {
        ArrayList<ANObjectItem> anItems = new ArrayList<>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return anItems;
        }
        try {
            while (cursor.moveToNext()) {
                ANObjectItem anItem = new ANObjectItem();
                anItem.docid = cursor.getString(cursor.getColumnIndex("docid"));
                anItem.display = cursor.getString(cursor.getColumnIndex("display"));
                anItem.docname = cursor.getString(cursor.getColumnIndex("docname"));
                anItem.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                anItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
                anItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
                String modified = cursor.getString(cursor.getColumnIndex("modified"));
                if (modified != null && !"null".equals(modified)) {
                    anItem.mModified = Long.valueOf(modified);
                }
                String size = cursor.getString(cursor.getColumnIndex("size"));
                if (size != null) {
                    anItem.size = Long.valueOf(size);
                }
                anItem.mIsDirectory = false;
                anItems.add(anItem);
            }
        } catch (SQLException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return anItems;
    }
}
