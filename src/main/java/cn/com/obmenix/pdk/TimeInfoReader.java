/*
 * Reads the first row of the server-sync-time provider, keeping only its time_millis and
 * time_fromat columns. Each getter calls getTimeInfo again and returns one of those two values.
 */
package cn.com.obmenix.pdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import pstore.contract.PstoreContract;

import java.util.HashMap;
import java.util.Map;

public class TimeInfoReader {
	
	public static final String COLUMN_TIME_MILLIS = "time_millis";
	/**
	 * Both constants serve as the provider's column names and as the keys of the map returned by
	 * getTimeInfo.
	 */
	public static final String COLUMN_TIME_FORMAT = "time_fromat";
	
	public static Map<String, String> getTimeInfo(Context context) {
		Uri uri = PstoreContract.ServerSyncTimeContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, null, null, null);

		// A missing cursor or an empty result returns null, which each getter turns into its
		// default value.
		if (null == cursor || !cursor.moveToFirst()) {
			if (null != cursor) {
				cursor.close();
			}
			return null;
		}

		Map<String, String> map = new HashMap<String, String>();

		int columnIndex = cursor.getColumnIndex(COLUMN_TIME_MILLIS);
		String value = cursor.getString(columnIndex);
		map.put(COLUMN_TIME_MILLIS, value);
		
		columnIndex = cursor.getColumnIndex(COLUMN_TIME_FORMAT);
		value = cursor.getString(columnIndex);
		map.put(COLUMN_TIME_FORMAT, value);

		cursor.close();

		return map;
	}
	
	
	public static String getTimeFormat(Context context) {
		Map<String, String> map = getTimeInfo(context);
		if (null != map) {
			return map.get(TimeInfoReader.COLUMN_TIME_FORMAT);
		}
		
		return null;
	}
	
	
	/**
	 * Returns 0 when there is no row, when the value is empty, or when it is not a valid long, so
	 * a real zero time looks the same as a failure.
	 */
	public static long getTimeMillis(Context context) {
		Map<String, String> map = getTimeInfo(context);
		if (null != map) {
			String strTime = map.get(TimeInfoReader.COLUMN_TIME_MILLIS);
			if (!TextUtils.isEmpty(strTime)) {
				try {
					return Long.parseLong(strTime);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
	

}
