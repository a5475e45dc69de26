/*
 * Gathers one error code, several application identifier strings and five gesture-lock mode codes
 * as static fields.
 */
package com.lanmeto.libcommon.global;

public class AnyShareInteger {

    /**
     * 本地流错误状态
     */
    public static final int EXCEPTION_SDCARD_NOTFOUND = 50000;
    /**
     * app_id
     */
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * APP_ID, TENCENT_APP_ID, CONSUMER_KEY and DD_SHARE_ID lack final, so any code can overwrite
     * them at runtime, while the ASC_ strings stay fixed.
     */
    public static String TENCENT_APP_ID = "YOUR_TENCENT_APP_ID";
    public static String CONSUMER_KEY = "YOUR_CONSUMER_KEY";

    /**
     * ASC APP_ID
     */
    public static final String ASC_APP_ID = "YOUR_ASC_WECHAT_APP_ID";
    public static final String ASC_TENCENT_APP_ID = "YOUR_ASC_TENCENT_APP_ID";
    public static final String ASC_CONSUMER_KEY = "YOUR_ASC_CONSUMER_KEY";

    public static String DD_SHARE_ID = "YOUR_DINGTALK_SHARE_ID";

    /**
     * gesture password in LockActivity
     */
    public static final int LOCKACTIVITY_SET_PWD        = 1028;
    /**
     * The lock modes use consecutive values 1028 to 1032, each distinct.
     */
    public static final int LOCKACTIVITY_CHANGE_PWD     = 1029;
    public static final int LOCKACTIVITY_CLOSE_PWD      = 1030;
    public static final int LOCKACTIVITY_VERITY_PWD     = 1031;
    public static final int LOCKACTIVITY_VERITY_PWD_LOGIN = 1032;
}
