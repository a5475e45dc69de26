/*
 * Wraps a SQLite connection behind a lazily created, process-wide singleton. getInstance builds it
 * on first call and opens a database file named by its userId argument through the inner helper.
 * On a fresh file the helper creates every table at schema version 10; on an older file it
 * migrates step by step. All query and statement methods go through the one writable
 * SQLiteDatabase the instance holds, and close() clears the singleton so the next getInstance
 * opens a new connection. The execSQL, rawQuery and tableIsExsit methods catch exceptions and
 * return null, false or nothing, while replace and deleteTable let them propagate.
 */
package com.lanmeto.libcommon.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanmeto.libcommon.base.BaseApplication;

public class SqliteUtil {
    private SQLiteDatabase mSQLiteDatabase; //SQLiteDatabase
    private CustomSQLiteHelper mSQLiteHelper; //SQLiteHelper
    /**
     * Schema version given to SQLiteOpenHelper. Raising it makes the helper call onUpgrade with
     * the stored version, so each raise needs a new step there and a matching onCreate.
     */
    private final static int version = 10; // 数据库版本

    /**
     * Fixed file-name constants. The connection opened by getInstance uses the userId argument as
     * its database name instead.
     */
    public final static String dbName = "anyshare.db";//数据库名称
    public final static String dbName_journal = "anyshare.db-journal";//数据库-journal名称
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile SqliteUtil mSingleSqliteUtil;

    //单例
    public static SqliteUtil getInstance(String userId) {
        // userId matters only on the call that creates the instance. Later calls return the
        // existing instance whatever userId they pass, until close() clears it.
        if (mSingleSqliteUtil == null) {
            synchronized (SqliteUtil.class) {
                if (mSingleSqliteUtil == null) {
                    mSingleSqliteUtil = new SqliteUtil(BaseApplication.getAppContext(), userId);
                }
            }
        }
        return mSingleSqliteUtil;
    }

    private SqliteUtil(Context context, String dbName) {
        // The context parameter is not passed on; the helper always receives the application
        // context.
        mSQLiteHelper = new CustomSQLiteHelper(BaseApplication.getAppContext(), dbName);
        // Opening writable here runs onCreate or onUpgrade during construction, so schema errors
        // surface from getInstance.
        mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
    }

    public void close() {
        // Cleared before closing so the next getInstance builds a new instance. A caller still
        // holding this instance keeps a closed database.
        mSingleSqliteUtil = null;
        mSQLiteHelper.close();
        mSQLiteDatabase.close();
    }

    public Boolean connect() {
        // Reports whether the held database is open; after close() this is false.
        return mSQLiteDatabase.isOpen();
    }

    public void replace(final String tableName, final ContentValues values) {
        // SQLiteDatabase.replace inserts the row, or, when it clashes on a PRIMARY KEY or UNIQUE
        // column, deletes the old row and inserts this one. Its row-id result, -1 on failure, is
        // dropped.
        mSQLiteDatabase.replace(tableName, null, values);
    }

    public void execSQL(final String sql) {
        try {
            // Any exception is caught and ignored, so callers cannot tell whether the statement
            // ran.
            mSQLiteDatabase.execSQL(sql);
        } catch (Exception e) {
        }
    }

    public void execSQL(final String sql, final Object[] bindArgs) {
        try {
            mSQLiteDatabase.execSQL(sql, bindArgs);
        } catch (Exception e) {
            // This overload prints the stack trace but, like the one above, returns normally.
            // bindArgs fill the ? placeholders in order.
            e.printStackTrace();
        }
    }

