/*
 * Gives each Resource.Status ordinal a fixed case number, so code can branch on a status by
 * number.
 */
package com.lanmeto.personal.global.arouter;

import com.lanmeto.libcommon.network.retrofit.Resource;

public final class ResourceStatusMap {
    /**
     * Sized by values().length so every ordinal is in bounds; a status not set below reads 0.
     */
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status = new int[Resource.Status.values().length];

    static {
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.ERROR.ordinal()] = 3;
    }
}
