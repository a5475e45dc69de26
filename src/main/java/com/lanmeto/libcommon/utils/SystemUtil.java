/*
 * Static helpers answer device and app questions for the rest of the library: package version and
 * label, clipboard text, soft keyboard, connectivity, foreground state, screen state and the UI
 * language code. Most methods take a Context. The network, version-name, background and screen
 * checks fetch BaseApplication.getAppContext() themselves, so that application context must be
 * ready before they run. getCurrentLanguage reads a stored choice from SharedPreference before it
 * looks at the system locale. getDeviceInfo joins UUIDUtils.getSameUUID and getVersionName into
 * one JSON object. clearCache is the only instance method and keeps the directory it chose in a
 * field.
 */
package com.lanmeto.libcommon.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.base.BaseApplication;

import android.text.TextUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用工具类
 */
public class SystemUtil {

    /**
     * Density is the scale from dp to pixels: it is 1.0 at the 160 dpi baseline, so a 320 dpi
     * screen gives 2.0 and 10 dp becomes 20 px.
     */
    public static float getScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 获取app apk 版本号
     */
    public static int getVersion(Context mContext) {
        // Looks up this package's own PackageInfo; any failure is printed and 0 is returned
        // instead of the version code.
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 清除剪贴板的内容
     *
     * @param context
     */
    public static void clearClipboarManagerData(Context context) {
        // Setting an empty string replaces whatever clip was there, so getClipboarManagerData then
        // reads "".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("");
    }

    /**
     * 获取剪贴板的内容
     *
     * @param context
     * @return 剪贴板的文字
     */
    public static String getClipboarManagerData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取剪贴板数据
        ClipData clipData = clipboard.getPrimaryClip();
        // 获取剪贴板文字
        String clipText = "";
        // Only the first item is read. An empty clipboard yields a null clip and keeps the ""
        // default. An item with no text makes getText() null, and the toString() exception is
        // swallowed, which also leaves "".
        if (clipData != null) {
            try {
                clipText = clipData.getItemAt(0).getText().toString();
            } catch (Exception e) {
            }
        }
        return clipText;
    }

    /**
     * 设置剪贴板的内容
     *
     * @param context
     * @param text
     */
    public static void setClipboarManagerData(Context context, String text) {
        // text must not be null, since trim() is called on it; leading and trailing whitespace is
        // dropped before the clip is stored under the label "text".
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建剪贴板数据
        ClipData clipData = ClipData.newPlainText("text", text.trim());
        // 添加文字到剪贴板
        clipboard.setPrimaryClip(clipData);
    }


