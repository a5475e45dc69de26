/*
 * Stores small app settings and session values in one private SharedPreferences file and reads
 * them back with a default for each key. Every accessor is static and takes a Context. Each call
 * opens the same named file, then either writes one value and blocks on commit() or reads one
 * value with a fallback. The generic typed setters and getters take any key, while the named
 * accessors fix both the key and its default. Some backup and docid entries get a caller-supplied
 * type string, and sometimes an account, joined in front of the base key, so reads must pass the
 * same strings as the writes.
 */
package com.lanmeto.libcommon.zfive.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * Holds no instance state; all data lives in the preference file, so a value written through one
 * method is seen by any later read of the same key and type.
 */
public class AppPreferences {
	/**
	 * Name of the file every method opens. Changing it would leave earlier entries in the old
	 * file, so every read would fall back to its default.
	 */
	private static final String preferenceFileName = "anyshare_pereference";

	/**
	 * Private, so within this class the sort flag is reachable only through setBySort and
	 * isBySort.
	 */
	private static final String bySort = "by_sort";
	public static final String serverVersion = "server_version";
	public static final String groupInnerLink = "group_inner_link";
	public static final String userInnerLink = "user_inner_link";
	public static final String groupOutLink = "group_out_link";
	public static final String userOutLink = "user_out_link";
	public static final String isCjsjy = "is_cjsjy";
	public static final String cjsjyLastTime = "cjsjy_last_time";
	public static final String appStopTime = "app_stop_time";
	public static final String totalQuota = "total_quota";
	public static final String usedQuota = "used_quota";
	public static final String myimgDocid = "myimg_docid";
	public static final String userdocDocid = "userdoc_docid";
	public static final String isInnerLocation = "is_inner_location";
	public static final String internalLinkPrefix = "internal_link_prefix";
	public static final String fileListShowStyle = "file_list_show_style";// 文件列表显示风格
	public static final String unreadMessageNum = "unread_message_num";
	public static final String gestureRemainder = "gesture_remainder";
	/**
	 * Used here only as a suffix: the backup accessors store under eacptype + this string with no
	 * separator. With eacptype "efast" the entry key is "efastfirst_backup", and this class never
	 * writes the bare key itself.
	 */
	public static final String firstBackup = "first_backup";
	public static final String backupStart = "backup_start";
	public static final String domain = "domain";
	/**
	 * A key name, not a clock reading. It is appended to a prefix by two overload pairs, one keyed
	 * by type alone and one by type plus account.
	 */
	public static final String currentTimeMillis = "current_time_millis";
	public static final String backupCompleteTimeMillis = "backup_complete_time_millis";
	public static final String account = "account";
	/**
	 * Like several keys here, this one has no named accessor in this class, so within it this
	 * entry is reachable only through the generic typed methods, where the caller picks the
	 * default.
	 */
	public static final String password = "password";
	public static final String userId = "userid";
	public static final String tokenId = "tokenid";
	public static final String username = "username";
	public static final String userEmail = "useremail";
	public static final String userType = "usertype";
	public static final String depId = "depid";
	public static final String departmentName = "departmentName";
	public static final String isFirstLogin = "isFirstLogin";
	public static final String appIsFirstOpen = "app_is_first_open";// 标识app是否第一次打开
	/**
	 * Plain strings of the kind the prefixed accessors take as eacptype; passing this one to
	 * setBackupStart writes the key "eacpbackup_start".
	 */
	public static final String eacpType = "eacp";
	public static final String efastType = "efast";
	public static final String wifiOnly = "wifi_only";
	public static final String wifiMobileChange = "wifi_mobile_change";
	public static final String firstWifiOnlyShow = "first_wifi_only_show";// 标记是否弹出开启仅在wifi下同步框
	public static final String easyLock = "easy_lock";// 手势密码
	public static final String fingerLock = "finger_lock";// 指纹密码
	public static final String conflictFolder = "conflict_folder";
	public static final String loginMode = "login_mode";
	public static final String logout = "logout";
	public static final String partMinSize = "part_min_size";
	public static final String firstLogin = "first_login";
	public static final String versionCode = "version_code";
	/**
	 * Private key, reachable only through setEnableChaojibiaoge and isEnableChaojibiaoge, which
	 * read it with a default of false.
	 */
	private static final String enableChaojibiaoge = "enable_chaojibiaoge";// 超级表格
	public static final String tokenExpires = "token_expires";
	/**
	 * Private key, reachable only through setEnableDocComment and isEnableDocComment; the read
	 * takes its default from the caller.
	 */
	private static final String enableDocComment = "enable_doc_comment";// 评审意见
	public static final String https = "https";
	public static final String httpsSupportOldVer = "https_support_old_ver";
	public static final String enableSecretMode = "enable_secret_mode";// 保密模式

