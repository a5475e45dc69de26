/*
 * Describes one search option (keyword, level, count, label, order, value), alongside static
 * defaults and type-name strings shared by every caller.
 */
package com.lanmeto.libcommon.bean;

public class SearchOption {
    public int level;
    public String label;
    public int order;
    public String value;
    public String keyword;
    public int count;
    /**
     * These statics are not final, so any change is seen by all code reading them.
     */
    public static int defaultSort = 1;
    public static int sortIndex = 0;
    public static String textType = "text";
    public static String usernameType = "username";
    public static String accountType = "account";
    public static String timeType = "time";

    public SearchOption(String keyword, int level, int count, String label, int order, String value) {
        this.keyword = keyword;
        this.level = level;
        this.count = count;
        this.label = label;
        this.order = order;
        this.value = value;
    }
}
