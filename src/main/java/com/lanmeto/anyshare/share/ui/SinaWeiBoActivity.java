/*
 * Shares a link and text through the Weibo SDK, then closes once a result arrives. onCreate
 * creates and registers the SDK API, and on a fresh start reads a share object from the intent,
 * whose class depends on the tag extra, and sends a request; when recreated with saved state it
 * only hands the intent to the SDK for a result. Results reach onResponse that way or through
 * onNewIntent, and onResponse shows a toast and finishes. The two shareToWeibo overloads build the
 * same message and differ only in the share-info type and the description string.
 */
package com.lanmeto.anyshare.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.libcommon.global.AnyShareInteger;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

import java.util.Date;

/**
 * @Description 分享微博界面
 * @system AnyShare
 */

public class SinaWeiBoActivity extends Activity implements IWeiboHandler.Response {

	/**
	 * Shared by onCreate, onNewIntent and both shareToWeibo overloads.
	 */
	private IWeiboShareAPI weiboShareAPI = null; /* sina 微博分享 */

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// 创建微博分享接口实例
			weiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "com.lanmeto.anysharecloud".equals(getPackageName()) ? "YOUR_WEIBO_APP_KEY" : AnyShareInteger.CONSUMER_KEY);
			// 界面重建时处理微博返回的结果
			if (savedInstanceState != null) {
				weiboShareAPI.handleWeiboResponse(getIntent(), this);
			}
			weiboShareAPI.registerApp();

			if (savedInstanceState != null) {
				// 界面重建时只处理返回结果，不再发送分享请求
			} else if(getIntent().getIntExtra("tag", 5) == 5){
				Five_ShareInfo shareInfo = (Five_ShareInfo) getIntent().getSerializableExtra("shareObject");
				shareToWeibo(shareInfo);
			}else{
				ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra("shareObject");
				shareToWeibo(shareInfo);
			}

		} catch (Exception e) {
			// 捕获异常，不让应用崩溃
			ToastUtils.showMessage(R.string.toast_send_failed);
			// Any exception during setup or sending shows the failure toast and closes the screen.
			finish();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// When this activity receives a new intent, it is passed to the SDK, which delivers the
		// result to onResponse through this handler.
		weiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 map to the success, cancel and failure toasts; any other code shows
		// nothing, but the activity finishes in every case.
		switch (baseResp.errCode) {
			case 0:
				ToastUtils.showMessage(R.string.toast_send_success);
				break;
			case 1:
				ToastUtils.showMessage(R.string.toast_send_cancel);
				break;
			case 2:
				ToastUtils.showMessage(R.string.toast_send_failed);
				break;
		}
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it.
		finish();
		return super.onTouchEvent(event);
	}

	/**
	 * 微博分享
	 */
	private void shareToWeibo(Five_ShareInfo mShareInfo) {
		// The title comes from the intent rather than the share object; expireTitle formats the
		// end time, divided by 1000, into the share date string.
		String title = getIntent().getStringExtra("title");
		String expireTitle = String.format(ValuesUtil.getString(R.string.share_mail_date),
				TimeUtil.getStandardTimeWithYMDHMForShare(new Date(mShareInfo.getEndtime() / 1000)));

		if (mShareInfo == null) {
			return;
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		WebpageObject mediaObject = new WebpageObject();
		Resources r = getResources();
		// SdcardFileUtil picks the thumbnail resource from the share name.
		Bitmap bmp = BitmapFactory.decodeResource(r, SdcardFileUtil.getFileDrawable(mShareInfo.getShareName(), false));
		mediaObject.setThumbImage(bmp);
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.actionUrl = mShareInfo.getShareUrl();
		String appName = ValuesUtil.getString(R.string.app_name);
		String.format(ValuesUtil.getString(R.string.share_message), appName, mShareInfo.getShareName());
		mediaObject.description = ValuesUtil.getString(R.string.file_link);

		weiboMessage.mediaObject = mediaObject;

		/*
		 * ========================如何发送纯文本微博=========================
		 */
// 1. 初始化微博的分享消息
		SendMessageToWeiboRequest sendMessageToWBRequest = new SendMessageToWeiboRequest();
		sendMessageToWBRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendMessageToWBRequest.message = weiboMessage;

// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest sMessageWBRequest = new SendMultiMessageToWeiboRequest();
// 用transaction唯一标识一个请求
		WeiboMultiMessage weiMessage = new WeiboMultiMessage();// 初始化微博的分享消息

// 3. 设置分享文本消息对象
		String msg = title+"\n"
				+ String.format(ValuesUtil.getString(R.string.share_mail_link),
				mShareInfo.getShareUrl())
				+ "\n" + expireTitle;
		// The posted text is msg: the title, then the link formatted into share_mail_link, then
		// the expiry line, joined with newlines.
		TextObject textObject = new TextObject();
		textObject.text = msg;
		weiMessage.textObject = textObject;

		// The transaction is the current time in milliseconds.
		sMessageWBRequest.transaction =String.valueOf(System.currentTimeMillis());
		sMessageWBRequest.multiMessage = weiMessage;

// 4. 发送请求
		weiboShareAPI.sendRequest(sMessageWBRequest);
	}

	/**
	 * Same steps as the Five_ShareInfo overload, differing only in the share-info type and in
	 * using file_link_6 as the description.
	 */
	private void shareToWeibo(ShareInfo mShareInfo) {
		String title = getIntent().getStringExtra("title");
		String expireTitle = String.format(ValuesUtil.getString(R.string.share_mail_date),
				TimeUtil.getStandardTimeWithYMDHMForShare(new Date(mShareInfo.getEndtime() / 1000)));

		if (mShareInfo == null) {
			return;
		}
		WeiboMessage weiboMessage = new WeiboMessage();
		WebpageObject mediaObject = new WebpageObject();
		Resources r = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(r, SdcardFileUtil.getFileDrawable(mShareInfo.getShareName(), false));
		mediaObject.setThumbImage(bmp);
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.actionUrl = mShareInfo.getShareUrl();
		String appName = ValuesUtil.getString(R.string.app_name);
		String.format(ValuesUtil.getString(R.string.share_message), appName, mShareInfo.getShareName());
		mediaObject.description = ValuesUtil.getString(R.string.file_link_6);

		weiboMessage.mediaObject = mediaObject;

		/*
		 * ========================如何发送纯文本微博=========================
		 */
// 1. 初始化微博的分享消息
		SendMessageToWeiboRequest sendMessageToWBRequest = new SendMessageToWeiboRequest();
		sendMessageToWBRequest.transaction = String.valueOf(System.currentTimeMillis());
		sendMessageToWBRequest.message = weiboMessage;

// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest sMessageWBRequest = new SendMultiMessageToWeiboRequest();
// 用transaction唯一标识一个请求
		WeiboMultiMessage weiMessage = new WeiboMultiMessage();// 初始化微博的分享消息

// 3. 设置分享文本消息对象
		String msg = title+"\n"
				+ String.format(ValuesUtil.getString(R.string.share_mail_link),
				mShareInfo.getShareUrl())
				+ "\n" + expireTitle;
		TextObject textObject = new TextObject();
		textObject.text = msg;
		weiMessage.textObject = textObject;

		sMessageWBRequest.transaction =String.valueOf(System.currentTimeMillis());
		sMessageWBRequest.multiMessage = weiMessage;

// 4. 发送请求
		weiboShareAPI.sendRequest(sMessageWBRequest);
	}


}
