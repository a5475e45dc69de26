/*
 * Detects, queries and launches the cn.com.obmenix.pstore app, and opens app store detail pages,
 * all through the Android framework. Installation is checked through PackageManager and login
 * state through a content provider query. The launch methods add FLAG_ACTIVITY_NEW_TASK, which
 * lets them start activities from a Context that is not an Activity.
 */
package cn.com.obmenix.pdk.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import pstore.contract.PstoreContract;

/** 通过Intent，启动Pstore客户端。
 * 
 */
public class PstoreLauncher {
	private PstoreLauncher() {
		
	}
	
	public static boolean isPstoreInstalled(Context context) {
		PackageInfo info = null;
		try {
			// Throws NameNotFoundException when the package is absent, which leaves info null and
			// gives false.
			info = context.getPackageManager().getPackageInfo("cn.com.obmenix.pstore", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		return info != null;
	}
	
	public static boolean isPstoreLogged(Context context) {
		Cursor cursor = context.getContentResolver().query(PstoreContract.CONTENT_URI_PSTORE, null, null, null, null);
		if(cursor != null && cursor.moveToFirst()) {
			// Only the first row is read; Boolean.valueOf gives true only for the text "true" in
			// any letter case, so null or any other value counts as not logged in.
			String isLoggedColValue = cursor.getString(cursor.getColumnIndex("isPstoreLogged"));
			cursor.close();
			boolean isLogged = Boolean.valueOf(isLoggedColValue);
			return isLogged;
		} else {
			if (cursor != null) {
				cursor.close();
			}
			// consider unlogged
			return false;
		}
	}
	
	/** 打开应用商店中本应用的详情页。
	 */
	public static void openMarketPage(Context context) {
		String pkgName = context.getPackageName();
		openMarketDetails(context, pkgName);
	}
	
	/** 启动Pstore客户端进行OAuth2授权，并传入本应用包名。
	 */
	public static void launchPstoreAuthorize(Context context) {
		PackageManager pm = context.getPackageManager();
		// Null when the package is not installed or has no launcher activity.
		Intent intent = pm.getLaunchIntentForPackage("cn.com.obmenix.pstore");
		if(intent == null) {
			// 手机上可能未安装PStore
			Toast.makeText(context, "未安装应用<cn.com.obmenix.pstore>.", Toast.LENGTH_SHORT).show();
			return;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Pstore can read these extras to get an authorization flag and the package name of the
		// calling app.
		intent.putExtra("isOAuth2Authorize", true);
		intent.putExtra("pkg", context.getPackageName());
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/** 启动Pstore客户端。
	 */
	public static void launchPstore(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage("cn.com.obmenix.pstore");
		// Without a launch intent the method returns silently and shows no message.
		if(intent != null) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	public static void openMarketDetails(Context context, String pkg) {
		Intent mainIntent = new Intent(Intent.ACTION_VIEW);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mainIntent.setData(Uri.parse(new StringBuilder().append("market://details?id=").append(pkg).toString()));
		try {
			context.startActivity(mainIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
