/*
 * Keeps one EntryFileCacheInfo per userid through an ORMLite Dao opened in the constructor.
 * replace checks for an existing userid, deletes, then creates. findLatestByUserId reads back the
 * last matching row and falls back to an empty record. SQL errors are printed and leave the table
 * as it was.
 */
package com.lanmeto.anyshare.zfive.file.db;

import android.content.Context;

import com.lanmeto.anyshare.zfive.util.DatabaseHelper;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

/**
 * Uses the same per-account anyshare.db file as DocumentCacheDao, but stores
 * EntryFileCacheInfo rows.
 */
public class EntryFileCacheDao {
    private String dbName = "anyshare.db";
    private Context context;
    private Dao<EntryFileCacheInfo, Integer> dao;
    private DatabaseHelper dbHelper;

    public EntryFileCacheDao(Context context) {
        this.context = context;
        // Same fallback account as DocumentCacheDao, so both resolve to the same file.
        String account = AppPreferences.getStringValue("account", "defualt", this.context);
        try {
            dbHelper = DatabaseHelper.getHelper(context, new FileCacheManager(context).createCacheFile("db/" + account + "/" + dbName).getAbsolutePath()
            );
            dao = dbHelper.getDao(EntryFileCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false on a query error as well as when no row has this userid.
     */
    private boolean exists(EntryFileCacheInfo info){
        try {
            QueryBuilder<EntryFileCacheInfo, Integer> queryBuilder = dao.queryBuilder();
            return queryBuilder.where().eq("userid", info.userid).query().size() > 0 ? true:false;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * 已有相同userid的记录时先删除再插入
     */
    public void replace(EntryFileCacheInfo info){
        try {
            if(exists(info)){
                // ORMLite deletes by the id carried in info itself, not by the row that the userid
                // lookup found.
                delete(info);
            }
            dao.create(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(EntryFileCacheInfo info){
        try {
            dao.delete(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(EntryFileCacheInfo info) {
        try {
            dao.update(info);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns null. When no row exists or the query fails, a fresh
     * EntryFileCacheInfo("","") is returned.
     */
    public EntryFileCacheInfo findLatestByUserId(String userid){
        EntryFileCacheInfo defaultInfo = new EntryFileCacheInfo("","");
        try {
            // No ORDER BY is set, so the last row is the final one in the order SQLite returns
            // them.
            List<EntryFileCacheInfo> infos = dao.queryBuilder().where().eq("userid", userid).query();
            if(infos == null || infos.size() <= 0){
                return defaultInfo;
            }
            // 返回最后一条记录
            return infos.get(infos.size() -1);
        } catch (SQLException e) {
            return defaultInfo;
        }

    }
}
