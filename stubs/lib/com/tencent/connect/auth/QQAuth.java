// Stand-in for the QQ SDK (com.tencent.connect / com.tencent.tauth): the app's QQ registration; no sign-in happens here.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return token;
    }
}