	/**
	 * TODO 保存 布尔变量
	 * @param key
	 * @param flag
	 */
	public static void setBooleanValue(String key, boolean flag, Context context) {
		// MODE_PRIVATE limits the file to this app. The framework caches the instance per file
		// name within a process, so reopening it on each call does not reparse the file.
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// commit() writes to disk on the calling thread and returns whether it succeeded. That
		// result is not passed back to the caller, who cannot tell a failed write apart from a
		// good one.
		preferences.edit().putBoolean(key, flag).commit();
	}

	/**
	 * TODO 保存 String 变量
	 * @param key
	 * @param value
	 */
	public static void setStringValue(String key, String value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Putting a null value acts like a remove, so a later getStringValue returns the caller's
		// default instead of null.
		preferences.edit().putString(key, value).commit();
	}

	/**
	 * TODO 保存 int 变量
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void setIntValue(String key, int value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Replaces whatever was stored under key, whatever its type; reading it back with a getter
		// of another type, such as getLongValue, throws ClassCastException.
		preferences.edit().putInt(key, value).commit();
	}

	/**
	 * TODO 保存 long 变量
	 * @param key
	 * @param value
	 * @param context
	 */
	public static void setLongValue(String key, long value, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Int and long are distinct stored types, so a value written here must be read with
		// getLongValue, not getIntValue.
		preferences.edit().putLong(key, value).commit();
	}

	/**
	 * TODO 获取boolean
	 * @param key
	 * @param defaultValue
	 * @param context
	 * @return
	 */
	public static boolean getBooleanValue(String key, boolean defaultValue,
			Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The default is used only when the key is absent; a stored false comes back as false even
		// if defaultValue is true.
		return preferences.getBoolean(key, defaultValue);
	}

	/**
	 * TODO 获取 String
	 * @param key
	 * @param defaultValue
	 * @param context
	 * @return
	 */
	public static String getStringValue(String key, String defaultValue,
			Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns the default when the key is absent or was cleared by removeValue or a null put.
		return preferences.getString(key, defaultValue);
	}

	/**
	 * TODO 获取 int
	 * @param key
	 * @param defaultValue
	 * @param context
	 * @return
	 */
	public static int getIntValue(String key, int defaultValue, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// For example, getIntValue(gestureRemainder, 5, context) returns 5 until something writes
		// that key.
		return preferences.getInt(key, defaultValue);
	}

	/**
	 * TODO 获取 long
	 * @param key
	 * @param defaultValue
	 * @param context
	 * @return
	 */
	public static long getLongValue(String key, long defaultValue,
			Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}

	/**
	 * TODO 清除指定Key的数据
	 */
	public static void removeValue(String key, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Deletes only the exact key given, so a prefixed entry must be removed by passing the
		// full joined string, such as eacptype + firstBackup.
		preferences.edit().remove(key).commit();
	}

