/*
 * Holds three separate ordinal-to-case tables for Resource.Status, each filled the same way with
 * LOADING as 1, SUCCESS as 2 and ERROR as 3. The first table is created at its declaration. The
 * other two are blank finals created only inside the static block, which the language allows
 * because a blank static final must be assigned exactly once during class initialization.
 */
package com.lanmeto.personal.message;

import com.lanmeto.libcommon.network.retrofit.Resource;

/**
 * Ordinal lookup tables for the switches over Resource.Status.
 */
public final class ResourceStatusSwitchMapAlt {
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status = new int[Resource.Status.values().length];
    /**
     * Blank final: left unassigned here and created in the static block below.
     */
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$;

    static {
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.ERROR.ordinal()] = 3;
        // Allocated before the three stores that follow; without it those stores would hit a null
        // array.
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.ERROR.ordinal()] = 3;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.ERROR.ordinal()] = 3;
    }
}
