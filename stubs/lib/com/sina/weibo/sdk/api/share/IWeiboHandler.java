// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): receives the Weibo app's replies (none arrive here).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
