/*
 * Shares a file link to Sina Weibo through the Weibo share SDK, then reports the outcome with a
 * toast and closes. onCreate creates the API with an app key chosen by package name. On a fresh
 * start it registers the app, builds a text message from the intent's "shareObject" and "title"
 * extras and sends it. On recreation it only passes the intent to handleWeiboResponse. Results
 * reach onResponse through the SDK, via onCreate or onNewIntent, and both onResponse and the catch
 * block finish the activity.
 */
package com.lanmeto.anyshare.zfive.share.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.sina.weibo.sdk.api.BaseMediaObject;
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

public class Five_SinaWeiBoActivity extends Activity  implements IWeiboHandler.Response{
	private IWeiboShareAPI shareApi;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		try{
			// The key is picked by comparing the running package name, so the
			// "com.lanmeto.anysharecloud" build registers under a different app key from every
			// other build.
			shareApi = WeiboShareSDK.createWeiboAPI(this,
					getPackageName().equals("com.lanmeto.anysharecloud") ? "WEIBO_APP_KEY_CLOUD" : "WEIBO_APP_KEY");
			if (bundle != null) {
				// The intent goes to the SDK, which calls back onResponse on this activity when
				// the intent carries a share result.
				shareApi.handleWeiboResponse(getIntent(), this);
				return;
			}
			// Registration happens on a fresh launch, before the request is built and sent.
			shareApi.registerApp();
			// A recreated screen only handles the result; the request is not sent again.
			if (bundle != null)
				return;
			// The share details arrive as a serialized Five_ShareInfo under "shareObject". The
			// "title" extra becomes both the web page title and the first line of the posted text.
			Five_ShareInfo info = (Five_ShareInfo) getIntent().getSerializableExtra("shareObject");
			String title = getIntent().getStringExtra("title");
			// mail_date fills the share_mail_date string with the share's end time, formatted as a
			// date only, and becomes the last line of the posted text.
			String mail_date = String.format(ResourceUtil.getString(R.string.share_mail_date, this),
					DateUtils.formatDateOnly(new Date(info.getEndtime()/1000L)));
			if(info == null)
				return;
 
		WeiboMessage weiboMessage = new WeiboMessage();
		BaseMediaObject mediaObject = new WebpageObject();
		mediaObject.setThumbImage(BitmapFactory.decodeResource(getResources(), 
				FileCacheManager.getFileIconResId(info.getShareName(), false)));
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.actionUrl = info.getShareUrl();
		String shareName = ResourceUtil.getString(R.string.app_name, this);
		String message = String.format(ResourceUtil.getString(R.string.share_message, this),        
				shareName, info.getShareName());
		String file_link=ResourceUtil.getString(R.string.file_link,this);
		mediaObject.description =file_link ;
		weiboMessage.mediaObject = mediaObject;
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		SendMultiMessageToWeiboRequest multiRequest = new SendMultiMessageToWeiboRequest();

		WeiboMultiMessage msgObject = new WeiboMultiMessage();
		TextObject object = new TextObject();
		// The posted text joins three lines with "\n": the title, the share_mail_link string
		// filled with the share URL, and the date line.
		object.text = title + "\n" + String.format(ResourceUtil.getString(R.string.share_mail_link, this),        
				info.getShareUrl()) + "\n" + mail_date;
		msgObject.textObject = object;
		// The transaction id is the current time in milliseconds, which tags this request for the
		// SDK.
		multiRequest.transaction = String.valueOf(System.currentTimeMillis());
		multiRequest.multiMessage = msgObject;
		shareApi.sendRequest(multiRequest);
		} catch (Exception e) {
			ToastUtils2.showToastSafely(this, R.string.toast_send_failed);
			finish();
		}

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // When Weibo returns to this existing instance with a new intent, passing it to the SDK
	    // triggers onResponse.
	    shareApi.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: success, 1: cancelled, 2: failed
		switch (baseResp.errCode) {
		case 0:
			ToastUtils2.showToastSafely(this,R.string.toast_send_success);
			break;
		case 1:
			ToastUtils2.showToastSafely(this,R.string.toast_send_cancel);
			break;
		case 2:
			ToastUtils2.showToastSafely(this,R.string.toast_send_failed);
			break;
		}
		// Any error code other than 0, 1 or 2 shows no toast, but the activity still finishes
		// after every response.
		finish();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it, and the event is still passed on to the
		// superclass.
		this.finish();
		return super.onTouchEvent(event);
	}

}
