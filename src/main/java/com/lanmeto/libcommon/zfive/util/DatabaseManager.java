/*
 * Keeps one process-wide SQLite connection to the app database and wraps common statements and
 * queries on it. getInstance builds the single manager on first use. Its constructor asks the
 * nested DatabaseHelper for a writable database, which is when SQLiteOpenHelper runs onCreate for
 * a new file or onUpgrade when the stored version is below DB_VERSION. Every query and exec
 * wrapper shares that one db handle until close(), which drops the singleton so the next
 * getInstance reopens the database. Several wrappers catch exceptions and return null, false or
 * nothing instead of throwing.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
	private DatabaseHelper helper;
	/**
	 * Opened once in the constructor and reused by every wrapper; once close() has run, this
	 * manager's handle is closed and callers need a fresh instance from getInstance.
	 */
	private SQLiteDatabase db;
	public static final String DB_JOURNAL_NAME = "anyshare.db-journal";
	public static final String DB_NAME = "anyshare.db";
	/**
	 * Schema version handed to SQLiteOpenHelper. Raising it needs a matching oldVersion < N block
	 * in onUpgrade and the same table shape in onCreate, because new installs only ever run
	 * onCreate.
	 */
	private static final int DB_VERSION = 10;
	/**
	 * volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * manager to other threads.
	 */
	private static volatile DatabaseManager instance;

	/**
	 * 获取对象
	 * 
	 * @param context
	 * @param dbName
	 * @return
	 */
	public static DatabaseManager getInstance(Context context,
			String dbName) {
		// Only the call that builds the manager uses context and dbName. Later calls return the
		// existing manager even if they pass a different name, until close() clears it.
		if (instance == null) {
			synchronized (DatabaseManager.class) {
				// The second check under the class lock stops two threads that both saw null from
				// each building a manager.
				if (instance == null)
					instance = new DatabaseManager(context, dbName);
			}
		}
		return instance;
	}

	private DatabaseManager(Context context,
			String dbName) {
		helper = new DatabaseHelper(context, dbName);
		// Opening here runs onCreate or onUpgrade synchronously on the calling thread, so the
		// first getInstance can be slow, and it throws if the database cannot be opened.
		db = helper.getWritableDatabase();
	}

	/**
	 * Reports false once close() has closed the handle.
	 */
	public Boolean isOpen() {
		return db.isOpen();
	}

	/**
	 * 获取数据库实例
	 * 
	 * @return
	 */
	public SQLiteDatabase getDatabase() {
		return db;
	}

	/**
	 * 获取数据表是否存在
	 * 
	 * @param table
	 * 
	 * @return
	 */
	public boolean tableExists(String table) {
		// sqlite_master holds one row per schema object, so the count is 1 when a table of exactly
		// that name exists and 0 otherwise.
		String sql = "select count(*) as c from  sqlite_master  where type ='table' and name =?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { table });
		} catch (Exception e) {
			// A query that throws is reported as the table being absent.
			return false;
		}

		try {
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					return true;
				}
			}
		} finally {
			// Once the query has succeeded, the cursor is closed on every path, including the
			// early return of true.
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	public void execQuietly(String sql) {
		try {
			// Any SQL error is swallowed, so callers cannot tell whether the statement ran.
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQuery(String sql) {
		try {
			// The caller owns the returned cursor and must close it; null means the query threw.
			return db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}
	}

	public void close() {
		synchronized (DatabaseManager.class) {
			// Clearing the singleton under the same lock getInstance uses means a getInstance that
			// takes the lock after this block builds a new manager and reopens the database.
			instance = null;
			helper.close();
			db.close();
		}
	}

	public void execSql(String sql, Object args[]) {
		try {
			// Unlike execQuietly, the failure is printed via printStackTrace, but it is still not
			// rethrown.
			db.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 执行查询语句，并返回结果的字符串值
	 * 
	 * @param sql
	 * @return
	 */
	public String queryString(String sql, String column) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
		} catch (Exception e) {
			return null;
		}
		// There are three outcomes: null when the query throws, an empty string when it returns no
		// rows, and otherwise the named column of the first row only.
		String val = "";
		try {
			if (null != cursor && cursor.moveToNext()) {
				// The column must be present in the result set. Otherwise getColumnIndex returns
				// -1, and the read throws out of the method after the finally block closes the
				// cursor.
				val = cursor.getString(cursor.getColumnIndex(column));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return val;
	}

	/**
	 * 执行查询语句
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor rawQueryWithArgs(String sql, String[] selectionArgs) {
		try {
			// As with rawQuery, null means failure and the caller must close a returned cursor.
			return db.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			return null;
		}
	}

	public void deleteFrom(String tableName) {
		// A null where clause deletes every row; the table itself stays.
		db.delete(tableName, null, null);
	}

	public void replaceRow(String tableName, ContentValues values) {
		// replace is INSERT OR REPLACE: a row that clashes on the primary key or a UNIQUE column
		// is deleted and the new one inserted. Android reports errors as -1, which is discarded
		// here.
		db.replace(tableName, null, values);
	}

	/**
	 * Owns the schema: onCreate builds the version-10 layout in one step, and onUpgrade migrates
	 * older files step by step to the same layout.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		private Context context;
		private String databaseName;

		public DatabaseHelper(Context context, String name) {
			super(context, name, null, DB_VERSION);
			this.context = context;
			this.databaseName = name;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS t_user_base ([id] INTEGER PRIMARY KEY autoincrement, "
					+ "[account] TEXT NOT NULL, " + "[userid] TEXT, " + "[tokenid] TEXT, "
					+ "[domain] TEXT, " + "[islock] INT, " + "[pin] TEXT" + ")");

			// docid is both UNIQUE and the primary key, so each document has at most one download
			// task row.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadtask_base ("
					+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
					+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
					+ "[rev] TEXT," + "[modified] TEXT," + "[state] TEXT,"
					+ "[sizeprogress] TEXT," + "[progress] TEXT," + "[watermark] TEXT,"
					+ "PRIMARY KEY(docid)" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS  t_uploadfile_base  ("
					+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
					+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
					+ "[originalPath] TEXT," + "[rev] TEXT," + "[modified] TEXT,"
					+ "[mparentdocid] TEXT," + "PRIMARY KEY(docid)" + ")");

			// Keyed on taskId rather than docid, so several upload tasks may carry the same docid.
			db.execSQL("CREATE TABLE IF NOT EXISTS  t_uploadingfiletask_base  ("
					+ "[taskId] TEXT NOT NULL UNIQUE," + "[mFilePath] TEXT,"
					+ "[mTitle] TEXT," + "[mSize] TEXT," + "[currentPos] INT,"
					+ "[progress] INT," + "[typeName] TEXT," + "[docid] TEXT," + "[time] TEXT,"
					+ "[sizeprogress] TEXT," + "[state] TEXT," + "[ondup] INT,"
					+ "[isLargeFile] INT," + "[uploadId] TEXT," + "[partDocId] TEXT,"
					+ "[rev] TEXT," + "[currentPartNo] INT," + "[isEnded] INT,"
					+ "[partInfo] TEXT,"
					+ "PRIMARY KEY(taskId)" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS t_wifiSetup_base  ("
					+ "[userid] TEXT NOT NULL UNIQUE," + "[wifi] TEXT,"
					+ "[isFirstShow] TEXT," + "PRIMARY KEY(userid)" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS t_entryfile_base  ("
					+ "[userid] TEXT NOT NULL UNIQUE," + "[docinfos] TEXT,"
					+ "PRIMARY KEY(userid)" + ")");
			// size, attr and modified are INT here, while the other tables store size and modified
			// as TEXT.
			db.execSQL("CREATE TABLE IF NOT EXISTS  t_document_base  ("
					+ "[docid] TEXT NOT NULL UNIQUE," + "[doctype] TEXT," + "[typeName] TEXT,"
					+ "[docname] TEXT," + "[display] TEXT," + "[otag] TEXT," + "[size] INT,"
					+ "[attr] INT," + "[modified] INT," + "[parentPath] TEXT,"
					+ "PRIMARY KEY(docid)" + ")");

			// The key is docid, rev and docname together, so the same document can appear once per
			// revision and name.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base  ("
					+ "[docid] TEXT NOT NULL," + "[display] TEXT," + "[docname] TEXT,"
					+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
					+ "[rev] TEXT," 
					+ "[modified] TEXT," + "[mparentdocid] TEXT," + "[watermark] TEXT,"
					+ "PRIMARY KEY(docid,rev,docname)" + ")");

			db.execSQL("CREATE TABLE IF NOT EXISTS t_commonhistory_base ("
					+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
					+ "[doctype] TEXT," + "[size] TEXT,"
					+ "[rev] TEXT,"  + "[modified] TEXT,"
					+ "[mparentdocid] TEXT," + "PRIMARY KEY(docid)" + ")");
			
			// Must match the table built by the oldVersion < 10 migration column for column, or
			// upgraded and fresh installs would end up with different layouts.
			db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ("
					+ "[taskId] TEXT NOT NULL UNIQUE," 
					+ "[mFilePath] TEXT,"
					+ "[mTitle] TEXT,"
					+ "[parentName] TEXT,"
					+ "[mSize] TEXT,"
					+ "[progress] INT,"
					+ "[rev] TEXT,"
					+ "[backupType] TEXT," 
					+ "[isLargeFile] INT," 
					+ "[uploadId] TEXT," 
					+ "[partDocId] TEXT," 
					+ "[currentPartNo] INT," 
					+ "[isEnded] INT,"
					+ "[partInfo] TEXT,"
					+ "[docid] TEXT," 
					+ "[time] TEXT,"
					+ "[sizeprogress] TEXT," 
					+ "[state] TEXT," 
					+ "[ondup] INT," 
					+ "[userid] TEXT,"
					+ "PRIMARY KEY(taskId)" + ")");

			// Keyed by userid, so each user has a single backup settings row.
			db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ("
					+ "[userid] TEXT NOT NULL UNIQUE," 
					+ "[isbackup] TEXT," 
					+ "[isbackupvideo] TEXT,"
					+ "[wifi] TEXT," 
					+ "PRIMARY KEY(userid)" + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Blocks are cumulative and run in ascending order, so a file at version 4 passes
			// through every block below. A later block may rebuild a table an earlier one just
			// rebuilt: t_downloadhistory_base gains mparentdocid here and watermark under < 8.
			if (oldVersion < 5) {
				// Each migration renames the old table, creates the new shape, copies the rows
				// across and drops the renamed copy, because SQLite cannot change a table's column
				// set in place.
				db.execSQL("ALTER TABLE t_commonhistory_base RENAME TO t_commonhistory_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_commonhistory_base ("
						+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
						+ "[doctype] TEXT," + "[size] TEXT,"
						+ "[rev] TEXT,"  + "[modified] TEXT,"
						+ "[mparentdocid] TEXT," + "PRIMARY KEY(docid)" + ")");
				// "oldbase" matches no column, so SQLite treats the double-quoted word as a string
				// literal, and every migrated row gets that value for mparentdocid.
				db.execSQL("insert into t_commonhistory_base(docid, display, docname, doctype, size, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, rev, modified, \"oldbase\" from t_commonhistory_base_temp");
				db.execSQL("DROP TABLE t_commonhistory_base_temp");
				
				db.execSQL("ALTER TABLE t_downloadhistory_base RENAME TO t_downloadhistory_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base ("
						+ "[docid] TEXT NOT NULL," + "[display] TEXT," + "[docname] TEXT,"
						+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
						+ "[rev] TEXT," 
						+ "[modified] TEXT," + "[mparentdocid] TEXT," 
						+ "PRIMARY KEY(docid,rev,docname)" + ")");
				db.execSQL("insert into t_downloadhistory_base(docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, parentpath, rev, modified, \"oldbase\" from t_downloadhistory_base_temp");
				db.execSQL("DROP TABLE t_downloadhistory_base_temp");
				
				
				db.execSQL("ALTER TABLE t_uploadfile_base RENAME TO t_uploadfile_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_uploadfile_base ("
						+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
						+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
						+ "[originalPath] TEXT," + "[rev] TEXT," + "[modified] TEXT,"
						+ "[mparentdocid] TEXT," + "PRIMARY KEY(docid)" + ")");
				db.execSQL("insert into t_uploadfile_base(docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, \"oldbase\" from t_uploadfile_base_temp");
				db.execSQL("DROP TABLE t_uploadfile_base_temp");
			}

			if (oldVersion < 6) {
				db.execSQL("ALTER TABLE t_wifiSetup_base RENAME TO t_wifiSetup_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_wifiSetup_base ("
						+ "[userid] TEXT NOT NULL UNIQUE," + "[wifi] TEXT,"
						+ "[isFirstShow] TEXT," + "PRIMARY KEY(userid)" + ")");
				// Every existing row gets isFirstShow "1".
				db.execSQL("insert into t_wifiSetup_base(userid, wifi, isFirstShow) select userid, wifi, \"1\" from t_wifiSetup_base_temp");
				db.execSQL("DROP TABLE t_wifiSetup_base_temp");
			}

			if (oldVersion < 7) {
				// Creates the older shape without the multipart columns; when the < 10 block then
				// runs, it rebuilds this table with them. IF NOT EXISTS leaves an existing table
				// untouched.
				db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ("
						+ "[taskId] TEXT NOT NULL UNIQUE," + "[mFilePath] TEXT,"
						+ "[mTitle] TEXT," + "[parentName] TEXT," + "[mSize] TEXT,"
						+ "[progress] INT," + "[docid] TEXT," + "[time] TEXT,"
						+ "[sizeprogress] TEXT," + "[state] TEXT," + "[ondup] INT,"
						+ "[userid] TEXT,"
						+ "PRIMARY KEY(taskId)" + ")");

				db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ("
						+ "[userid] TEXT NOT NULL UNIQUE," + "[isbackup] TEXT," + "[wifi] TEXT,"
						+ "PRIMARY KEY(userid)" + ")");
			}
			
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE t_downloadtask_base RENAME TO t_downloadtask_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadtask_base ("
						+ "[docid] TEXT NOT NULL UNIQUE," + "[display] TEXT," + "[docname] TEXT,"
						+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
						+ "[rev] TEXT," + "[modified] TEXT," + "[state] TEXT,"
						+ "[sizeprogress] TEXT," + "[progress] TEXT," + "[watermark] TEXT,"
						+ "PRIMARY KEY(docid)" + ")");
				// watermark starts as "0" for every existing download task.
				db.execSQL("insert into t_downloadtask_base(docid, display, docname, doctype, size, parentpath, rev, modified, state, sizeprogress, progress, watermark ) select docid, display, docname, doctype, size, parentpath, rev, modified, state, sizeprogress, progress, \"0\" from t_downloadtask_base_temp");
				db.execSQL("DROP TABLE t_downloadtask_base_temp");
				
				
				db.execSQL("ALTER TABLE t_downloadhistory_base RENAME TO t_downloadhistory_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base ("
						+ "[docid] TEXT NOT NULL," + "[display] TEXT," + "[docname] TEXT,"
						+ "[doctype] TEXT," + "[size] TEXT," + "[parentpath] TEXT,"
						+ "[rev] TEXT," 
						+ "[modified] TEXT," + "[mparentdocid] TEXT," + "[watermark] TEXT,"
						+ "PRIMARY KEY(docid,rev,docname)" + ")");
				// Copies mparentdocid, which exists only because the < 5 block added it, so on
				// older files that block must run first.
				db.execSQL("insert into t_downloadhistory_base(docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid, watermark ) select docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid, \"0\" from t_downloadhistory_base_temp");
				db.execSQL("DROP TABLE t_downloadhistory_base_temp");
			}
			
			// 删除组织表
			if (oldVersion < 9) {
				db.execSQL("DROP TABLE IF EXISTS t_organization_base");
			}
			
			if (oldVersion < 10) {
				db.execSQL("ALTER TABLE t_imgbackuptask_base RENAME TO t_imgbackuptask_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ("
						+ "[taskId] TEXT NOT NULL UNIQUE," + "[mFilePath] TEXT,"
						+ "[mTitle] TEXT," + "[parentName] TEXT," + "[mSize] TEXT,"
						+ "[progress] INT," 
						+ "[rev] TEXT," + "[backupType] TEXT,"
						+ "[isLargeFile] INT,"
						+ "[uploadId] TEXT," 
						+ "[partDocId] TEXT," 
						+ "[currentPartNo] INT,"
						+ "[isEnded] INT," 
						+ "[partInfo] TEXT," 
						+ "[docid] TEXT," + "[time] TEXT,"
						+ "[sizeprogress] TEXT," + "[state] TEXT," + "[ondup] INT,"
						+ "[userid] TEXT,"
						+ "PRIMARY KEY(taskId)" + ")");
				// Columns new in version 10 get fixed values for old rows: rev, uploadId,
				// partDocId and partInfo are empty, backupType is "image", isLargeFile "1",
				// currentPartNo "1" and isEnded "0".
				db.execSQL("insert into t_imgbackuptask_base(taskId, mFilePath, mTitle, parentName, mSize, progress, rev, backupType, isLargeFile, uploadId,partDocId, currentPartNo, isEnded, partInfo, docid, time, sizeprogress, state, ondup, userid) select taskId, mFilePath, mTitle, parentName, mSize, progress, \"\", \"image\", \"1\", \"\",\"\", \"1\", \"0\", \"\", docid, time, sizeprogress, state, ondup, userid from t_imgbackuptask_base_temp");
				db.execSQL("DROP TABLE t_imgbackuptask_base_temp");

				db.execSQL("ALTER TABLE t_imgbackup_wifiSetup_base RENAME TO t_imgbackup_wifiSetup_base_temp");
				db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ("
						+ "[userid] TEXT NOT NULL UNIQUE," 
						+ "[isbackup] TEXT," 
						+ "[isbackupvideo] TEXT,"
						+ "[wifi] TEXT,"
						+ "PRIMARY KEY(userid)" + ")");
				// isbackupvideo is "0" for every existing user.
				db.execSQL("insert into t_imgbackup_wifiSetup_base(userid, isbackup, isbackupvideo, wifi) select userid, isbackup, \"0\", wifi from t_imgbackup_wifiSetup_base_temp");
				db.execSQL("DROP TABLE t_imgbackup_wifiSetup_base_temp");
				
			}
		}
	}

}
