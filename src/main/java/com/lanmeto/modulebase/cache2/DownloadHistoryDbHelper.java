/*
 * Keeps a per-account record of downloaded documents in a SQLite table keyed by docid, and
 * converts rows to and from ANObjectItem. The constructor finds the database file at
 * "db/<account>/anyshare.db" through SdcardFileUtil and gets a SqliteUtil for it. Every statement
 * then takes its table name from the tableName field at the moment of the call. Single writes go
 * through SqliteUtil.execSQL. Batch writes run inside one transaction on the SQLiteDatabase that
 * SqliteUtil exposes. List reads pass their cursor to readCursor, while the single-item lookups
 * repeat the same column mapping inline.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DownloadHistoryDbHelper {

	private static final String TAG = "DownloadedHistoryDBHelper";
	/**
	 * Assigned only in the constructor, and it stays null when creating the SD-card file throws
	 * IOException; close() is the method that tests for that case.
	 */
	private SqliteUtil database;
	private String dbName = "anyshare.db";
	/**
	 * Concatenated into every SQL statement below; switchToNewTable and switchToBaseTable swap it
	 * between two names, so calls made after a switch act on the other table.
	 */
	private String tableName = "t_downloadhistory_base";

	public DownloadHistoryDbHelper() {
		// The stored account name selects the subdirectory, so each account gets its own database
		// file; when no account is stored, the literal fallback passed here is used.
		String account = SharedPreference.getString("account","defualt");
		try {
			String path = "db/"+account+"/"+dbName;
			database = SqliteUtil.getInstance(
                    new SdcardFileUtil().creatSDFile(path).getAbsolutePath());
		} catch (IOException e) {
            e.printStackTrace();
		}
	}

	/**
	 * The tableIsExsit check and the IF NOT EXISTS clause both stop a second creation. size and
	 * modified are TEXT columns, which is why writes pass them through String.valueOf and reads
	 * parse them with Long.valueOf.
	 */
	private void createTable() {
		if (!database.tableIsExsit(tableName)) {
			String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
					+ "[docid] TEXT NOT NULL UNIQUE,"
					+ "[display] TEXT,"
					+ "[docname] TEXT,"
					+ "[doctype] TEXT,["
					+ "size"
					+ "] TEXT,"
					+ "[parentpath] TEXT,"
					+ "[rev] TEXT,"
					+ "[modified] TEXT,"
					+ "PRIMARY KEY("
					+ "docid"
					+ "))";

			database.execSQL(sql);
		}
	}

	private void switchToNewTable() {
		tableName = "t_downloadhistory_new";
	}

	private void switchToBaseTable() {
		tableName = "t_downloadhistory_base";
	}

    /**
     * 根据docid删除一条数据
     */
	public void deleteItem(ANObjectItem item) {
		String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
		// String.valueOf turns a null docid into the text "null", so such a call matches only a
		// row stored with that literal, never SQL NULL.
		database.execSQL(sql, new Object[]{String.valueOf(item.docid)});
	}

	/**
	 * 判断docid是否已经在数据库存在
	 */
	public boolean exists(String docId, String docname, String strMd5) {
	    // Only docId takes part in the lookup; docname and strMd5 are not read. The result is true
	    // when the cursor has at least one row and false when rawQuery returns null.
	    String sql  = "SELECT * FROM " + tableName + " WHERE docid = ?";
	    Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(docId)});

	    if (cursor == null) {
	        return false;
        }
	    boolean isExists = cursor.moveToNext();
	    cursor.close();
		return isExists;
	}

	public void clear() {
		String sql = "delete from " + tableName;
		database.execSQL(sql);
	}

	public void dropTable() {
		String sql = "drop table IF  EXISTS " + tableName;
		database.execSQL(sql);
	}

	/**
	 * 获取已下载的列表，以日期降序排序
	 */
	public ArrayList<ANObjectItem> queryAll() {
		ArrayList<ANObjectItem> objectItems = new ArrayList<ANObjectItem>();
		String sql = "SELECT * FROM " + tableName
				+ " order by  modified desc";
		// If the query throws SQLException, the empty list created above is returned instead of
		// propagating the error.
		try {
			objectItems = readCursor(database.rawQuery(sql));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return objectItems;
	}

	public boolean tableExists()
	{
		boolean isExist =  database.tableIsExsit(tableName);

		return isExist;
	}

	/**
	 * 批量删除已下载列表
	 */
	public boolean deleteItems(@NonNull List<ANObjectItem> items) {
		// All deletes run in one transaction. If an exception occurs, the method returns false,
		// and because setTransactionSuccessful was never reached, endTransaction in finally does
		// not mark the work successful. An empty list commits nothing and returns true.
		SQLiteDatabase sqlDatabase = database.getSQLiteDatabase();
		try {
			sqlDatabase.beginTransaction();
			for (ANObjectItem m : items) {
				String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
				database.execSQL(sql, new Object[]{String.valueOf(m.docid)});
			}
			sqlDatabase.setTransactionSuccessful();
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		} finally {
			try {
				if (sqlDatabase != null) {
					sqlDatabase.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Writes mDownloadDate into the modified column and otag into rev. Text arguments are bound as
	 * given, so null fields are stored as SQL NULL, unlike insertItems.
	 */
	public void insertItem(ANObjectItem item) {
		String sql = "INSERT INTO " + tableName
				+ "(docid,display,docname,doctype,size,parentpath,rev,modified,mparentdocid,watermark)"
				+ " VALUES(?,?,?,?,?,?,?,?,?,?)";
		Object[] bindArgs = { item.docid, item.display, item.docname,
				item.doctype, String.valueOf(item.size), item.mParentPath,
				item.otag, String.valueOf(item.mDownloadDate),item.mParentDocId,item.waterMarkType};
		database.execSQL(sql, bindArgs);
	}

	/**
	 * 批量插入已下载列表
	 */
	public boolean insertItems(List<ANObjectItem> items) {
		// Returns false without touching the table when there is no SQLiteDatabase or the list is
		// null or empty. A single compiled statement is reused for every item inside one
		// transaction.
		SQLiteDatabase sqlDatabase = database.getSQLiteDatabase();
		if (database.getSQLiteDatabase() == null
				|| CommonUtils.isNullOrEmpty(items)) {
			return false;
		} else {
			SQLiteStatement insertStatement = null;
			try {
				insertStatement = sqlDatabase
								.compileStatement("INSERT INTO "
										+ tableName
										+ "(docid,display,docname,doctype,size,parentpath,rev,modified,mparentdocid,watermark) "
										+ "VALUES(?,?,?,?,?,?,?,?,?,?)");

				sqlDatabase.beginTransaction();
				for (ANObjectItem item : items) {
					// i restarts at 1 for each item, so the ten bind calls always fill slots 1
					// through 10 in the same order as the column list. Every slot is rebound, so
					// no value from the previous item carries over.
					int i = 1;

					// Null or empty text fields are bound as "" so that no slot is left holding an
					// earlier value; watermark falls back to "0" instead.
					insertStatement
							.bindString(
									i++,
									TextUtils.isEmpty(item.docid) ? ""
											: item.docid);
					insertStatement.bindString(i++,
							TextUtils.isEmpty(item.display) ? ""
									: item.display);
					insertStatement.bindString(i++,
							TextUtils.isEmpty(item.docname) ? ""
									: item.docname);
					insertStatement.bindString(i++,
							TextUtils.isEmpty(item.doctype) ? ""
									: item.doctype);
					// size and mDownloadDate are bound as longs; the TEXT affinity of their
					// columns stores them as text, which the readers later parse with
					// Long.valueOf.
					insertStatement.bindLong(i++, item.size);
					insertStatement.bindString(i++,
							TextUtils.isEmpty(item.mParentPath) ? ""
									: item.mParentPath);
					insertStatement.bindString(i++,
							TextUtils.isEmpty(item.otag) ? "" : item.otag);
					insertStatement.bindLong(i++, item.mDownloadDate);
					insertStatement.bindString(i++,TextUtils.isEmpty(item.mParentDocId)?"":item.mParentDocId);
					insertStatement.bindString(i++,TextUtils.isEmpty(item.waterMarkType)?"0":item.waterMarkType);

					// A failed insert, whether reported as a negative row id or thrown and caught
					// below, returns false. endTransaction then runs without
					// setTransactionSuccessful, so no row of the batch is committed.
					if (insertStatement.executeInsert() < 0) {
						return false;
					}
				}
				sqlDatabase.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				return false;
			} finally {
				try {
					if (sqlDatabase != null) {
						sqlDatabase.endTransaction();
					}

				} catch (Exception e) {
				}
				// Closed only after endTransaction, so the statement stays valid for the whole
				// loop.
				if (insertStatement != null) {
					insertStatement.close();
				}
			}
		}
	}


	public void updateNames(String docId,String display,String docname,String keyID){
		// keyID is passed as exists' strMd5 argument, which exists ignores, so only docId decides
		// whether the update runs.
		if(exists(docId, docname, keyID)){
			String sql = "UPDATE "+tableName+" SET display = ?, docname = ? WHERE docid = ?";
			database.execSQL(sql, new Object[]{String.valueOf(display), String.valueOf(docname), String.valueOf(docId)});
		}
	}

	/**
	 * Returns null only when rawQuery gives no cursor. When no row matches, it returns a fresh
	 * ANObjectItem with no fields set. docname is copied from display, not read from its own
	 * column.
	 */
	public ANObjectItem queryItem(String docid, String rev, String file_key_id) {
		ANObjectItem historyItem = new ANObjectItem();
		try {
			StringBuffer sql = new StringBuffer("SELECT * FROM " + tableName
					+ " WHERE docid = ?");
			List<String> params = new ArrayList<String>();
			params.add(docid);
			// The rev filter is added only for a non-empty rev, so a null or empty rev matches on
			// docid alone.
			if (!TextUtils.isEmpty(rev)) {
				sql.append("    and rev=?");
				params.add(rev);
			}

			Cursor cursor = database.rawQuery(sql.toString(), params
					.toArray(new String[] {}));

			if (cursor == null) {
				return null;
			}
			while (cursor.moveToNext()) {
				historyItem.docid = docid;
				historyItem.display = cursor
						.getString(cursor.getColumnIndex("display"));
				historyItem.docname = historyItem.display;
				historyItem.doctype = cursor.getString(cursor
						.getColumnIndex("doctype"));
				String modifyString = cursor.getString(cursor
						.getColumnIndex("modified"));
				// The text "null" is treated like a missing value. Any other non-numeric text
				// makes Long.valueOf throw NumberFormatException, which the catch below swallows,
				// and the partly filled item is returned.
				if (modifyString != null && !"null".equals(modifyString)) {
					historyItem.mDownloadDate = Long.valueOf(modifyString);
				}
				String sizeString = cursor.getString(cursor
						.getColumnIndex("size"));
				if (sizeString != null) {
					historyItem.size = Long.valueOf(sizeString);
				}
				historyItem.mParentPath = cursor.getString(cursor
						.getColumnIndex("parentpath"));
				historyItem.otag = cursor.getString(cursor
						.getColumnIndex("rev"));
				historyItem.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
				historyItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));

				historyItem.mIsDirectory = false;

			}
			if (cursor != null) {
				cursor.close();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return historyItem;

	}



	/**
	 * Uses the same mapping as queryItem but has no rev filter and no catch, so a
	 * NumberFormatException from the size or modified parse reaches the caller.
	 */
	public ANObjectItem getItem(String docid) {
		ANObjectItem historyItem = new ANObjectItem();
		StringBuffer sql = new StringBuffer("SELECT * FROM " + tableName
				+ " WHERE docid = ?");
		List<String> params = new ArrayList<String>();
		params.add(docid);

		Cursor cursor = database.rawQuery(sql.toString(), params
				.toArray(new String[] {}));

		if (cursor == null) {
			return null;
		}
		while (cursor.moveToNext()) {
			historyItem.docid = docid;
			historyItem.display = cursor.getString(cursor.getColumnIndex("display"));
			historyItem.docname = historyItem.display;
			historyItem.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
			String modifyString = cursor.getString(cursor.getColumnIndex("modified"));
			if (modifyString != null && !"null".equals(modifyString)) {
				historyItem.mDownloadDate = Long.valueOf(modifyString);
			}
			String sizeString = cursor.getString(cursor.getColumnIndex("size"));
			if (sizeString != null) {
				historyItem.size = Long.valueOf(sizeString);
			}
			historyItem.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
			historyItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
			historyItem.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
			historyItem.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));

			historyItem.mIsDirectory = false;

		}
		if (cursor != null) {
			cursor.close();
		}
		return historyItem;
	}

	public ArrayList<ANObjectItem> queryByParentPath(String parentPath) {
		ArrayList<ANObjectItem> objectItems = new ArrayList<ANObjectItem>();
		String sql = "SELECT * FROM " + tableName + " where parentpath=?";
		try {
			// A null parentPath becomes the text "null" through String.valueOf, so it matches only
			// rows holding that literal.
			objectItems = readCursor(database.rawQuery(sql, new String[]{String.valueOf(parentPath)}));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return objectItems;
	}

	/**
	 * Takes ownership of the cursor and closes it in finally. Unlike the single-item lookups,
	 * docname comes from its own column. Only SQLException is caught; a parse error still
	 * propagates, after the cursor is closed.
	 */
	private ArrayList<ANObjectItem> readCursor(Cursor cursor) {
		ArrayList<ANObjectItem> itmes = new ArrayList<ANObjectItem>();
		if (cursor == null) {
			if (cursor != null) {
				cursor.close();
			}
			return itmes;
		}
		try {
			while (cursor.moveToNext()) {
				ANObjectItem info = new ANObjectItem();
				info.docid = cursor.getString(cursor.getColumnIndex("docid"));
				info.display = cursor.getString(cursor.getColumnIndex("display"));
				info.docname = cursor.getString(cursor.getColumnIndex("docname"));
				info.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				info.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
				info.otag = cursor.getString(cursor.getColumnIndex("rev"));
				info.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
				info.mParentDocId = cursor.getString(cursor.getColumnIndex("mparentdocid"));
				String modifyString = cursor.getString(cursor.getColumnIndex("modified"));
				if (modifyString != null && !"null".equals(modifyString)) {
					info.mDownloadDate = Long.valueOf(modifyString);
				}
				String sizeString = cursor.getString(cursor.getColumnIndex("size"));
				if (sizeString != null) {
					info.size = Long.valueOf(sizeString);
				}
				info.mIsDirectory = false;
				itmes.add(info);
			}
		} catch (SQLException e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return itmes;
	}

    public void close() {
		if (database != null) {
			database.close();
		}
	}

	public Boolean openDatabase() {
		// Returns whatever SqliteUtil.connect reports.
		return database.connect();
	}


}
