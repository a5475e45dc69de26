/*
 * Reads user data from the user-info provider. getUserRaw returns the "raw" column of the first
 * row, and getUser parses that into a User. The deprecated methods instead read the whole first
 * row into a map and pick single fields from it.
 */
package cn.com.obmenix.pdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.models.User;
import pstore.contract.PstoreContract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 用户信息读取类。
 * 
 */
public class UserInfoReader {

	/**
	 * 读取原始用户信息json串而非用户对象。
	 * 
	 * @param context 上下文环境
	 * @return 用户信息json串
	 */
	public static String getUserRaw(Context context) {
		Uri uri = PstoreContract.UserInfoContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, "raw", null, null);

		// A null cursor or an empty result gives null, which getUser returns without attempting to
		// parse.
		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			return null;
		}

		int columnIndex = cursor.getColumnIndex("raw");
		String raw = cursor.getString(columnIndex);
		cursor.close();
		return raw;
	}

	/**
	 * 读取用户信息对象。
	 * 
	 * @param context 上下文环境
	 * @return 用户信息对象
	 */
	public static User getUser(Context context) {
		String json = getUserRaw(context);
		if (!TextUtils.isEmpty(json)) {
			return User.fromJson(json);
		}
		return null;
	}

	@Deprecated
	private static Map<String, String> queryUserColumns(Context context) {
		Uri uri = PstoreContract.UserInfoContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);

		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			return null;
		}

		// LinkedHashMap keeps the columns in the cursor's order.
		Map<String, String> map = new LinkedHashMap<String, String>();
		String[] columns = cursor.getColumnNames();
		
		for (String columnName : columns) {
			int columnIndex = cursor.getColumnIndex(columnName);
			String value = cursor.getString(columnIndex);
			map.put(columnName, value);
		}

		cursor.close();
		return map;
	}
	
	@Deprecated
	public static Map<String, String> getUserInfoMap(Context context) {
		// Each call runs a fresh query; nothing is cached.
		return queryUserColumns(context);
	}

	@Deprecated
	public static String getAccount(Context context) {
		// getAccount and getIdcard each query the whole row to read one value. They return null
		// when there is no row or when the column is absent.
		Map<String, String> map = getUserInfoMap(context);
		if (null != map) {
			return map.get("account");
		}
		return null;
	}

	@Deprecated
	public static String getIdcard(Context context) {
		Map<String, String> map = getUserInfoMap(context);
		if (null != map) {
			return map.get("idcard");
		}
		return null;
	}

}
