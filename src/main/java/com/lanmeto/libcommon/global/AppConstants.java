/*
 * Holds name-conflict modes and permission flags as interface fields, which are implicitly public
 * static final.
 */
package com.lanmeto.libcommon.global;

public interface AppConstants {
       //check
    public static final int CHECK_NAME_IF_SAME_THROW_EXCEPTION = 1;

    /**
     * The name-check modes 0 to 3 are plain values, not bits, since 3 equals 1 | 2.
     */
    public static final int NO_CHECK_SAME_NAME = 0;

    public static final int CHECK_NAME_IF_SAME__AUTO_RENAME = 2;

    public static final int CHECK_NAME_IF_SAME__AUTO_COVER = 3;

    // check view filtrate
    public static final int CHECK_PERM_FOR_SHOW = 1;

    /**
     * The permission flags are powers of two, so 1 | 4 = 5 encodes show plus download.
     */
    public static final int CHECK_PERM_FOR_PREVIEW = 2;

    public static final int CHECK_PERM_FOR_DOWNLOAD = 4;

    public static final int CHECK_PERM_FOR_NEW_CREATE = 8;

    public static final int CHECK_PERM_FOR_UPDATE = 16;


}
