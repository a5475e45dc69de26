/*
 * Defines integer codes for page jumps as public static final compile-time constants. Java copies
 * these into every class that reads them, so a changed value takes effect there only after that
 * class is recompiled. All fourteen values differ, so each code can label its own case in a single
 * switch.
 */
package com.lanmeto.libcommon.global;

/**
 * describe 跳转页面CODE常量
 */

public class ActivityCode {

    public static final int CODE_SHARELINK_TO_SHARESETACTIVITY = 6601;

    /**
     * 分享连接待审核错误
     */
    public static final int CODE_SHARELINK_PENDING_REVIEW_ERROR = 6602;
    public static final int CODE_SETTINGFRAGMENT_TO_LOCKACTIVITY = 4401;
    public static final int CODE_TEXTPREVIEW_TO_TEXTMARKACTIVITY = 2206;
    public static final int CODE_SHAREUPLOAD_TO_DESTPARENT = 2207;
    public static final int CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY = 2208;

    /**
     * 内网穿透设置code
     */
    public static final int CODE_INNERINK_TO_INNERSETACTIVITY = 6611;

    /**
     * 内网穿透设置code
     */
    public static final int CODE_INNERINK_TO_ADDVISITORSACTIVITY = 6612;

    /**
     * 第三方登录、修改密码、注册链接
     */
    public static final int CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT = 7701;
    public static final int CODE_THIRD_LOGIN_JUMP = 7702;
    public static final int CODE_UPDATEPWD_TO_LOGIN = 7703;
    public static final int CODE_SHAREMESSAGE = 7704;

    public static final int CODE_SETWATERMARK_TEXT = 7801;
    /**
     * 发送短信回调
     */
    public static final int CODE_SMSVCODE = 7901;
}
