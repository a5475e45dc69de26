/*
 * Reads the raw link string from the link-info provider. getLink parses that string into a Link
 * when it is non-empty and returns null otherwise.
 */
package cn.com.obmenix.pdk;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.obmenix.models.Link;
import pstore.contract.PstoreContract;

/**
 * 链路信息数据读取类。
 * 
 *
 */
public class LinkReader {

	/**
	 * 获取链路信息。
	 * 
	 * @param context 上下文环境
	 * @return 链路信息对象
	 */
	public static Link getLink(Context context) {
		String linkjson = getLinkRaw(context);
		if (!TextUtils.isEmpty(linkjson)) {
			return Link.fromJson(linkjson);
		}
		return null;
	}

	/**
	 * 读取原始链路信息。
	 * 
	 * @param context 上下文环境
	 * @return 链路信息字符串
	 */
	public static String getLinkRaw(Context context) {
		
		Uri uri = PstoreContract.LinkInfoContract.CONTENT_URI;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = resolver.query(uri, null, "raw", null, null);
		
		if (null == cursor) {
			return null;
		}

		// Once a cursor exists, the finally block closes it on every path, including the early
		// return when there is no row.
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}

			// Only the "raw" column of the first row is read.
			int columnIndex = cursor.getColumnIndex("raw");
			String raw = cursor.getString(columnIndex);
			
			return raw;
		} finally {
			cursor.close();
		}
	}

}
