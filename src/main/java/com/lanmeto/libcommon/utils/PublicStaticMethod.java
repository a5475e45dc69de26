package com.lanmeto.libcommon.utils;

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
}
