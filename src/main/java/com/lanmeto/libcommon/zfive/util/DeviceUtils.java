/*
 * Helpers for the soft keyboard, the clipboard, network state, screen density and this app's
 * package version, each looking up the matching system service from a Context. The only instance
 * state is a Context and a cache directory. prepareCacheFile picks external storage when it is
 * mounted and the context's cache directory otherwise, so that second case needs the Context
 * constructor. isNetworkAvailable combines the Wi-Fi and mobile checks.
 */
package com.lanmeto.libcommon.zfive.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.File;

public class DeviceUtils {
	/**
	 * 设备上下文
	 */
	private Context context;
	/**
	 * 缓存目录
	 */
	private File cacheFile;

	public DeviceUtils (Context context) {
		this.context = context;
	}

	public DeviceUtils () {

	}
	
	/**
	 * 开启输入法
	 * 
	 * @param editText
	 */
	public static void showSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Requests the keyboard for editText; if it is already showing, it stays shown.
		imm.showSoftInput(editText,
				InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 关闭输入法
	 * 
	 * @param editText
	 * @param context
	 */
	public static void hideSoftInput(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// Flags 0 asks for the keyboard to be hidden unconditionally. The token ties the request
		// to the window holding editText, so editText must be attached to a window.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * 清空剪切板中的内容
	 * 
	 * @param context
	 */
	public static void clearClipboard(Context context) {

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		// Replaces the primary clip with empty text rather than removing it.
		clipboard.setText("");
	}

	/**
	 * 复制文本至剪切板
	 * 
	 * @param context
	 * @param content
	 */
	public static void copyToClipboard(Context context, String content) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		


		
		// content must be non-null; surrounding whitespace is trimmed before copying, and "text"
		// is only the clip's label.
		ClipData clip = ClipData.newPlainText("text", content.trim());
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * 获得剪切板中的内容
	 * 
	 * @param context
	 * @return
	 */
	public static String getClipboardText(Context context) {

		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		
		ClipData clip = clipboard.getPrimaryClip();
	

		String text = "";
		// The result is an empty string when there is no clip. An item without text makes getText
		// return null, and the resulting exception is caught, which also leaves the empty string.
		if(clip != null){
			try {
				text = clip.getItemAt(0).getText().toString();
			}catch (Exception e){
			
			}		
		}
		
		return text;
	}

	/**
	 * 准备缓存目录
	 * 
	 * @param cacheName
	 */
	public void prepareCacheFile(String cacheName) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// cacheName is resolved as a path under the external storage root.
			cacheFile = new File(Environment.getExternalStorageDirectory(),
					cacheName);
		} else {
			// context is needed only here, so the no-argument constructor works as long as
			// external storage is mounted.
			cacheFile = context.getCacheDir();
		}
		// The cache directory is created, with any missing parents, when it does not exist yet.
		if (!cacheFile.exists()) {
			cacheFile.mkdirs();
		}
	}


	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkAvailable(Context context) {
		// Wi-Fi is checked first, so every call pays its 50 ms sleep; the mobile check runs only
		// when Wi-Fi is not connected.
		return isWifiConnected(context) || isMobileConnected(context);
	}

	/**
	 * 判断移动网络是否已经连接
	 * 
	 * @param context
	 * @return
	 */

	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null when the device has no network of that type, which counts as
		// not connected.
		if (networkInfo == null) {
			return false;
		}
		return networkInfo.isConnected();
	}

	/**
	 * 判断WIFI是否已经连接
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		// Blocks the calling thread for 50 ms before each check.
		SystemClock.sleep(50);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo == null) {
			return false;
		}

		return networkInfo.isConnected();
	}

	/**
	 * 获得像素密度
	 * 0.75 - ldpi
	 * 1.0 - mdpi
	 * 1.5 - hdpi
	 * 2.0 - xhdpi
	 * 3.0 - xxhdpi
	 * @param context
	 * @return
	 */
	public static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * 屏幕是否亮着
	 * 
	 * @param context
	 * @return
	 */
	public boolean isScreenOn(Context context) {
		// Uses the Context argument, not the one given to the constructor.
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();
	}

	/**
	 * 获取当前程序的版本名称
	 * 
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context) {
		// "0" is returned when the package lookup throws.
		String vcStr = "0";
		try {
			// ---get the package info--
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			vcStr = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcStr;
	}
	
	/**
	 * 获取当前程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		// 0 is returned on failure, which callers cannot tell apart from a real version code of 0.
		int vcStr = 0;
		try {
			// ---get the package info--
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			vcStr = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcStr;
	}

}
