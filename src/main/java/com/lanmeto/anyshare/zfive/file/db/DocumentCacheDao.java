/*
 * Caches folder listings as Five_DocumentCacheInfo rows in the t_document_base table of a
 * per-account database, whose path the constructor builds from the stored account name. The
 * constructor opens a DatabaseHelper and an ORMLite Dao. Single-row lookups and writes go through
 * that Dao, while bulk deletes and the batch insert run raw SQL on the helper's writable
 * SQLiteDatabase. Items are converted to the table entity before each write and back to
 * Five_ANObjectItem on each read. Dao methods print SQL errors and fall back to false, null, an
 * empty list or no change, and raw-SQL methods report failure by returning false.
 */
package com.lanmeto.anyshare.zfive.file.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.anyshare.zfive.util.DatabaseHelper;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DocumentCacheDao {
    private static final String TAG = "Five_DocumentDao";
    /**
     * EntryFileCacheDao uses the same file name, so both DAOs open the same database file for an
     * account.
     */
    private String dbName = "anyshare.db";
    private Context context;
    private Dao<Five_DocumentCacheInfo, Integer> dao;
    private DatabaseHelper dbHelper;

    public DocumentCacheDao(Context context) {
        this.context = context;
        // When no account is stored, the literal "defualt" names the folder, so every such session
        // shares one database.
        String account = AppPreferences.getStringValue("account", "defualt", context);
        try {
            // For account "u1" the relative path is "db/u1/anyshare.db"; the helper receives the
            // absolute path of the file that createCacheFile returns.
            dbHelper = DatabaseHelper.getHelper(context, new FileCacheManager(context).createCacheFile("db/" + account + "/" + dbName).getAbsolutePath()
            );
            dao = dbHelper
                .getDao(Five_DocumentCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches on docid, the table's id column, so at most one row can match. A query failure also
     * returns false, so callers cannot tell an error from a missing row.
     */
    public synchronized boolean exists(Five_DocumentCacheInfo info){
        try {
            QueryBuilder<Five_DocumentCacheInfo, Integer> queryBuilder = dao.queryBuilder();
              return queryBuilder.where().eq("docid", info.docid).query().size() > 0 ? true:false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * ORMLite deletes by the entity's id, so only docid matters here; the existence check skips
     * the delete when no row has that docid.
     */
    public void delete(Five_ANObjectItem cInfo){
        Five_DocumentCacheInfo info = new Five_DocumentCacheInfo(cInfo);
        try {
            if(exists(info)){
                dao.delete(info);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row whose docid matches and creates nothing when none exists; use saveOrUpdate
     * to insert new items.
     */
    public void update(Five_ANObjectItem cInfo) {
        Five_DocumentCacheInfo info = new Five_DocumentCacheInfo(cInfo);
        try {
            dao.update(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Five_ANObjectItem findByDocid(String docid) {
        try {
            List<Five_DocumentCacheInfo> result = dao.queryBuilder().where().eq("docid", docid).query();
            // Only an exact single match is returned; no rows or a query error give null.
            if (result != null && result.size() == 1) {
                return result.get(0).toANObjectItem();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never returns null; a query error is swallowed and yields whatever was collected, normally
     * an empty list.
     */
    public List<Five_ANObjectItem> listByParentPath(String parentPath) {
        List<Five_ANObjectItem> files = new ArrayList<Five_ANObjectItem>();
        try {
            List<Five_DocumentCacheInfo> result = dao.queryBuilder().where().eq("parentPath", parentPath).query();
            if (result != null) {
                for (Five_DocumentCacheInfo info : result) {
                    files.add(info.toANObjectItem());
                }
            }
        } catch (SQLException e) {
        }
        return files;
    }

    /**
     * Removes only folder rows under rootPath, since size -1 is what toANObjectItem maps to a
     * directory. It returns false without touching the table when the helper is missing or the
     * path is empty.
     */
    public boolean deleteFoldersByParentPath(String rootPath) {
        if (this.dbHelper == null || TextUtils.isEmpty(rootPath)) {
            return false;
        }

        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String del_sql = "delete from " + "t_document_base" + " where parentPath=?" +
                " and " + "size" + "=-1";
            // The path is bound as a parameter, so quotes or other SQL characters in it are
            // matched literally.
            database.execSQL(del_sql, new Object[]{rootPath});
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * createOrUpdate inserts when no row has this docid and updates it otherwise; synchronized
     * like exists.
     */
    public synchronized  void saveOrUpdate(Five_ANObjectItem cInfo){
        Five_DocumentCacheInfo info = new Five_DocumentCacheInfo(cInfo);
        try {
            dao.createOrUpdate(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the whole table for this account, whatever the parentPath.
     */
    public void clearAll(){
        try {
            dao.executeRaw("delete from t_document_base");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除parentPath为rootPath的所有记录
     */
    public boolean deleteByParentPath(String rootPath) {
        if (this.dbHelper == null || TextUtils.isEmpty(rootPath)) {
            return false;
        }

        try {
            final SQLiteDatabase database = dbHelper.getWritableDatabase();
            final String del_sql = "delete from " + "t_document_base" + " where parentPath=?";
            database.execSQL(del_sql, new Object[]{rootPath});
        } catch (Exception e) {

            return false;
        }

        return true;
    }

    /**
     * Inserts every item inside one transaction; any failure returns false and the rows inserted
     * so far are rolled back. It is a plain insert, so a docid that is already stored fails the
     * batch instead of replacing the row.
     */
    public boolean insertBatch(List<Five_ANObjectItem> cInfos) {
        if (this.dbHelper == null || ListUtils2.isEmpty(cInfos)) {
            return false;
        }

        SQLiteDatabase db = null;
        SQLiteStatement stat = null;
        try {
            db = this.dbHelper.getWritableDatabase();
            final String sql = "insert into "
                + "t_document_base"
                + " (docid,doctype,typeName,docname,display,otag,size,attr,modified,parentPath) values(?,?,?,?,?,?,?,?,?,?)";
            stat = db.compileStatement(sql);
            // The transaction starts after the statement is compiled, so a compile failure reaches
            // endTransaction with no transaction open; that error is swallowed in finally.
            db.beginTransaction();
            for (Five_ANObjectItem file : cInfos) {
                stat.bindString(1, TextUtils.isEmpty(file.docid) ? "" : file.docid);
                stat.bindString(2, TextUtils.isEmpty(file.doctype) ? "" : file.doctype);
                stat.bindString(3, TextUtils.isEmpty(file.typeName) ? "" : file.typeName);
                stat.bindString(4, TextUtils.isEmpty(file.docname) ? "" : file.docname);
                // The display column is filled from docname, not from the item's display field.
                stat.bindString(5, TextUtils.isEmpty(file.docname) ? "" : file.docname);
                stat.bindString(6, TextUtils.isEmpty(file.otag) ? "" : file.otag);
                stat.bindLong(7, file.size);
                stat.bindLong(8, file.attr);
                // A null mModified is stored as 0, the same value the entity constructor leaves in
                // place.
                stat.bindLong(9, file.mModified == null ? 0 : file.mModified);
                // Android's bindString throws on null, so an item without a parent path aborts the
                // batch through the catch.
                stat.bindString(10, file.mParentPath);

                long ret = stat.executeInsert();

                if (ret < 0) {
                    return false;
                }
            }
            // Marked successful only after every row is inserted; endTransaction then commits, and
            // otherwise rolls back.
            db.setTransactionSuccessful();
        } catch (final Exception e) {
            return false;
        } finally {
            if (stat != null) {
                stat.close();
            }
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (final Exception e) {
                }
            }
        }
        return true;
    }

}
