/*
 * Path-based file helpers that return false rather than throw on a null path or a missing file.
 * Each one goes through getFileByPath, which maps null to null. Deletion counts an already absent
 * target as success. Directory removal recurses depth-first and stops at the first entry it cannot
 * delete.
 */
package com.lanmeto.libcommon.utils;

import java.io.File;

/**
 * 按路径操作文件
 */
public class FileUtil {

    public static File getFileByPath(String filePath) {
        return filePath == null ? null : new File(filePath);
    }

    public static boolean isFileExists(String filePath) {
        File file = getFileByPath(filePath);
        return file != null && file.exists();
    }

    /**
     * 重命名，新名称在同一目录下
     */
    public static boolean rename(String filePath, String newName) {
        File file = getFileByPath(filePath);
        if (file == null || !file.exists() || newName == null || newName.isEmpty()) {
            return false;
        }
        // Renaming to the current name returns true without calling renameTo.
        return newName.equals(file.getName()) || file.renameTo(new File(file.getParent(), newName));
    }

    /**
     * 删除文件，文件不存在也算成功
     */
    public static boolean deleteFile(String filePath) {
        File file = getFileByPath(filePath);
        // A path that exists but is a directory returns false; deleteDir handles those.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }

    /**
     * 删除目录及其中所有内容，目录不存在也算成功
     */
    public static boolean deleteDir(String dirPath) {
        File dir = getFileByPath(dirPath);
        return dir != null && deleteDir(dir);
    }

    private static boolean deleteDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        // listFiles returns null when the directory cannot be read; the loop is then skipped and
        // dir.delete() decides the result.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // On the first failure it returns at once, and entries already removed stay
                // removed.
                if (file.isDirectory() ? !deleteDir(file) : !file.delete()) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
