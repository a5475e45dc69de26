/*
 * Receives the outcome of a share sent through the IWXAPI. onCreate builds the API with an app id
 * chosen by package name and passes the launching intent to handleIntent, which calls back onReq
 * or onResp on this activity. onResp turns the response error code into a success, cancel or
 * failure message, shows it as a toast and closes the activity.
 */
package com.lanmeto.anyshare.zfive.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class Five_WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only this exact package name gets the first app id; any other package falls to the
        // second.
        if ("com.lanmeto.anysharecloud".equals(getPackageName())) {
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_CLOUD",true);
        }else{
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        }

        // wxApi must be assigned before this call, since handleIntent reports back through this
        // activity's handler methods.
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int messageId = R.string.share_success;

        // Auth denied and every unlisted error code share the failure message, and each branch
        // overwrites the initial value.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                messageId = R.string.share_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                messageId = R.string.share_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                messageId = R.string.share_fail;
                break;
            default:
                messageId = R.string.share_fail;
                break;
        }
        ToastUtils2.showToastSafely(this,messageId);
        finish();
    }
}
