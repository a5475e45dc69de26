// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): hands out an IWeiboShareAPI for which the Weibo app is not installed: nothing is sent, no reply comes.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            public boolean registerApp() {
                return false;
            }

            public boolean sendRequest(BaseRequest request) {
                return false;
            }

            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                return false;
            }
        };
    }
}
