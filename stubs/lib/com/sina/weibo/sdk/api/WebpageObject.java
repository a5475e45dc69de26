// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): a shared web page link.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
    public String defaultText;
}
