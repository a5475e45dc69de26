// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): receives WeChat's requests and replies (none arrive here).
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
