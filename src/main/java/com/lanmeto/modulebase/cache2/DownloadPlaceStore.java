/*
 * Records which documents were downloaded to which designated folder, in a per-account SQLite
 * table, and looks those records up. The constructor opens the same db/<account>/anyshare.db file
 * as CommonHistoryStore and creates the table. insert, exists, delete and queryByItem match rows
 * on docid, revision, folder, file name and watermark. insert and queryByItem read the folder from
 * SharedPreference.getDefaultDownloadPlace. cursorToInfos wraps each row into a
 * PlaceDownloadFileInfo.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.placefile.PlaceDownloadFileInfo;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 类描述：默认下载指定地点表管理类
 */
public class DownloadPlaceStore {

    private static final String TAG = "DefaultDownloadPlaceDBHelper";

    private SqliteUtil db;
    public static String tableName = "t_download_designated_base";

    public DownloadPlaceStore() {
        //db目录，存放所有数据库文件的目录
        String acc = SharedPreference.getString("account", "defualt");
        try {
            File file = new SdcardFileUtil().creatSDFile("db/" + acc + "/anyshare.db");
            db = SqliteUtil.getInstance(file.getAbsolutePath());
            createTable();//创建表
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void insert(ANObjectItem anObjectItem, String filename) {
        if (db == null) {
            return;
        }
        // The folder is taken from the current preference, so records written under an earlier
        // default folder are not matched by queryByItem once the preference changes.
        String designated_path = SharedPreference.getDefaultDownloadPlace();
        // An identical record is skipped rather than inserted, since the primary key covers the
        // same five columns and would reject the duplicate.
        if (!exists(anObjectItem, filename, designated_path)) {
            String sql = "INSERT INTO " + tableName + "(docid,rev,docname,filename,designated_path,modified,size,watermark) VALUES(?,?,?,?,?,?,?,?)";
            Object[] bindArgs = new Object[]{anObjectItem.docid, anObjectItem.otag, anObjectItem.docname, filename, designated_path, anObjectItem.modified, anObjectItem.size, anObjectItem.waterMarkType};
            db.execSQL(sql, bindArgs);
        }
    }

    /**
     * 创建下载目录表 默认下载指定地点表
     */
    public void createTable() {
        if (!db.tableIsExsit(tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS  t_download_designated_base " +
                    " ([docid] TEXT NOT NULL," +
                    "[rev] TEXT," +
                    "[docname] TEXT," +
                    "[filename] TEXT," +
                    "[designated_path] TEXT," +
                    "[modified] INT," +
                    "[size] INT," +
                    "[watermark] TEXT," +
                    "PRIMARY KEY(docid,rev,designated_path,filename,watermark))";
            db.execSQL(sql);
        }
    }

    /**
     * 记录是否存在
     */
    public boolean exists(ANObjectItem anObjectItem, String filename, String designated_path) {
        if (db == null) {
            return false;
        }
        Cursor cursor = null;
        // Only rev and watermark go through IFNULL. docid, designated_path and filename are
        // compared directly, so a row with NULL in any of those three never matches.
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ? AND IFNULL(rev, 'null') = ? AND designated_path = ? AND filename = ? AND IFNULL(watermark, 'null') = ?";
        // Values go through String.valueOf because rawQuery arguments cannot be null. A null field
        // is searched as the text "null", which IFNULL gives a NULL column too.
        cursor = db.rawQuery(sql, new String[]{String.valueOf(anObjectItem.docid), String.valueOf(anObjectItem.otag), String.valueOf(designated_path), String.valueOf(filename), String.valueOf(anObjectItem.waterMarkType)});
        if (cursor == null) {
            return false;
        }
        boolean exist = cursor.moveToNext();
        cursor.close();
        return exist;
    }

    /**
     * Uses the same five-column match as exists, so at most the one row with that exact key is
     * removed.
     */
    public void delete(ANObjectItem anObjectItem, String filename, String designated_path) {
        if (exists(anObjectItem, filename, designated_path)) {
            String sql = "DELETE FROM " + tableName + " WHERE docid = ? AND IFNULL(rev, 'null') = ? AND designated_path = ? AND filename = ? AND IFNULL(watermark, 'null') = ?";
            db.execSQL(sql, new Object[]{String.valueOf(anObjectItem.docid), String.valueOf(anObjectItem.otag), String.valueOf(designated_path), String.valueOf(filename), String.valueOf(anObjectItem.waterMarkType)});
        }
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * The file name is not part of this match, so one entry is returned for each file name stored
     * for this document, revision and watermark under the current default folder. Returns an empty
     * list when db is null or the query throws SQLException.
     */
    public ArrayList<PlaceDownloadFileInfo> queryByItem(ANObjectItem item) {
        ArrayList<PlaceDownloadFileInfo> infos = new ArrayList<>();
        if (db == null) {
            return infos;
        }
        String designated_path = SharedPreference.getDefaultDownloadPlace();
        String sql = "SELECT * FROM " + tableName + " WHERE docid = ? AND IFNULL(rev, 'null') = ? AND designated_path = ? AND IFNULL(watermark, 'null') = ?";
        try {
            return cursorToInfos(db.rawQuery(sql, new String[]{String.valueOf(item.docid), String.valueOf(item.otag), String.valueOf(designated_path), String.valueOf(item.waterMarkType)}));
        } catch (SQLException e) {
        }
        return infos;
    }

    /**
     * Builds a new ANObjectItem for each row and pairs it with that row's filename and
     * designated_path. The cursor is closed in the finally block, and a null cursor yields an
     * empty list.
     */
    private ArrayList<PlaceDownloadFileInfo> cursorToInfos(Cursor cursor) {
        ArrayList<PlaceDownloadFileInfo> infos = new ArrayList<>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return infos;
        }
        try {
            while (cursor.moveToNext()) {
                ANObjectItem anObjectItem = new ANObjectItem();
                anObjectItem.docid = cursor.getString(cursor.getColumnIndex("docid"));
                anObjectItem.otag = cursor.getString(cursor.getColumnIndex("rev"));
                anObjectItem.docname = cursor.getString(cursor.getColumnIndex("docname"));
                // modified and size are INT columns, so they are read with getLong, unlike the
                // text columns read around them.
                anObjectItem.modified = cursor.getLong(cursor.getColumnIndex("modified"));
                anObjectItem.size = cursor.getLong(cursor.getColumnIndex("size"));
                anObjectItem.waterMarkType = cursor.getString(cursor.getColumnIndex("watermark"));
                String filename = cursor.getString(cursor.getColumnIndex("filename"));
                String designated_path = cursor.getString(cursor.getColumnIndex("designated_path"));
                PlaceDownloadFileInfo fileInfo = new PlaceDownloadFileInfo();
                fileInfo.anObjectItem = anObjectItem;
                fileInfo.filename = filename;
                fileInfo.designated_path = designated_path;
                infos.add(fileInfo);
            }
        } catch (SQLException e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
}
