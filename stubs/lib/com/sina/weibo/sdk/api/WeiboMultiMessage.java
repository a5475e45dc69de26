// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a post made of several parts (here its text).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
