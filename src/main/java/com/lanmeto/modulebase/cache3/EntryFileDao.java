/*
 * Stores EntryFileCacheInfo rows in the same per-account database file that DocumentDao builds its
 * path to, looked up by userid. save deletes an existing entry before creating the new one, and
 * findLatestByUserid reads back the last matching row. Exceptions are printed and turned into
 * no-ops or a default result.
 */
package com.lanmeto.modulebase.cache3;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.modulebase.cache2.CacheDatabaseHelper;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class EntryFileDao {

    private CacheDatabaseHelper dbHelper;
    private Dao<EntryFileCacheInfo, Integer> cacheDao;
    private String dbName = "anyshare.db";

    public EntryFileDao() {
        String account = SharedPreference.getString("account", "defualt");
        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
        try {
            String dbpath = sdcardFileUtil.creatSDFile("db" + "/" + account + "/" + dbName).getAbsolutePath();
            dbHelper = CacheDatabaseHelper.getInstance(dbpath);
            cacheDao = dbHelper.getDao2(EntryFileCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * True when at least one row shares item.userid; all other fields are ignored.
     */
    private boolean exists(EntryFileCacheInfo item) {
        try {
            List<EntryFileCacheInfo> lst = cacheDao.queryBuilder().where().eq("userid", item.userid).query();
            if (lst.size() > 0) {
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void save(EntryFileCacheInfo item) {
        try {
            if (exists(item)) {
                // exists matched by userid, but delete removes by the entity's id field; create
                // then inserts item as a new row.
                delete(item);
            }
            cacheDao.create(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(EntryFileCacheInfo item) {
        try {
            cacheDao.delete(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(EntryFileCacheInfo item) {
        try {
            cacheDao.update(item);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public EntryFileCacheInfo findLatestByUserid(String userid) {
        // Returned as is when no row matches or the query fails, so callers never receive null.
        EntryFileCacheInfo result = new EntryFileCacheInfo("", "");
        try {
            List<EntryFileCacheInfo> lst = cacheDao.queryBuilder().where().eq("userid", userid).query();
            if (lst != null && lst.size() > 0) {
                // No ordering is requested, so "last" is whatever row the database returns last
                // for that userid.
                result = lst.get(lst.size() - 1);
            }
        } catch (SQLException e) {
            return result;
        }
        return result;
    }

}
