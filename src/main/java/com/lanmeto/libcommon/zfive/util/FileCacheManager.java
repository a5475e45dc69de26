/*
 * Manages one cache folder for the app on external storage and offers file-name helpers around it.
 * A constructor stores the context and sets the shared static cacheDir, which ends in a slash.
 * Every relative-path method then builds its path as cacheDir plus the given string, so these
 * methods and the static icon-path lookup use an empty prefix until a constructor has run with
 * mounted storage. Extension parsing feeds the PDF-name, file-type and icon lookups, which all
 * compare case-insensitively. The remaining methods copy streams and files into the cache, walk
 * folders to sum sizes or delete them, and format byte counts and free external space as text.
 */
package com.lanmeto.libcommon.zfive.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lanmeto.libcommon.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The class-wide DefaultLocale suppression covers the String.format calls in the size formatters,
 * which use the device's default locale.
 */
@SuppressLint("DefaultLocale")
public class FileCacheManager {
    /**
     * Shared by all instances and written by every constructor, so the last context passed wins;
     * getAvailableSpaceText reads it and needs a constructor to have run first.
     */
    private static Context appContext;

    /**
     * Publicly writable prefix shared by every relative-path method, which appends its argument
     * with no separator in between, so it must end in a slash; it stays empty if storage was not
     * mounted when an instance was built.
     */
    public static String cacheDir = "";

    /**
     * Within this class, storing the context and setting cacheDir happen only here, so one
     * instance must exist before the static helpers that read either value are used.
     */
    public FileCacheManager(Context context) {
        FileCacheManager.appContext = context;
        // 验证SDCard是否存在,获取文件夹路径
        initCacheDir(context);
    }

    /**
     * Prefers the app's own external files folder plus "/cache/", and falls back to a folder named
     * after the package under the external storage root when that call returns null. If storage is
     * not mounted, cacheDir keeps its previous value and no folder is made.
     */
    private void initCacheDir(Context context) {
        if (FileCacheManager.isExternalStorageMounted()) {
            if (context.getExternalFilesDir(null) != null) {
                // Concatenating the File uses its path, and the trailing slash added here is what
                // lets later methods append relative paths directly.
                cacheDir = context.getExternalFilesDir(null) + "/cache/";
            } else {
                cacheDir = Environment.getExternalStorageDirectory()
                        + "/" + context.getPackageName()
                        + "/files/cache/";
            }
            // The folder is created only when absent, and whether mkdirs succeeded is not checked.
            File baseDir = new File(cacheDir);
            if (!baseDir.exists())
                baseDir.mkdirs();
        }
    }

