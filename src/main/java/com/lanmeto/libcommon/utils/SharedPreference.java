/*
 * Keeps app settings and login state in one private SharedPreferences file, exposed through static
 * methods so any code can read or write without an instance. One SharedPreferences handle is
 * opened when the class is first loaded, and nearly every accessor goes through it; the two
 * backup-complete-time methods reopen the same file by name from a caller's Context. Keys are the
 * string constants declared here, and a few are built per user by joining a user id with a suffix.
 * Most writers commit synchronously, the backup time setters apply asynchronously, and readers
 * return a fixed or caller-given default when a key is absent.
 */
package com.lanmeto.libcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.libcommon.global.Config;

import java.util.Calendar;

/**
 * @Description SharedPreference本地文件管理类
 * 共享保存了存在于SharePreference中的各项数据、文件名称。
 * 相关命名的方法，如PRE_DOMAIN与getDomain、setDomain(String value)
 * 获取对应类型的SharePreference用get~~()方法
 * 存入相应的数据用set~~()方法
 */

public class SharedPreference {
    /**
     * Name of the preferences file; setBackupCompleteTime and getBackupCompleteTime pass it to
     * Context.getSharedPreferences as well, so they address the same stored data as sp.
     */
    private static final String ANYSHARE_PEREFERENCE = "anyshare_pereference";

    /**
     * Opened once during class initialization, so the application context must already be
     * available the first time any member of this class is touched; MODE_PRIVATE limits the file
     * to this app.
     */
    private static SharedPreferences sp = BaseApplication.getAppContext().getSharedPreferences(
            ANYSHARE_PEREFERENCE, Context.MODE_PRIVATE);

    /**
     * Key for the flag behind setEnableChaojibiaoge and getEnableChaojibiaoge, which reads false
     * until written.
     */
    private static final String PRE_ENABLE_CHAOJIBIAOGE = "enable_chaojibiaoge";
    /**
     * Key behind setSort and getSort; an absent value reads as true.
     */
    private static final String PRE_BY_SORT = "by_sort";
    /**
     * The constant's text is only the key name used by setIsCustomdocOrder and
     * getIsCustomdocOrder; the flag itself is stored separately as a boolean under that name.
     */
    private static final String IS_CUSTOMDOC_ORDER = "false";
    /**
     * Also a key name rather than a value: setIsHasExpandDocs stores a String under it and
     * getIsHasExpandDocs falls back to the text "true".
     */
    public static final String IS_HAS_EXPAND_DOCS = "true";
    /**
     * Key for the document comment flag; isCommentEnable lets each caller choose the fallback.
     */
    private static final String enable_doc_comment = "enable_doc_comment";
    /**
     * Key behind setEnableLoginWithIdCard and getEnableLoginWithIdCard; an absent value reads as
     * false.
     */
    public static final String LOGIN_WITH_IDCARD = "login_user_idcard";


    //////////////////////////////以下属于用户登录信息，安全问题///////////////////////////////
    public static final String PRE_EFAST = "efast";//efast所在的端口
    /**
     * Key for the port string returned by getEacp, which falls back to
     * Config.applicationServicePort.
     */
    public static final String PRE_EACP = "eacp";//eacp端口
    /**
     * Read by getHttps with false as the fallback.
     */
    public static final String PRE_HTTPS = "https";//是否https
    /**
     * Read by getDomain, which yields an empty string until setDomain stores a value.
     */
    public static final String PRE_DOMAIN = "domain";//域名/ip
    public static final String PRE_LOGIN_MODE = "login_mode";
    /**
     * Besides setUserId and getUserId, the backup time accessors call getUserId and put its result
     * in front of their key suffixes.
     */
    public static final String PRE_USERID = "userid";
    public static final String PRE_EMAIL = "useremail";
    public static final String PRE_DEPID = "depid";//部门ID
    public static final String PRE_TOKENID = "tokenid";
    public static final String PRE_DEPARTMENTNAME = "departmentName";//部门名称
    /**
     * Read by https(), which treats an absent value as true.
     */
    public static final String PRE_HTTPS_SUPPORT_OLD_VER = "https_support_old_ver";//是否支持老版本https

    public static final String PRE_USERNAME = "username";

