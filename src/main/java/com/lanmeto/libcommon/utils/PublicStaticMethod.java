package com.lanmeto.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 公共静态方法
 */
public class PublicStaticMethod {

    /**
     * 服务器是否支持用户ID验证(请求中带userid)：7.0以前的服务器
     */
    public static boolean supportUserIdAuthentication() {
        // An empty version counts as 5, as in SystemUtil.isFiveVersion.
        int serverV = 5;
        String serverVersion = SharedPreference.getServerVersion();
        if (serverVersion.length() > 0) {
            String[] arrVersion = serverVersion.split("\\.");
            if (arrVersion[0].length() > 0) {
                serverV = Integer.parseInt(arrVersion[0]);
            }
        }
        return serverV < 7;
    }

    public static void goSystemSetting(Context context, boolean finish, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            if (finish) {
                ((Activity) context).finish();
            }
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
