/*
 * Transient activity that shares a file link to Sina Weibo: it reads a ShareInfo from the
 * launching intent, wraps its name and URL in a webpage message and sends it through the Weibo
 * share API. The Weibo client's reply arrives via onNewIntent, or via onCreate when the activity
 * was recreated with saved state. Either way it goes to handleWeiboResponse, which calls
 * onResponse; onResponse shows a toast for the result and finishes the activity.
 */
package com.lanmeto.anyshare.file.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;

public class SinaWeiBoActivity extends Activity implements IWeiboHandler.Response {
    /**
     * 微博分享接口实例
     */
    private IWeiboShareAPI weiboShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 创建微博分享接口实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // Recreated after being killed in the background: only handle the pending Weibo reply,
        // without sending the share a second time.
        if (savedInstanceState != null) {
            weiboShareApi.handleWeiboResponse(getIntent(), this);// 当Activity被重新初始化时（该Activity处于后台时，可能会由于内存不足被杀掉了），需要调用此方法。
            return;
        }

        // 注册到新浪微博
        weiboShareApi.registerApp();
        // The intent must carry a ShareInfo under "shareObject"; a missing extra makes the calls
        // below throw NullPointerException.
        ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareObject");

        WeiboMessage weiboMessage = new WeiboMessage();

        WebpageObject mediaObject = new WebpageObject();
        // The thumbnail is the file-type icon resource that SdcardFileUtil picks for the share
        // name.
        mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), SdcardFileUtil.getFileIcon(shareInfo.getShareName(), false)));
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareInfo.getShareName();
        mediaObject.actionUrl = shareInfo.getShareUrl();
        String appName = ResourceUtil.getString(R.string.app_name, this);
        // share_message is formatted with two arguments: the app name first, then the shared file
        // name.
        mediaObject.defaultText = String.format(ResourceUtil.getString(R.string.share_message, this), appName, shareInfo.getShareName());
        mediaObject.description = ResourceUtil.getString(R.string.file_link, this);
        weiboMessage.mediaObject = mediaObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        weiboShareApi.sendRequest(request);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据；执行成功，返回 true，并调用
        // {@link IWeiboHandler.Response#onResponse(BaseResponse)}；失败返回 false，不调用上述回调
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes other than OK, cancel and fail show no toast, but the activity still finishes.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                // 分享成功
                ToastUtil.show(this, R.string.toast_send_success);
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                // 分享取消
                ToastUtil.show(this, R.string.toast_send_cancel);
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                // 分享失败
                ToastUtil.show(this, R.string.toast_send_failed);
                break;
        }
        finish();
    }

    /**
     * 全屏触摸
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event, including the first down, closes the activity before the normal
        // handling runs.
        finish();
        return super.onTouchEvent(event);
    }
}
