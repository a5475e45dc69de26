/*
 * Holds seven identical lookup tables, each mapping a Resource.Status ordinal to a case number:
 * LOADING to 1, SUCCESS to 2 and ERROR to 3. This class fills all of them once, when it is
 * initialized, and never writes them again. So for the same status, every table gives the same
 * number.
 */
package com.lanmeto.personal.recyclebin;

import com.lanmeto.libcommon.network.retrofit.Resource;

public final class ResourceStatusSwitchMap {
    /**
     * The only table created at its declaration; Java runs that initializer before the static
     * block, so the block can write into it at once.
     */
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status = new int[Resource.Status.values().length];
    /**
     * This field and the five below are final with no initializer, so the static block must assign
     * each one exactly once, and it does.
     */
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$;
    public static final int[] $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$$;

    static {
        // For example, if SUCCESS has ordinal n, then table[n] is set to 2, so a lookup for
        // SUCCESS returns 2 wherever SUCCESS sits in the enum.
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status[Resource.Status.ERROR.ordinal()] = 3;
        // Each later table is also allocated with values().length entries, so every ordinal is in
        // bounds, and any status not listed keeps the default 0.
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$[Resource.Status.ERROR.ordinal()] = 3;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$[Resource.Status.ERROR.ordinal()] = 3;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$[Resource.Status.ERROR.ordinal()] = 3;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$[Resource.Status.ERROR.ordinal()] = 3;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$[Resource.Status.ERROR.ordinal()] = 3;
        // The last table repeats the same mapping; a status added to Resource.Status needs a new
        // line in all seven groups to get a nonzero number.
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$$ = new int[Resource.Status.values().length];
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$$[Resource.Status.LOADING.ordinal()] = 1;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$$[Resource.Status.SUCCESS.ordinal()] = 2;
        $SwitchMap$com$lanmeto$libcommon$network$retrofit$Resource$Status$$$$$$[Resource.Status.ERROR.ordinal()] = 3;
    }
}
