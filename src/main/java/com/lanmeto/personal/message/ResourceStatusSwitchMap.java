/*
 * Maps each Resource.Status constant's ordinal to a case number: LOADING to 1, SUCCESS to 2 and
 * ERROR to 3. Status branches therefore stay correct even if the enum's declaration order changes.
 */
package com.lanmeto.personal.message;

import com.lanmeto.libcommon.network.retrofit.Resource;

/**
 * Ordinal lookup table for switching over Resource.Status.
 */
public final class ResourceStatusSwitchMap {
    /**
     * Entries for any constant not set in the static block stay 0.
     */
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status = new int[Resource.Status.values().length];

    static {
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.ERROR.ordinal()] = 3;
    }
}
