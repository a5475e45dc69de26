/*
 * Records image names per user id in t_imgbackup_designated_base, inside the same per-account
 * anyshare.db file the other cache tables use. Rows are keyed by the pair (userid, img_name), so
 * one user can hold many names but each name only once. saveImage and batchInsert both clear the
 * user's rows through deleteUser before writing, so they replace the selection, while
 * insertIfAbsent adds one name and keeps the rest. getImageNames reads names for the user id held
 * in SharedPreference, not for an id the caller passes.
 */
package com.lanmeto.modulebase.cache2;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageBackupDb {

    private static final String logTag = "SelectBackupImgDBHelper";
    public static String tableName = "t_imgbackup_designated_base";
    private SqliteUtil database;

    public ImageBackupDb() {
        String account = SharedPreference.getString("account","defualt");
        try {
            database = SqliteUtil.getInstance(new SdcardFileUtil().creatSDFile("db/" + account + "/anyshare.db").getAbsolutePath());
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the user's whole selection with this single name.
     */
    public void saveImage(String user,String imgName){
        deleteUser(user);
        String sql = "INSERT INTO " + tableName + "(userid,img_name) " + "VALUES(?,?)";
        Object[] args = new Object[] {user,imgName};
        database.execSQL(sql, args);
    }

    public void createTable() {
        if (!database.tableIsExsit(tableName)) {
            String sql = "CREATE TABLE IF NOT EXISTS t_imgbackup_designated_base"
                    + " ([userid] TEXT NOT NULL,[img_name] TEXT,PRIMARY KEY(userid,img_name))";
            database.execSQL(sql);
        }
    }



    public List<String> getImageNames() {
        List<String> list = new ArrayList<String>();
        String sql = "SELECT * FROM " + tableName
                + " WHERE userid = ?";
        try {
            // The current user id comes from SharedPreference and is bound as text; a failing
            // query leaves the empty list.
            list = readImageNames(database.rawQuery(sql, new String[] { String.valueOf(SharedPreference.getUserId()) }));
        } catch (SQLException e) {
        }
        return list;
    }

    public void insertIfAbsent(String userId, String imageName) {
        // The pair (userid, img_name) is the primary key, so inserting an existing pair would
        // break the constraint; this check skips that case.
        if (!hasImage(userId, imageName)) {
            String sql = "INSERT INTO " + tableName + "(userid,img_name) " + "VALUES(?,?)";
            Object[] args = new Object[] {userId, imageName};
            database.execSQL(sql, args);
        }
    }

    /**
     * 批量添加;
     * 先删除该用户的全部记录，再在一个事务中逐条插入;
     *
     * @param userId 用户
     * @param imageNames 被勾选的相册列表
     * @return true 持久化操作成功或列表为空; false 数据库不可用、插入失败或出现异常
     *
     */
    public boolean batchInsert(String userId, List<String> imageNames) {
        deleteUser(userId);
        // After the clear, a row whose image name is the user id itself is written first, so the
        // user still has that row even when imageNames is empty and the method returns true.
        insertIfAbsent(userId, userId);
        if (null == database.getSQLiteDatabase()) {
            return false;
        }
        if (CommonUtils.isNullOrEmpty(imageNames)) {
            return true;
        }
        String sql = "INSERT INTO " + tableName + "(userid,img_name) " + "VALUES(?,?)";
        SQLiteDatabase db = null;
        SQLiteStatement statement = null;
        try {
            db = database.getSQLiteDatabase();
            // One compiled statement is reused for the whole list, with both parameters bound
            // again on every pass.
            statement = db.compileStatement(sql);
            // Inside this transaction, a return of false from the loop or a thrown exception skips
            // setTransactionSuccessful, so endTransaction in finally rolls back every row this
            // loop inserted. The delete and the marker row were run before the transaction began
            // and are not rolled back.
            db.beginTransaction();
            for (String imageName : imageNames) {
                statement.bindString(1, userId);
                statement.bindString(2, imageName);
                // executeInsert returns the new row id, or -1 when the insert fails.
                if (statement.executeInsert() < 0) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (null != db) {
                try {
                    // endTransaction commits only if setTransactionSuccessful was reached; a
                    // failure here is ignored so the statement is still closed.
                    db.endTransaction();
                } catch (Exception e) {
                }
            }
            if (null != statement) {
                statement.close();
            }
        }
    }


    public boolean hasUser(String user) {
        String sql = "SELECT * FROM " + tableName
                + " WHERE userid = ?";
        // A null user is bound as the text "null".
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(user) });
        if (cursor == null) {
            return false;
        } else {
            boolean hasUser = cursor.moveToNext();
            cursor.close();
            return hasUser;
        }
    }

    public boolean hasImage(String user, String imagename) {
        String sql = "SELECT * FROM " + tableName
                + " WHERE userid = ? AND img_name = ?";
        Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(user), String.valueOf(imagename) });
        if (cursor == null) {
            return false;
        } else {
            boolean hasItem = cursor.moveToNext();
            cursor.close();
            return hasItem;
        }
    }

    public void deleteUser(String user) {
        if (hasUser(user)) {
            String sql = "DELETE FROM " + tableName
                    + " WHERE userid = ?";
            database.execSQL(sql, new Object[] { String.valueOf(user) });
        }
    }

    /**
     * Collects img_name from each row and closes the cursor in finally; if an SQLException is
     * thrown, it returns the names read before it.
     */
    private ArrayList<String> readImageNames(Cursor cursor) {
        ArrayList<String> collections = new ArrayList<String>();
        if (cursor == null) {
            if (cursor != null) {
                cursor.close();
            }
            return collections;
        }
        try {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("img_name"));
                collections.add(name);
            }
            return collections;
        } catch (SQLException e) {
            return collections;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

}
