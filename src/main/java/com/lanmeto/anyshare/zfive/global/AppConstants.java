/*
 * Holds the app's shared numeric codes and string settings as public static final fields, with no
 * methods and no state. The int fields fall into loose families by value: small codes from 87 to
 * 99, four-digit codes from 999 to 2001, error codes at 501 and from 10000 to 60007, status values
 * 0 to 4, and standard HTTP status codes. The String fields hold identifiers and keys for external
 * sign-in, payment, push and cipher use. Every field is a compile-time constant, so the Java
 * compiler copies its value into each class that uses it, and a changed value reaches only callers
 * that are recompiled.
 */
package com.lanmeto.anyshare.zfive.global;

public class AppConstants {
    /**
     * Declarations interleave unrelated families, so read them by name prefix and value rather
     * than by position; the ERROR_ fields here run from 501 up to 60007.
     */
    public static final int ERROR_501 = 501;
    public static final int CODE_89 = 89;
    public static final int CODE_1031 = 1031;
    /**
     * The ERROR_ series continues in blocks of 10000: 10000/10001, 20000/20001, 40000 to 40011,
     * 50000, and 60000 to 60007.
     */
    public static final int ERROR_10000 = 10000;
    public static final int CODE_88 = 88;
    public static final int CODE_1032 = 1032;
    public static final int ERROR_10001 = 10001;
    public static final int CODE_93 = 93;
    public static final int CODE_2000 = 2000;
    public static final int ERROR_20000 = 20000;
    public static final int CODE_94 = 94;
    public static final int CODE_2001 = 2001;
    public static final int ERROR_20001 = 20001;
    public static final int CODE_95 = 95;
    public static final int ERROR_40000 = 40000;
    public static final int CODE_96 = 96;
    public static final int ERROR_40001 = 40001;
    public static final int CODE_97 = 97;
    public static final int ERROR_40002 = 40002;
    /**
     * CODE_999 sits directly before CODE_1000, so the four-digit codes form an unbroken run from
     * 999 to 1032, then resume from 1040 to 1052.
     */
    public static final int CODE_999 = 999;
    public static final int ERROR_40003 = 40003;
    public static final int CODE_1000 = 1000;
    public static final int ERROR_40004 = 40004;
    public static final int CODE_1001 = 1001;
    public static final int ERROR_40005 = 40005;
    public static final int CODE_1002 = 1002;
    public static final int ERROR_40006 = 40006;
    public static final int CODE_1003 = 1003;
    public static final int ERROR_40007 = 40007;
    public static final int CODE_1004 = 1004;
    public static final int ERROR_40008 = 40008;
    public static final int CODE_1005 = 1005;
    public static final int ERROR_40009 = 40009;
    public static final int CODE_1006 = 1006;
    public static final int ERROR_40010 = 40010;
    public static final int CODE_1007 = 1007;
    public static final int ERROR_40011 = 40011;
    public static final int CODE_1008 = 1008;
    public static final int ERROR_50000 = 50000;
    public static final int CODE_1009 = 1009;
    public static final int ERROR_60000 = 60000;
    public static final int CODE_1010 = 1010;
    public static final int ERROR_60001 = 60001;
    public static final int CODE_1011 = 1011;
    public static final int ERROR_60002 = 60002;
    public static final int CODE_1012 = 1012;
    public static final int ERROR_60003 = 60003;
    public static final int CODE_1013 = 1013;
    public static final int ERROR_60004 = 60004;
    public static final int CODE_1014 = 1014;
    public static final int ERROR_60005 = 60005;
    public static final int CODE_1015 = 1015;
    public static final int ERROR_60006 = 60006;
    public static final int CODE_1016 = 1016;
    public static final int ERROR_60007 = 60007;
    public static final int CODE_1017 = 1017;
    /**
     * The String fields in this column are configuration values that callers read by name; none is
     * derived or checked here.
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * STATUS_ZERO_A through STATUS_FOUR_E hold the values 0 to 4 in order, matching the number
     * words in their names.
     */
    public static final int STATUS_ZERO_A = 0;
    public static final int CODE_1018 = 1018;
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";
    public static final int STATUS_ONE_B = 1;
    public static final int CODE_1019 = 1019;
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final int STATUS_TWO_C = 2;
    public static final int CODE_1020 = 1020;
    public static final String CIPHER_KEY = "YOUR_CIPHER_KEY";
    public static final int STATUS_THREE_D = 3;
    public static final int CODE_1021 = 1021;
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";
    public static final int STATUS_FOUR_E = 4;
    public static final int CODE_1022 = 1022;
    public static final String MD5_APP_SECRET = "YOUR_MD5_APP_SECRET";
    /**
     * CODE_99 completes the unbroken 87-to-99 run of small codes, together with the suffixed
     * duplicates that follow.
     */
    public static final int CODE_99 = 99;
    public static final int CODE_1023 = 1023;
    public static final String WECHAT_PAY_APP_ID = "YOUR_WECHAT_PAY_APP_ID";
    /**
     * CODE_93_B to CODE_97_B repeat the values of CODE_93 to CODE_97 exactly, so a switch cannot
     * use both names of a pair as separate cases, and an equality test cannot tell which name
     * produced a value.
     */
    public static final int CODE_93_B = 93;
    public static final int CODE_1024 = 1024;
    public static final String QQ_GROUP_ID = "YOUR_QQ_GROUP_ID";
    public static final int CODE_94_B = 94;
    public static final int CODE_1025 = 1025;
    public static final String QQ_PAY_APP_ID = "YOUR_QQ_PAY_APP_ID";
    public static final int CODE_95_B = 95;
    public static final int CODE_1026 = 1026;
    public static final String WW_APP_KEY = "YOUR_WW_APP_KEY";
    public static final int CODE_96_B = 96;
    public static final int CODE_1027 = 1027;
    public static final String SYSTEM_USER_ID = "YOUR_SYSTEM_USER_ID";
    public static final int CODE_97_B = 97;
    public static final int CODE_1040 = 1040;
    public static final String WW_AUTH_ID = "YOUR_WW_AUTH_ID";
    public static final int CODE_98 = 98;
    public static final int CODE_1041 = 1041;
    public static final String WECHAT_OPEN_APP_ID = "YOUR_WECHAT_OPEN_APP_ID";
    /**
     * STATUS_ZERO_M to STATUS_FOUR_Q repeat 0 to 4, the same values as the STATUS_..._A to _E set,
     * so the two sets are interchangeable in comparisons.
     */
    public static final int STATUS_ZERO_M = 0;
    public static final int CODE_1042 = 1042;
    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final int STATUS_ONE_N = 1;
    public static final int CODE_1043 = 1043;
    public static final String HUAWEI_APP_ID = "YOUR_HUAWEI_APP_ID";
    public static final int STATUS_TWO_O = 2;
    public static final int CODE_1044 = 1044;
    public static final String CIPHER_IV = "YOUR_CIPHER_KEY";
    public static final int STATUS_THREE_P = 3;
    public static final int CODE_1045 = 1045;
    public static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    public static final int STATUS_FOUR_Q = 4;
    public static final int CODE_1046 = 1046;
    public static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    public static final int CODE_87 = 87;
    public static final int CODE_1047 = 1047;
    /**
     * Stored verbatim as a string constant; nothing in this class reads or transforms it.
     */
    public static final String ENCODED_TEXT = "4nSDta01D7VaajaZ7barBw==";
    /**
     * CODE_88_S and CODE_89_T duplicate CODE_88 and CODE_89, and CODE_92_X, CODE_91_Y and
     * CODE_90_Z below duplicate CODE_92, CODE_91 and CODE_90.
     */
    public static final int CODE_88_S = 88;
    public static final int CODE_1048 = 1048;
    /**
     * CODE_NEG_1 is the only negative value in the class.
     */
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_89_T = 89;
    public static final int CODE_1052 = 1052;
    /**
     * The HTTP_ fields carry the standard HTTP status numbers named by their suffixes, 400 to 405
     * and 500, for comparison with response codes.
     */
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int CODE_90 = 90;
    public static final int CODE_1049 = 1049;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int CODE_91 = 91;
    public static final int CODE_1050 = 1050;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int CODE_92 = 92;
    public static final int CODE_1051 = 1051;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int CODE_92_X = 92;
    public static final int CODE_1028 = 1028;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int CODE_91_Y = 91;
    public static final int CODE_1029 = 1029;
    public static final int HTTP_SERVER_ERROR = 500;
    public static final int CODE_90_Z = 90;
    public static final int CODE_1030 = 1030;
}
