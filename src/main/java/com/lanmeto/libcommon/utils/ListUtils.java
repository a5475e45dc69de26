/*
 * Generic list helpers: filtering through the ListFilter predicate, finding an equal element, and
 * null, empty and size checks.
 */
package com.lanmeto.libcommon.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * ListUtils
 */
public class ListUtils {

    public interface ListFilter<T> {
        boolean accept(T v);
    }

    public static <T> ArrayList<T> listFilter(@NonNull List<T> list, @NonNull ListFilter<T> f) {
        ArrayList<T> rs_array_list = new ArrayList<>();
        for (T t : list)
            if (f.accept(t))
                rs_array_list.add(t);
        return rs_array_list;
    }

    /**
     * Returns the first element whose equals method matches t, or t itself when none matches.
     */
    public static <T> T listFind(@NonNull List<T> list, @NonNull T t) {
        for (T item : list) {
            if (item.equals(t)) {
                return item;
            }
        }
        return t;
    }

    public static <T> boolean nullOrEmpty(List<T> ls) {
        return ls == null || ls.isEmpty();
    }

    /**
     * Unlike nullOrEmpty, this throws on a null list.
     */
    public static <T> boolean single(List<T> ls) {
        return ls.size() == 1;
    }
}