    // 判断SDCard是否存在[当没有外挂SD卡时,内置ROM也被识别为存在sd卡]
    public static boolean isExternalStorageMounted() {
        // Only the fully mounted state counts; a read-only mount or missing media gives false.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    // 获取文件扩展名
    public static String getFileExtension(String strFilePath) {
        // Null or empty input is handed back as is, so an empty string yields an empty string
        // rather than null.
        if (TextUtils.isEmpty(strFilePath))
            return strFilePath;

        // Uses the last dot, so "a.tar.gz" gives "gz"; a dot as the final character ("name.") or
        // no dot at all ("readme") gives null.
        int i = strFilePath.lastIndexOf('.');
        if (i > -1 && i < strFilePath.length() - 1) {
            return strFilePath.substring(i + 1);
        } else {
            return null;
        }
    }

    public static String removeFileExtension(String strFilePath) {
        if (TextUtils.isEmpty(strFilePath))
            return strFilePath;

        // Cuts at the last dot and keeps what comes before it: "a.b.c" gives "a.b" and "name."
        // gives "name"; a name without a dot comes back whole.
        int i = strFilePath.lastIndexOf('.');
        if (i > -1 && i < strFilePath.length()) {
            return strFilePath.substring(0, i);
        } else {
            return strFilePath;
        }
    }

    /**
     * Maps a name whose extension is in a document, spreadsheet, slide, diagram, pdf or txt group
     * to the same name ending in pdf; image extensions, unlisted extensions and names with no
     * extension come back unchanged. Example: "report.DOCX" has extension "DOCX", lastIndexOf
     * finds it at 7, and "report." + "pdf" gives "report.pdf".
     */
    public static String toPdfFileName(String fileName) {
        String extension = FileCacheManager.getFileExtension(fileName);
        if (extension == null)
            return fileName;

        if (extension.compareToIgnoreCase("doc") == 0
                || extension.compareToIgnoreCase("docx") == 0
                || extension.compareToIgnoreCase("docm") == 0
                || extension.compareToIgnoreCase("odt") == 0
                || extension.compareToIgnoreCase("dotm") == 0
                || extension.compareToIgnoreCase("dotx") == 0
                || extension.compareToIgnoreCase("wps") == 0) {
            // lastIndexOf on the extension text finds the suffix that getFileExtension took from
            // this same string, so only the end is replaced: "doc.doc" finds "doc" at 4 and
            // becomes "doc.pdf".
            return fileName.substring(0, fileName.lastIndexOf(extension))
                    + "pdf";
        } else if (extension.compareToIgnoreCase("xls") == 0
                || extension.compareToIgnoreCase("xlsx") == 0
                || extension.compareToIgnoreCase("ods") == 0
                || extension.compareToIgnoreCase("xlsb") == 0
                || extension.compareToIgnoreCase("xlsm") == 0
                || extension.compareToIgnoreCase("et") == 0) {
            return fileName.substring(0, fileName.lastIndexOf(extension))
                    + "pdf";
        } else if (extension.compareToIgnoreCase("ppt") == 0
                || extension.compareToIgnoreCase("pptx") == 0
                || extension.compareToIgnoreCase("odp") == 0
                || extension.compareToIgnoreCase("potm") == 0
                || extension.compareToIgnoreCase("potx") == 0
                || extension.compareToIgnoreCase("pps") == 0
                || extension.compareToIgnoreCase("ppsm") == 0
                || extension.compareToIgnoreCase("ppsx") == 0
                || extension.compareToIgnoreCase("pptm") == 0
                || extension.compareToIgnoreCase("dps") == 0
                || extension.compareToIgnoreCase("pot") == 0) {
            return fileName.substring(0, fileName.lastIndexOf(extension))
                    + "pdf";
        } else if (extension.compareToIgnoreCase("vsd") == 0
                || extension.compareToIgnoreCase("vsdx") == 0) {
            return fileName.substring(0, fileName.lastIndexOf(extension))
                    + "pdf";
        } else if (extension.compareToIgnoreCase("pdf") == 0
                || extension.compareToIgnoreCase("txt") == 0) {
            return fileName.substring(0, fileName.lastIndexOf(extension))
                    + "pdf";
        } else if (extension.compareToIgnoreCase("jpg") == 0
                || extension.compareToIgnoreCase("png") == 0
                || extension.compareToIgnoreCase("jpeg") == 0
                || extension.compareToIgnoreCase("gif ") == 0
                || extension.compareToIgnoreCase("bmp") == 0
                || extension.compareToIgnoreCase("tif") == 0) {
            // Returning the name here has the same effect as the fall-through below, so images
            // keep their own extension.
            return fileName;
        }
        return fileName;
    }

    /**
     * True when the extension is in the groups that toPdfFileName converts, or is one of the six
     * image types checked below; a null extension, from no dot, a trailing dot or null input,
     * gives false.
     */
    public static boolean isOfficeOrImageFile(String fileName) {
        String extension = FileCacheManager.getFileExtension(fileName);
        if (extension == null)
            return false;
        if (extension.compareToIgnoreCase("doc") == 0
                || extension.compareToIgnoreCase("docx") == 0
                || extension.compareToIgnoreCase("docm") == 0
                || extension.compareToIgnoreCase("odt") == 0
                || extension.compareToIgnoreCase("dotm") == 0
                || extension.compareToIgnoreCase("dotx") == 0
                || extension.compareToIgnoreCase("wps") == 0
                || extension.compareToIgnoreCase("xls") == 0
                || extension.compareToIgnoreCase("xlsx") == 0
                || extension.compareToIgnoreCase("ods") == 0
                || extension.compareToIgnoreCase("xlsb") == 0
                || extension.compareToIgnoreCase("xlsm") == 0
                || extension.compareToIgnoreCase("et") == 0
                || extension.compareToIgnoreCase("ppt") == 0
                || extension.compareToIgnoreCase("pptx") == 0
                || extension.compareToIgnoreCase("odp") == 0
                || extension.compareToIgnoreCase("potm") == 0
                || extension.compareToIgnoreCase("potx") == 0
                || extension.compareToIgnoreCase("pps") == 0
                || extension.compareToIgnoreCase("ppsm") == 0
                || extension.compareToIgnoreCase("ppsx") == 0
                || extension.compareToIgnoreCase("pptm") == 0
                || extension.compareToIgnoreCase("dps") == 0
                || extension.compareToIgnoreCase("pot") == 0
                || extension.compareToIgnoreCase("vsd") == 0
                || extension.compareToIgnoreCase("vsdx") == 0
                || extension.compareToIgnoreCase("pdf") == 0
                || extension.compareToIgnoreCase("txt") == 0) {
            return true;
        }

        if (extension.compareToIgnoreCase("jpg") == 0
                || extension.compareToIgnoreCase("png") == 0
                || extension.compareToIgnoreCase("jpeg") == 0
                || extension.compareToIgnoreCase("gif") == 0
                || extension.compareToIgnoreCase("bmp") == 0
                || extension.compareToIgnoreCase("tif") == 0) {
            return true;
        }
        return false;
    }

    /**
     * Both names are resolved inside cacheDir, and nothing happens when the old file is missing.
     */
    public void renameCacheFile(String oldName, String newName) {
        File oldFile = new File(cacheDir + oldName);
        if (oldFile.exists()) {
            File newFile = new File(cacheDir + newName);
            oldFile.renameTo(newFile);
        }
    }

    /**
     * The parent part of relativePath is created under cacheDir first so that createNewFile has a
     * folder to write into: "docs/a.pdf" makes cacheDir + "docs" and then the empty file. An
     * existing file is returned untouched with its content, and an IOException from createNewFile
     * reaches the caller.
     */
    public File createCacheFile(String relativePath) throws IOException {
        String parentPath = new File(relativePath).getParent();
        ensureCacheDir(parentPath);

        File file = new File(cacheDir + relativePath);
        if (file.exists())
            return file;
        file.createNewFile();
        return file;
    }

    public boolean cacheFileExists(String relativePath) {
        File file = new File(cacheDir + relativePath);
        return file.exists();
    }

    /**
     * Resolves to the absolute form of the concatenated path, which differs from it only when
     * cacheDir is empty or relative.
     */
    public String getCacheFileAbsolutePath(String relativePath) {
        File file = new File(cacheDir + relativePath);
        return file.getAbsolutePath();
    }

    /**
     * Only builds the File object; nothing is created or checked on disk, unlike createCacheFile
     * and prepareCacheFile.
     */
    public File getCacheFile(String relativePath) {
        return new File(cacheDir + relativePath);
    }

    /**
     * Sums file lengths below a cached directory through calculateFolderSize; a plain file or a
     * missing path gives 0, because that walk only starts on existing directories.
     */
    public long getCacheFileSize(String relativePath) {
        File file = new File(cacheDir + relativePath);
        return calculateFolderSize(file, 0);
    }

    public boolean isCacheDirectory(String relativePath) {
        File directory = new File(cacheDir + relativePath);
        return directory.isDirectory();
    }

    /**
     * Unlike the other lookups, path is used as given and is not prefixed with cacheDir.
     */
    public boolean cacheFileOnDiskExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * A missing file counts as deleted and returns true, while a directory is refused with false
     * even when empty; deleteRecursively handles folders.
     */
    public boolean deleteCacheFile(String relativePath) {
        File file = new File(cacheDir + relativePath);
        if (!file.exists())
            return true;
        if (file.isDirectory())
            return false;

        return file.delete();
    }

    /**
     * Keeps only the last 50 characters of a longer name so the extension at its end survives: a
     * 60-character name becomes its characters 10 to 59. The file stays in its folder, found by
     * getParentPath and joined back with joinPath.
     */
    public void renameFileTruncated(File srcFile, String newName) {
        if (srcFile.exists()) {
            if (newName.length() > 50) {
                newName = newName.substring(newName.length() - 50, newName
                        .length());
            }
            String newFilePath = joinPath(getParentPath(srcFile
                    .getAbsolutePath()), newName);
            File newFile = new File(newFilePath);
            srcFile.renameTo(newFile);
        }
    }

    /**
     * Splits on '/' only: "/a/b/c.txt" gives "/a/b", while "c.txt" and "/c.txt" both give an empty
     * string.
     */
    public String getParentPath(String path) {
        int index = path.lastIndexOf('/');
        return index != -1 ? path.substring(0, index) : "";
    }

    /**
     * Measures free space on the external storage root, not on cacheDir, and formats it with the
     * static appContext. The NewApi suppression covers the long getters, which the version check
     * reaches only on API 18 and above.
     */
    @SuppressLint("NewApi")
    public static String getAvailableSpaceText() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        StatFs stat = new StatFs(path);

        long available = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            available = stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong();
        } else {
            // Both int values are widened before multiplying so the product cannot overflow int:
            // 3,000,000 blocks of 4096 bytes is 12,288,000,000.
            available = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        }
        return Formatter.formatFileSize(appContext, available);
    }

    public String getCacheDir() {
        return cacheDir;
    }

    /**
     * Adds to currentSize and returns the new total, so callers start with 0 and each recursive
     * call passes the running sum back in. Files named plist.xml are left out. Example: a folder
     * with a 100-byte file and a subfolder holding a 50-byte file and a plist.xml gives 150. A
     * plain file or a missing folder passed at the top returns 0, not its length.
     */
    public long calculateFolderSize(File folder, long currentSize) {
        if (folder != null && folder.exists() && !folder.isFile()) {
            try {
                File[] fileList = folder.listFiles();
                for (File file : fileList) {
                    if (file.isFile() && !file.getName().equals("plist.xml")) {
                        currentSize += file.length();
                    } else if (file.isDirectory()) {
                        // recursion
                        currentSize = calculateFolderSize(file, currentSize);
                    }
                }
            } catch (Exception ex) {
                // Any exception while listing, including iterating a null listFiles result, ends
                // the walk of this folder, and the sum gathered so far is still returned.
                ex.printStackTrace();
            }
            return currentSize;
        }
        return 0;
    }

    /**
     * Like createCacheFile, but only makes the parent folders and returns the File without
     * creating it, so it throws nothing and suits callers that open their own stream.
     */
    public File prepareCacheFile(String relativePath) {
        String parentPath = new File(relativePath).getParent();
        ensureCacheDir(parentPath);

        return new File(cacheDir + relativePath);
    }

    /**
     * Returns the folder whether or not mkdirs created it; an existing folder is left as is, and
     * an empty relativePath returns cacheDir itself.
     */
    public File ensureCacheDir(String relativePath) {
        File folder = new File(cacheDir + relativePath);
        folder.mkdirs();
        return folder;
    }

    /**
     * Same measurement as getAvailableSpaceText, but returns raw bytes and needs no context.
     */
    @SuppressLint("NewApi")
    public static long getAvailableSpaceBytes() {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        StatFs stat = new StatFs(path);

        long available = 0;
        if (Build.VERSION.SDK_INT >= 18) {
            available = stat.getAvailableBlocksLong()
                    * stat.getBlockSizeLong();
        } else {
            available = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        }
        return available;
    }

    /**
     * Adds a separator only when parentPath lacks a trailing one: ("/a/", "b") and ("/a", "b")
     * both give "/a/b".
     */
    public String joinPath(String parentPath, String name) {
        String strPath = "";
        if (parentPath.endsWith(File.separator)) {
            strPath = parentPath + name;
        } else {
            strPath = parentPath + File.separator + name;
        }

        return strPath;
    }

    /**
     * Replaces any cached copy: parent folders are created, an old destination is deleted, and the
     * source is streamed in 1 KB chunks. Try-with-resources closes both streams before the catch
     * runs. On any IOException the destination is deleted so no half-written copy is left, and the
     * error is only printed.
     */
    public void copyToCache(File srcFile, String relativePath) {

        File dstFile = getCacheFile(relativePath);
        if (!dstFile.getParentFile().exists()) {
            dstFile.getParentFile().mkdirs();
        }

        if (dstFile.exists()) {
            dstFile.delete();
        }

        try {
            dstFile.createNewFile();

            try (InputStream input = new FileInputStream(srcFile);
                 OutputStream output = new FileOutputStream(dstFile)) {

                byte[] buffer = new byte[1024];
                int byteCount = 0;
                while (-1 != (byteCount = input.read(buffer))) {
                    output.write(buffer, 0, byteCount);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            dstFile.delete();
        }

    }

    /**
     * Integer division truncates to whole units, with thresholds at powers of 1024: 1536 bytes
     * gives "1KB" and 1,610,612,736 gives "1GB".
     */
    public static String formatFileSize(long fileSize) {
        if (fileSize >= 1024 * 1024 * 1024) {
            return String.format("%dGB", fileSize / (1024 * 1024 * 1024));
        } else if (fileSize >= 1024 * 1024) {
            return String.format("%dMB", fileSize / (1024 * 1024));
        } else if (fileSize >= 1024) {
            return String.format("%dKB", fileSize / 1024);
        } else {
            return String.format("%dB", fileSize);
        }
    }

    /**
     * Maps a name to an icon image path under the shareimg folder of cacheDir, checking the
     * directory flag before the name. Names without an extension and unlisted extensions fall back
     * to the generic file icon. Nothing checks that the image exists on disk. The extension groups
     * are repeated in getFileIconResId and need to be kept in step with it.
     */
    public static String getFileIconPath(String fileName, boolean isDirecotry) {
        if (isDirecotry) {
            return cacheDir + "shareimg/directory_normal.png";
        }

        String extension = FileCacheManager.getFileExtension(fileName);
        if (extension == null) {
            return cacheDir + "shareimg/icon_file.png";
        }

        if (extension.compareToIgnoreCase("doc") == 0
                || extension.compareToIgnoreCase("docx") == 0
                || extension.compareToIgnoreCase("dot") == 0
                || extension.compareToIgnoreCase("docm") == 0
                || extension.compareToIgnoreCase("dotm") == 0
                || extension.compareToIgnoreCase("dotx") == 0) {
            return cacheDir + "shareimg/icon_word.png";
        } else if (extension.compareToIgnoreCase("xls") == 0
                || extension.compareToIgnoreCase("xlsx") == 0
                || extension.compareToIgnoreCase("xlsm") == 0
                || extension.compareToIgnoreCase("xltm") == 0
                || extension.compareToIgnoreCase("xltx") == 0
                || extension.compareToIgnoreCase("xlt") == 0
                || extension.compareToIgnoreCase("et") == 0) {
            return cacheDir + "shareimg/icon_excel.png";
        } else if (extension.compareToIgnoreCase("jpg") == 0
                || extension.compareToIgnoreCase("png") == 0
                || extension.compareToIgnoreCase("jpeg") == 0
                || extension.compareToIgnoreCase("gif") == 0
                || extension.compareToIgnoreCase("bmp") == 0
                || extension.compareToIgnoreCase("tiff") == 0) {
            return cacheDir + "shareimg/icon_img.png";
        } else if (extension.compareToIgnoreCase("ppt") == 0
                || extension.compareToIgnoreCase("pptx") == 0
                || extension.compareToIgnoreCase("pps") == 0
                || extension.compareToIgnoreCase("potx") == 0
                || extension.compareToIgnoreCase("pot") == 0
                || extension.compareToIgnoreCase("ppsx") == 0) {
            return cacheDir + "shareimg/icon_ppt.png";
        } else if (extension.compareToIgnoreCase("pdf") == 0) {
            return cacheDir + "shareimg/icon_pdf.png";
        } else if (extension.compareToIgnoreCase("mp3") == 0
                || extension.compareToIgnoreCase("wav") == 0
                || extension.compareToIgnoreCase("aac") == 0
                || extension.compareToIgnoreCase("m4a") == 0
                || extension.compareToIgnoreCase("flac") == 0
                || extension.compareToIgnoreCase("wma") == 0
                || extension.compareToIgnoreCase("ape") == 0
                || extension.compareToIgnoreCase("ogg") == 0) {
            return cacheDir + "shareimg/icon_audio.png";
        } else if (extension.compareToIgnoreCase("3gp") == 0
                || extension.compareToIgnoreCase("rm") == 0
                || extension.compareToIgnoreCase("mp4") == 0
                || extension.compareToIgnoreCase("rmvb") == 0
                || extension.compareToIgnoreCase("avi") == 0
                || extension.compareToIgnoreCase("asf") == 0
                || extension.compareToIgnoreCase("flv") == 0
                || extension.compareToIgnoreCase("mkv") == 0
                || extension.compareToIgnoreCase("wmv") == 0
                || extension.compareToIgnoreCase("mov") == 0
                || extension.compareToIgnoreCase("mpeg") == 0) {
            return cacheDir + "shareimg/icon_video.png";
        } else if (extension.compareToIgnoreCase("txt") == 0) {
            return cacheDir + "shareimg/icon_txt.png";
        } else if (extension.compareToIgnoreCase("rar") == 0
                || extension.compareToIgnoreCase("zip") == 0
                || extension.compareToIgnoreCase("7z") == 0) {
            return cacheDir + "shareimg/icon_rar.png";
        } else if (extension.compareToIgnoreCase("exe") == 0
                || extension.compareToIgnoreCase("ipa") == 0) {
            return cacheDir + "shareimg/icon_exe.png";
        } else if (extension.compareToIgnoreCase("html") == 0
                || extension.compareToIgnoreCase("htm") == 0
                || extension.compareToIgnoreCase("jsp") == 0
                || extension.compareToIgnoreCase("asp") == 0
                || extension.compareToIgnoreCase("php") == 0) {
            return cacheDir + "shareimg/icon_html.png";
        } else if (extension.compareToIgnoreCase("cad") == 0) {
            return cacheDir + "shareimg/icon_cad.png";
        } else if (extension.compareToIgnoreCase("psd") == 0) {
            return cacheDir + "shareimg/icon_psd.png";
        } else if (extension.compareToIgnoreCase("vcd") == 0) {
            return cacheDir + "shareimg/icon_vcd.png";
        } else {
            return cacheDir + "shareimg/icon_file.png";
        }

    }

    /**
     * Same mapping as getFileIconPath, but returns drawable resource ids from this library's R, so
     * it does not depend on cacheDir being set.
     */
    public static int getFileIconResId(String fileName, boolean isDirecotry) {
        if (isDirecotry) {
            return R.drawable.directory_normal;
        }

        String extension = FileCacheManager.getFileExtension(fileName);
        if (extension == null) {
            return R.drawable.icon_file;
        }

        if (extension.compareToIgnoreCase("doc") == 0
                || extension.compareToIgnoreCase("docx") == 0
                || extension.compareToIgnoreCase("dot") == 0
                || extension.compareToIgnoreCase("docm") == 0
                || extension.compareToIgnoreCase("dotm") == 0
                || extension.compareToIgnoreCase("dotx") == 0) {
            return R.drawable.icon_word;
        } else if (extension.compareToIgnoreCase("xls") == 0
                || extension.compareToIgnoreCase("xlsx") == 0
                || extension.compareToIgnoreCase("xlsm") == 0
                || extension.compareToIgnoreCase("xltm") == 0
                || extension.compareToIgnoreCase("xltx") == 0
                || extension.compareToIgnoreCase("xlt") == 0
                || extension.compareToIgnoreCase("et") == 0) {
            return R.drawable.icon_excel;
        } else if (extension.compareToIgnoreCase("jpg") == 0
                || extension.compareToIgnoreCase("png") == 0
                || extension.compareToIgnoreCase("jpeg") == 0
                || extension.compareToIgnoreCase("gif") == 0
                || extension.compareToIgnoreCase("bmp") == 0
                || extension.compareToIgnoreCase("tiff") == 0) {
            return R.drawable.icon_img;
        } else if (extension.compareToIgnoreCase("ppt") == 0
                || extension.compareToIgnoreCase("pptx") == 0
                || extension.compareToIgnoreCase("pps") == 0
                || extension.compareToIgnoreCase("potx") == 0
                || extension.compareToIgnoreCase("pot") == 0
                || extension.compareToIgnoreCase("ppsx") == 0) {
            return R.drawable.icon_ppt;
        } else if (extension.compareToIgnoreCase("pdf") == 0) {
            return R.drawable.icon_pdf;
        } else if (extension.compareToIgnoreCase("mp3") == 0
                || extension.compareToIgnoreCase("wav") == 0
                || extension.compareToIgnoreCase("aac") == 0
                || extension.compareToIgnoreCase("m4a") == 0
                || extension.compareToIgnoreCase("flac") == 0
                || extension.compareToIgnoreCase("wma") == 0
                || extension.compareToIgnoreCase("ape") == 0
                || extension.compareToIgnoreCase("ogg") == 0) {
            return R.drawable.icon_audio;
        } else if (extension.compareToIgnoreCase("3gp") == 0
                || extension.compareToIgnoreCase("rm") == 0
                || extension.compareToIgnoreCase("mp4") == 0
                || extension.compareToIgnoreCase("rmvb") == 0
                || extension.compareToIgnoreCase("avi") == 0
                || extension.compareToIgnoreCase("asf") == 0
                || extension.compareToIgnoreCase("flv") == 0
                || extension.compareToIgnoreCase("mkv") == 0
                || extension.compareToIgnoreCase("wmv") == 0
                || extension.compareToIgnoreCase("mov") == 0
                || extension.compareToIgnoreCase("mpeg") == 0) {
            return R.drawable.icon_video;
        } else if (extension.compareToIgnoreCase("txt") == 0) {
            return R.drawable.icon_txt;
        } else if (extension.compareToIgnoreCase("rar") == 0
                || extension.compareToIgnoreCase("zip") == 0
                || extension.compareToIgnoreCase("7z") == 0) {
            return R.drawable.icon_rar;
        } else if (extension.compareToIgnoreCase("exe") == 0
                || extension.compareToIgnoreCase("ipa") == 0) {
            return R.drawable.icon_exe;
        } else if (extension.compareToIgnoreCase("html") == 0
                || extension.compareToIgnoreCase("htm") == 0
                || extension.compareToIgnoreCase("jsp") == 0
                || extension.compareToIgnoreCase("asp") == 0
                || extension.compareToIgnoreCase("php") == 0) {
            return R.drawable.icon_html;
        } else if (extension.compareToIgnoreCase("cad") == 0) {
            return R.drawable.icon_cad;
        } else if (extension.compareToIgnoreCase("psd") == 0) {
            return R.drawable.icon_psd;
        } else if (extension.compareToIgnoreCase("vcd") == 0) {
            return R.drawable.icon_vcd;
        } else {
            return R.drawable.icon_file;
        }

    }

    /**
     * Recursion to delete file and folder.
     *
     * @param fileOrDirectory the directory to delete
     * @return false if it is null, missing or a plain file, true otherwise
     */
    public boolean deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists()) {
            return false;
        }

        // A plain file passed in directly is left on disk; only directories are walked.
        if (fileOrDirectory.isFile()) {
            return false;
        }

        // Children go first because File.delete removes only an empty directory. The result of
        // each delete is not checked, so true means the walk ran, not that everything is gone.
        for (File child : fileOrDirectory.listFiles()) {
            if (child.isFile()) {
                child.delete();
            } else if (child.isDirectory()) {
                deleteRecursively(child);
            }
        }

        fileOrDirectory.delete();
        return true;
    }


    /**
     * Gives two decimals, computed in float: 1,572,864 bytes gives "1.50MB" and 1536 gives
     * "1.50KB"; below 1024 it prints whole bytes, such as "512B". The decimal separator follows
     * the default locale.
     */
    public static String formatFileSizeDecimal(long size) {
        if (size >= 1024 * 1024 * 1024) {
            return String.format("%.2fGB", (float) size / (1024 * 1024 * 1024));
        } else if (size >= 1024 * 1024) {
            float fSize = (float) size / (1024 * 1024);
            if (fSize > 100)
                return String.format("%.2fMB", fSize);
            return String.format("%.2fMB", fSize);
        } else if (size >= 1024) {
            float fSize = (float) size / 1024;
            if (fSize > 100)
                return String.format("%.2fKB", fSize);
            return String.format("%.2fKB", fSize);
        } else {
            return String.format("%dB", size);
        }
    }

    /**
     * Writes sourceStream into basePath + fileName under cacheDir. The two are joined with no
     * separator, so basePath needs its trailing slash: ("img/", "a.png") gives "img/a.png".
     * createCacheFile may return an existing file, and opening a FileOutputStream on it truncates
     * it, so old content is replaced. The finally block also closes sourceStream, so the caller's
     * stream is consumed and closed whatever the outcome.
     */
    public File saveStreamToFile(String basePath, String fileName, InputStream sourceStream) {
        FileOutputStream fos = null;
        int length = 0;
        File file = null;
        try {
            // Creates the base folder; createCacheFile then also ensures the parent of the full
            // name, which covers subfolders inside fileName.
            this.ensureCacheDir(basePath);
            String cacheFileName = basePath + fileName;
            file = this.createCacheFile(cacheFileName);

            fos = new FileOutputStream(file);
            // 4 KB buffer; each pass writes only the count of bytes that read actually returned.
            byte[] buffer = new byte[1024 * 4];
            while ((length = sourceStream.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            file = null;
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is deleted, as copyToCache does, so it is not taken for a saved one.
            if (file != null) {
                file.delete();
            }
            file = null;
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                sourceStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This is null if the file could not be created or opened, or if reading or writing
        // failed midway.
        return file;
    }
}
