package com.lanmeto.modulebase.cache;

import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.io.File;
import java.io.IOException;

/**
 * Provides file and Object Cache.
 *
 */
public class CachePaths {
    private SdcardFileUtil fileUtil;

    public CachePaths() {
        fileUtil = new SdcardFileUtil();
    }

    /**
     * Returns a File placed the specified ANObjectItem.
     *
     * @param objectItem object of cloud storage
     * @return A File for ANObjectItem specified or null if file not does exist, is a directory or
     * path is unreadable.
     */
    public File getObjectFile(ANObjectItem objectItem) {
        String path = getObjectPath(objectItem);
        return fileUtil.getFile(path);
    }

    /**
     * Removes the specified ANObjectItem file on cache
     * @param objectItem object of cloud storage
     * @return A boolean to tell the status of the file deleted
     */
    public boolean deleteObjectFile(ANObjectItem objectItem) {
        String path = getObjectPath(objectItem);
        return fileUtil.delFile(path);
    }

    /**
     * Returns a File placed the specified ANObjectItem.
     *
     * @param objectItem object of cloud storage
     * @return A File for ANObjectItem specified or null if the file cannot be created.
     */
    public File createObjectFile(ANObjectItem objectItem)  {
        String path = getObjectPath(objectItem);
        File file = null;
        try {
            file = fileUtil.creatSDFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Checks if given ANObjectItem file already exists on cache.
     *
     * @param objectItem object of cloud storage
     * @return A boolean value to tell whether the file exists
     */
    public boolean objectFileExists(ANObjectItem objectItem) {
        String path = getObjectPath(objectItem);

        if (fileUtil.isDirectory(path)) {
            return false;
        } else {

            return fileUtil.exitsSDFile(path);
        }
    }

    /**
     * Returns a File placed the specified ANObjectItem.
     *
     * @param objectItem object of cloud storage
     * @return A File for ANObjectItem specified or null if file not does exist, is a directory or
     * path is unreadable.
     */
    public File getPreviewFile(ANObjectItem objectItem) {
        String path = getPreviewPath(objectItem);
        return fileUtil.getFile(path);
    }

    /**
     * delete cache
     *
     * @param objectItem object of cloud storage
     * @return  return the status
     */
    public boolean deletePreviewFile(ANObjectItem objectItem) {
        String path = getPreviewPath(objectItem);
        return fileUtil.delFile(path);
    }

    /**
     * Checks if given ANObjectItem file already exists on cache.
     *
     * @param objectItem object of cloud storage
     * @return A boolean value to tell whether the file exists
     */
    public boolean previewFileExists(ANObjectItem objectItem) {
        String path = getPreviewPath(objectItem);

        if (fileUtil.isDirectory(path)) {
            return false;
        } else {

            return fileUtil.exitsSDFile(path);
        }
    }

    /**
     * Renames the specified ANObjectItem file on Cache.
     *
     * @param objectItem object of cloud storage
     * @param newName new name of cloud document
     */
    public void renameObjectFile(ANObjectItem objectItem, String newName) {
        File file = getObjectFile(objectItem);
        fileUtil.renameSDFile(file, newName);
    }

    /**
     * Renames the specified ANObjectItem file on Cache.
     *
     * @param objectItem object of cloud storage
     * @param newName  new name of cloud document
     */
    public void renamePreview(ANObjectItem objectItem, String newName) {
        File file = getPreviewFile(objectItem);
        fileUtil.renameSDFile(file, newName);
    }

    /**
     * 获取对象文件路径
     *
     * @param objectItem object of cloud storage
     * @return return the path of this object in the cloud storage
     */
    public String getObjectPath(ANObjectItem objectItem) {
        // Paths are relative to fileUtil's root and start with the account name, read on every
        // call ("defualt" if unset). Layout:
        // account/doctype-or-search/docid-without-first-6/otag-or-history/display.
        String cacheRoot = SharedPreference.getString("account", "defualt");
        String objectCacheRoot = "";
        // docid must have at least 6 characters. The first six are dropped, and a shorter docid
        // makes substring throw.
        String objectid = objectItem.docid.substring(6);

        if (objectItem.doctype == null) {
            objectCacheRoot = cacheRoot + "/" + "search" + "/" + objectid;
        } else {
            objectCacheRoot = cacheRoot + "/" + objectItem.doctype + "/" + objectid;
        }

        String path = null;
        // The display name is used whole here, while preview, thumbnail and watermark paths keep
        // only its last 50 characters.
        String display = objectItem.display;
        if (objectItem.otag == null) {
            path = objectCacheRoot + "/" + "history" + "/" + display;
        } else {
            path = objectCacheRoot + "/" + objectItem.otag + "/" + display;
        }

        // Throws IllegalArgumentException when doctype, otag or display (for example "..") resolve
        // outside the account directory.
        return requireWithin(cacheRoot, path);
    }

    /**
     * Resolves root+path and root+base canonically (so "..", "." and symlinks are applied) and
     * requires the target to lie strictly below base. The appended separator stops "alice2/x"
     * passing as inside "alice", and base itself is rejected. The unresolved path is returned.
     * Canonicalization I/O errors also become IllegalArgumentException.
     */
    private String requireWithin(String base, String path) {
        String root = fileUtil.getRootPath() + "";
        try {
            String basePath = new File(root + base).getCanonicalPath();
            String target = new File(root + path).getCanonicalPath();
            if (!target.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Path outside cache directory: " + path);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
        return path;
    }

    /**
     * 获取预览文件路径
     *
     * @param objectItem object of cloud storage
     * @return preview path
     */
    public String getPreviewPath(ANObjectItem objectItem) {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        String previewCacheRoot = "";
        String objectid = "";
        // A null docid, or one of 6 characters or fewer, gives an empty id. The preview folder
        // then sits directly under the doctype folder.
        if (null!=objectItem.docid&&objectItem.docid.length() > 6) {
            objectid = objectItem.docid.substring(6);
        }

        if (objectItem.doctype == null) {
            previewCacheRoot = cacheRoot + "/" + "search" + "/" + objectid + "/preview";
        } else {
            previewCacheRoot = cacheRoot + "/" + objectItem.doctype + "/" + objectid + "/preview";
        }
        String path = null;
        String display = objectItem.display;
        // Keeps the tail so the extension survives: a 60-character name keeps characters 10 to 59.
        // display must not be null.
        if (display.length() > 50) {
            display = objectItem.display.substring(objectItem.display.length() - 50, objectItem.display.length());
        }
        if (objectItem.otag == null) {
            path = previewCacheRoot + "/" + "history" + "/" + display;
        } else {
            path = previewCacheRoot + "/" + objectItem.otag + "/" + display;
        }

        return requireWithin(cacheRoot, path);
    }

    /**
     * 获取缩略图路径
     *
     * @param objectItem object of cloud storage
     * @return thumbnail path
     */
    public String getThumbnailPath(ANObjectItem objectItem) {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        String thumbnailCacheRoot = "";
        String objectid = objectItem.docid.substring(6);
        if (objectItem.doctype == null) {
            thumbnailCacheRoot = cacheRoot + "/" + "search" + "/" + objectid + "/thumbnail";
        } else {
            thumbnailCacheRoot = cacheRoot + "/" + objectItem.doctype + "/" + objectid + "/thumbnail";
        }

        String path = null;
        String display = objectItem.display;
        if (display.length() > 50) {
            display = objectItem.display.substring(objectItem.display.length() - 50, objectItem.display.length());
        }
        if (objectItem.otag == null) {
            path = thumbnailCacheRoot + "/" + "history" + "/" + display;
        } else {
            path = thumbnailCacheRoot + "/" + objectItem.otag + "/" + display;
        }

        return requireWithin(cacheRoot, path);
    }

    /**
     * delete the cache directory of the object
     *
     * @param objectItem object of cloud storage
     * @return return the deletion status
     */
    public boolean deleteThumbnail(ANObjectItem objectItem) {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        // Deletes the whole object directory, not only thumbnails. That includes the object file
        // and the preview, thumbnail and watermark folders for every otag.
        String objectid = objectItem.docid.substring(6);

        String mainpath;
        if (objectItem.doctype == null) {
            mainpath = cacheRoot + "/" + "search" + "/" + objectid;
        } else {
            mainpath = cacheRoot + "/" + objectItem.doctype + "/" + objectid;
        }

        // The directory is checked against the account directory before the recursive delete.
        File dir = new File(fileUtil.getRootPath() + requireWithin(cacheRoot, mainpath));
        return fileUtil.delDir(dir);
    }

    /**
     * 获取水印路径
     *
     * @param objectItem object of cloud storage
     * @return watermark path
     */
    public String getWatermarkPath(ANObjectItem objectItem) {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        String thumbnailCacheRoot = "";
        String objectid = objectItem.docid.substring(6);
        if (objectItem.doctype == null) {
            thumbnailCacheRoot = cacheRoot + "/" + "search" + "/" + objectid + "/watermark";
        } else {
            thumbnailCacheRoot = cacheRoot + "/" + objectItem.doctype + "/" + objectid + "/watermark";
        }

        String path = null;
        String display = objectItem.display;
        if (display.length() > 50) {
            display = objectItem.display.substring(objectItem.display.length() - 50, objectItem.display.length());
        }
        if (objectItem.otag == null) {
            path = thumbnailCacheRoot + "/" + "history" + "/" + display;
        } else {
            path = thumbnailCacheRoot + "/" + objectItem.otag + "/" + display;
        }

        return requireWithin(cacheRoot, path);
    }

    /**
     * 获取全称路径
     *
     * @param objectItem object of cloud storage
     * @return absolute path of the object file
     */
    public String getObjectCachePath(ANObjectItem objectItem) {
        String path = getObjectPath(objectItem);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);

        return Ret.toString();
    }

    /**
     * Returns the same string as getObjectCachePath: the root path followed by the checked
     * relative path.
     */
    public String getObjectAbsolutePath(ANObjectItem objectItem) {
        String path = getObjectPath(objectItem);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);
        return Ret.toString();
    }

    public String getPreviewAbsolutePath(ANObjectItem objectItem) {
        String path = getPreviewPath(objectItem);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);

        return Ret.toString();
    }

    public String getThumbnailAbsolutePath(ANObjectItem objectItem) {
        String path = getThumbnailPath(objectItem);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);

        return Ret.toString();
    }

