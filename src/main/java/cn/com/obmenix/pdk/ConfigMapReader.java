/*
 * Reads the first row of the location-info content provider into a map from column name to string
 * value. getServiceUrls queries with the selection "address_query_url" and supplies the URL
 * templates that GaodeLocationService needs, while getLocationInfo queries with no selection. Both
 * close any cursor and return null when the query yields no cursor or no rows.
 */
package cn.com.obmenix.pdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import pstore.contract.PstoreContract;

import java.util.HashMap;
import java.util.Map;

/**
 * 配置信息读取类。
 * 
 *
 */
public class ConfigMapReader {

	/**
	 * Private so the class is used only through its static methods.
	 */
	private ConfigMapReader() {
	}

	/**
	 * 获取服务相关的URL地址集合
	 * 
	 * @param context 上下文环境
	 * 
	 * @return 服务相关的URL地址集合
	 */
	protected static Map<String, String> getServiceUrls(Context context) {
		Uri uri = PstoreContract.LocationInfoContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, "address_query_url", null, null);

		// A null cursor and an empty result are handled the same way: the caller gets null, not an
		// empty map.
		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		String[] columns = cursor.getColumnNames();

		// Only the first row is read, and each of its columns is stored as a string under its own
		// column name.
		for (String columnName : columns) {
			int columnIndex = cursor.getColumnIndex(columnName);
			String value = cursor.getString(columnIndex);
			map.put(columnName, value);
		}

		cursor.close();

		return map;
	}

	/**
	 * 获取位置信息相关的键值集合。
	 * 
	 * @param context 上下文环境
	 * @return 位置信息相关的键值集合
	 */
	public static Map<String, String> getLocationInfo(Context context) {
		Uri uri = PstoreContract.LocationInfoContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);

		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();
		String[] columns = cursor.getColumnNames();

		for (String columnName : columns) {
			int columnIndex = cursor.getColumnIndex(columnName);
			String value = cursor.getString(columnIndex);
			map.put(columnName, value);
		}

		cursor.close();

		return map;
	}
}
