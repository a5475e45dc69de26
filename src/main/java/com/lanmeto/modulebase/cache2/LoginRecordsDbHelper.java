/*
 * Keeps the most recently used server addresses and, for each server, the account names used with
 * it, in two tables of a database opened through SQLiteOpenHelper. Recency comes from ROWID: the
 * add methods delete an existing entry and insert it again so it gets the highest ROWID, and the
 * readers sort by ROWID descending so the newest comes first. When a new entry arrives and the
 * count has reached MAX_RECORDS, the oldest entries by ROWID are deleted before the insert.
 * removeServer drops a server together with its accounts; removeServerRecord drops only the server
 * row.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmeto.libcommon.base.BaseApplication;

import java.util.ArrayList;

/**
 * 数据库帮助类
 * 
 */
public class LoginRecordsDbHelper extends SQLiteOpenHelper {
	private static final int DB_VERSION = 1;
	public static String databaseName = "loginrecords.db";// 目标数据库名称
	public static String tableName = "loginrecords";
	private SQLiteDatabase database;
	/**
	 * The limit on servers kept, and on accounts kept per server.
	 */
	public static final int MAX_RECORDS = 5;

	public LoginRecordsDbHelper(String pdatabaseName) {
		// The file is chosen by the name passed in, not the static databaseName.
		// getWritableDatabase opens it at once and, when the file is first created, runs onCreate
		// to build the tables.
		super(BaseApplication.getAppContext(),pdatabaseName, null, DB_VERSION);
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase pdatabase) {
		createTables(pdatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase pdatabase, int oldVersion, int newVersion) {

	}

	public void createTables(SQLiteDatabase pdatabase) {
		// server is the whole key of t_server_history and (server, account) is the key of
		// t_account_history, so each pair is stored once.
		pdatabase.execSQL("CREATE TABLE IF NOT EXISTS t_server_history ([server] TEXT NOT NULL, PRIMARY KEY(server))");
		pdatabase.execSQL("CREATE TABLE IF NOT EXISTS t_account_history ([server] TEXT NOT NULL, [account] TEXT NOT NULL, PRIMARY KEY(server, account))");
	}

	/**
	 * 添加用户访问记录
	 * 
	 * @param server
	 * @param account
	 */
	public void addAccountRecord(String server, String account) {
		// An existing pair is deleted here and inserted again below, which moves it to the newest
		// ROWID without changing the count, so this branch needs no trimming.
		if (hasAccountRecord(server, account)) {
			removeAccountRecord(server, account);
		} else {
			int allRecordsCount = countAccountsForServer(server);
			if (allRecordsCount >= MAX_RECORDS) {
				// The excess plus one makes room for the insert: with 5 accounts and MAX_RECORDS
				// 5, 5 - 5 + 1 = 1 oldest entry is removed before the new one goes in.
				trimAccounts(allRecordsCount - MAX_RECORDS + 1, server);
			}
		}
		database.execSQL("INSERT INTO t_account_history (server, account) VALUES (?,?)", new String[] { server, account });
	}

	/**
	 * 返回用户访问记录总条数
	 * 
	 * @param server
	 * @return
	 */
	public int countAccountsForServer(String server) {
		Cursor cur = database.rawQuery("SELECT * FROM t_account_history WHERE server = ?", new String[] { server });
		// getCount counts every matching row; a null cursor counts as 0.
		int count = cur != null ? cur.getCount() : 0;
		if (cur != null) {
			cur.close();
		}
		return count;
	}

	/**
	 * 添加服务器访问记录
	 * 
	 * @param server
	 */
	public void addServerRecord(String server) {
		if (hasServerRecord(server)) {
			removeServerRecord(server);
		} else {
			int allRecordCount = countServers();
			if (allRecordCount >= MAX_RECORDS) {
				// Uses the same room-making count as for accounts, here for servers.
				deleteOldestServers(allRecordCount - MAX_RECORDS + 1);
			}
		}
		database.execSQL("INSERT INTO t_server_history (server) VALUES (?)", new String[] { server });
	}

	private boolean hasAccountRecord(String lastlogserver, String account) {
		boolean isRepeat = false;
		Cursor cursor = database.rawQuery("SELECT * FROM t_account_history WHERE server = ? AND account = ?", new String[] { lastlogserver, account });
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToNext()) {
				isRepeat = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isRepeat;
	}

	private void deleteOldestServers(int limitCount) {
		if (limitCount > 0) {
			// Account rows of the oldest server are deleted first, while that server is still the
			// lowest ROWID in t_server_history. If the two statements were swapped, the subquery
			// would pick the next server and delete its accounts instead. limitCount is joined
			// into the text as an int, not bound.
			String sql = "DELETE FROM t_account_history WHERE server = (SELECT server FROM t_server_history ORDER BY \"ROWID\" LIMIT " + limitCount + ")";
			database.execSQL(sql);
			sql = "DELETE FROM t_server_history WHERE server = (SELECT server FROM t_server_history ORDER BY \"ROWID\" LIMIT " + limitCount + ")";
			database.execSQL(sql);
		}
	}

	private boolean hasServerRecord(String lastlogserver) {
		boolean isRepeate = false;
		Cursor cursor = database.rawQuery("SELECT * FROM t_server_history WHERE server = ?", new String[] { lastlogserver });
		if (cursor != null && cursor.getCount() != 0) {
			if (cursor.moveToNext()) {
				isRepeate = true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return isRepeate;
	}

	/**
	 * 获取全部用户访问记录
	 * 
	 * @param server
	 * @return
	 */
	public ArrayList<String> getAccounts(String server) {
		ArrayList<String> lastloginrecords = new ArrayList<>();
		// Newest first, so index 0 holds the account inserted most recently; an unknown server
		// gives an empty list.
		Cursor cursor = database.rawQuery("SELECT * FROM t_account_history WHERE server = ? ORDER BY \"ROWID\" DESC", new String[] { server });
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
				lastloginrecords.add(account);
			}
			cursor.close();
		}
		return lastloginrecords;
	}

	/**
	 * 返回最后一次访问用户账号
	 * 
	 * @param server
	 * @return
	 */
	public String getLatestAccount(String server) {
		String account = "";
		// LIMIT 0,1 means offset 0 and count 1, so only the newest row is read; "" is returned
		// when the server has no accounts.
		Cursor cursor = database.rawQuery("SELECT * FROM t_account_history WHERE server = ? ORDER BY \"ROWID\" DESC LIMIT 0,1", new String[] { server });
		if (cursor != null) {
			if (cursor.moveToNext()) {
				account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
			}
			cursor.close();
		}
		return account;
	}

	/**
	 * 获取全部服务器访问记录
	 * 
	 * @return
	 */
	public ArrayList<String> getServers() {
		ArrayList<String> servers = new ArrayList<>();
		// The query has no placeholders, so no selection args are passed.
		Cursor cursor = database.rawQuery("SELECT * FROM t_server_history ORDER BY \"ROWID\" DESC", null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String server = cursor.getString(cursor.getColumnIndexOrThrow("server"));
				servers.add(server);
			}
			cursor.close();
		}
		return servers;
	}

