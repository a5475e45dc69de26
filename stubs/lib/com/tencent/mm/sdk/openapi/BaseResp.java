// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): WeChat's reply to a request, with its result code.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }
}
