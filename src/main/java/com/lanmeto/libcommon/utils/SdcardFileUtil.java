/*
 * Helpers for files under an app cache directory on external storage, plus size formatting,
 * extension parsing and file-type icon lookup. The constructor fills the shared static SDPATH
 * through initSdAndSysPath. Every instance method that takes a relative name (creatSDDir,
 * creatSDFile, delFile, getFile, write and the rest) prepends SDPATH, so they depend on a
 * constructor having run first. getFileDrawablePath also reads SDPATH. The watermark pair relies
 * on getExtensionName: isWaterMarkFile decides eligibility and getWaterMarkName swaps document
 * extensions for "pdf".
 */
package com.lanmeto.libcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * String.format is called without an explicit Locale, so the decimal separator in the size strings
 * follows the device default locale.
 */
@SuppressLint("DefaultLocale")
public class SdcardFileUtil {

    /**
     * SD卡路径
     */
    public static String SDPATH = "";

    /**
     * Each construction recomputes the static SDPATH from the application context, so the value is
     * shared by all instances and by the static icon-path lookup.
     */
    public SdcardFileUtil() {
        initSdAndSysPath(BaseApplication.getAppContext());
    }

    /**
     * Picks the largest unit whose threshold the size reaches and prints two decimals. For
     * example, 1536 gives 1536/1024 = 1.50KB. 1048575 stays in the KB branch, but 1023.999 rounds
     * to "1024.00KB". The int threshold 1024*1024*1024 = 1073741824 still fits in an int before it
     * is compared with the long.
     */
    public static String FormetFileSize(long fileS) {
        String fileSizeString;
        if (fileS >= 1024 * 1024 * 1024) {
            fileSizeString = String.format("%.2fGB", (float) fileS / (1024 * 1024 * 1024));
        } else if (fileS >= 1024 * 1024) {
            fileSizeString = String.format("%.2fMB", (float) fileS / (1024 * 1024));

        } else if (fileS >= 1024) {
            fileSizeString = String.format("%.2fKB", (float) fileS / 1024);
        } else {
            // Sizes below 1024 are printed as whole bytes; a negative input also lands here, for
            // example -5 gives "-5B".
            fileSizeString = String.format("%dB", fileS);
        }
        return fileSizeString;
    }

