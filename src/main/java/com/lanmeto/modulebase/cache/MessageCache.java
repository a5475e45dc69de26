/*
 * Maps a message's apphash and file name to a thumbnail file under cacheRoot, then the account,
 * then message/thumbnail/apphash. It gets, deletes or clears those files through FileUtil.
 * getInstance returns one lazily created instance whose cacheRoot is fixed at creation. The
 * account is read from SharedPreference on every call, so paths follow the current login.
 * buildPath keeps only the last 50 characters of the name, and requireWithin throws for any path
 * whose canonical form is not inside the account folder.
 */
package com.lanmeto.modulebase.cache;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.utils.FileUtil;
import com.lanmeto.libcommon.utils.SDCardUtils;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.File;
import java.io.IOException;

/**
 * Provides message thumbnail cache.
 *
 */
public class MessageCache implements ClearableCache {
    private String cacheRoot;

    private MessageCache(){
        // Ends in "/" so that the account name can be appended directly.
        cacheRoot = SDCardUtils.getFilePath(BaseApplication.getAppContext()) + "/cache/";
    }

    private static class InstanceHolder{
        /**
         * Created on the first getInstance call; JVM class initialization runs this once.
         */
        private static final MessageCache instance = new MessageCache();
    }

    public static MessageCache getInstance(){
        return InstanceHolder.instance;
    }

    public File getFile(String apphash, String filename){
        return FileUtil.getFileByPath(buildPath(apphash,filename));

    }

    public boolean deleteFile(String apphash, String filename){
        return FileUtil.deleteFile(buildPath(apphash,filename));
    }

    @Override
    public boolean clearAccountCache() {
        String userAccount = SharedPreference.getString("account", "defualt");
        // Deletes only the message thumbnail subtree of the current account.
        return FileUtil.deleteDir(cacheRoot + userAccount + "/" + "message" + "/" + "thumbnail");
    }

    public String buildPath(String apphash, String filename){
        String userAccount = SharedPreference.getString("account", "defualt");

        String name = "";
        if(filename != null){
            name = filename;
        }

        String objectCacheRoot = cacheRoot + userAccount + "/" + "message" + "/" + "thumbnail" + "/" + apphash;

        // A 60-character name keeps characters 10 to 59. A null apphash becomes the text "null"
        // through string concatenation.
        return requireWithin(cacheRoot + userAccount, objectCacheRoot + "/" + (name.length() > 50 ? name.substring(name.length() - 50, name.length()) : name));
    }

    private static String requireWithin(String base, String path) {
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Adding the separator stops a sibling folder such as "bob2" from passing for "bob",
            // and it also rejects a path equal to the base.
            if (!target.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside cache directory: " + path);
            }
        } catch (IOException e) {
            // Canonicalization I/O errors surface as the same exception type as a rejected path.
            throw new IllegalArgumentException(e);
        }
        // Returns the path as built, not its canonical form.
        return path;
    }

}
