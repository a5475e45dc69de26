/*
 * Records which cloud documents have been downloaded to which local folder, in an SQLite table
 * inside a database file kept per account. The constructor opens the file and creates the table.
 * saveFile inserts a row only when existsFile finds no row with the same document id, revision,
 * folder, file name and watermark, which are the table's primary key columns. queryFiles returns
 * the rows for a document in the currently configured download folder, turning each row into a
 * PlaceDownloadFileInfo through readFileInfos. When opening fails, database stays null and
 * saveFile, queryFiles, existsFile and close return early.
 */
package com.lanmeto.anyshare.setting.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.libcommon.util.DatabaseHelper;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.placefile.PlaceDownloadFileInfo;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.example.asacpubliclibrary.utils.PrefsUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DefaultDownloadPlaceDBHelper {

    private DatabaseHelper database;
    private Context context;
    /**
     * Every query here is built from this name, but the CREATE statement spells the name out
     * literally, so both must change together.
     */
    public static String TABLE_NAME = "t_download_designated_base";

    public DefaultDownloadPlaceDBHelper(Context mContext) {
        context = mContext;
        // Each account gets its own file under db/<account>/anyshare.db; without a stored account,
        // the fixed fallback "defualt" folder is used.
        String account = PrefsUtil.getString("account", "defualt", context);
        SdcardFileUtil fileUtil = null;
        // If creating or opening the file throws IOException, it is only printed and database
        // stays null. The other methods then do nothing or return an empty result.
        try {
            fileUtil = new SdcardFileUtil(context);
            File dbFile = fileUtil.createFile("db/" + account + "/anyshare.db");
            database = DatabaseHelper.open(context,
                    dbFile.getAbsolutePath());
            ensureTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the table when it is missing; it expects database to be non-null, which holds when
     * the constructor calls it right after opening.
     */
    public void ensureTable() {
        if (!database.tableExists(TABLE_NAME)) {
            // Because the primary key spans five columns, the same document revision can be
            // recorded once for each folder, file name and watermark combination.
            String createTableSql = "CREATE TABLE IF NOT EXISTS  t_download_designated_base  (" +
                    "[docid] TEXT NOT NULL," +
                    "[rev] TEXT," +
                    "[docname] TEXT," +
                    "[filename] TEXT," +
                    "[designated_path] TEXT," +
                    "[modified] INT," +
                    "[size] INT," +
                    "[watermark] TEXT," +
                    "PRIMARY KEY(docid,rev,designated_path,filename,watermark))";
            database.execSQL(createTableSql);
        }
    }


    public void saveFile(ANObjectItem item, String fileName) {
        if (database == null) {
            return;
        }
        // Rows are keyed by the download folder configured at save time, so changing that setting
        // later starts a separate set of rows.
        String designated_path = PrefsUtil.getDownloadPath(context);
        // This check runs first so the insert never repeats an existing composite primary key.
        if (!existsFile(item, fileName, designated_path)) {
            String sql = "INSERT INTO " + TABLE_NAME
                    + "(docid,rev,docname,filename,designated_path,modified,size,watermark) "
                    + "VALUES(?,?,?,?,?,?,?,?)";
            // The bound values follow the column list order, with otag stored in rev and
            // waterMarkType stored in watermark.
            Object[] args = new Object[8];
            args[0] = item.docid;
            args[1] = item.otag;
            args[2] = item.docname;
            args[3] = fileName;
            args[4] = designated_path;
            args[5] = item.modified;
            args[6] = item.size;
            args[7] = item.waterMarkType;
            database.execSQL(sql, args);
        }
    }

    /**
     * 查询已下载到指定位置的文件列表
     */
    public ArrayList<PlaceDownloadFileInfo> queryFiles(ANObjectItem item) {
        ArrayList<PlaceDownloadFileInfo> fileInfos = new ArrayList<PlaceDownloadFileInfo>();
        if (database == null) {
            return fileInfos;
        }
        // rev and watermark are compared with IS so that a null value matches NULL in the table:
        // quote turns null into the bare word NULL, giving rev IS NULL, and turns "v1" into 'v1',
        // giving rev IS 'v1'.
        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE docid = '%s' AND rev IS %s AND designated_path = '%s' AND watermark IS %s";
        sql = String.format(sql, escape(item.docid),
                quote(item.otag), escape(PrefsUtil.getDownloadPath(context)),
                quote(item.waterMarkType));

        // A SQLException raised here is swallowed, and the empty list created above is returned.
        try {
            fileInfos = readFileInfos(database.rawQuery(sql));
        } catch (SQLException e) {

        }
        return fileInfos;
    }

    private ArrayList<PlaceDownloadFileInfo> readFileInfos(Cursor cursor) {
        ArrayList<PlaceDownloadFileInfo> fileInfos = new ArrayList<PlaceDownloadFileInfo>();
        if (cursor == null) {
            if ((cursor != null) && (cursor != null)) {
                cursor.close();
            }
            return fileInfos;
        }
        try {

            // Each row becomes a new ANObjectItem; filename and designated_path are not fields of
            // the item, so they are stored on the PlaceDownloadFileInfo instead.
            while (cursor.moveToNext()) {
                ANObjectItem item = new ANObjectItem();
                item.docid = cursor.getString(cursor
                        .getColumnIndex("docid"));
                item.otag = cursor.getString(cursor
                        .getColumnIndex("rev"));
                item.docname = cursor.getString(cursor
                        .getColumnIndex("docname"));
                item.modified = cursor.getInt(cursor
                        .getColumnIndex("modified"));
                item.size = cursor.getInt(cursor
                        .getColumnIndex("size"));
                item.waterMarkType = cursor.getString(cursor
                        .getColumnIndex("watermark"));
                String fileName = cursor.getString(cursor
                        .getColumnIndex("filename"));
                String designatedPath = cursor.getString(cursor
                        .getColumnIndex("designated_path"));

                PlaceDownloadFileInfo fileInfo = new PlaceDownloadFileInfo();
                fileInfo.anObjectItem = item;
                fileInfo.filename = fileName;
                fileInfo.designated_path = designatedPath;
                fileInfos.add(fileInfo);
            }
        } catch (SQLException e) {

        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if ((cursor != null) && (cursor != null)) {
                cursor.close();
            }
        }
        return fileInfos;

    }

    public boolean existsFile(ANObjectItem item,
                              String fileName, String designatedPath) {
        if (database == null) {
            return false;
        }
        String sql = "SELECT * FROM " + TABLE_NAME
                + " WHERE docid = '%s' AND rev IS %s"
                + " AND designated_path = '%s' AND filename = '%s' AND watermark IS %s";
        sql = String.format(sql, escape(item.docid),
                quote(item.otag), escape(designatedPath), escape(fileName),
                quote(item.waterMarkType));
        // Unlike queryFiles, this method does not catch a SQLException, so it reaches the caller,
        // saveFile included.
        Cursor cursor = database.rawQuery(sql);
        boolean exists = false;
        if (cursor != null) {
            // One row is enough, since moveToNext is true only when the lookup found a match.
            exists = cursor.moveToNext();
            cursor.close();
        }
        return exists;
    }

    // 转义单引号，避免拼接 SQL 时出错
    private static String escape(String value) {
        // Doubles each single quote so that a value like it's becomes it''s inside a quoted SQL
        // literal; null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    private static String quote(String value) {
        return value == null ? "NULL" : "'" + escape(value) + "'";
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }
}
