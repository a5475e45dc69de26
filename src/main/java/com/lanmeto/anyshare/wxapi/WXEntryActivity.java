/*
 * Handles the result WeChat sends back after a share. onCreate builds an IWXAPI for this package's
 * app id and passes the launching intent to handleIntent, which calls onReq or onResp on this
 * activity. onResp turns the result code into a toast and closes the activity.
 */
package com.lanmeto.anyshare.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.global.AnyShareInteger;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWXApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id is picked by the running package name; any package other than the one
        // compared here uses AnyShareInteger.APP_ID.
        String appid = "com.lanmeto.anysharecloud".equals(getPackageName())
                ? "YOUR_WECHAT_APP_ID"
                : AnyShareInteger.APP_ID;

        mWXApi = WXAPIFactory.createWXAPI(this, appid, true);
        // This has to run after mWXApi is created, because it is what hands the intent to onReq or
        // onResp.
        mWXApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // ERR_AUTH_DENIED and every code not listed below end with share_fail, the same as this
        // default.
        int msg = R.string.share_fail;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                msg = R.string.share_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                msg = R.string.share_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                msg = R.string.share_fail;
                break;
            default:
                msg = R.string.share_fail;
                break;
        }
        ToastUtils.showMessage(msg);
        // Finishing after every response means this activity only shows a toast and never stays
        // open.
        finish();

    }
}
