// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): a shared web page link.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
    public String webpageUrl;
}
