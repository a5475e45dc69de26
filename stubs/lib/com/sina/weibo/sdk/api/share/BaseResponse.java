// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the Weibo app's reply, with its result code.
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
