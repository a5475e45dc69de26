/*
 * Keeps a per-account SQLite table of recently opened documents and reads it back as
 * Five_ANObjectItem lists. insertItem deletes any row with the same docid before inserting, so the
 * entry is rewritten with a fresh modified time. insertItems writes a batch in one transaction.
 * Reads return single rows or time buckets measured from local midnight: today, yesterday, the
 * rest of the past week and the rest of the past 30 days. getGroupedItems joins the non-empty
 * buckets with title items that FileListAdapter draws as section headers, and every method works
 * on the database the constructor opened.
 */
package com.lanmeto.anyshare.history.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ListUtils;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryDbHelper{
	
	private final static String TAG = "Five_CommonHistoryDBHelper";
	
	private DatabaseManager database;
	private Context context;
	/**
	 * The file is placed under db/<account>/ in the cache, so each account keeps its own history.
	 */
	private String dbName = "anyshare.db";
	private String tableName = "t_commonhistory_base";
	/**
	 * Indexes 0 to 3 are today, yesterday, seven days and thirty days; getGroupedItems relies on
	 * this order.
	 */
	private String[] groupTitles;
	
	public HistoryDbHelper(Context context){
		this.context = context;
		this.groupTitles = new String[] {this.context.getResources().getString(R.string.today),
				this.context.getResources().getString(R.string.yesterday),
				this.context.getResources().getString(R.string.seven_days_ago),
				this.context.getResources().getString(R.string.thirty_days_ago)};
		// Accounts with no stored value share the fallback directory "defualt".
		String account = AppPreferences.getStringValue("account", "defualt", context);
		try {
			database = DatabaseManager.getInstance(context,new FileCacheManager(context)
				.createCacheFile("db"+"/"+account+"/"+dbName).getAbsolutePath());
			createTable();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建表 t_commonhistory_base
	 * docid TEXT NOT NULL UNIQUE
	 * display TEXT
	 * docname TEXT
	 * doctype TEXT
	 * size TEXT
	 * rev TEXT
	 * modified TEXT
	 * mparentdocid TEXT
	 */
	private void createTable(){
		// Every column, including size and modified, is TEXT, so numbers come back as strings and
		// are parsed with Long.valueOf on read.
		if(!database.tableExists(tableName)){
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName  + " (" +
				 "[docid] TEXT NOT NULL UNIQUE," +
				 "[display] TEXT," +
				 "[docname] TEXT," +
				 "[doctype] TEXT," +
				 "[size] TEXT," +
				 "[rev] TEXT," +
				 "[modified] TEXT," +
				 "[mparentdocid] TEXT," +
				 "PRIMARY KEY(docid))";
			database.execQuietly(sql);
		}
	}
	
	private Long getTodayStartMillis(){
		Calendar calendar = Calendar.getInstance(); //创建日历类
		Long now = calendar.getTimeInMillis();//当前时间
		int hour = calendar.get(Calendar.HOUR_OF_DAY);// 时
		int minute = calendar.get(Calendar.MINUTE);// 分
		int second = calendar.get(Calendar.SECOND);// 秒
		// Subtracts the whole hours, minutes and seconds elapsed today but keeps the current
		// second's milliseconds. At 10:30:15.250 it subtracts (36000+1800+15)*1000 = 37,815,000
		// ms, giving local midnight plus 250 ms. The int product peaks at 86,399,000, so it stays
		// within int range.
		Long todayStart = now - (hour*60*60+minute*60+second)*1000;
		return todayStart;
	}

	/**
	 * 插入项目
	 */
	public void insertItem(Five_ANObjectItem item){
		//存在针对docid判重，更新显示时间，表明最近打开
		if(hasItem(item.getDocid())){
			// Without this delete, the UNIQUE constraint on docid would reject the insert below.
			deleteItem(item.docid);
		}
		String sql = "INSERT INTO " + tableName  + "(docid,display,docname,doctype,size,rev,modified,mparentdocid) "
				+ "VALUES(?,?,?,?,?,?,?,?)";
		// size is written as text and otag fills the rev column. modified is the current time in
		// milliseconds times 1000, so 1000 ms is stored as "1000000".
		Object[] objs = new Object[]{item.docid,item.display,
				item.docname,item.doctype,String.valueOf(item.size),item.otag,
				String.valueOf(Calendar.getInstance().getTimeInMillis()*1000),item.mParentDocId};
		database.execSql(sql, objs);
	}
	
	/**
	 * 查询项目
	 */
	public Five_ANObjectItem findItem(String docid){
		Five_ANObjectItem item = new Five_ANObjectItem();
		// Returns null when no row matches; otherwise it returns a new item filled from the row,
		// with unset columns left at their defaults.
		if(hasItem(docid)){
			String sql = "SELECT * FROM " + tableName + " WHERE docid = ? ";
			String[] args = new String[]{docid};
			Cursor cursor = database.rawQueryWithArgs(sql,args);
			while(cursor.moveToNext()){
				item.docid = docid;
				item.display = cursor.getString(cursor.getColumnIndex("display"));
				item.docname = cursor.getString(cursor.getColumnIndex("docname"));
				item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				item.otag = cursor.getString(cursor.getColumnIndex("rev"));
				item.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
				// Unlike toItemList, this stores modified in mDownloadDate, and the literal text
				// "null" counts as absent.
				String modifed = cursor.getString(cursor.getColumnIndex("modified"));
				if(modifed != null && !"null".equals(modifed)){
					item.mDownloadDate = Long.valueOf(modifed);
				}
				String size = cursor.getString(cursor.getColumnIndex("size"));
				if(size != null){
					item.size = Long.valueOf(size);
				}
				// Rows read here always come back as files.
				item.mIsDirectory = false;
			}
			cursor.close();
			return item;
		}
		return null;
	}
	
	/**
	 * 更新项目
	 * @param docid
	 * @param display
	 * @param docname
	 */
	public void updateItem(String docid,String display,String docname){
		// Only display and docname change, and modified is kept; an unknown docid does nothing.
		if(hasItem(docid)){
			String sql = "UPDATE " + tableName + " SET display = ?, docname = ? WHERE docid = ?";
			database.execSql(sql, new Object[]{display, docname, String.valueOf(docid)});
		}
	}
	
	/**
	 * 是否已经存在
	 */
	public boolean hasItem(String docid){
		// 转义单引号，避免拼接出错误的 SQL
		String sql = String.format("SELECT * FROM " + tableName +  " WHERE docid = '%s'",String.valueOf(docid).replace("'", "''"));
		Cursor cursor = database.rawQuery(sql);
		// A null cursor counts as not found.
		if(cursor == null){
			return false;
		}
		boolean found = cursor.moveToNext();
		cursor.close();
		return found;
	}
	
	/**
	 * 删除项目
	 */
	public void deleteItem(String docid){
		// A missing row is skipped without issuing a DELETE.
		if(hasItem(docid)){
			String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
			database.execSql(sql, new Object[]{String.valueOf(docid)});
		}
	}
	
	/**
	 * 删除表
	 */
	public void dropTable(){
		// createTable runs only in the constructor, so after this the table stays absent until a
		// new helper is built.
		String sql = "drop table IF  EXISTS " + tableName;
		database.execQuietly(sql);
	}
	
	/**
	 * date group
	 */
	public ArrayList<Five_ANObjectItem> getGroupedItems() throws Exception{
		ArrayList<Five_ANObjectItem> listitems = new ArrayList<>();
		ArrayList<Five_ANObjectItem> items = new ArrayList<>();
		
		// Buckets are appended from the newest range to the oldest, each preceded by a title item
		// that carries only mGroupKey. A null or empty bucket adds neither title nor rows, and
		// rows inside a bucket come newest first.
		ArrayList<Five_ANObjectItem> todayitems = getTodayItems();
		if(todayitems != null && todayitems.size() > 0 ){
			Five_ANObjectItem titleitem = new Five_ANObjectItem();
			titleitem.mGroupKey = groupTitles[0];
			listitems.add(titleitem);
			listitems.addAll(todayitems);
		}
		
		ArrayList<Five_ANObjectItem> yesterdayitems = getYesterdayItems();
		if(yesterdayitems != null && yesterdayitems.size() > 0 ){
			Five_ANObjectItem titleitem = new Five_ANObjectItem();
			titleitem.mGroupKey = groupTitles[1];
			listitems.add(titleitem);
			listitems.addAll(yesterdayitems);
		}
		
		ArrayList<Five_ANObjectItem> sevenitems = getRecentWeekItems();
		if(sevenitems != null && sevenitems.size() > 0 ){
			Five_ANObjectItem titleitem = new Five_ANObjectItem();
			titleitem.mGroupKey = groupTitles[2];
			listitems.add(titleitem);
			listitems.addAll(sevenitems);
		}
		
		ArrayList<Five_ANObjectItem> monthitems = getRecentMonthItems();
		if(monthitems != null && monthitems.size() > 0 ){
			Five_ANObjectItem titleitem = new Five_ANObjectItem();
			titleitem.mGroupKey = groupTitles[3];
			listitems.add(titleitem);
			listitems.addAll(monthitems);
		}
		return listitems;
	}
	
	/**
	 * 查询七天内记录
	 */
	public ArrayList<Five_ANObjectItem> getRecentWeekItems(){
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		Long todayStart = getTodayStartMillis();
		// Seven days is 604,800,000 ms, which still fits an int.
		Long yesterDayStart = todayStart - 1000 * 60 * 60 * 24;
		Long weekStart = todayStart - 1000 * 60 * 60 * 24 * 7;
		// The bounds are exclusive: only rows strictly between seven days and one day before
		// today's start match, so a value equal to a bound lands in no bucket.
		String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC",weekStart,yesterDayStart);
		try {
			Cursor cursor = database.rawQuery(sql);
			return toItemList(cursor);
		} catch (SQLException e) {
			// Returning null here makes getGroupedItems leave this bucket out.
			return null;
		}
	}
	
	/**
	 * 查询30天内记录
	 */
	public ArrayList<Five_ANObjectItem> getRecentMonthItems(){
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		Long todayStart = getTodayStartMillis();
		// The 1000L forces long arithmetic: 30 days is 2,592,000,000 ms, which is above int's
		// 2,147,483,647.
		Long monthBeforeStart = todayStart - 1000L * 60 * 60 * 24 * 30;
		Long weekStart = todayStart - 1000 * 60 * 60 * 24 * 7;
		// Covers what the week bucket doesn't: strictly between 30 days and seven days before
		// today's start.
		String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC",monthBeforeStart,weekStart);
		try {
			Cursor cursor = database.rawQuery(sql);
			return toItemList(cursor);
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * 查询所有
	 */
	public ArrayList<Five_ANObjectItem> getAllItems(){
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		// Unfiltered and unordered; on an error it returns an empty list, while the bucket queries
		// return null.
		String sql = "SELECT * FROM " + tableName;
		try {
			Cursor cursor = database.rawQuery(sql);
			return toItemList(cursor);
		} catch (SQLException e) {
		}
		return items;
	}
	
	/**
	 * 查询当天记录，后到先返回
	 */
	public ArrayList<Five_ANObjectItem> getTodayItems(){
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		Long start = getTodayStartMillis();
		// One day is 86,400,000 ms; both bounds carry the leftover milliseconds from
		// getTodayStartMillis.
		Long end = start + 1000 * 60 * 60 * 24;
		String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC",start,end);

		try {
			Cursor cursor = database.rawQuery(sql);
			return toItemList(cursor);
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * 查询昨天记录
	 */
	public ArrayList<Five_ANObjectItem> getYesterdayItems(){
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		Long todayStart = getTodayStartMillis();
		Long yesterDayStart = todayStart - 1000 * 60 * 60 * 24;
		// Yesterday ends exactly where today's range begins, and both bounds are exclusive.
		String sql = String.format("SELECT * FROM " + tableName + " WHERE modified > '%s' AND modified < '%s' ORDER BY modified DESC",yesterDayStart,todayStart);
		try {
			Cursor cursor = database.rawQuery(sql);
			return toItemList(cursor);
		} catch (SQLException e) {
			return null;
		}
	}
	
	/**
	 * table exist
	 */
	public boolean hasTable(){
		return database.tableExists(tableName);
	}
	
	/**
	 * clean table
	 */
	public void clearItems(){
		// Removes every row but keeps the table, unlike dropTable.
		String sql = "delete from "+tableName;
		database.execQuietly(sql);
	}
	
	/**
	 * 批量插入
	 */
	public boolean insertItems(final List<Five_ANObjectItem> items){
		// Uses the underlying SQLiteDatabase directly so all rows share one compiled statement and
		// one transaction.
		SQLiteDatabase db = database.getDatabase();
		if(database.getDatabase() == null){
			return false;
		}
		// Null or empty input returns false without touching the database.
		if (ListUtils.nullOrEmpty(items))
			return false;
		SQLiteStatement statement = null;
		try {
			String sql = "INSERT INTO " + tableName  + "(docid,display,docname,doctype,size,rev,modified,mparentdocid) " +
					"VALUES(?,?,?,?,?,?,?,?)";
			statement = db.compileStatement(sql);
			db.beginTransaction();
			for (Five_ANObjectItem item : items) {
				// Null or empty strings are bound as "" because bindString rejects null.
				statement.bindString(1, TextUtils.isEmpty(item.docid) ? "" : item.docid);
				statement.bindString(2, TextUtils.isEmpty(item.display) ? "" : item.display);
				statement.bindString(3, TextUtils.isEmpty(item.docname) ? "" : item.docname);
				statement.bindString(4, TextUtils.isEmpty(item.doctype) ? "" : item.doctype);
				statement.bindLong(5, item.size);
				statement.bindString(6, TextUtils.isEmpty(item.otag) ? "" : item.otag);
				// Unlike insertItem, modified takes the item's own mDownloadDate rather than the
				// current time.
				statement.bindLong(7, item.mDownloadDate);
				statement.bindString(8, TextUtils.isEmpty(item.mParentDocId)? "" : item.mParentDocId);
				long rowId = statement.executeInsert();
				if (rowId < 0L) {
					// 插入失败时不提交事务
					return false;
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception, such as a duplicate docid hitting the UNIQUE constraint, also lands
			// here before setTransactionSuccessful, so endTransaction below rolls back every row
			// of the batch.
			return false;
		} finally {
			if (statement != null)
				statement.close();
			if (db != null)
				try {
					// Commits only if setTransactionSuccessful ran; errors from ending the
					// transaction are ignored.
					db.endTransaction();
				} catch (Exception e) {
				}
		}
		return true;
	}

	/**
	 * 关闭数据库
	 */
	public void close(){
		// The null check covers a helper whose constructor left database unset.
		if(database != null){
			database.close();
		}
	}
	
	/**
	 * parse data
	 */
	private ArrayList<Five_ANObjectItem> toItemList(Cursor cursor){
		// Returns an empty list for a null cursor; a SQLException partway through keeps the rows
		// parsed so far.
		ArrayList<Five_ANObjectItem> items = new ArrayList<Five_ANObjectItem>();
		if(cursor == null){
			return items;
		}
		try{
			while(cursor.moveToNext()){
				Five_ANObjectItem item = new Five_ANObjectItem();
				item.docid = cursor.getString(cursor.getColumnIndex("docid"));
				item.display = cursor.getString(cursor.getColumnIndex("display"));
				item.docname = cursor.getString(cursor.getColumnIndex("docname"));
				item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				item.otag = cursor.getString(cursor.getColumnIndex("rev"));
				item.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
				// Stored in mModified, which FileListAdapter divides by 1000 before formatting.
				String modified = cursor.getString(cursor.getColumnIndex("modified"));
				if(modified != null && !"null".equals(modified)){
					item.mModified = Long.valueOf(modified);
				}
				String size = cursor.getString(cursor.getColumnIndex("size"));
				if(size != null){
					item.size = Long.valueOf(size);
				}
				item.mIsDirectory = false;
				items.add(item);
			}
			cursor.close();
		}catch(SQLException e){
		}
		return items;
	}
	
	public Boolean isOpen(){
		return database.isOpen();
	}
}
