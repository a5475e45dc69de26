/*
 * Builds thumbnail file paths under cacheRoot and deletes them. The path is the account, then the
 * type or "search", then the id, then "thumbnail", then the tag or "history", then the name. The
 * id drops the first six characters of dateid and is empty for null or short ids. The account is
 * read from SharedPreference on each call. requireWithin throws IllegalArgumentException when a
 * path's canonical form leaves the account folder. getInstance returns one lazily created
 * instance, and clearAccountCache returns false without deleting.
 */
package com.lanmeto.modulebase.cache;

import android.text.TextUtils;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.utils.FileUtil;
import com.lanmeto.libcommon.utils.SDCardUtils;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.File;
import java.io.IOException;

public class ThumbnailCache implements ClearableCache {
    private String cacheRoot;

    private ThumbnailCache(){
        cacheRoot = SDCardUtils.getFilePath(BaseApplication.getAppContext()) + "/cache/";
    }

    private static class InstanceHolder{
        private static final ThumbnailCache instance = new ThumbnailCache();
    }

    public static ThumbnailCache getInstance(){
        return InstanceHolder.instance;
    }

    public boolean deleteFile(String dateid, String dateType, String objectName, String oteg){
        return FileUtil.deleteFile(buildPath(dateid,dateType,objectName,oteg));
    }

    @Override
    public boolean clearAccountCache() {
        return false;
    }

    public String buildPath(String dateid, String dateType, String objectName, String oteg){

        String userAccount = SharedPreference.getString("account", "defualt");

        String objectid = "";
        if (dateid != null && dateid.length() > 6) {
            // Example: "abcdef42" gives "42".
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

        // Because null dateType has become "", both null and empty fall back to "search".
        String objectCacheRoot = cacheRoot + userAccount + "/" + (TextUtils.isEmpty(date) ? "search" : date) + "/" + objectid + "/thumbnail";

        // Example: a 70-character name keeps its last 50 characters, indices 20 to 69.
        return requireWithin(cacheRoot + userAccount, objectCacheRoot + "/" + (TextUtils.isEmpty(oteg) ? "history" : oteg) + "/" + (name.length() > 50 ? name.substring(name.length() - 50, name.length()) : name));
    }

    private static String requireWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator makes a path equal to the base, or inside a sibling with the
            // same prefix, fail the check.
            if (!target.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside cache directory: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        // The original, non-canonical path is returned for FileUtil to use.
        return path;
    }

}
