/*
 * Inserts the stored dispatch id into a URL right after its second colon.
 */
package com.lanmeto.libcommon.utils;

import android.text.TextUtils;

public class CustomUtil {
    /**
     * 在url中再拼接云端申请的id
     */
    public static String getYDYWUrl(String url) {
        String id = SharedPreference.getString("dispatch_id", "");
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            String[] strings = url.split(":");
            url = strings.length > 2 ? strings[0] + ":" + strings[1] + ":" + id + strings[2] : url;
        }
        return url;
    }
}
