/*
 * Keeps one process-wide ORMLite helper for the cache database. It creates the EntryFileCacheInfo
 * and DocumentCacheInfo tables and hands out DAOs cached per entity class. Callers obtain the
 * helper through getInstance and then request DAOs with getDao2.
 */
package com.lanmeto.modulebase.cache2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.modulebase.database.entity.DocumentCacheInfo;
import com.lanmeto.modulebase.database.entity.EntryFileCacheInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;

public class CacheDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static CacheDatabaseHelper instance;
    /**
     * Raising this number makes the platform call onUpgrade, which here only creates tables that
     * are not yet present.
     */
    private static final int DB_VERSION = 10;
    private HashMap<String, Dao> daos = new HashMap<>();

    private CacheDatabaseHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    /**
     * The first call fixes the database file name, and every later call returns that same helper
     * whatever name it passes.
     */
    public static synchronized CacheDatabaseHelper getInstance(String dbName) {
        if (instance == null) {
            synchronized (CacheDatabaseHelper.class) {
                if (instance == null) {
                    instance = new CacheDatabaseHelper(BaseApplication.getAppContext(), dbName);
                }
            }
        }
        return instance;
    }

    /**
     * DAOs are cached under the class's simple name, so repeated requests for one entity reuse the
     * DAO built by the first request.
     */
    public synchronized Dao getDao2(Class clazz) throws SQLException {
        Dao dao = null;
        String className = clazz.getSimpleName();

        if (daos.containsKey(className)) {
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(clazz);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();

        for (String key : daos.keySet()) {
            Dao dao = daos.get(key);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource
            connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, EntryFileCacheInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, DocumentCacheInfo.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // Tables that already exist are left as they are, and no columns or rows are changed
        // between versions.
        onCreate(sqLiteDatabase, connectionSource);
    }
}