    /**
     * 创建目录
     *
     * @param path 全路径名
     */
    public static void createDir(String path) {
        // Nothing is returned, so a caller that needs the directory must check for it afterwards;
        // an existing path is left untouched.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Same thresholds as FormetFileSize, but integer division truncates instead of rounding. For
     * example, 1536 gives "1KB" and 1073741823 gives "1023MB".
     */
    public static String formetFileSize(long fileS) {

        String fileSizeString;
        if (fileS >= 1024 * 1024 * 1024) {
            fileSizeString = String.format("%dGB", fileS / (1024 * 1024 * 1024));
        } else if (fileS >= 1024 * 1024) {
            fileSizeString = String.format("%dMB", fileS / (1024 * 1024));

        } else if (fileS >= 1024) {
            fileSizeString = String.format("%dKB", fileS / 1024);
        } else {
            fileSizeString = String.format("%dB", fileS);
        }
        return fileSizeString;
    }

    /**
     * 获取文件扩展名
     *
     * @param fileName 文件名
     * @return 扩展名
     */
    public static String getExtensionName(String fileName) {
        // Returns the text after the last dot, for example "a.tar.gz" gives "gz" and ".bashrc"
        // gives "bashrc". A name ending in a dot or with no dot returns null. A null or empty
        // input is returned unchanged, so "" comes back as "" rather than null.
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && dot < (fileName.length() - 1)) {
                return fileName.substring(dot + 1);
            }
            return null;
        }
        return fileName;
    }

    /**
     * 外部存储可用空间
     */
    @SuppressLint("NewApi")
    public static long getExternalStorageAvailSize() {
        long availSize;
        // StatFs is queried on the root of primary external storage, not on SDPATH.
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // On API 18 and later the long getters are used. On older versions the block count is cast
        // to long before multiplying, so the product of two ints cannot overflow past 2^31 on
        // large volumes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availSize = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } else {
            availSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();
        }
        return availSize;
    }

    /**
     * 外部存储可用空间
     */
    @SuppressLint("NewApi")
    public static String getExternalStorageAvailSizeString(Context context) {
        // Same free-space computation as getExternalStorageAvailSize, then turned into a display
        // string by the platform Formatter using the given context.
        long availSize;
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availSize = fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } else {
            availSize = (long) fs.getAvailableBlocks() * fs.getBlockSize();
        }

        return Formatter.formatFileSize(context, availSize);
    }

    /**
     * 根据文件名获取图标资源
     */
    public static int getFileDrawable(String fileName, boolean isFolder) {
        // A folder returns the directory icon before the name is examined, so fileName may be null
        // when isFolder is true.
        int iconId = R.drawable.directory_normal;
        if (isFolder) {
            return iconId;
        }

        iconId = R.drawable.icon_file;
        // A null name gives a null extension and the generic file icon. An empty name gives "",
        // which matches no group and also keeps icon_file.
        String extensionName = SdcardFileUtil.getExtensionName(fileName);
        if (extensionName == null) {
            return iconId;
        }

        // Comparisons ignore case and the first matching group wins; an unlisted extension keeps
        // icon_file. These lists are separate from the ones in getFileDrawablePath, and "jar"
        // appears only here.
        if (extensionName.compareToIgnoreCase("doc") == 0
                || extensionName.compareToIgnoreCase("docx") == 0
                || extensionName.compareToIgnoreCase("dot") == 0
                || extensionName.compareToIgnoreCase("docm") == 0
                || extensionName.compareToIgnoreCase("dotm") == 0
                || extensionName.compareToIgnoreCase("dotx") == 0) {
            iconId = R.drawable.icon_word;
        } else if (extensionName.compareToIgnoreCase("xls") == 0
                || extensionName.compareToIgnoreCase("xlsx") == 0
                || extensionName.compareToIgnoreCase("xlsm") == 0
                || extensionName.compareToIgnoreCase("xltm") == 0
                || extensionName.compareToIgnoreCase("xltx") == 0
                || extensionName.compareToIgnoreCase("xlt") == 0
                || extensionName.compareToIgnoreCase("et") == 0) {
            iconId = R.drawable.icon_excel;
        } else if (extensionName.compareToIgnoreCase("jpg") == 0
                || extensionName.compareToIgnoreCase("png") == 0
                || extensionName.compareToIgnoreCase("jpeg") == 0
                || extensionName.compareToIgnoreCase("gif") == 0
                || extensionName.compareToIgnoreCase("bmp") == 0
                || extensionName.compareToIgnoreCase("tiff") == 0) {
            iconId = R.drawable.icon_img;
        } else if (extensionName.compareToIgnoreCase("ppt") == 0
                || extensionName.compareToIgnoreCase("pptx") == 0
                || extensionName.compareToIgnoreCase("pps") == 0
                || extensionName.compareToIgnoreCase("potx") == 0
                || extensionName.compareToIgnoreCase("pot") == 0
                || extensionName.compareToIgnoreCase("ppsx") == 0) {
            iconId = R.drawable.icon_ppt;
        } else if (extensionName.compareToIgnoreCase("pdf") == 0) {
            iconId = R.drawable.icon_pdf;
        } else if (extensionName.compareToIgnoreCase("mp3") == 0
                || extensionName.compareToIgnoreCase("wav") == 0
                || extensionName.compareToIgnoreCase("aac") == 0
                || extensionName.compareToIgnoreCase("m4a") == 0
                || extensionName.compareToIgnoreCase("flac") == 0
                || extensionName.compareToIgnoreCase("wma") == 0
                || extensionName.compareToIgnoreCase("ape") == 0
                || extensionName.compareToIgnoreCase("ogg") == 0) {
            iconId = R.drawable.icon_audio;
        } else if (extensionName.compareToIgnoreCase("3gp") == 0
                || extensionName.compareToIgnoreCase("rm") == 0
                || extensionName.compareToIgnoreCase("mp4") == 0
                || extensionName.compareToIgnoreCase("rmvb") == 0
                || extensionName.compareToIgnoreCase("avi") == 0
                || extensionName.compareToIgnoreCase("asf") == 0
                || extensionName.compareToIgnoreCase("flv") == 0
                || extensionName.compareToIgnoreCase("mkv") == 0
                || extensionName.compareToIgnoreCase("wmv") == 0
                || extensionName.compareToIgnoreCase("mov") == 0
                || extensionName.compareToIgnoreCase("mpeg") == 0) {
            iconId = R.drawable.icon_video;
        } else if (extensionName.compareToIgnoreCase("txt") == 0) {
            iconId = R.drawable.icon_txt;
        } else if (extensionName.compareToIgnoreCase("rar") == 0
                || extensionName.compareToIgnoreCase("zip") == 0
                || extensionName.compareToIgnoreCase("7z") == 0
                || extensionName.compareToIgnoreCase("jar") == 0) {
            iconId = R.drawable.icon_rar;
        } else if (extensionName.compareToIgnoreCase("exe") == 0
                || extensionName.compareToIgnoreCase("ipa") == 0) {
            iconId = R.drawable.icon_exe;
        } else if (extensionName.compareToIgnoreCase("html") == 0
                || extensionName.compareToIgnoreCase("htm") == 0
                || extensionName.compareToIgnoreCase(("jsp")) == 0
                || extensionName.compareToIgnoreCase("asp") == 0
                || extensionName.compareToIgnoreCase(("php")) == 0) {
            iconId = R.drawable.icon_html;
        } else if (extensionName.compareToIgnoreCase("cad") == 0) {
            iconId = R.drawable.icon_cad;
        } else if (extensionName.compareToIgnoreCase("psd") == 0) {
            iconId = R.drawable.icon_psd;
        } else if (extensionName.compareToIgnoreCase("vcd") == 0) {
            iconId = R.drawable.icon_vcd;
        }
        return iconId;
    }

    /**
     * 根据文件名获取图标文件路径
     */
    public static String getFileDrawablePath(String fileName, boolean isFolder) {
        // Icon paths are plain strings under SDPATH + "shareimg/"; the method does not check that
        // the PNG exists. While SDPATH is still "", the result is a relative path.
        String iconPath = SDPATH + "shareimg/directory_normal.png";
        if (isFolder) {
            return iconPath;
        }

        iconPath = SDPATH + "shareimg/icon_file.png";
        String extensionName = SdcardFileUtil.getExtensionName(fileName);
        if (extensionName == null) {
            return iconPath;
        }

        // Follows the same group order and case-insensitive matching as getFileDrawable, returning
        // a path instead of a resource id.
        if (extensionName.compareToIgnoreCase("doc") == 0
                || extensionName.compareToIgnoreCase("docx") == 0
                || extensionName.compareToIgnoreCase("dot") == 0
                || extensionName.compareToIgnoreCase("docm") == 0
                || extensionName.compareToIgnoreCase("dotm") == 0
                || extensionName.compareToIgnoreCase("dotx") == 0) {
            iconPath = SDPATH + "shareimg/icon_word.png";
        } else if (extensionName.compareToIgnoreCase("xls") == 0
                || extensionName.compareToIgnoreCase("xlsx") == 0
                || extensionName.compareToIgnoreCase("xlsm") == 0
                || extensionName.compareToIgnoreCase("xltm") == 0
                || extensionName.compareToIgnoreCase("xltx") == 0
                || extensionName.compareToIgnoreCase("xlt") == 0
                || extensionName.compareToIgnoreCase("et") == 0) {
            iconPath = SDPATH + "shareimg/icon_excel.png";
        } else if (extensionName.compareToIgnoreCase("jpg") == 0
                || extensionName.compareToIgnoreCase("png") == 0
                || extensionName.compareToIgnoreCase("jpeg") == 0
                || extensionName.compareToIgnoreCase("gif") == 0
                || extensionName.compareToIgnoreCase("bmp") == 0
                || extensionName.compareToIgnoreCase("tiff") == 0) {
            iconPath = SDPATH + "shareimg/icon_img.png";
        } else if (extensionName.compareToIgnoreCase("ppt") == 0
                || extensionName.compareToIgnoreCase("pptx") == 0
                || extensionName.compareToIgnoreCase("pps") == 0
                || extensionName.compareToIgnoreCase("potx") == 0
                || extensionName.compareToIgnoreCase("pot") == 0
                || extensionName.compareToIgnoreCase("ppsx") == 0) {
            iconPath = SDPATH + "shareimg/icon_ppt.png";
        } else if (extensionName.compareToIgnoreCase("pdf") == 0) {
            iconPath = SDPATH + "shareimg/icon_pdf.png";
        } else if (extensionName.compareToIgnoreCase("mp3") == 0
                || extensionName.compareToIgnoreCase("wav") == 0
                || extensionName.compareToIgnoreCase("aac") == 0
                || extensionName.compareToIgnoreCase("m4a") == 0
                || extensionName.compareToIgnoreCase("flac") == 0
                || extensionName.compareToIgnoreCase("wma") == 0
                || extensionName.compareToIgnoreCase("ape") == 0
                || extensionName.compareToIgnoreCase("ogg") == 0) {
            iconPath = SDPATH + "shareimg/icon_audio.png";
        } else if (extensionName.compareToIgnoreCase("3gp") == 0
                || extensionName.compareToIgnoreCase("rm") == 0
                || extensionName.compareToIgnoreCase("mp4") == 0
                || extensionName.compareToIgnoreCase("rmvb") == 0
                || extensionName.compareToIgnoreCase("avi") == 0
                || extensionName.compareToIgnoreCase("asf") == 0
                || extensionName.compareToIgnoreCase("flv") == 0
                || extensionName.compareToIgnoreCase("mkv") == 0
                || extensionName.compareToIgnoreCase("wmv") == 0
                || extensionName.compareToIgnoreCase("mov") == 0
                || extensionName.compareToIgnoreCase("mpeg") == 0) {
            iconPath = SDPATH + "shareimg/icon_video.png";
        } else if (extensionName.compareToIgnoreCase("txt") == 0) {
            iconPath = SDPATH + "shareimg/icon_txt.png";
        } else if (extensionName.compareToIgnoreCase("rar") == 0
                || extensionName.compareToIgnoreCase("zip") == 0
                || extensionName.compareToIgnoreCase("7z") == 0) {
            iconPath = SDPATH + "shareimg/icon_rar.png";
        } else if (extensionName.compareToIgnoreCase("exe") == 0
                || extensionName.compareToIgnoreCase("ipa") == 0) {
            iconPath = SDPATH + "shareimg/icon_exe.png";
        } else if (extensionName.compareToIgnoreCase("html") == 0
                || extensionName.compareToIgnoreCase("htm") == 0
                || extensionName.compareToIgnoreCase(("jsp")) == 0
                || extensionName.compareToIgnoreCase("asp") == 0
                || extensionName.compareToIgnoreCase(("php")) == 0) {
            iconPath = SDPATH + "shareimg/icon_html.png";
        } else if (extensionName.compareToIgnoreCase("cad") == 0) {
            iconPath = SDPATH + "shareimg/icon_cad.png";
        } else if (extensionName.compareToIgnoreCase("psd") == 0) {
            iconPath = SDPATH + "shareimg/icon_psd.png";
        } else if (extensionName.compareToIgnoreCase("vcd") == 0) {
            iconPath = SDPATH + "shareimg/icon_vcd.png";
        }
        return iconPath;
    }

    /**
     * 获取显示文件名
     */
    public static String getFileName(String str) {
        // Keeps at most the last 50 characters and skips leading dots in that tail. For example,
        // for a 60-character name the cut starts at index 10, or later if index 10 is a dot. If
        // every tail character is a dot, the loop never breaks and the cut stays at the first
        // computed index. A null str throws on length().
        int showLen = 50;
        if (str.length() > showLen) {
            int index = str.length() - showLen;
            for (int i = index; i < str.length(); i++) {
                if (str.charAt(i) != '.') {
                    index = i;
                    break;
                }
            }
            return str.substring(index, str.length());
        }
        return str;
    }

    /**
     * 获取文件名，去掉扩展名
     */
    public static String getFileNameNoExtension(String fileName) {
        // Because a found index is always below the length, any dot strips from the last dot
        // onward. For example, "a.b.c" gives "a.b", "name." gives "name" and ".hidden" gives "".
        if ((fileName != null) && (fileName.length() > 0)) {
            int dot = fileName.lastIndexOf('.');
            if (dot > -1 && dot < (fileName.length())) {
                return fileName.substring(0, dot);
            }
        }
        return fileName;
    }

    /**
     * For an eligible document type, the extension is replaced with "pdf". An image type, or any
     * name that isWaterMarkFile rejects, is returned unchanged.
     */
    public static String getWaterMarkName(String fileName) {
        boolean isWatermarkFile = isWaterMarkFile(fileName);
        if (isWatermarkFile) {
            //判断后缀
            String extensionName = SdcardFileUtil.getExtensionName(fileName);
            if (extensionName == null) {
                return fileName;
            }

            if (extensionName.compareToIgnoreCase("doc") == 0
                    || extensionName.compareToIgnoreCase("docx") == 0
                    || extensionName.compareToIgnoreCase("docm") == 0
                    || extensionName.compareToIgnoreCase("odt") == 0
                    || extensionName.compareToIgnoreCase("dotm") == 0
                    || extensionName.compareToIgnoreCase("dotx") == 0
                    || extensionName.compareToIgnoreCase("wps") == 0
                    || extensionName.compareToIgnoreCase("xls") == 0
                    || extensionName.compareToIgnoreCase("xlsx") == 0
                    || extensionName.compareToIgnoreCase("ods") == 0
                    || extensionName.compareToIgnoreCase("xlsb") == 0
                    || extensionName.compareToIgnoreCase("xlsm") == 0
                    || extensionName.compareToIgnoreCase("et") == 0
                    || extensionName.compareToIgnoreCase("ppt") == 0
                    || extensionName.compareToIgnoreCase("pptx") == 0
                    || extensionName.compareToIgnoreCase("odp") == 0
                    || extensionName.compareToIgnoreCase("potm") == 0
                    || extensionName.compareToIgnoreCase("potx") == 0
                    || extensionName.compareToIgnoreCase("pps") == 0
                    || extensionName.compareToIgnoreCase("ppsm") == 0
                    || extensionName.compareToIgnoreCase("ppsx") == 0
                    || extensionName.compareToIgnoreCase("pptm") == 0
                    || extensionName.compareToIgnoreCase("dps") == 0
                    || extensionName.compareToIgnoreCase("pot") == 0
                    || extensionName.compareToIgnoreCase("vsd") == 0
                    || extensionName.compareToIgnoreCase("vsdx") == 0
                    || extensionName.compareToIgnoreCase("pdf") == 0
                    || extensionName.compareToIgnoreCase("txt") == 0) {
                // extensionName was cut from fileName itself, so this case-sensitive lastIndexOf
                // finds the real trailing extension. For example, "Report.DOCX" gives index 7, and
                // the method returns "Report." + "pdf" = "Report.pdf".
                int lastIndex = fileName.lastIndexOf(extensionName);
                String name = fileName.substring(0, lastIndex);
                return name + "pdf";
            } else if (extensionName.compareToIgnoreCase("jpg") == 0
                    || extensionName.compareToIgnoreCase("png") == 0
                    || extensionName.compareToIgnoreCase("jpeg") == 0
                    || extensionName.compareToIgnoreCase("gif ") == 0
                    || extensionName.compareToIgnoreCase("bmp") == 0
                    || extensionName.compareToIgnoreCase("tif") == 0) {
                return fileName;
            } else {
                return fileName;
            }
        } else {
            return fileName;
        }
    }

    /**
     * 初始化sd卡路径和系统路径
     */
    private void initSdAndSysPath(Context context) {
        // Runs only when external storage is mounted; otherwise SDPATH keeps its previous value,
        // which is "" before the first successful call.
        if (isSDCardAvailable()) {
            if (context.getExternalFilesDir(null) != null) {
                // The trailing "/cache/" separator matters, because callers join SDPATH and
                // relative names with plain string concatenation.
                SDPATH = context.getExternalFilesDir(null) + "/cache/";
            } else {
                // Fallback when getExternalFilesDir gives null: builds a directory named after the
                // package under the external storage root.
                SDPATH = Environment.getExternalStorageDirectory() + "/" + context.getPackageName()
                        + "/files/cache/";
            }
            File dir = new File(SDPATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
    }

    public static boolean isSDCardAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or removed states return false.
        return Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
    }

    /**
     * Accepts the same document extensions that getWaterMarkName converts, plus the image
     * extensions; anything else, including a name without an extension, returns false.
     */
    public static boolean isWaterMarkFile(String fileName) {
        //判断后缀
        String extensionName = SdcardFileUtil.getExtensionName(fileName);
        if (extensionName == null) {
            return false;
        }

        if (extensionName.compareToIgnoreCase("doc") == 0
                || extensionName.compareToIgnoreCase("docx") == 0
                || extensionName.compareToIgnoreCase("docm") == 0
                || extensionName.compareToIgnoreCase("odt") == 0
                || extensionName.compareToIgnoreCase("dotm") == 0
                || extensionName.compareToIgnoreCase("dotx") == 0
                || extensionName.compareToIgnoreCase("wps") == 0
                || extensionName.compareToIgnoreCase("xls") == 0
                || extensionName.compareToIgnoreCase("xlsx") == 0
                || extensionName.compareToIgnoreCase("ods") == 0
                || extensionName.compareToIgnoreCase("xlsb") == 0
                || extensionName.compareToIgnoreCase("xlsm") == 0
                || extensionName.compareToIgnoreCase("et") == 0
                || extensionName.compareToIgnoreCase("ppt") == 0
                || extensionName.compareToIgnoreCase("pptx") == 0
                || extensionName.compareToIgnoreCase("odp") == 0
                || extensionName.compareToIgnoreCase("potm") == 0
                || extensionName.compareToIgnoreCase("potx") == 0
                || extensionName.compareToIgnoreCase("pps") == 0
                || extensionName.compareToIgnoreCase("ppsm") == 0
                || extensionName.compareToIgnoreCase("ppsx") == 0
                || extensionName.compareToIgnoreCase("pptm") == 0
                || extensionName.compareToIgnoreCase("dps") == 0
                || extensionName.compareToIgnoreCase("pot") == 0
                || extensionName.compareToIgnoreCase("vsd") == 0
                || extensionName.compareToIgnoreCase("vsdx") == 0
                || extensionName.compareToIgnoreCase("pdf") == 0
                || extensionName.compareToIgnoreCase("txt") == 0
                || extensionName.compareToIgnoreCase("jpg") == 0
                || extensionName.compareToIgnoreCase("png") == 0
                || extensionName.compareToIgnoreCase("jpeg") == 0
                || extensionName.compareToIgnoreCase("gif") == 0
                || extensionName.compareToIgnoreCase("bmp") == 0
                || extensionName.compareToIgnoreCase("tif") == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 递归求取目录大小
     */
    public long calculateSize(File f, long size) {
        // Works as an accumulator: size carries the running total into each recursive call and the
        // updated total comes back. A missing path or a plain file returns 0, not its length.
        if (f != null && f.exists() && !f.isFile()) {
            try {
                // If listFiles yields null, the loop's exception is caught and the total reached
                // so far is returned.
                File flist[] = f.listFiles();
                for (File item : flist) {
                    // Files named plist.xml are left out of the total. For example, a folder with
                    // a.txt (10 bytes), plist.xml (5) and sub/b (20) sums to 30.
                    if (item.isFile() && !item.getName().equals("plist.xml")) {
                        size += item.length();
                    } else if (item.isDirectory()) {
                        size = calculateSize(item, size);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return 0;
        }
        return size;
    }

    /**
     * 创建SD文件所在目录并返回该文件
     */
    public File checkSDFileExist(String path) {

        // The parent is taken from the relative path, so "img/a.png" creates SDPATH + "img". The
        // returned File itself is not created.
        String directory = new File(path).getParent();
        if (directory != null) {
            creatSDDir(directory);
        }

        return new File(SDPATH + path);
    }

    /**
     * 在SD卡上创建目录
     */
    public File creatSDDir(String dirName) {
        // The name is resolved under SDPATH. mkdirs reports false when the directory already
        // exists, so the File is returned in every case.
        File dir = new File(SDPATH + dirName);

        dir.mkdirs();
        return dir;
    }

    /**
     * 按照路径创建目录
     */
    public File creatSDDirByPath(String path) {
        // Unlike creatSDDir, the path is used as given, without the SDPATH prefix.
        File dir = new File(path);
        dir.mkdirs();
        return dir;
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        // Parent directories are created first, so createNewFile does not fail for a missing
        // folder. Its IOException still propagates to the caller.
        String directory = new File(fileName).getParent();
        if (directory != null) {
            creatSDDir(directory);
        }

        File file = new File(SDPATH + fileName);
        // An existing file is returned as it is; its contents are not cleared here.
        if (file.exists()) {
            return file;
        }
        file.createNewFile();
        return file;
    }

    /**
     * 删除文件夹
     */
    public boolean delDir(File f) {
        // Deletes depth-first, because a directory must be empty before its own delete succeeds.
        // Returns true whenever the argument was an existing directory, even if individual deletes
        // fail, and false for null, missing paths or plain files.
        if (f != null && f.exists() && !f.isFile()) {
            File flist[] = f.listFiles();
            for (File item : flist) {
                if (item.isFile()) {
                    item.delete();
                } else if (item.isDirectory()) {
                    delDir(item);
                }

            }
            f.delete();
        } else {
            return false;
        }
        return true;
    }

    /**
     * 删除SD卡上的文件
     *
     * @return 返回 true 文件在SD卡中不存在
     */
    public boolean delFile(String path) {
        // Returns true when nothing exists at SDPATH + path, false for a directory, and otherwise
        // the result of delete.
        String fileName = SDPATH + path;
        File file = new File(fileName);
        if (file.exists()) {
            if (file.isDirectory()) {
                return false;
            }
            return file.delete();
        }
        return true;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean exitsSDFile(String fileName) {
        // Resolves under SDPATH and reports true for both files and directories.
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 判断路径文件是否存在
     */
    public boolean isExitsSDFile(String path) {
        // Checks the path exactly as given, without the SDPATH prefix.
        File file = new File(path);
        return file.exists();
    }

    /**
     * 根据相对路径获取绝对路径
     */
    public String getAbsolutePath(String fileName) {
        // While SDPATH is "", the name resolves against the process working directory.
        File file = new File(SDPATH + fileName);
        return file.getAbsolutePath();
    }

    /**
     * 根据相对路径获取File
     */
    public File getFile(String fileName) {
        return new File(SDPATH + fileName);
    }

    /**
     * 从完整的文件中获取文件上层目录路径，+c:/base/
     */
    public String getPathFromFilepath(String filepath) {
        // Splits only on '/'. For example, "/a/b/c.txt" gives "/a/b". Both "c.txt" and "/c.txt"
        // give "", because a slash at index 0 yields substring(0, 0).
        int pos = filepath.lastIndexOf('/');
        if (pos != -1) {
            return filepath.substring(0, pos);
        }
        return "";
    }

    /**
     * 获取sd卡根路径
     */
    public String getRootPath() {
        return SDPATH;
    }

    /**
     * 获取文件大小
     */
    public long getSize(String fileName) {
        // Because calculateSize only sums directory contents, a regular file here yields 0.
        long size = 0;
        File file = new File(SDPATH + fileName);
        size = calculateSize(file, 0);
        return size;
    }

    /**
     * 判断文件是否为目录
     */
    public boolean isDirectory(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.isDirectory();
    }

    /**
     * Avoids a doubled separator: "/a/" and "/a" both give "/a/b" for name "b". An empty path
     * gives "/b".
     */
    public String makePath(String path, String name) {
        if (path.endsWith(File.separator)) {
            return path + name;
        }
        return path + File.separator + name;
    }

    /**
     * 文件重命名
     */
    public void renameSDFile(String oldFileName, String newFileName) {
        // Both names resolve under SDPATH. A missing source is ignored, and the boolean from
        // renameTo is not returned.
        File file = new File(SDPATH + oldFileName);
        if (file.exists()) {
            file.renameTo(new File(SDPATH + newFileName));
        }
    }

    /**
     * 文件重命名
     */
    public void renameSDFile(File file, String newFileName) {
        if (file.exists()) {
            // Keeps the file in its current parent directory. For example, "/s/x/old.txt" with
            // "new.txt" becomes "/s/x/new.txt". A file directly under the root gets parent "",
            // which makePath turns into "/new.txt".
            String newPath = makePath(this.getPathFromFilepath(file.getAbsolutePath()), newFileName);
            file.renameTo(new File(newPath));
        }
    }

    /**
     * 写入文件
     */
    public File write(String path, String nameString, InputStream input) {
        // path is a directory relative to SDPATH and nameString is appended with no separator. For
        // example, "docs/" with "a.pdf" writes SDPATH + "docs/a.pdf". Returns null after an I/O
        // failure, though a partly written file may remain.
        File ret = null;
        OutputStream output = null;
        try {
            creatSDDir(path);
            ret = this.creatSDFile(path + nameString);
            // FileOutputStream truncates, so an existing file returned by creatSDFile is
            // overwritten rather than appended to.
            output = new FileOutputStream(ret);
            int hasRead = 0;
            // The stream is copied in 4 KiB chunks, and only the byte count read each time is
            // written, so a short final read adds no stale bytes.
            byte[] buffer = new byte[1024 * 4];
            while ((hasRead = input.read(buffer)) != -1) {
                output.write(buffer, 0, hasRead);
            }
            output.flush();
        } catch (FileNotFoundException fNE) {
            fNE.printStackTrace();
            ret = null;
        } catch (IOException iOE) {
            iOE.printStackTrace();
            ret = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                // The caller's input stream is closed here whether or not the copy succeeded, so
                // the caller must not reuse it.
                input.close();
            } catch (IOException iOE) {
                iOE.printStackTrace();
            }
        }
        return ret;
    }
}