    public static final String PRE_PASSWORD = "password";
    public static final String PRE_USERTYPE = "usertype";
    public static final String PRE_ACCOUNT = "account";// 记住账号"
    public static final String PRE_LOGOUT = "logout";
    public static final String PRE_CONFLICT_FOLDER = "conflict_folder";// 冲突文件夹名称

    //认证方式
    public static final String AUTH_METHOD = "auth_method";
    public static final String AUTH_BY_PASSWORD = "auth_by_password";
    public static final String AUTH_BY_SMS = "auth_by_sms";
    public static final String AUTH_BY_EMAIL = "auth_by_email";
    public static final String AUTH_BY_DYNAMIC_PASSWORD = "auth_by_OTP";
    public static final String AUTH_BY_UKEY = "auth_by_Ukey";

    public static final String PRE_WIFI_MOBILE_CHANGE = "wifi_mobile_change";
    public static final String PRE_FIRST_WIFI_ONLY_SHOW = "first_wifi_only_show";
    public static final String PRE_WIFIONLY = "wifi_only";
    /**
     * Key behind setValidateId and getValidateId, empty string until stored.
     */
    public static final String VALIDATE_ID = "validate_id";

    //应用协助设置
    public static final String APPISFIRSTOPEN = "app_is_first_open";//APP是否第一次打开
    public static final String PRE_FIRST_LOGIN = "first_login";//用户是否第一次登录
    public static final String ISFIRSTLOGIN = "isFirstLogin";
    //是否禁止忘记密码
    public static final String ALLOW_FORGET_PASSWORD = "allow_forget_password";
    //是否开启登录验证码的开关
    public static final String IS_LOGIN_VCODE = "is_login_vcode";
    //登录异常累积到多少次要输入验证码
    public static final String LOGIN_VCODE_COUNT = "login_vcode_count";
    /**
     * Key behind setIsInnerLocation and getIsInnerLocation; an absent value reads as false.
     */
    public static final String IS_INNER_LOCATION = "is_inner_location";
    //企业用户的用户归属
    public static final String IS_INNER_ROOT = "isInnerRoot";

    public static final String INSTITUTE707 = "institute707";

    //我的左边列表和普通列表显示方式
    public static final String FILE_LIST_SHOW_STYLE = "file_list_show_style";
    //普通页面列表显示模式
    public static final String COMMON_LIST_SHOW_STYLE = "common_list_show_style";
    //回收站列表显示模式
    public static final String RECYCLEBIN_LIST_SHOW_STYLE = "recyclebin_list_show_style";
    //回收站按照删除时间排序
    public static final String RECYCLEBIN_SORT_TIME_DESC = "recyclebin_sort_time_desc";
    //详情页面文件显示模式
    public static final String ENTRY_DOC_SHOW_STYLE = "entry_doc_show_style";

    /**
     * Stored as an int by setLanguageFlag; getLanguageFlag returns 0 when unset.
     */
    public static final String LANGUAGE_FLAG = "language_flag";
    public static final String IS_RESTART_FOR_CHANGE_LANGUAGE = "is_restart_for_change_language";

    /**
     * setGuideUi writes an int here and then also sets GUIDE_UI_IS_SHOW to true.
     */
    public static final String GUIDE_UI = "guide_ui";//引导页内容选择，外网还是内网
    public static final String GUIDE_UI_PLUS = "guide_ui_plus";//内外网引导页都显示
    /**
     * Becomes true as a side effect of setGuideUi or setGuideUiPlus, otherwise false until
     * setGuideUiIsShow writes it.
     */
    public static final String GUIDE_UI_IS_SHOW = "guide_ui_is_show";//引导页是否显示

    public static final String SHOW_SERVICE_AGREEMENT = "server_agrrement";//是否显示服务协议
    public static final String AGREE_PRIVATE = "agree_private";//是否同意隐私政策

    /**
     * Read by getLock and written by setLock; false when unset.
     */
    public static final String PRE_EASYLOCK = "easy_lock";
    public static final String FINGER_LOCK = "finger_lock";
    /**
     * Holds a millisecond timestamp; getAppStopTime returns the current time when nothing was
     * stored.
     */
    public static final String APP_STOP_TIME = "app_stop_time";
    /**
     * An int whose fallback is the caller's pageShowCount argument in getGestureRemainder.
     */
    public static final String GESTURE_REMAINDER = "gesture_remainder";//手势密码是否提醒
    //强制同步上次请求的时间
    public static final String CJSJY_LAST_TIME = "cjsjy_last_time";
    public static final String PRE_APP_VERSION_CODE = "version_code";
    //是否强制同步中
    public static final String IS_CJSJY = "is_cjsjy";//是否强制同步
    //开启上传 分享上传文档
    public static final String SHARE_UPLOAD_IS_SHOW = "share_upload_is_show";

