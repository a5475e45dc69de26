/*
 * Keeps a per-account history of previewed documents in one table of the SQLite file
 * db/<account>/anyshare.db, with one row per docid. The constructor opens the file through
 * SqliteUtil and creates the table if it is missing. save replaces any row with the same docid;
 * getItem and getAll map rows back to ANObjectItem; updateDisplay, delete and clear change rows in
 * place. Every column is stored as text, so size and modified are written with String.valueOf and
 * read back with Long.valueOf.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.IOException;
import java.util.ArrayList;

public class FilePreviewHistoryDb {
	private String databaseName = "anyshare.db";// 目标数据库名称

	private String tableName = "t_filepreviewhistory_base";// 目标表名称
	private SqliteUtil database;

	public FilePreviewHistoryDb() {
		// The account name picks the database directory; when no account is saved, the path uses
		// "defualt".
		String userAccount = SharedPreference.getString("account","defualt");
		try {
			database = SqliteUtil.getInstance(new SdcardFileUtil().creatSDFile(
					"db/" + userAccount + "/" + databaseName).getAbsolutePath());
			// If the file cannot be created, database stays null and later calls on this instance
			// do nothing: queries find no rows and open reports false.
			createTable();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void createTable() {
		// The existence check skips the CREATE when the table is already there, and IF NOT EXISTS
		// would also make a repeated create harmless.
		if (!database.tableIsExsit(tableName)) {
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ tableName
					+ " ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,"
					+ "PRIMARY KEY(docid))";
			database.execSQL(sql);
		}
	}

	public void save(ANObjectItem item) {
		if (database == null) {
			return;
		}
		// Deleting the old row first turns the insert into a replace: docid is the primary key, so
		// a second row with the same docid would break the constraint.
		if (hasItem(item.getDocid())) {
			delete(item.docid);
		}
		String sql = "INSERT INTO " + tableName + "(docid,display,docname,doctype,size,parentpath,rev,modified) "
				+ "VALUES(?,?,?,?,?,?,?,?)";
		// Values follow the column order of the INSERT: otag goes into rev and mDownloadDate into
		// modified, and size and modified are both stored as text.
		Object[] args = new Object[] { item.docid, item.display, item.docname, item.doctype,String.valueOf(item.size),
				item.mParentPath,item.otag,String.valueOf(item.mDownloadDate)};
		database.execSQL(sql, args);
	}

	public boolean hasItem(String docid) {
		if (database == null) {
			return false;
		}
		String sql = "SELECT * FROM " + tableName
				+ " WHERE docid = ?";
		// String.valueOf turns a null docid into the text "null", so a null id is looked up as
		// that string.
		Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(docid) });
		if (cursor == null) {
			return false;
		} else {
			// Only whether a first row exists matters, and the cursor is closed before returning
			// so each check frees it.
			boolean hasItem = cursor.moveToNext();
			cursor.close();
			return hasItem;
		}
	}

	public void clear() {//清除所有预览记录
		if (database == null) {
			return;
		}
		String sql = "delete from " + tableName;
		database.execSQL(sql);
	}

	public ArrayList<ANObjectItem> getAll(){
		ArrayList<ANObjectItem> list = new ArrayList<ANObjectItem>();
		if (database == null) {
			return list;
		}
		String sql = "SELECT * FROM " + tableName;
		try {
			// If rawQuery throws, the catch keeps list as the empty list created above.
			list =readItems(database.rawQuery(sql));
		} catch (SQLException e) {

		}
		return list;
	}


	public void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 移除此条预览记录
	 * @param docid
	 */
	public void delete(String docid) {
		// If the item is not in the database, then nothing to delete
		if (hasItem(docid)) {
			// No null check on database is needed here, because hasItem returns false when
			// database is null, so this branch only runs with an open database.
			String sql = "DELETE FROM " + tableName
					+ " WHERE docid = ?";
			database.execSQL(sql, new Object[] { String.valueOf(docid) });
		}
	}

	public void updateDisplay(String docid,String display){
		if (hasItem(docid)) {
			String sql = "UPDATE " + tableName
					+ " SET display = ? WHERE docid = ?";
			// String.valueOf stores a null display as the text "null".
			database.execSQL(sql, new Object[] { String.valueOf(display), String.valueOf(docid) });
		}
	}

	public ANObjectItem getItem(String docid,String rev,String docname) {
		ANObjectItem item = new ANObjectItem();
		// An unknown docid gives null. If the row exists but the rev or docname filter excludes
		// it, the loop never runs and a blank ANObjectItem is returned instead of null.
		if (hasItem(docid)) {
			StringBuffer strBuf = new StringBuffer("SELECT * FROM " + tableName
					+ " WHERE docid = ? ");
			ArrayList<Object> llist = new ArrayList<Object>();
			llist.add(docid);
			// A null or empty rev or docname is left out of the WHERE clause, so getItem("d1",
			// null, null) matches on docid alone, while getItem("d1", "r2", null) also needs rev =
			// "r2".
			if (!TextUtils.isEmpty(rev)) {
				strBuf.append("    and rev=?");
				llist.add(rev);
			}
			if (!TextUtils.isEmpty(docname)) {
				strBuf.append("    and docname=?");
				llist.add(docname);
			}

			String sql = strBuf.toString();
			String[] args = new String[llist.toArray().length];
			// rawQuery takes String[] bind values, and every element added above is a String, so
			// the cast holds.
			for (int i = 0; i < llist.toArray().length; i++) {// 要求数组每个成员为String 类型
				args[i] = (String) llist.toArray()[i];
			}
			Cursor cursor = database.rawQuery(sql, args);
			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				item.docid = docid;
				item.docname = cursor.getString(cursor.getColumnIndex("docname"));
				item.display = cursor.getString(cursor.getColumnIndex("display"));
				item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				String downloadDate = cursor.getString(cursor.getColumnIndex("modified"));
				// A modified value that is SQL NULL or the text "null" leaves mDownloadDate at its
				// default; any other value is parsed as a long.
				if(downloadDate!=null && !"null".equals(downloadDate)){
					item.mDownloadDate = Long.valueOf(downloadDate);
				}
				String size = cursor.getString(cursor.getColumnIndex("size"));
				if(size!=null){
					item.size = Long.valueOf(size);
				}
				item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
				item.otag = cursor.getString(cursor.getColumnIndex("rev"));
				// Rows in this table are always read back as files, never folders.
				item.mIsDirectory = false;
			}
			cursor.close();
			return item;
		}
		return null;
	}
	/**
	 * Reads each remaining row into a new ANObjectItem, parsing it the same way as getItem, and
	 * closes the cursor in finally; an SQLException part-way through returns the items gathered so
	 * far.
	 */
	private ArrayList<ANObjectItem> readItems(Cursor cursor) {
		ArrayList<ANObjectItem> collections = new ArrayList<ANObjectItem>();
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return collections;
		}
		try {
			while (cursor.moveToNext()) {
				ANObjectItem item = new ANObjectItem();
				item.docid = cursor.getString(cursor.getColumnIndex("docid"));
                item.display = cursor.getString(cursor.getColumnIndex("display"));
                item.docname = cursor.getString(cursor.getColumnIndex("docname"));
				item.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				item.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
				item.otag = cursor.getString(cursor.getColumnIndex("rev"));
				String downloadDate = cursor.getString(cursor.getColumnIndex("modified"));
				if(downloadDate!=null && !"null".equals(downloadDate)){
					item.mDownloadDate = Long.valueOf(downloadDate);
				}
				String size = cursor.getString(cursor.getColumnIndex("size"));
				if(size!=null){
					item.size = Long.valueOf(size);
				}
				item.mIsDirectory = false;
				collections.add(item);
			}
			return collections;
		} catch (SQLException e) {
			return collections;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 连接数据库
	 */
	public Boolean open() {
		// Returns whatever SqliteUtil.connect reports for the opened file.
		if (database == null) {
			return false;
		}
		return database.connect();
	}
}
