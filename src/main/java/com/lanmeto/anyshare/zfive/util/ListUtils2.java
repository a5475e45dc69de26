/*
 * Static helpers that treat a null collection or map as empty, so callers need no null check.
 */
package com.lanmeto.anyshare.zfive.util;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe checks and clearing of lists and maps.
 */
public class ListUtils2 {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Null is skipped. A collection that doesn't support clear still throws.
     */
    public static void clear(Collection<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    public static void clear(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }
}