    /**
     * 获得VersionName
     */
    public static String getVersionName() {
        // Same lookup as getVersion but through the application context, returning versionName; on
        // failure "0" is returned, and getDeviceInfo then sends that as the version.
        try {
            PackageManager manager = BaseApplication.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(BaseApplication.getAppContext().getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * 获得设备信息
     */
    public static JSONObject getDeviceInfo(@NonNull Context context) {
        // The device id comes from UUIDUtils.getSameUUID, which hashes a DRM device id when one
        // can be read and otherwise derives a UUID from ANDROID_ID.
        String deviceId = UUIDUtils.getSameUUID(context);
        String mManufacturer = Build.MANUFACTURER; // 设备厂商信息
        String mModel = Build.MODEL;// 设备型号信息
        JSONObject userinfo = new JSONObject();
        try {
            userinfo.put("name", mManufacturer);
            userinfo.put("ostype", 2);
            userinfo.put("devicetype", mModel);
            userinfo.put("udid", deviceId);//获取设备唯一标识符
            userinfo.put("version", getVersionName());
        } catch (JSONException e) {
            // A JSONException from put discards the partly built object and returns null, so
            // callers must check for null.
            return null;
        }
        return userinfo;
    }

    /**
     * 显示软键盘
     */
    public static void showTheInputMethodManager(EditText text) {
        // showSoftInput acts on the view that holds input focus, so focus is requested first; flag
        // 0 asks for no special show behaviour.
        text.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(text, 0);
    }

    /**
     * 关闭输入法
     *
     * @param edittext 要关闭的控件
     * @param context
     */
    public static void hideInputMethodManager(EditText edittext, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is closed through the field's window token, so the field must be attached
        // to a window; context only supplies the service.
        imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
    }

    /**
     * 手机是否连接上wifi或者移动网络
     */
    public static boolean hasInternetConnected() {
        // Wi-Fi is checked first, so a Wi-Fi hit skips the mobile query; with neither connected,
        // both lookups run, including the 50 ms pause in isWifiConnected.
        if (isWifiConnected() || isMobileConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是否连接上wifi
     */
    @SuppressLint("MissingPermission")
    public static boolean isWifiConnected() {
        // Blocks the calling thread for 50 ms on every call before the query.
        SystemClock.sleep(50);
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo returns null when the device has no network of that type, and that case
        // is reported as not connected.
        NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null) {
            return mWifi.isConnected();
        }
        return false;
    }

    /**
     * 是否连接上移动网络
     */
    @SuppressLint("MissingPermission")
    public static boolean isMobileConnected() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing mobile interface gives null and counts as not connected, as in
        // isWifiConnected.
        NetworkInfo mMobile = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        if (mMobile != null) {
            return mMobile.isConnected();
        }
        return false;
    }

    /**
     * 检查当前语言环境
     */
    public static String getCurrentLanguage(Context context) {
        Locale locale;
        // A stored flag of 1, 2 or 3 overrides the system locale and returns "zh-cn", "zh-tw" or
        // "en-us"; any other value falls through to the locale lookup below.
        int curLang = SharedPreference.getLanguageFlag();
        if (curLang == 1) {
            return ENZHCN;
        } else if (curLang == 2) {
            return ENZHTW;
        } else if (curLang == 3) {
            return ENUS;
        }
        locale = context.getResources().getConfiguration().locale;
        // Locale.toString() joins language, country and script with underscores, so after
        // lowercasing, Traditional Chinese in Taiwan reads "zh_tw_#hant" and plain China Chinese
        // reads "zh_cn".
        String lang = locale.toString().toLowerCase();
        // Each known Chinese form maps to an interim code. Codes 0 to 5 cover simplified forms,
        // and 6 to 12 cover traditional forms plus plain zh_hk, zh_tw and zh_mo. Everything else,
        // including every English locale, becomes -1. For example, "zh_tw_#hans" gives 3, so the
        // result is "zh-cn" even with the Taiwan region.
        switch (lang) {
            case "zh_cn":
                curLang = 0;
                break;
            case "zh_hk":
                curLang = 10;
                break;
            case "zh_tw":
                curLang = 11;
                break;
            case "zh_mo":
                curLang = 12;
                break;
            case "zh_cn_#hans":
                curLang = 1;
                break;
            case "zh_cn_#hant":
                curLang = 6;
                break;
            case "zh_hk_#hans":
                curLang = 2;
                break;
            case "zh_hk_#hant":
                curLang = 7;
                break;
            case "zh_tw_#hans":
                curLang = 3;
                break;
            case "zh_tw_#hant":
                curLang = 8;
                break;
            case "zh_mo_#hans":
                curLang = 4;
                break;
            case "zh_mo_#hant":
                curLang = 9;
                break;
            case "zh_sg_#hans":
                curLang = 5;
                break;
            default:
                curLang = -1;
                break;
        }
        // Only the script group decides the result: codes 0 to 5 return "zh-cn", 6 to 12 return
        // "zh-tw", and -1 falls to "en-us".
        switch (curLang) {
            case 0://简体
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return ENZHCN;
            case 6://繁体
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return ENZHTW;
            default:
                return ENUS;
        }
    }

    /**
     * 获取手机上当前实际配置的语言(根据手机上的实际语言切换),手机上语言也和语言的偏好有关
     *
     * @param context
     */
    public static String getLanguage(Context context) {
        // Unlike getCurrentLanguage, this ignores the stored flag and returns the raw locale as
        // language-region.
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String region = locale.getCountry();
        // A locale with no country, such as plain "en", gets region "US" and becomes "en-us"; "zh"
        // with "TW" becomes "zh-tw".
        if (TextUtils.isEmpty(region)) {
            region = "US";
        }
        return language.concat("-").concat(region).toLowerCase();
    }

    /**
     * Codes returned by getCurrentLanguage; static fields are set when the class loads, so their
     * place after the methods does not matter.
     */
    private static String ENZHCN = "zh-cn";
    private static String ENZHTW = "zh-tw";
    private static String ENUS = "en-us";

    /**
     * 应用是否在后台
     *
     * @return true 在后台
     */
    public static boolean isAppBackground() {
        android.app.ActivityManager manager = (android.app.ActivityManager) BaseApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();
        // A null process list is reported as not in the background.
        if (appProcesses == null) {
            return false;
        }
        // Only the process named exactly as the package is checked. Any importance other than
        // IMPORTANCE_FOREGROUND counts as background, so a visible but not foreground process
        // reports true. If no process matches, false is returned.
        for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(BaseApplication.getAppContext().getPackageName())) {
                return appProcess.importance != android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * 是否是5.0+的版本
     */
    public static boolean isFiveVersion() {
        int serverV = 5;
        // Only the major number before the first dot is read: "6.2.1" gives 6 and returns false,
        // and "5.9" gives 5 and returns true. An empty string keeps the default 5 and also returns
        // true. A non-numeric major part makes parseInt throw NumberFormatException.
        String serverVersion = SharedPreference.getServerVersion();
        if (serverVersion.length() > 0) {
            String[] arrVersion = serverVersion.split("\\.");
            if (arrVersion[0] != null && arrVersion[0].length() > 0) {
                serverV = Integer.parseInt(arrVersion[0]);
            }
        }
        if (serverV < 6) {
            return true;
        }
        return false;
    }


    /**
     * Overwritten by each clearCache call and kept on this instance, so it holds the last
     * directory chosen.
     */
    private File cacheDir;

    /**
     * 删除缓存目录
     *
     * @param dirName 外部存储下的目录名
     */
    public void clearCache(String dirName) {
        // With external storage mounted, dirName names a folder at the external storage root.
        // Otherwise dirName is not used, and the app's internal cache directory is deleted
        // instead.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), dirName);
        } else {
            cacheDir = BaseApplication.getAppContext().getCacheDir();
        }
        if (cacheDir.exists()) {
            deleteRecursively(cacheDir);
        }
    }

    /**
     * Depth first: children go before their parent because File.delete() fails on a non-empty
     * directory. listFiles() returns null for a plain file, which ends the recursion. Delete
     * results are not checked, so an entry that cannot be removed stays without any signal.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * 屏幕是否是亮着的
     *
     * @return true 是
     */
    public static boolean isScreenOn() {
        android.os.PowerManager powerManager = (android.os.PowerManager) BaseApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive() exists from API 20; older releases fall back to isScreenOn().
        if (Build.VERSION.SDK_INT >= 20) {
            // 如果为true，则表示屏幕"亮"了，否则屏幕"暗"了。
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        return isScreenOn;
    }

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        // A null context, or any Throwable from the label lookup, falls back to the library's
        // app_name string resource through ValuesUtil.
        if (context == null) {
            return ValuesUtil.getString(R.string.app_name);
        } else {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                return String.valueOf(pm.getApplicationLabel(applicationInfo));
            } catch (Throwable e) {
                return ValuesUtil.getString(R.string.app_name);
            }
        }
    }
}
