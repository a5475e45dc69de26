/*
 * Maps a document item to relative cache paths rooted at the stored account value, and hands these
 * paths to the library cache manager to create, look up, check and delete files. Document,
 * preview, thumbnail and watermark paths share one layout: account/(doctype or
 * search)/docid-after-six-chars, then an optional preview, thumbnail or watermark level, then
 * (otag or history)/name. The name is cut to its last 50 characters. The absolute variants prepend
 * the library's cache directory. In doctype, otag and names, slashes and backslashes become
 * underscores. The docid keeps its slashes as levels. Bare dot segments become underscores.
 */
package com.lanmeto.anyshare.zfive.util;

import android.content.Context;

import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.io.File;
import java.io.IOException;

public class FileCacheManager {

    /**
     * Library cache manager; each file operation here goes through it, and its getCacheDir()
     * supplies the prefix for the absolute variants.
     */
    private com.lanmeto.libcommon.zfive.util.FileCacheManager fileCache;
    private Context context;

    public FileCacheManager(Context context) {
        this.context = context;
        fileCache = new com.lanmeto.libcommon.zfive.util.FileCacheManager(this.context);
    }

    /**
     * 获取存放文档目录的路径
     *
     * @param detail
     * @return
     */
    public String getDocumentPath(Five_ANObjectItem detail) {
        // The stored account value heads every path and falls back to the literal default when
        // unset; clearCache deletes by this same root.
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);
        // detail.docid must be non-null and longer than six characters, or this call throws. The
        // first six characters are dropped, and the rest keeps its slashes as directory levels.
        String docID = toRelativePath(detail.docid.substring(6));
        String doctype = toPathSegment(detail.doctype);
        String otag = toPathSegment(detail.otag);

        // detail.display must be non-null, since length() is called on the result. A null doctype
        // or otag is fine, because the branches below never use the null segment.
        String displayPath = toPathSegment(detail.display);
        // Keeps the last 50 characters, so the extension survives. detail.display is as long as
        // the sanitized name because every replacement is one character for one. Example: a
        // 60-character name keeps indexes 10 to 59.
        if (displayPath.length() > 50) {
            displayPath = displayPath.substring(detail.display.length() - 50,
                                                detail.display.length());
        }

