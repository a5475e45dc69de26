package com.lanmeto.modulebase.cache;

import android.text.TextUtils;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.utils.FileUtil;
import com.lanmeto.libcommon.utils.SDCardUtils;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.File;
import java.io.IOException;

/**
 * Provides file and Object Cache.
 *
 */
public class ObjectCache implements ClearableCache {

    /**
     * Absolute and ending in "/cache/". cacheRoot + account is the account directory, built the
     * same way by the message, preview and thumbnail caches.
     */
    private String cacheRoot;

    private ObjectCache(){
        cacheRoot = SDCardUtils.getFilePath(BaseApplication.getAppContext()) + "/cache/";
    }

    /**
     * The holder class delays creation until the first getInstance call. Class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder{
        private static final ObjectCache instance = new ObjectCache();
    }

    public static ObjectCache getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 获取对应的缓存文件
     *
     * @param dateid object of cloud storage
     * @return A File for ANObjectItem specified or null if file not does exist, is a directory or
     * path is unreadable.
     */
    public File getFile(String dateid, String dateType, String objectName, String oteg){
        return FileUtil.getFileByPath(buildPath(dateid,dateType,objectName,oteg));
    }

    /**
     * 重命名指定的文件
     *
     * @param dateid object of cloud storage
     * @param newName new name of cloud document
     */
    public boolean renameFile(String dateid, String dateType, String objectName, String oteg,String newName){
        return FileUtil.rename(buildPath(dateid,dateType,objectName,oteg),newName);
    }

    /**
     * 检查缓存文件是否存在
     * @param dateid object of cloud storage
     * @return A boolean value to tell whether the file exists
     */
    public boolean fileExists(String dateid, String dateType, String objectName, String oteg){
        return FileUtil.isFileExists(buildPath(dateid,dateType,objectName,oteg));
    }

    /**
     * 删除指定文件
     * @return A boolean to tell the status of the file deleted
     */
    public boolean deleteFile(String dateid, String dateType, String objectName, String oteg) {
        return FileUtil.deleteFile(buildPath(dateid,dateType,objectName,oteg));
    }

    /**
     * Clears all stored files within the specified account.
     */
    @Override
    public boolean clearAccountCache() {
        String userAccount = SharedPreference.getString("account", "defualt");
        // Deletes the account's whole directory, which also holds the message, preview and
        // thumbnail caches built on the same root.
        return FileUtil.deleteDir(cacheRoot + userAccount);
    }

    /**
     * Builds cacheRoot/account/type/id/tag/name. A null or empty dateType becomes "search" and an
     * empty oteg becomes "history". A null objectName becomes empty, so the path names the tag
     * directory. A dateid of 6 or fewer characters gives an empty id segment. The name is not
     * truncated here.
     */
    public String buildPath(String dateid, String dateType, String objectName, String oteg){
        String userAccount = SharedPreference.getString("account", "defualt");

        String objectid = "";
        if (dateid != null && dateid.length() > 6) {
            objectid = dateid.substring(6);
        }

        String date = "";
        if(dateType != null){
            date = dateType;
        }

        String name = "";
        if(objectName != null){
            name = objectName;
        }

        String objectCacheRoot = cacheRoot + userAccount + "/" + (TextUtils.isEmpty(date) ? "search" : date) + "/" + objectid;

        return requireWithin(cacheRoot + userAccount, objectCacheRoot + "/" + (TextUtils.isEmpty(oteg) ? "history" : oteg) + "/" + name);
    }

    /**
     * Canonical target must start with the canonical base plus a separator, so the base itself is
     * rejected. The unresolved path is returned, and I/O failures become IllegalArgumentException.
     */
    private static String requireWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside cache directory: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return path;
    }

}