    public static final String UNREAD_MESSAGE_NUM = "unread_message_num";// 反馈未读消息数name

    //共享给我的名片的docid
    public static final String USERDOC_DOCID = "userdoc_docid";
    /**
     * Used as a suffix after a user id, so each user gets a separate entry, e.g. user id "u1"
     * gives the key "u1myimg_docid".
     */
    public static final String MYIMG_DOCID = "myimg_docid";
    //内部外部链接开关
    public static final String USER_INNER_LINK = "user_inner_link";
    /**
     * Like USER_INNER_LINK, GROUP_INNER_LINK and GROUP_OUT_LINK, this switch reads as true until
     * its setter stores a value.
     */
    public static final String USER_OUT_LINK = "user_out_link";
    public static final String GROUP_INNER_LINK = "group_inner_link";
    public static final String GROUP_OUT_LINK = "group_out_link";

    //内链前缀
    public static final String INTERNAL_LINK_PREFIX = "internal_link_prefix";
    //外链添加水印开关
    public static final String OUTLING_WATERMARK = "outlink_watermark";
    //密级枚举
    public static final String CSF_LEVEL_ENUM = "csf_level_enum";
    //强密码特征串长度
    public static final String STRONG_PASSWORD_LENGTH = "strong_password_length";
    //文件标签个数最大值
    public static final String FILE_TAG_MAX_NUM = "file_tag_max_num";
    // 是否启用秘密模式
    public static final String ENABLE_SECRET_MODE = "enable_secret_mode";
    //分片最小大小
    public static final String PART_MIN_SIZE = "part_min_size";
    //自动上传照片备份完成时间of该userId
    public static final String TIME_BACKUP_COMPLETE = ":backup-complete-time";
    //自动上传照片备份时间of该userId
    public static final String TIME_BACKUP_IMG = ":backup-img-time";
    //自动上传视频备份完成时间of该userId
    public static final String TIME_BACKUP_VIDEO = ":backup-video-time";
    //////////////////////////////用户信息，安全问题调用结束///////////////////////////////

    //总容量
    public static final String TOTAL_QUOTA = "total_quota";
    //已用容量
    public static final String USED_QUOTA = "used_quota";
    //provider默认下载保存路径
    public static final String DEFAULT_DOWNLOAD_PLACE = "default_download_place";

    // token的有效期
    public static final String TOKEN_EXPIRES = "token_expires";

    // 服务器版本信息
    public static final String SERVER_VERSION = "server_version";

    //调度id
    public static final String YDYW_DISPATCHID = "dispatch_id";



    // String
    public static void putString(String key, String value) {
        // commit blocks until the edit is written to disk; its boolean success result is not
        // passed back to the caller.
        sp.edit().putString(key, value).commit();
    }

    /**
     * The second argument is only the fallback for an absent key; a value stored under the same
     * key with another type makes SharedPreferences throw ClassCastException.
     */
    public static String getString(String key, String value) {
        return sp.getString(key, value);
    }

    // Int
    public static void putInt(String key, int value) {
        // Same synchronous commit as putString, for int values.
        sp.edit().putInt(key, value).commit();
    }

    /**
     * Caller-chosen fallback, e.g. getInt(LOGIN_VCODE_COUNT, 5) returns 5 before any count is
     * stored.
     */
    public static int getInt(String key, int value) {
        return sp.getInt(key, value);
    }

    // long
    public static void putLong(String key, long value) {
        // Same synchronous commit, for long values such as millisecond timestamps.
        sp.edit().putLong(key, value).commit();
    }

    /**
     * Returns the given fallback when the key has never been written.
     */
    public static long getLong(String key, long value) {
        return sp.getLong(key, value);
    }

