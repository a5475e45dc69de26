// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a post holding one shared object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