	/**
	 * TODO 保存备份开始标志
	 * @param isBackup
	 */
	public static void setBackupStart(Context context,String eacptype, boolean isBackup) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Each prefix keeps its own flag: "eacp" and "efast" write "eacpbackup_start" and
		// "efastbackup_start" separately.
		preferences.edit().putBoolean(eacptype+backupStart, isBackup).commit();
	}

	/**
	 * TODO 是否第一次备份
	 * @param isFirstBackup
	 */
	public static void setFirstBackup(Context context,String eacptype, boolean isFirstBackup) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Written under the same joined key that isFirstBackup reads, so both calls must use the
		// same eacptype.
		preferences.edit().putBoolean(eacptype+firstBackup, isFirstBackup).commit();
	}

	/**
	 * TODO 是否第一次备份
	 * @param context
	 * @return
	 */
	public static boolean isFirstBackup(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Defaults to true, so a prefix never marked reports a first backup until
		// setFirstBackup(..., false) is called for it.
		return preferences.getBoolean(eacptype+firstBackup, true);
	}

	/**
	 * TODO 保存备份开始的当前时间
	 */
	public static void setCurrentTimeMillis(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The time is read from the clock here rather than passed in, so the stored value is the
		// moment this method ran, in epoch milliseconds.
		long currentTime = System.currentTimeMillis();
		preferences.edit().putLong(eacptype+currentTimeMillis, currentTime).commit();
	}

	/**
	 * TODO 获取备份开始的时间
	 * @param context
	 * @return
	 */
	public static long getCurrentTimeMillis(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Reads 0 when setCurrentTimeMillis has never run for this prefix.
		return preferences.getLong(eacptype+currentTimeMillis, 0);
	}

	/**
	 * TODO 保存备份结束的当前时间
	 */
	public static void setBackupCompleteTime(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		// Kept under its own suffix, separate from the start time, so recording completion leaves
		// the start time unchanged.
		preferences.edit().putLong(eacptype+backupCompleteTimeMillis, currentTime).commit();
	}
	/**
	 * TODO  获取备份结束的时间
	 * @param context
	 * @return
	 */
	public static long getBackupCompleteTimeMillis(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Unlike the start time, a missing completion time falls back to the clock at this call,
		// so it never reads as 0. With no entry stored, two calls a second apart return values
		// about 1000 apart.
		return preferences.getLong(eacptype+backupCompleteTimeMillis, System.currentTimeMillis());
	}
	/**
	 * TODO 是否开始备份
	 * @param context
	 * @return
	 */
	public static boolean isBackupStart(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Defaults to true like isFirstBackup; only an explicit setBackupStart(..., false) for the
		// same prefix makes this return false.
		return preferences.getBoolean(eacptype+backupStart, true);
	}

	/**
	 * TODO  获取AppPreference中的domain
	 * @param context
	 * @return
	 */
	public static String getDomain(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns an empty string, not null, when no domain has been saved.
		return preferences.getString(domain, "");

	}

	public static void setDomain(Context context,String domainStr){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Unprefixed, so one domain is shared across all type prefixes, unlike the docid entries
		// below.
		preferences.edit().putString(domain, domainStr).commit();
	}

	/**
	 * TODO  设置 通用的上传成功之后的myimg的docid
	 * @param myimgDocId
	 */
	public static void setMyimgDocid(Context context,String myimgDocId,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Argument order is value first, then prefix, the reverse of setBackupStart. Both are
		// Strings, so swapped arguments still compile and write under the wrong key.
		preferences.edit().putString(eacptype+myimgDocid, myimgDocId).commit();
	}

	/**
	 * TODO 获取通用的上传成功之后的myimg的docid
	 * @return
	 */
	public static String getMyimgDocid(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Key is eacptype + "myimg_docid"; returns "" when nothing is stored for this prefix.
		return preferences.getString(eacptype+myimgDocid, "");
	}

	/**
	 * TODO  设置 通用的文件中心的docid
	 * @param userdoc_docid
	 */
	public static void setUserdocDocid(Context context,String userdoc_docid,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Same value-then-prefix order as setMyimgDocid, stored under eacptype + "userdoc_docid".
		preferences.edit().putString(eacptype + userdocDocid, userdoc_docid)
				.commit();
	}

	/**
	 * TODO  获取通用的文件中心的docid
	 * @return
	 */
	public static String getUserdocDocid(Context context,String eacptype) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns "" when this prefix has no stored docid.
		return preferences.getString(eacptype + userdocDocid, "");
	}

	/**
	 * TODO 分享内网链接
	 * @param isInnner
	 *            true 内网
	 */
	public static void setInnerLocation(Context context, boolean isInnner) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// One global flag, not prefixed by type.
		preferences.edit().putBoolean(isInnerLocation, isInnner).commit();
	}

	/**
	 * TODO 分享是否内网链接
	 * @return
	 */
	public static boolean isInnerLocation(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Reads false until setInnerLocation stores a value.
		return preferences.getBoolean(isInnerLocation, false);
	}

	/**
	 * TODO 设置内部链接前缀
	 * @param str
	 */
	public static void setInternalLinkPrefix(Context context, String str) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putString(internalLinkPrefix, str).commit();
	}

	/**
	 * TODO 获取内部链接前缀
	 * @return
	 */
	public static String getInternalLinkPrefix(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// When nothing is stored, falls back to a fixed scheme-style prefix; a stored empty string
		// is returned as it is.
		String value = preferences.getString(internalLinkPrefix,
				"AnyShare://");
		return value;
	}

	/**
	 * TODO 保存文件列表显示方式：tabel_list true, cluster_list false;
	 * @param tableList
	 * @param context
	 */
	public static void setFileListShowStyle(Context context,
			boolean tableList) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Written under the public fileListShowStyle key, so a generic getBooleanValue on that key
		// sees the same flag.
		preferences.edit().putBoolean(fileListShowStyle, tableList).commit();
	}

	/**
	 * TODO 获取文件列表显示的方式
	 * @param context
	 * @return
	 */
	public static boolean isFileListShowStyle(Context context,
			boolean defaultvalue) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// No fixed default here; the caller's defaultValue decides the style while the key is
		// unset.
		return preferences.getBoolean(fileListShowStyle, defaultvalue);
	}

	/**
	 * TODO 设置剩余尝试次数
	 */
	public static void setGestureRemainder(int remainder, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The count is stored exactly as given; nothing here stops it from going below zero.
		preferences.edit().putInt(gestureRemainder, remainder).commit();
	}

	/**
	 * TODO 获取剩余尝试次数
	 */
	public static int getGestureRemainder(Context context, int defaultValue) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The parameter order is Context then default, the reverse of the generic getIntValue.
		return preferences.getInt(gestureRemainder, defaultValue);
	}

	/**
	 * TODO 保存是否打开评审意见
	 */
	public static void setEnableDocComment(boolean enable, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Parameter order is value then Context, matching the generic setters rather than most
		// named ones.
		preferences.edit().putBoolean(enableDocComment, enable).commit();
	}

	/**
	 * TODO 是否打开评审意见
	 * @return
	 */
	public static boolean isEnableDocComment(boolean defaultValue, Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The caller supplies the default, so the result depends on it until setEnableDocComment
		// runs.
		return preferences.getBoolean(enableDocComment, defaultValue);
	}


	/**
	 * 获取当前时间到对应的EACP帐号的映射
	 * 以eacpType、account组合作为键
	 * @param eacpType
	 * @param account
	 * @param context
	 * @return
	 */
	public static long getCurrentTimeMillis(Context context,String eacpType,String account) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The key joins type, account and suffix with no separators: type "eacp" and account "u1"
		// give "eacpu1current_time_millis". With an empty account the key equals the two-argument
		// overload's key, so both read the same entry. Reads 0 when unset.
		return preferences.getLong(eacpType + account + currentTimeMillis, 0);
	}

	public static void setCurrentTimeMillis(Context context,String eacpType,String account) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		long currentTime = System.currentTimeMillis();
		// Picked over the two-argument version by argument count; stores the current clock under
		// the three-part key.
		preferences.edit().putLong(eacpType+account+currentTimeMillis, currentTime).commit();
	}

	public static void setHttps(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(https, status).commit();
	}

	public static boolean isHttps(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Reads false until setHttps stores a value.
		return preferences.getBoolean(https, false);
	}

	public static void setGroupInnerLink(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(groupInnerLink, status).commit();
	}

	public static boolean isGroupInnerLink(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The four link flags (group and user, inner and outer) default to true, unlike most other
		// flags here, which default to false.
		return preferences.getBoolean(groupInnerLink, true);
	}

	public static void setUserInnerLink(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(userInnerLink, status).commit();
	}

	public static boolean isUserInnerLink(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getBoolean(userInnerLink, true);
	}

	public static void setCjsjy(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(isCjsjy, status).commit();
	}

	public static boolean isCjsjy(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Reads false by default; the related time is kept under a separate key read by
		// getCjsjyLastTime.
		return preferences.getBoolean(isCjsjy, false);
	}

	public static void setEasyLock(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(easyLock, status).commit();
	}

	public static boolean isEasyLock(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Gesture and fingerprint locks use separate keys, so both can be true at once; each reads
		// false until set.
		return preferences.getBoolean(easyLock, false);
	}

	public static void setFingerLock(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(fingerLock, status).commit();
	}

	public static boolean isFingerLock(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getBoolean(fingerLock, false);
	}

	public static void setUserOutLink(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(userOutLink, status).commit();
	}

	public static boolean isUserOutLink(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Defaults to true like the other link flags.
		return preferences.getBoolean(userOutLink, true);
	}

	public static void setGroupOutLink(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(groupOutLink, status).commit();
	}

	public static boolean isGroupOutLink(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getBoolean(groupOutLink, true);
	}

	public static void setServerVersion(Context context, String status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putString(serverVersion, status).commit();
	}

	public static String getServerVersion(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns "" when no server version has been stored.
		return preferences.getString(serverVersion, "");
	}

	public static void setBySort(Context context, boolean flag) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(bySort, flag).commit();
	}

	public static boolean isBySort(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Sorting reads as on (true) until setBySort(context, false) is called.
		return preferences.getBoolean(bySort, true);
	}

	public static void setCjsjyLastTime(Context context, long time) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Stored as the caller passes it, unlike the backup times, which are read from the clock
		// inside this class.
		preferences.edit().putLong(cjsjyLastTime, time).commit();
	}

	public static long getCjsjyLastTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// The fallback comes from DateUtils.getFourAmMillis(). Java evaluates this argument on
		// every call, even when a stored time exists.
		return preferences.getLong(cjsjyLastTime, DateUtils.getFourAmMillis());
	}

	/**
	 * TODO 存储关闭app时间
	 * @param context
	 * @param time
	 */
	public static void setAppStopTime(Context context, long time) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Takes the time from the caller instead of reading the clock.
		preferences.edit().putLong(appStopTime, time).commit();
	}
	/**
	 * TODO 获取app关闭时的时间
	 * @param context
	 * @return
	 */
	public static long getAppStopTime(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// A missing stop time falls back to the current time via Calendar, so it reads as the
		// moment of the call, never as 0.
		return preferences.getLong(appStopTime, Calendar.getInstance().getTimeInMillis());
	}
	/**
	 * TODO 存储总配额
	 * @param context
	 * @param quota
	 */
	public static void setTotalQuota(Context context, long quota) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Stored as given, with no unit conversion and no check against the used quota.
		preferences.edit().putLong(totalQuota, quota).commit();
	}
	/**
	 * TODO  获取总配额
	 * @param context
	 * @return
	 */
	public static long getTotalQuota(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getLong(totalQuota, 0);
	}
	/**
	 * TODO 存储已用配额
	 * @param context
	 * @param quota
	 */
	public static void setUsedQuota(Context context, long quota) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putLong(usedQuota, quota).commit();
	}
	/**
	 * TODO  获取已用配额
	 * @param context
	 * @return
	 */
	public static long getUsedQuota(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Both quota reads default to 0 and are separate entries, so nothing here keeps used at or
		// below total.
		return preferences.getLong(usedQuota, 0);
	}

	public static void setAccount(Context context, String accountStr) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putString(account, accountStr).commit();
	}

	public static String getAccount(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns "" when no account has been stored.
		return preferences.getString(account, "");
	}

	public static String getUserId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		return preferences.getString(userId, "");
	}

	public static void setUserId(Context context, String userIdStr) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putString(userId, userIdStr).commit();
	}

	public static String getTokenId(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Returns "" when no token has been stored.
		return preferences.getString(tokenId, "");
	}

	public static void setTokenId(Context context, String tokenIdStr) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Stored as a plain string under the tokenid key in the same private file as the other
		// values.
		preferences.edit().putString(tokenId, tokenIdStr).commit();
	}

	public static void setEnableSecretMode(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(enableSecretMode, status).commit();
	}

	public static boolean isEnableSecretMode(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Secret mode reads as off (false) until setEnableSecretMode stores true.
		return preferences.getBoolean(enableSecretMode, false);
	}

	public static void setEnableChaojibiaoge(Context context, boolean status) {
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(enableChaojibiaoge, status).commit();
	}

	public static boolean isEnableChaojibiaoge(Context context){
		SharedPreferences preferences = context.getSharedPreferences(
				preferenceFileName, Context.MODE_PRIVATE);
		// Reads false by default, through the private key shown above.
		return preferences.getBoolean(enableChaojibiaoge, false);
	}
}