    // boolean
    public static void putBoolean(String key, boolean value) {
        // Same synchronous commit, for boolean flags.
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * Returns the given fallback when the key has never been written.
     */
    public static boolean getBoolean(String key, boolean value) {
        return sp.getBoolean(key, value);
    }

    /**
     * 保存是否自定义文档排序
     */
    public static void setIsCustomdocOrder(boolean value) {
        // Stores the boolean argument under the key text "false".
        sp.edit().putBoolean(IS_CUSTOMDOC_ORDER, value).commit();
    }

    /**
     * 获取是否自定义文档排序
     */
    public static boolean getIsCustomdocOrder() {
        // Returns false when nothing has been saved.
        return sp.getBoolean(IS_CUSTOMDOC_ORDER, false);
    }

    /**
     * 保存是否有扩展文档
     */
    public static void setIsHasExpandDocs(String value) {
        // The flag is kept as a String rather than a boolean, so readers compare text.
        sp.edit().putString(IS_HAS_EXPAND_DOCS, value).commit();
    }

    /**
     * 获取是否有扩展文档
     */
    public static String getIsHasExpandDocs() {
        // Returns the string "true" when unset, so callers see "true" before anything is saved.
        return sp.getString(IS_HAS_EXPAND_DOCS, "true");
    }

    /**
     * 保存文件列表排序类型
     */
    public static void setSort(boolean value) {
        sp.edit().putBoolean(PRE_BY_SORT, value).commit();
    }

    /**
     * 获取文件列表排序类型
     */
    public static boolean getSort() {
        // Defaults to true when nothing has been saved.
        return sp.getBoolean(PRE_BY_SORT, true);
    }

    // 是否使用https
    public static void setHttps(boolean value) {
        sp.edit().putBoolean(PRE_HTTPS, value).commit();
    }

    /**
     * 获取是否使用https
     */
    public static boolean getHttps() {
        // An absent value means false.
        return sp.getBoolean(PRE_HTTPS, false);
    }

    /**
     * 是否支持老版本https
     * true，支持老版本https
     * false,不支持
     */
    public static boolean https() {
        // Reads the old-version support flag, not PRE_HTTPS; true when unset.
        return sp.getBoolean(PRE_HTTPS_SUPPORT_OLD_VER, true);

    }

    /**
     * 保存TOKEN内容
     */
    public static void setTokenId(String tokenid) {
        sp.edit().putString(PRE_TOKENID, tokenid).commit();
    }

    /**
     * 获得TOKEN内容
     */
    public static String getTokenId() {
        // Empty string until setTokenId stores a token.
        return sp.getString(PRE_TOKENID, "");
    }

    /**
     * 保存Doamin内容
     */
    public static void setDomain(String domain) {
        sp.edit().putString(PRE_DOMAIN, domain).commit();
    }

    /**
     * 获得Doamin内容
     */
    public static String getDomain() {
        // Empty string until setDomain stores a value.
        return sp.getString(PRE_DOMAIN, "");
    }

    /**
     * 保存UserId内容
     */
    public static void setUserId(String userId) {
        sp.edit().putString(PRE_USERID, userId).commit();
    }

    /**
     * 获得UserId内容
     */
    public static String getUserId() {
        // Empty string until setUserId stores a value.
        return sp.getString(PRE_USERID, "");
    }

    public static void setAccount(String account) {
        sp.edit().putString(PRE_ACCOUNT, account).commit();
    }

    public static String getAccount() {
        // Empty string until setAccount stores a value.
        return sp.getString(PRE_ACCOUNT, "");
    }

    public static void setValidateId(String validateId) {
        sp.edit().putString(VALIDATE_ID, validateId).commit();
    }

    public static String getValidateId() {
        return sp.getString(VALIDATE_ID, "");
    }

    /**
     * 获得Efast内容
     */
    public static String getEfast() {
        // When PRE_EFAST was never written, Config.dataServicePort is returned, so a stored value
        // only overrides that configured default.
        return sp.getString(PRE_EFAST, Config.dataServicePort);
    }

    /**
     * 获得Eacp内容
     */
    public static String getEacp() {
        // Same pattern as getEfast: a stored value overrides Config.applicationServicePort.
        return sp.getString(PRE_EACP, Config.applicationServicePort);
    }

    /**
     * 保存优享库是否开启
     *
     * @param hasDoctype
     */
    public static void setEnableChaojibiaoge(boolean hasDoctype) {
        sp.edit().putBoolean(PRE_ENABLE_CHAOJIBIAOGE, hasDoctype).commit();
    }

    /**
     * 获取优享库是否开启状态
     */
    public static boolean getEnableChaojibiaoge() {
        // false until setEnableChaojibiaoge stores a value.
        return sp.getBoolean(PRE_ENABLE_CHAOJIBIAOGE, false);
    }

    /**
     * 保存开启评论状态
     *
     * @param hasenable
     */
    public static void setEnableComment(boolean hasenable) {
        sp.edit().putBoolean(enable_doc_comment, hasenable).commit();
    }

    /**
     * 获取开启评论状态
     */
    public static boolean isCommentEnable(boolean hasenable) {
        // The parameter is only the fallback used while the flag was never saved; once
        // setEnableComment has run, it has no effect.
        return sp.getBoolean(enable_doc_comment, hasenable);
    }

    /**
     * 设置是否启用证件号登录
     * true 启用 ，false 不启用
     */
    public static void setEnableLoginWithIdCard(boolean value) {
        sp.edit().putBoolean(LOGIN_WITH_IDCARD, value).commit();
    }

    /**
     * get是否启用证件号登录
     * true 启用 ，false 不启用
     */
    public static boolean getEnableLoginWithIdCard() {
        // false until setEnableLoginWithIdCard stores a value.
        return sp.getBoolean(LOGIN_WITH_IDCARD, false);
    }

    public static void setMyimgDocid(String value, String userId) {
        // The key is userId followed directly by "myimg_docid" with no separator, e.g. userId "42"
        // gives "42myimg_docid", so different users keep separate values.
        sp.edit().putString(userId + MYIMG_DOCID, value).commit();
    }

    public static String getMyimgDocid(String userId) {
        // Builds the key the same way, so the same userId must be passed as when saving, or the
        // empty fallback comes back.
        return sp.getString(userId + MYIMG_DOCID, "");
    }

    public static void setUserdocDocid(String docid, String userId) {
        // Per-user key formed the same way, e.g. userId "42" gives "42userdoc_docid".
        sp.edit().putString(userId + USERDOC_DOCID, docid).commit();
    }

    public static String getUserdocDocid(String userId) {
        // Must receive the userId that was used when saving.
        return sp.getString(userId + USERDOC_DOCID, "");
    }

    public static void remove(String key) {
        // Once a key is removed, its getter returns its own fallback again; for per-user entries
        // the full concatenated key must be passed.
        sp.edit().remove(key).commit();
    }

    public static void setOutlinkWaterMark(boolean value) {
        sp.edit().putBoolean(OUTLING_WATERMARK, value).commit();
    }

    public static boolean getOutlinkWaterMark(boolean value) {
        // The argument is the fallback returned until setOutlinkWaterMark stores a value.
        return sp.getBoolean(OUTLING_WATERMARK, value);
    }

    public static void setInternalLinkPrefix(String value) {
        sp.edit().putString(INTERNAL_LINK_PREFIX, value).commit();
    }

    public static String getInternalLinkPrefix() {
        return sp.getString(INTERNAL_LINK_PREFIX, "AnyShare://");
    }

    /**
     * 保存普通页面列表显示模式
     */
    public static void setCommonListShowStyle(boolean value) {
        sp.edit().putBoolean(COMMON_LIST_SHOW_STYLE, value).commit();
    }

    /**
     * 获取普通页面列表显示模式
     */
    public static boolean getCommonListShowStyle(boolean value) {
        // The caller's argument is the fallback, so two call sites can see different defaults for
        // the same unset key.
        return sp.getBoolean(COMMON_LIST_SHOW_STYLE, value);
    }

    /**
     * 保存用户目录列表显示模式
     */
    public static void setFileListShowStyle(boolean value) {
        sp.edit().putBoolean(FILE_LIST_SHOW_STYLE, value).commit();
    }

    /**
     * 获取用户目录列表显示模式
     */
    public static boolean getFileListShowStyle(boolean value) {
        // The caller's argument is the fallback until setFileListShowStyle stores a value.
        return sp.getBoolean(FILE_LIST_SHOW_STYLE, value);
    }

    /**
     * 保存回收站列表显示模式
     */
    public static void setRecyclebinListShowStyle(boolean value) {
        sp.edit().putBoolean(RECYCLEBIN_LIST_SHOW_STYLE, value).commit();
    }

    /**
     * 获取回收站列表显示模式
     */
    public static boolean getRecyclebinListShowStyle(boolean value) {
        // The caller's argument is the fallback until setRecyclebinListShowStyle stores a value.
        return sp.getBoolean(RECYCLEBIN_LIST_SHOW_STYLE, value);
    }

    /**
     * 保存回收站按照删除时间排序默认
     */
    public static void setRecyclebinSortTimeDesc(boolean value) {
        sp.edit().putBoolean(RECYCLEBIN_SORT_TIME_DESC, value).commit();
    }

    /**
     * 获取回收站按照删除时间排序默认
     */
    public static boolean getRecyclebinSortTimeDesc(boolean value) {
        // The caller's argument is the fallback until setRecyclebinSortTimeDesc stores a value.
        return sp.getBoolean(RECYCLEBIN_SORT_TIME_DESC, value);
    }

    /**
     * 保存文档详情显示模式
     */
    public static void setEntryDocShowStyle(boolean value) {
        sp.edit().putBoolean(ENTRY_DOC_SHOW_STYLE, value).commit();
    }

    /**
     * 获取文档详情显示模式
     */
    public static boolean getEntryDocShowStyle(boolean value) {
        // The caller's argument is the fallback until setEntryDocShowStyle stores a value.
        return sp.getBoolean(ENTRY_DOC_SHOW_STYLE, value);
    }

    public static void setLanguageFlag(int value) {
        sp.edit().putInt(LANGUAGE_FLAG, value).commit();
    }

    public static int getLanguageFlag() {
        // 0 when unset.
        return sp.getInt(LANGUAGE_FLAG, 0);
    }

    public static void setIsRestartForChangeLanguage(boolean value) {
        sp.edit().putBoolean(IS_RESTART_FOR_CHANGE_LANGUAGE, value).commit();
    }

    public static boolean getIsRestartForChangeLanguage() {
        // false until setIsRestartForChangeLanguage stores a value.
        return sp.getBoolean(IS_RESTART_FOR_CHANGE_LANGUAGE, false);
    }

    public static void setGuideUi(int value) {
        // Two separate commits: first the int value, then GUIDE_UI_IS_SHOW set to true, so
        // choosing a guide page also marks the guide to be shown.
        sp.edit().putInt(GUIDE_UI, value).commit();
        setGuideUiIsShow(true);
    }

    public static int getGuideUi() {
        return sp.getInt(GUIDE_UI, 0);
    }

    public static void setGuideUiPlus(int value) {
        // Same pair of writes as setGuideUi, for GUIDE_UI_PLUS.
        sp.edit().putInt(GUIDE_UI_PLUS, value).commit();
        setGuideUiIsShow(true);
    }

    public static int getGuideUiPlus() {
        return sp.getInt(GUIDE_UI_PLUS, 0);
    }

    public static void setGuideUiIsShow(boolean value) {
        sp.edit().putBoolean(GUIDE_UI_IS_SHOW, value).commit();
    }

    public static boolean getGuideUiIsShow() {
        // false until setGuideUi, setGuideUiPlus or setGuideUiIsShow has run.
        return sp.getBoolean(GUIDE_UI_IS_SHOW, false);
    }

    public static String getDefaultDownloadPlace() {
        // The default path is built on each call from StorageUtil.getPrimaryStoragePath() plus
        // "/ExampleAnyShare", and is used until setDefaultDownloadPlace stores an explicit path.
        return sp.getString(DEFAULT_DOWNLOAD_PLACE, StorageUtil.getPrimaryStoragePath() + "/ExampleAnyShare");
    }

    public static void setDefaultDownloadPlace(String value) {
        sp.edit().putString(DEFAULT_DOWNLOAD_PLACE, value).commit();

    }

    /**
     * 设置总容量
     */
    public static void setTotalQuota(long quota) {
        sp.edit().putLong(TOTAL_QUOTA, quota).commit();
    }

    /**
     * 获取总容量
     */
    public static long getTotalQuota() {
        // 0 when unset.
        return sp.getLong(TOTAL_QUOTA, 0);
    }

    /**
     * 设置已用容量
     */
    public static void setUsedQuota(long quota) {
        sp.edit().putLong(USED_QUOTA, quota).commit();
    }

    /**
     * 获取已用容量
     */
    public static long getUsedQuota() {
        // 0 when unset, like the total quota.
        return sp.getLong(USED_QUOTA, 0);
    }

    public static String getServerVersion() {
        // Empty string until setServerVersion stores a value.
        return sp.getString(SERVER_VERSION, "");
    }

    public static void setServerVersion(String serverVersion) {
        sp.edit().putString(SERVER_VERSION, serverVersion).commit();
    }


    /**
     * 企业用户的用户归属 true的时候是内网用户
     * false的时候是外网用户
     *
     * @param isInnerRoot
     */
    public static void setIsInnerRoot(boolean isInnerRoot) {
        sp.edit().putBoolean(IS_INNER_ROOT, isInnerRoot).commit();
    }

    /**
     * 企业用户的用户归属 true的时候是内网用户
     * false的时候是外网用户
     */
    public static boolean getIsInnerRoot() {
        // An absent value reads as false.
        return sp.getBoolean(IS_INNER_ROOT, false);
    }

    /**
     * true 是强制同步
     * flase 不是强制同步
     *
     * @param iscjsjy
     */
    public static void setIsCjsjy(boolean iscjsjy) {
        sp.edit().putBoolean(IS_CJSJY, iscjsjy).commit();
    }

    /**
     * true 是强制同步，flase 不是强制同步
     *
     * @return true or false
     */
    public static boolean getIsCjsjy() {
        // false until setIsCjsjy stores a value.
        return sp.getBoolean(IS_CJSJY, false);
    }

    /**
     * 设置强制同步上次请求的时间戳
     *
     * @param cjsjylasttime 时间戳，精确到毫秒
     */
    public static void setCjsjylasttime(long cjsjylasttime) {
        sp.edit().putLong(CJSJY_LAST_TIME, cjsjylasttime).commit();
    }

    /**
     * 获取强制同步上次的请求时间
     *
     * @return 时间戳，精确到毫秒
     */
    public static long getCjsjylasttime() {
        // When no time has been saved, the result comes from TimeUtil.getDayBegin(), evaluated at
        // call time.
        return sp.getLong(CJSJY_LAST_TIME, TimeUtil.getDayBegin());
    }

    /**
     * 设置外链分享的内网链接 true 为显示内网链接
     * false为不显示内网链接
     */
    public static void setIsInnerLocation(boolean isInnerLocation) {
        sp.edit().putBoolean(IS_INNER_LOCATION, isInnerLocation).commit();
    }

    /**
     * 获取外链分享的内网链接 true 为显示内网链接
     * false为不显示内网链接
     */

    public static boolean getIsInnerLocation() {
        // false until setIsInnerLocation stores a value.
        return sp.getBoolean(IS_INNER_LOCATION, false);
    }

    /**
     * 设置开启备份照片上次备份时间
     */
    public static void setBackupCompleteTime(Context cxt, long mode) {
        // Opens the preferences through the given Context under the same file name as sp; the key
        // is the current getUserId() result plus ":backup-complete-time", e.g.
        // "42:backup-complete-time". apply writes asynchronously, unlike the commit used by most
        // setters here.
        cxt.getSharedPreferences(SharedPreference.ANYSHARE_PEREFERENCE, Context.MODE_PRIVATE).edit().putLong(
                SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_COMPLETE, mode).apply();
    }

    /**
     * 获取开启备份照片上次备份时间，未保存时为当前时间
     */
    public static long getBackupCompleteTime(Context cxt) {
        // Reads the same per-user key; when unset it returns System.currentTimeMillis(), the time
        // of this call.
        return cxt.getSharedPreferences(SharedPreference.ANYSHARE_PEREFERENCE, Context.MODE_PRIVATE).getLong(
                SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_COMPLETE, System.currentTimeMillis());
    }

    /**
     * 设置照片自动备份时间
     */
    public static void setBackupImgTime(long mode) {
        // The key is the current user id plus ":backup-img-time", written with apply, so the call
        // returns before the disk write finishes; with no user id stored, getUserId returns "" and
        // the entry is saved under the suffix alone.
        sp.edit().putLong(SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_IMG, mode).apply();
    }

    /**
     * 获取照片自动备份时间
     */
    public static long getBackupImgTime() {
        // 0 when this user has no stored image backup time.
        return sp.getLong(SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_IMG, 0);
    }

    /**
     * 设置视频自动备份时间
     */
    public static void setBackupVideoTime(long mode) {
        // Same per-user key scheme and asynchronous apply as setBackupImgTime, with the
        // ":backup-video-time" suffix.
        sp.edit().putLong(SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_VIDEO, mode).apply();
    }

    /**
     * 获取视频自动备份时间
     */
    public static long getBackupVideoTime() {
        // 0 when this user has no stored video backup time.
        return sp.getLong(SharedPreference.getUserId() + SharedPreference.TIME_BACKUP_VIDEO, 0);
    }

    /**
     * 登录异常 登录页面输入验证码
     */
    public static void setIsLoginVcode(boolean islogin) {
        sp.edit().putBoolean(IS_LOGIN_VCODE, islogin).commit();
    }

    public static boolean getIsLoginVcode() {
        // false until setIsLoginVcode stores a value.
        return sp.getBoolean(IS_LOGIN_VCODE, false);
    }

    /**
     * 保存登录异常验证码输入异常计数
     */
    public static void setLoginVcodeCount(int count) {
        sp.edit().putInt(LOGIN_VCODE_COUNT, count).commit();
    }

    public static int getLoginVcodeCount() {
        // 0 until setLoginVcodeCount stores a count; this class only stores the number and does no
        // counting itself.
        return sp.getInt(LOGIN_VCODE_COUNT, 0);
    }

    /**
     * 获取群组内链开关
     */
    public static boolean getGroupInner() {
        // Each of the four link switches read here reads true until its setter has run.
        return sp.getBoolean(GROUP_INNER_LINK, true);
    }

    public static boolean getGroupOut() {
        return sp.getBoolean(GROUP_OUT_LINK, true);
    }

    public static boolean getUserInner() {
        return sp.getBoolean(USER_INNER_LINK, true);
    }

    public static boolean getUserOut() {
        return sp.getBoolean(USER_OUT_LINK, true);
    }

    public static void setGroupInner(boolean b) {
        // Each of these four setters commits its switch synchronously.
        sp.edit().putBoolean(GROUP_INNER_LINK, b).commit();
    }

    public static void setGroupOut(boolean b) {
        sp.edit().putBoolean(GROUP_OUT_LINK, b).commit();
    }

    public static void setUserInner(boolean b) {
        sp.edit().putBoolean(USER_INNER_LINK, b).commit();
    }

    public static void setUserOut(boolean b) {
        sp.edit().putBoolean(USER_OUT_LINK, b).commit();
    }

    /**
     * 获取密码锁
     *
     * @return 密码锁是否开启
     */
    public static boolean getLock() {
        // false when the password lock was never set.
        return sp.getBoolean(SharedPreference.PRE_EASYLOCK, false);
    }

    public static void setLock(boolean lock) {
        sp.edit().putBoolean(SharedPreference.PRE_EASYLOCK, lock).commit();
    }

    /**
     * 获取指纹锁
     *
     * @return 指纹锁是否开启
     */
    public static boolean getFingerLock() {
        // false when the fingerprint lock was never set.
        return sp.getBoolean(SharedPreference.FINGER_LOCK, false);
    }

    public static void setFingerLock(boolean fingerLock) {
        sp.edit().putBoolean(SharedPreference.FINGER_LOCK, fingerLock).commit();
    }

    public static void setAppStopTime(long appStopTime) {
        // Expects a millisecond timestamp, matching the fallback used by getAppStopTime.
        sp.edit().putLong(SharedPreference.APP_STOP_TIME, appStopTime).commit();
    }

    public static long getAppStopTime() {
        // Calendar.getInstance().getTimeInMillis() gives the current time in milliseconds since
        // the epoch, so an unset stop time reads as the moment of this call.
        return sp.getLong(SharedPreference.APP_STOP_TIME, Calendar.getInstance().getTimeInMillis());
    }

    public static int getGestureRemainder(int pageShowCount) {
        // pageShowCount is only the fallback; once setGestureRemainder has stored a value, the
        // argument is ignored.
        return sp.getInt(SharedPreference.GESTURE_REMAINDER, pageShowCount);
    }

    public static void setGestureRemainder(int pageShowCount) {
        // Stores the count that later getGestureRemainder calls return.
        sp.edit().putInt(SharedPreference.GESTURE_REMAINDER, pageShowCount).commit();
    }

    public static boolean getEnableSecretMode() {
        // false until setEnableSecretMode stores a value.
        return sp.getBoolean(SharedPreference.ENABLE_SECRET_MODE, false);
    }

    public static void setEnableSecretMode(boolean b) {
        sp.edit().putBoolean(SharedPreference.ENABLE_SECRET_MODE, b).commit();
    }
}
