/*
 * Caches document entries for the current account in a per-account SQLite file, converting between
 * ANObjectItem and the DocumentCacheInfo row type. Single-row reads, updates and upserts go
 * through the ORMLite Dao. Bulk deletes and the batch insert run SQL directly on the helper's
 * writable database against t_document_base. Errors are swallowed and show up only as a false,
 * null or empty result. Every method relies on the fields the constructor sets.
 */
package com.lanmeto.modulebase.cache3;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.cache2.CacheDatabaseHelper;
import com.lanmeto.modulebase.database.entity.DocumentCacheInfo;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DocumentDao {
    private static final String TAG = "DocumentDao";
    private CacheDatabaseHelper dbHelper;
    private Dao<DocumentCacheInfo, Integer> cacheDao;
    private String dbName = "anyshare.db";

    public DocumentDao() {
        // With no stored account, the literal "defualt" becomes the folder name, so all such
        // callers share one file under db/defualt/.
        String account = SharedPreference.getString("account", "defualt");
        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
        try {
            String dbpath = sdcardFileUtil.creatSDFile("db" + "/" + account + "/" + dbName).getAbsolutePath();
            dbHelper = CacheDatabaseHelper.getInstance(dbpath);
            cacheDao = dbHelper.getDao2(DocumentCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean exists(DocumentCacheInfo item) {
        try {
            // Matches on the docid column only, so any row with the same docid counts, whatever
            // its other fields.
            List<DocumentCacheInfo> lst = cacheDao.queryBuilder().where().eq("docid", item.docid).query();
            if (lst.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void deleteItem(ANObjectItem anObjectItem) {
        DocumentCacheInfo item = new DocumentCacheInfo(anObjectItem);
        try {
            // The check goes by docid, while ORMLite's delete(item) removes by the entity's id
            // field; the check only skips the call when no docid matches.
            if (exists(item)) {
                cacheDao.delete(item);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateItem(ANObjectItem anObjectItem) {
        DocumentCacheInfo item = new DocumentCacheInfo(anObjectItem);
        try {
            // ORMLite update matches by the id field and returns the changed-row count, which is
            // dropped here; an absent row is not created.
            cacheDao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public ANObjectItem findByDocid(String docid) {
        try {

            List<DocumentCacheInfo> lst = cacheDao.queryBuilder().where().eq("docid", docid).query();

            // Exactly one match is required; no match, or duplicates such as two rows with docid
            // "a", both give null.
            if (lst != null && lst.size() == 1) {
                return lst.get(0).toANObjectItem();
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<ANObjectItem> listByParent(String path) {
        List<ANObjectItem> entrys = new ArrayList<ANObjectItem>();

        try {

            // No ordering is requested, so items come back in the database's order; a query error
            // is ignored and yields the empty list.
            List<DocumentCacheInfo> lst = cacheDao.queryBuilder().where().eq("parentPath", path).query();

            if (lst != null) {
                for (DocumentCacheInfo doc : lst) {
                    entrys.add(doc.toANObjectItem());
                }
            }

        } catch (SQLException e) {

        }
        return entrys;
    }

    public boolean deleteSizeUnknownByParent(String parentPath) {
        if (dbHelper == null || TextUtils.isEmpty(parentPath)) {
            return false;
        }
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            // Removes only rows under parentPath whose size column equals -1, leaving rows with
            // any other size.
            String sql = "delete from t_document_base where parentPath=? and size=-1";
            sdb.execSQL(sql, new Object[]{parentPath});
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public synchronized void saveOrUpdate(ANObjectItem anObjectItem) {
        DocumentCacheInfo item = new DocumentCacheInfo(anObjectItem);
        try {
            // createOrUpdate updates when a row with the entity's id exists and inserts otherwise;
            // synchronized with exists so the two do not interleave on one instance.
            cacheDao.createOrUpdate(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void clearAll() {
        String sql = "delete from t_document_base";
        try {
            cacheDao.executeRaw(sql);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean deleteByParentPath(String parentPath) {
        if (dbHelper == null || TextUtils.isEmpty(parentPath)) {
            return false;
        }
        SQLiteDatabase sdb = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            // Removes every row under parentPath regardless of size, unlike
            // deleteSizeUnknownByParent.
            String sql = "delete from t_document_base where parentPath=?";
            sdb.execSQL(sql, new Object[]{parentPath});
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public boolean insertAll(List<ANObjectItem> items) {

        if (dbHelper == null || CommonUtils.isNullOrEmpty(items)) {
            return false;
        }
        SQLiteDatabase sdb = null;
        SQLiteStatement statement = null;
        try {
            sdb = dbHelper.getWritableDatabase();
            String sql = "insert into t_document_base (docid,doctype,typeName,docname,display,otag,size,attr,modified,parentPath) values(?,?,?,?,?,?,?,?,?,?)";
            // Compiled once and rebound per item; all ten slots are rebound on each pass, so no
            // value carries over from the previous item.
            statement = sdb.compileStatement(sql);
            sdb.beginTransaction();
            for (ANObjectItem item : items) {
                // bindString rejects null, so empty or null text is bound as ""; the display
                // column (slot 5) is filled from docname.
                statement.bindString(1, TextUtils.isEmpty(item.docid) ? "" : item.docid);
                statement.bindString(2,  TextUtils.isEmpty(item.doctype) ? "" : item.doctype);
                statement.bindString(3, TextUtils.isEmpty(item.typeName) ? "" : item.typeName);
                statement.bindString(4, TextUtils.isEmpty(item.docname) ? "" : item.docname);
                statement.bindString(5, TextUtils.isEmpty(item.docname) ? "" : item.docname);
                statement.bindString(6, TextUtils.isEmpty(item.otag) ? "" : item.otag);
                statement.bindLong(7,item.size);
                statement.bindLong(8, item.attr);
                statement.bindLong(9, item.mModified == null ? 0 : item.mModified);
                // mParentPath has no guard: a null makes bindString throw, the catch returns false
                // and nothing from the batch is committed.
                statement.bindString(10, item.mParentPath);
                long rowid = statement.executeInsert();
                // a failed insert aborts the whole batch; the transaction is rolled back
                if (rowid < 0) {
                    return false;
                }
            }
            sdb.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran, so any early return
            // rolls back; it is wrapped because compileStatement can fail after sdb is set but
            // before beginTransaction, and ending a transaction never begun throws.
            if (sdb != null) {
                try {
                    sdb.endTransaction();
                } catch (Exception e) {
                }
            }
            if (statement != null) {
                statement.close();
            }
        }
    }
}
