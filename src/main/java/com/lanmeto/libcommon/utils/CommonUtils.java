/*
 * Null-or-empty check for collections, and a Han-script test on a single char; each half of a
 * surrogate pair tests false.
 */
package com.lanmeto.libcommon.utils;

import java.util.Collection;

/**
 * 通用判断
 */
public class CommonUtils {

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 是否汉字
     */
    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
