package com.lanmeto.anyshare.zfive.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;

/**
 * OrmLite access to the per-account anyshare.db. Its tables are DatabaseManager's (same version):
 * when this helper opens the file first, it makes them with DatabaseManager's schema.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final int DB_VERSION = 10;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context, String dbPath) {
        super(context, dbPath, null, DB_VERSION);
    }

    /**
     * The helper for the account's database file; a helper for another file is closed first.
     */
    public static synchronized DatabaseHelper getHelper(Context context, String dbPath) {
        if (instance != null && dbPath.equals(instance.getDatabaseName())) {
            return instance;
        }
        if (instance != null) {
            instance.close();
        }
        instance = new DatabaseHelper(context.getApplicationContext(), dbPath);
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        new DatabaseManager.DatabaseHelper(null, null).onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