    public String getWatermarkAbsolutePath(ANObjectItem objectItem) {
        String path = getWatermarkPath(objectItem);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);

        return Ret.toString();
    }

    /**
     * Removes the entire account directory, covering objects, previews, thumbnails, watermarks and
     * message thumbnails.
     */
    public boolean clearAccountCache() {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        File dir = new File(fileUtil.getRootPath() + cacheRoot);
        return fileUtil.delDir(dir);
    }

    public File createM3u8File(ANObjectItem objectItem, String objectid){
        String previewPath = getPreviewPath(objectItem);
        // The base is the preview directory itself, so objectid cannot climb out of it with "..".
        String path = requireWithin(previewPath, previewPath+"/"+objectid+".m3u8");
        File file = null;
        try {
            file = fileUtil.creatSDFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public String getMessageThumbnailPath(String apphash, String filename) {
        String cacheRoot = SharedPreference.getString("account", "defualt");
        String thumbnailCacheRoot = "";
        thumbnailCacheRoot = cacheRoot + "/" + "message" + "/" + "thumbnail" + "/" + apphash;
        // Layout: account/message/thumbnail/apphash/last 50 characters of filename. filename must
        // not be null.
        String path = thumbnailCacheRoot + "/" + (filename.length() > 50 ? filename.substring(filename.length() - 50, filename.length()) : filename);
        return requireWithin(cacheRoot, path);
    }

    public String getMessageThumbnailAbsolutePath(String apphash, String filename) {
        String path = getMessageThumbnailPath(apphash, filename);

        StringBuilder Ret = new StringBuilder();
        Ret.append(fileUtil.getRootPath()).append(path);

        return Ret.toString();
    }
}
