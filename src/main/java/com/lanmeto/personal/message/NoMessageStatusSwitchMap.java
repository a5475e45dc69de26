/*
 * Maps each ShareMessageActivity.NoMessageStatus constant's ordinal to a fixed case number, so
 * code can branch on a stable int: EMPTY gives 1, NET_FAIL gives 2 and SERVER_FAIL gives 3.
 */
package com.lanmeto.personal.message;

/**
 * Ordinal lookup table for switching over ShareMessageActivity.NoMessageStatus.
 */
public final class NoMessageStatusSwitchMap {
    /**
     * The array is sized by values().length, so any constant not assigned in the static block
     * reads as 0, which matches no case.
     */
    public static final int[] $SwitchMap$com$lanmeto$personal$message$ShareMessageActivity$NoMessageStatus = new int[ShareMessageActivity.NoMessageStatus.values().length];

    static {
        $SwitchMap$com$lanmeto$personal$message$ShareMessageActivity$NoMessageStatus[ShareMessageActivity.NoMessageStatus.EMPTY.ordinal()] = 1;
        $SwitchMap$com$lanmeto$personal$message$ShareMessageActivity$NoMessageStatus[ShareMessageActivity.NoMessageStatus.NET_FAIL.ordinal()] = 2;
        $SwitchMap$com$lanmeto$personal$message$ShareMessageActivity$NoMessageStatus[ShareMessageActivity.NoMessageStatus.SERVER_FAIL.ordinal()] = 3;
    }
}