	/**
	 * 返回服务器访问记录总条数
	 * 
	 * @return
	 */
	public int countServers() {
		Cursor cur = database.rawQuery("SELECT * FROM t_server_history", null);
		int count = cur == null ? 0 : cur.getCount();
		if (cur != null) {
			cur.close();
		}
		return count;
	}

	/**
	 * 返回最后一次访问服务器地址
	 * 
	 * @return
	 */
	public String getLatestServer() {
		String server = "";
		// Returns "" when no server has been recorded.
		Cursor cursor = database.rawQuery("SELECT * FROM t_server_history ORDER BY \"ROWID\" DESC LIMIT 0,1", null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				server = cursor.getString(cursor.getColumnIndexOrThrow("server"));
			}
			cursor.close();
		}
		return server;
	}

	/**
	 * 删除该服务器下最早的用户访问记录
	 * 
	 * @param limitCount
	 * @param server
	 */
	private void trimAccounts(int limitCount, String server) {
		if (limitCount > 0) {
			// The server is bound twice, once in the subquery and once in the outer condition, so
			// only rows of that server are deleted even when the same account name exists under
			// another server.
			String sql = "DELETE FROM t_account_history WHERE account = (SELECT account FROM t_account_history WHERE server = ? ORDER BY \"ROWID\" LIMIT " + limitCount + ") AND server = ?";
			database.execSQL(sql, new String[] { server, server });
		}
	}

	/**
	 * 删除用户访问记录（一条）
	 * 
	 * @param server
	 * @param account
	 */
	public void removeAccountRecord(String server, String account) {
		String sql = "DELETE FROM t_account_history WHERE server = ? AND account = ?";
		database.execSQL(sql, new String[] { server, account });
	}

	/**
	 * 删除服务器访问记录（一条）
	 * 
	 * @param server
	 */
	public void removeServerRecord(String server) {
		String sql = "DELETE FROM t_server_history WHERE server = ?";
		database.execSQL(sql, new String[] { server });
	}

	/**
	 * 删除服务器访问记录及该服务器下的用户访问记录
	 * 
	 * @param server
	 */
	public void removeServer(String server) {
		// Deletes the server row and then all its account rows, unlike removeServerRecord, whose
		// accounts stay behind for getAccounts to return.
		String sql = "DELETE FROM t_server_history WHERE server = ?";
		database.execSQL(sql, new String[] { server });
		sql = "DELETE FROM t_account_history WHERE server = ?";
		database.execSQL(sql, new String[] { server });
	}
}