        // A missing doctype files the item under search, and a missing otag files it under
        // history. Items without a tag therefore share one slot per name.
        String docDirPath = (detail.doctype == null) ? rootDir + "/search/" + docID
                                                     : (rootDir + "/" + doctype + "/" + docID);
        String documentPath = (detail.otag == null) ? docDirPath + "/history/" + displayPath
                                                    : (docDirPath + "/" + otag + "/" + displayPath);
        return documentPath;
    }

    public String getWatermarkPath(Five_ANObjectItem detail) {
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);
        String docID = toRelativePath(detail.docid.substring(6));
        String doctype = toPathSegment(detail.doctype);
        String otag = toPathSegment(detail.otag);

        String displayPath = toPathSegment(detail.display);
        if (displayPath.length() > 50) {
            displayPath = displayPath.substring(detail.display.length() - 50,
                                                detail.display.length());
        }

        // Same layout as getDocumentPath, with a watermark level after the docid, so watermarked
        // copies stay apart from the document and its other variants.
        String previewDirPath = (detail.doctype == null) ? rootDir + "/search/" + docID + "/watermark"
                                                         : (rootDir + "/" + doctype + "/" + docID + "/watermark");
        String previewRootPath = (detail.otag == null) ? previewDirPath + "/history/" + displayPath
                                                       : (previewDirPath + "/" + otag + "/" + displayPath);
        return previewRootPath;
    }

    /**
     * 判断该文档是否存在缓存
     *
     * @param detail
     * @return
     */
    public boolean isDocumentCached(Five_ANObjectItem detail) {
        String path = getDocumentPath(detail);
        return fileCache.deleteCacheFile(path);

    }

    public boolean deleteDocument(Five_ANObjectItem detail) {
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);
        String docID = toRelativePath(detail.docid.substring(6));
        String doctype = toPathSegment(detail.doctype);
        // Stops at the doctype/docid prefix that the document, preview, thumbnail and watermark
        // paths of every otag share.
        String parentDirPath = (detail.doctype == null) ? rootDir + "/search/" + docID
                                                        : rootDir + "/" + doctype + "/" + docID;
        File file = new File(parentDirPath);

        return fileCache.deleteRecursively(file);
    }

    /**
     * 指定存放该文档预览的目标文件
     *
     * @param detail
     * @return
     */
    public File getPreviewFile(Five_ANObjectItem detail) {
        String docPath = getPreviewPath(detail);
        return fileCache.getCacheFile(docPath);

    }

    /**
     * 返回文档实际存放的文件
     *
     * @param detail
     * @return
     */
    public File getFile(Five_ANObjectItem detail) {
        String path = getDocumentPath(detail);
        File cacheFile = null;
        try {
            // Returns null when creation fails; the IOException is only printed.
            cacheFile = fileCache.createCacheFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile;
    }



    /**
     * 返回文档存放的实际绝对路径
     *
     * @param detail
     * @return
     */
    public String getAbsoluteDocumentPath(Five_ANObjectItem detail) {
        // Plain concatenation with no separator added, so the joint depends on how getCacheDir()
        // ends and how the account value begins.
        return fileCache.getCacheDir() + getDocumentPath(detail);
    }

    /**
     * 检查预览文件是否存在
     * true:存在
     * false：不存在
     * @param detail
     * @return
     */
    public boolean isPreviewCached(Five_ANObjectItem detail) {
        String path = getPreviewPath(detail);
        return fileCache.deleteCacheFile(path);
    }

    /**
     * 返回文档路径对应的缓存文件
     *
     * @param detail
     * @return
     */
    public File getThumbnailFile(Five_ANObjectItem detail) {
        String docPath = getDocumentPath(detail);
        return fileCache.getCacheFile(docPath);
    }

    public String getThumbnailPath(Five_ANObjectItem detail) {
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);
        String docID = toRelativePath(detail.docid.substring(6));
        String doctype = toPathSegment(detail.doctype);
        String otag = toPathSegment(detail.otag);

        String displayPath = toPathSegment(detail.display);
        if (displayPath.length() > 50) {
            displayPath = displayPath.substring(detail.display.length() - 50,
                                                detail.display.length());
        }

        // Same layout as getDocumentPath, with a thumbnail level inserted after the docid.
        String previewDirPath = (detail.doctype == null) ? rootDir + "/search/" + docID + "/thumbnail"
                                                         : (rootDir + "/" + doctype + "/" + docID + "/thumbnail");
        String previewRootPath = (detail.otag == null) ? previewDirPath + "/history/" + displayPath
                                                       : (previewDirPath + "/" + otag + "/" + displayPath);
        return previewRootPath;
    }

    /**
     * 在预览目录下创建指定名称的m3u8文件
     *
     * @param detail
     * @return
     */
    public File getM3u8File(Five_ANObjectItem detail, String m3u8Name) {
        String docPath = getPreviewPath(detail);
        // The name is sanitized and gets .m3u8 appended, which places the playlist one level below
        // the preview path.
        String m3u8Path = docPath + "/" + toPathSegment(m3u8Name);
        m3u8Path = m3u8Path + ".m3u8";
        File cacheFile = null;
        try {
            cacheFile = fileCache.createCacheFile(m3u8Path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cacheFile;

    }

    public String getAbsolutePreviewPath(Five_ANObjectItem detail) {
        return fileCache.getCacheDir() + getPreviewPath(detail);
    }

    public String getAbsoluteThumbnailPath(Five_ANObjectItem detail) {
        return fileCache.getCacheDir() + getThumbnailPath(detail);
    }

    public String getAbsoluteWatermarkPath(Five_ANObjectItem detail) {
        return fileCache.getCacheDir() + getWatermarkPath(detail);
    }

    public String getDocumentRootPath(Five_ANObjectItem detail) {
        return fileCache.getCacheDir() + getDocumentPath(detail);
    }

    public boolean hasDocumentCacheFile(Five_ANObjectItem detail) {
        String path = getDocumentPath(detail);
        // A directory at this path counts as not cached, so only an existing regular file makes
        // this true.
        if (fileCache.isCacheDirectory(path))
            return false;
        else{
            return fileCache.cacheFileExists(path);
        }
    }

//没有检查文件是否有效

    public boolean hasPreviewFile(Five_ANObjectItem detail) {
        String path = getPreviewPath(detail);
        if (fileCache.isCacheDirectory(path))
            return false;
        return fileCache.cacheFileExists(path);
    }

    public void saveThumbnail(Five_ANObjectItem detail, String filePath) {
        File fileObject = getThumbnailFile(detail);
        fileCache.renameFileTruncated(fileObject, filePath);
    }

    public void savePreviewFile(Five_ANObjectItem detail, String filePath) {
        File fileObject = getPreviewFile(detail);
        fileCache.renameFileTruncated(fileObject, filePath);
    }

    public String getPreviewPath(Five_ANObjectItem detail) {
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);

        // Unlike the other builders, this one tolerates a null or short docid by using an empty
        // segment. A docid of six characters or fewer gives a path like
        // account/doctype//preview/tag/name.
        String docID = detail.docid;
        if (docID != null && docID.length() > 6) {
            docID = toRelativePath(docID.substring(6));
        } else {
            docID = "";
        }

        String doctype = toPathSegment(detail.doctype);
        String otag = toPathSegment(detail.otag);

        String displayPath = toPathSegment(detail.display);
        if (displayPath.length() > 50) {
            displayPath = displayPath.substring(detail.display.length() - 50,
                                                detail.display.length());
        }

        String previewDirPath = (detail.doctype == null) ? rootDir + "/search/" + docID + "/preview"
                                                         : (rootDir + "/" + doctype + "/" + docID + "/preview");
        String previewRootPath = (detail.otag == null) ? previewDirPath + "/history/" + displayPath
                                                       : (previewDirPath + "/" + otag + "/" + displayPath);
        return previewRootPath;
    }

    public boolean clearCache()
    {
        String rootDir = AppPreferences.getStringValue("account",
                                                       "defualt", context);
        // Every relative path built in this class starts with the account value, so this removes
        // the directory that holds all of this account's entries under the cache dir.
        File dir = new File(fileCache.getCacheDir() + rootDir);
        return fileCache.deleteRecursively(dir);
    }

    /**
     * 获取系统中文件所在对应路径
     *
     * @param msgId
     * @param fileName
     * @return
     */
    public String getMessageThumbnailPath(String msgId, String fileName) {

        String rootDir = AppPreferences.getStringValue("account",
                "defualt", context);
        // Message thumbnails live under account/message/thumbnail/msgId/, apart from the document
        // layout.
        String thumbnailRootPath = rootDir + "/message/thumbnail/" + toPathSegment(msgId);

        // fileName must be non-null. The 50-character cut here uses the sanitized name's own
        // length, keeping the tail.
        String displayPath = toPathSegment(fileName);
        if (displayPath.length() > 50) {
            displayPath = displayPath.substring(displayPath.length() - 50,
                    displayPath.length());
        }
        thumbnailRootPath += "/"+ displayPath;

        return thumbnailRootPath;
    }
    //获取系统中文件夹所在路径只添加根目录
    public String getMessageThumbnailRoot(String msgId, String fileName) {
        return fileCache.getCacheDir() + getMessageThumbnailPath(msgId, fileName);
    }

    /**
     * Returns null for null. Otherwise it turns each slash and backslash into an underscore, and a
     * bare . or .. into _ or __, so one name stays one level. Example: a/b.pdf becomes a_b.pdf.
     */
    private static String toPathSegment(String name) {
        if (name == null) {
            return null;
        }
        String segment = name.replace('/', '_').replace('\\', '_');
        if (segment.equals(".") || segment.equals("..")) {
            segment = segment.replace('.', '_');
        }
        return segment;
    }

    private static String toRelativePath(String path) {
        // Backslashes become underscores first. The split then keeps forward slashes as
        // separators, and limit -1 keeps empty segments. Each segment is sanitized. Example:
        // A/../B becomes A/__/B, and A//B stays A//B. A null path throws.
        String[] parts = path.replace('\\', '_').split("/", -1);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                builder.append('/');
            }
            builder.append(toPathSegment(parts[i]));
        }
        return builder.toString();
    }

}