    public String rawQuery(String sql, String field_name) {
        try {
            try (Cursor cursor = mSQLiteDatabase.rawQuery(sql, null)) {
                // Reads only the first row and returns its field_name value, or an empty string
                // when there is no row. Try-with-resources closes the cursor on return.
                return cursor != null && cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex(field_name)) : "";
            }
        } catch (Exception e) {
            // A missing column makes getColumnIndex return -1 and getString throw, which ends here
            // as null, as does any SQL error.
            return null;
        }
    }

    public Cursor rawQuery(String sql) {
        try {
            // Returns an open cursor the caller must close; null means the query failed.
            return mSQLiteDatabase.rawQuery(sql, null);
        } catch (Exception e) {
            return null;
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        try {
            // selectionArgs fill the ? placeholders in order, bound as strings.
            return mSQLiteDatabase.rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            return null;
        }
    }

    public void deleteTable(String table_name) {
        // A null where clause deletes every row but keeps the table and its schema.
        mSQLiteDatabase.delete(table_name, null, null);
    }

    public SQLiteDatabase getSQLiteDatabase() {
        // Exposes the shared connection, so closing it through this reference closes it for every
        // holder of the singleton.
        return mSQLiteDatabase;
    }

    /**
     * 判断表是否存在
     */
    public boolean tableIsExsit(String table_name) {
        try {
            // sqlite_master holds one row per schema object, so the count is 1 when a table of
            // that exact name exists and 0 otherwise. The name is bound as an argument, not
            // spliced into the SQL.
            String sql = "select count(*) as c from  sqlite_master  where type ='table' and name =?";
            try (Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[]{table_name})) {
                if (cursor != null && cursor.moveToNext()) {
                    return cursor.getInt(0) > 0;
                }
                return false;
            }
        } catch (Exception e) {
            // Any query error is reported as the table not existing.
            return false;
        }
    }

    private class CustomSQLiteHelper extends SQLiteOpenHelper {
        private String mDbName;
        private Context mContext;

        CustomSQLiteHelper(Context context, String dbName) {
            // A null CursorFactory selects the default cursors, and the version constant decides
            // whether onCreate or onUpgrade runs on open.
            super(context, dbName, null, version);
            this.mDbName = dbName;
        }

        /**
         * Runs only for a file with no schema yet and builds every table directly in its
         * version-10 shape, so onUpgrade never runs for it. A column added in a new onUpgrade step
         * must also be added here, or fresh and upgraded files will differ. Several tables use
         * composite keys; for example, t_downloadhistory_base holds one row per docid, rev and
         * docname combination.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //参数：id，账号，用户id，tokenid，域名，是否锁定，pin
            db.execSQL("CREATE TABLE IF NOT EXISTS t_user_base ([id] INTEGER PRIMARY KEY autoincrement, [account] TEXT NOT NULL, [userid] TEXT, [tokenid] TEXT, [domain] TEXT, [islock] INT, [pin] TEXT)");
            //参数：文档id，本地存储地址，文档名称，存储类型，大小，父目录(这里为服务端目录)，rev，拉取时间，状态，大小进度，进度，是否水印
            db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadtask_base ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,[state] TEXT,[sizeprogress] TEXT,[progress] TEXT,[watermark] TEXT,PRIMARY KEY(docid))");
            //参数：文档id，本地存储地址，文档名称，存储类型，大小，父目录(这里为服务端目录)，原始目录，rev，拉取时间，父文档id
            db.execSQL("CREATE TABLE IF NOT EXISTS  t_uploadfile_base  ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[originalPath] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,PRIMARY KEY(docid))");
            //参数：上传任务id，本地存储地址，文档名称，大小，当前位置，进度，类型名称，文档id，时间，大小进度，状态，重名处理，是否为大文件，大文件上传id，分段文档id，rev，当前分段序号，是否已结束，分段信息
            db.execSQL("CREATE TABLE IF NOT EXISTS  t_uploadingfiletask_base  ([taskId] TEXT NOT NULL UNIQUE,[mFilePath] TEXT,[mTitle] TEXT,[mSize] TEXT,[currentPos] INT,[progress] INT,[typeName] TEXT,[docid] TEXT,[time] TEXT,[sizeprogress] TEXT,[state] TEXT,[ondup] INT,[isLargeFile] INT,[uploadId] TEXT,[partDocId] TEXT,[rev] TEXT,[currentPartNo] INT,[isEnded] INT,[partInfo] TEXT,PRIMARY KEY(taskId))");
            //参数：用户id，wifi检测，首次显示标签
            db.execSQL("CREATE TABLE IF NOT EXISTS t_wifiSetup_base  ([userid] TEXT NOT NULL UNIQUE,[wifi] TEXT,[isFirstShow] TEXT,PRIMARY KEY(userid))");
            //userid 当前用户id，docinfos docinfo列表
            db.execSQL("CREATE TABLE IF NOT EXISTS t_entryfile_base  ([userid] TEXT NOT NULL UNIQUE,[docinfos] TEXT,PRIMARY KEY(userid))");
            //docid 文档ID，doctype 类型ID，typeName 类型名称，docname 文档名称，display 显示 ，otag 缓存路径，size 大小，attr 父目录属性，modified 最近修改时间, 父目录
            db.execSQL("CREATE TABLE IF NOT EXISTS  t_document_base  ([docid] TEXT NOT NULL UNIQUE,[doctype] TEXT,[typeName] TEXT,[docname] TEXT,[display] TEXT,[otag] TEXT,[size] INT,[attr] INT,[modified] INT,[parentPath] TEXT,PRIMARY KEY(docid))");
            //参数：文档id，本地存储地址，文档名称，存储类型，大小，父目录(这里为服务端目录)，rev，拉取时间，父文档id，是否水印
            db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base  ([docid] TEXT NOT NULL,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,[watermark] TEXT,PRIMARY KEY(docid,rev,docname))");
            //参数：文档id，本地存储地址，文档名称，存储类型，大小，rev，拉取时间，父文档id
            db.execSQL("CREATE TABLE IF NOT EXISTS t_commonhistory_base ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,PRIMARY KEY(docid))");
            //图片自动备份
            //参数：上传任务id，本地存储地址，文档名称，上级目录名称，大小，进度，rev，备份类型，是否为大文件，大文件上传id，分段文档id，当前分段序号，是否已结束，分段信息，文档id，时间，大小进度，状态，重名处理，用户id
            db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ([taskId] TEXT NOT NULL UNIQUE,[mFilePath] TEXT,[mTitle] TEXT,[parentName] TEXT,[mSize] TEXT,[progress] INT,[rev] TEXT,[backupType] TEXT,[isLargeFile] INT,[uploadId] TEXT,[partDocId] TEXT,[currentPartNo] INT,[isEnded] INT,[partInfo] TEXT,[docid] TEXT,[time] TEXT,[sizeprogress] TEXT,[state] TEXT,[ondup] INT,[userid] TEXT,PRIMARY KEY(taskId))");
            //参数：用户id，自动备份开关，视频备份开关，wifi检测
            db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ([userid] TEXT NOT NULL UNIQUE,[isbackup] TEXT,[isbackupvideo] TEXT,[wifi] TEXT,PRIMARY KEY(userid))");
            //指定备份文件夹
            db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_designated_base  ([userid] TEXT NOT NULL,[img_name] TEXT,PRIMARY KEY(userid,img_name))");
            //文档指定下载文件夹
            //参数：文档id，rev，文档名称，文件名，指定存储地址，修改时间，大小，水印
            db.execSQL("CREATE TABLE IF NOT EXISTS  t_download_designated_base  ([docid] TEXT NOT NULL,[rev] TEXT,[docname] TEXT,[filename] TEXT,[designated_path] TEXT,[modified] INT,[size] INT,[watermark] TEXT,PRIMARY KEY(docid,rev,designated_path,filename,watermark))");
        }

        /**
         * Steps are cumulative and run in ascending order: a file at version 6 runs the <7, <8, <9
         * and <10 blocks in turn. Each reshaping block renames the table to a _temp copy, creates
         * the new shape, copies rows with fixed values for the added columns, and drops the copy.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The copy does not read mparentdocid from the old rows; every copied row gets the
            // text oldbase there. The old tables must exist, or the rename throws and the upgrade
            // fails.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE t_commonhistory_base RENAME TO t_commonhistory_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_commonhistory_base ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,PRIMARY KEY(docid))");
                db.execSQL("insert into t_commonhistory_base(docid, display, docname, doctype, size, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, rev, modified, \"oldbase\" from t_commonhistory_base_temp");
                db.execSQL("DROP TABLE t_commonhistory_base_temp");
                // The shape created here has no watermark column; the <8 block rebuilds this table
                // again to add one.
                db.execSQL("ALTER TABLE t_downloadhistory_base RENAME TO t_downloadhistory_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base ([docid] TEXT NOT NULL,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,PRIMARY KEY(docid,rev,docname))");
                db.execSQL("insert into t_downloadhistory_base(docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, parentpath, rev, modified, \"oldbase\" from t_downloadhistory_base_temp");
                db.execSQL("DROP TABLE t_downloadhistory_base_temp");
                db.execSQL("ALTER TABLE t_uploadfile_base RENAME TO t_uploadfile_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_uploadfile_base ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[originalPath] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,PRIMARY KEY(docid))");
                db.execSQL("insert into t_uploadfile_base(docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, mparentdocid ) select docid, display, docname, doctype, size, parentpath, originalPath, rev, modified, \"oldbase\" from t_uploadfile_base_temp");
                db.execSQL("DROP TABLE t_uploadfile_base_temp");
            }
            // Rows copied into the rebuilt table get isFirstShow set to 1.
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE t_wifiSetup_base RENAME TO t_wifiSetup_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_wifiSetup_base ([userid] TEXT NOT NULL UNIQUE,[wifi] TEXT,[isFirstShow] TEXT,PRIMARY KEY(userid))");
                db.execSQL("insert into t_wifiSetup_base(userid, wifi, isFirstShow) select userid, wifi, \"1\" from t_wifiSetup_base_temp");
                db.execSQL("DROP TABLE t_wifiSetup_base_temp");
            }
            // Creates both backup tables in an older shape, which IF NOT EXISTS skips when they
            // already exist. The <10 block then rebuilds both into their current shape, so this
            // block must run before it.
            if (oldVersion < 7) {
                db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ([taskId] TEXT NOT NULL UNIQUE,[mFilePath] TEXT,[mTitle] TEXT,[parentName] TEXT,[mSize] TEXT,[progress] INT,[docid] TEXT,[time] TEXT,[sizeprogress] TEXT,[state] TEXT,[ondup] INT,[userid] TEXT,PRIMARY KEY(taskId))");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ([userid] TEXT NOT NULL UNIQUE,[isbackup] TEXT,[wifi] TEXT,PRIMARY KEY(userid))");
            }
            // Both download tables are rebuilt, with watermark set to 0 for every existing row.
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE t_downloadtask_base RENAME TO t_downloadtask_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadtask_base ([docid] TEXT NOT NULL UNIQUE,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,[state] TEXT,[sizeprogress] TEXT,[progress] TEXT,[watermark] TEXT,PRIMARY KEY(docid))");
                db.execSQL("insert into t_downloadtask_base(docid, display, docname, doctype, size, parentpath, rev, modified, state, sizeprogress, progress, watermark ) select docid, display, docname, doctype, size, parentpath, rev, modified, state, sizeprogress, progress, \"0\" from t_downloadtask_base_temp");
                db.execSQL("DROP TABLE t_downloadtask_base_temp");
                db.execSQL("ALTER TABLE t_downloadhistory_base RENAME TO t_downloadhistory_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_downloadhistory_base ([docid] TEXT NOT NULL,[display] TEXT,[docname] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT,[mparentdocid] TEXT,[watermark] TEXT,PRIMARY KEY(docid,rev,docname))");
                db.execSQL("insert into t_downloadhistory_base(docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid, watermark ) select docid, display, docname, doctype, size, parentpath, rev, modified, mparentdocid, \"0\" from t_downloadhistory_base_temp");
                db.execSQL("DROP TABLE t_downloadhistory_base_temp");
            }
            if (oldVersion < 9) {
                // IF EXISTS lets this step succeed whether or not the old table is present.
                db.execSQL("DROP TABLE IF EXISTS t_organization_base");
            }
            // Both backup tables are rebuilt. Existing tasks get backupType image, isLargeFile 1,
            // currentPartNo 1 and isEnded 0, plus fixed text for rev, uploadId, partDocId and
            // partInfo. Every existing settings row gets isbackupvideo 0.
            if (oldVersion < 10) {
                db.execSQL("ALTER TABLE t_imgbackuptask_base RENAME TO t_imgbackuptask_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS  t_imgbackuptask_base  ([taskId] TEXT NOT NULL UNIQUE,[mFilePath] TEXT,[mTitle] TEXT,[parentName] TEXT,[mSize] TEXT,[progress] INT,[rev] TEXT,[backupType] TEXT,[isLargeFile] INT,[uploadId] TEXT,[partDocId] TEXT,[currentPartNo] INT,[isEnded] INT,[partInfo] TEXT,[docid] TEXT,[time] TEXT,[sizeprogress] TEXT,[state] TEXT,[ondup] INT,[userid] TEXT,PRIMARY KEY(taskId))");
                // Columns pair up by position between the insert list and the select list, so both
                // lists must keep the same order.
                db.execSQL("insert into t_imgbackuptask_base(taskId, mFilePath, mTitle, parentName, mSize, progress, rev, backupType, isLargeFile, uploadId,partDocId, currentPartNo, isEnded, partInfo, docid, time, sizeprogress, state, ondup, userid) select taskId, mFilePath, mTitle, parentName, mSize, progress, \"\", \"image\", \"1\", \"\",\"\", \"1\", \"0\", \"\", docid, time, sizeprogress, state, ondup, userid from t_imgbackuptask_base_temp");
                db.execSQL("DROP TABLE t_imgbackuptask_base_temp");
                db.execSQL("ALTER TABLE t_imgbackup_wifiSetup_base RENAME TO t_imgbackup_wifiSetup_base_temp");
                db.execSQL("CREATE TABLE IF NOT EXISTS t_imgbackup_wifiSetup_base  ([userid] TEXT NOT NULL UNIQUE,[isbackup] TEXT,[isbackupvideo] TEXT,[wifi] TEXT,PRIMARY KEY(userid))");
                db.execSQL("insert into t_imgbackup_wifiSetup_base(userid, isbackup, isbackupvideo, wifi) select userid, isbackup, \"0\", wifi from t_imgbackup_wifiSetup_base_temp");
                db.execSQL("DROP TABLE t_imgbackup_wifiSetup_base_temp");
            }
        }
    }
}
