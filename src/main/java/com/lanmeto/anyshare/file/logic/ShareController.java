/*
 * Sends a ShareInfo's name and link to one target chosen by an integer type. share switches on 0
 * to 7: QQ, two WeChat scenes, a Weibo screen, an email or SMS composer, or the clipboard (share
 * URL or internal link); other values do nothing. The WeChat API object is created and registered
 * once in the constructor, then reused by isWeChatReady and shareToWeChat. For QQ sharing the
 * context must be a MainActivity, since shareToQQ casts it.
 */
package com.lanmeto.anyshare.file.logic;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.file.ui.share.SinaWeiBoActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.util.ToastUtil;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class ShareController {

	private IWXAPI wxApi;
	Context context;

	public ShareController(Context context) {
		this.context = context;
		// Registering right after creation lets every later sendReq from this controller use the
		// same app id.
		wxApi = WXAPIFactory.createWXAPI(this.context, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
	}

	/**
	 * 分享操作
	 */
	public void share(final ShareInfo info, int type) {
		switch (type){
		case 0:
			 // A QQAuth instance is created for each QQ share from the application context, and
			 // its token builds the QQShare used below.
			 QQAuth qqAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
			 shareToQQ(new QQShare(context, qqAuth.getQQToken()), info);
			break;
			
		case 1:
			// Types 1 and 2 do nothing, and show no message, when WeChat is missing or does not
			// support the API. Type 1 sends with scene 1 and type 2 with scene 0.
			if(isWeChatReady()){
				shareToWeChat(1, info);
			}
			break;
			
		case 2:
			if(isWeChatReady()){
				shareToWeChat(0, info);
			}
			break;
			
		case 3:
			Intent weiBoIntent = new Intent(context, SinaWeiBoActivity.class);
			// The whole ShareInfo travels as an extra, so the Weibo screen composes the post
			// itself.
			weiBoIntent.putExtra("shareObject", info);
			context.startActivity(weiBoIntent);
			break;
			
		case 4:
			// ACTION_SENDTO with a bare "mailto:" URI lists only email apps; the share name
			// becomes the subject and the URL the body.
			Uri uri = Uri.parse("mailto:");  
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, info.getShareName());
			emailIntent.putExtra(Intent.EXTRA_TEXT, info.getShareUrl());
			context.startActivity(emailIntent);
			break;
			
		case 5:
			Uri smsToUri = Uri.parse("smsto:");  
			// "smsto:" limits targets to messaging apps, which read the "sms_body" extra: here the
			// name and URL separated by a space.
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
			sendIntent.putExtra("sms_body", info.getShareName() + " " +
					info.getShareUrl());
			context.startActivity(sendIntent);
			break;
			
		case 6:
			// Types 6 and 7 differ only in the text copied: the public share URL or the internal
			// link.
			ClipboardManager mClipboardManager= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			mClipboardManager.setText(info.getShareUrl());
			ToastUtil.show(context, R.string.toast_copy_to_clipboard);
			break;
			
		case 7:
			ClipboardManager mClipboard= (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			mClipboard.setText(info.getInternalLink());
			ToastUtil.show(context, R.string.toast_copy_to_clipboard);
			break;
		}
	}
	
	/**
	 * 分享到qq
	 */
	private void shareToQQ(QQShare share, ShareInfo info) {
		Bundle params = new Bundle();
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putString(QQShare.SHARE_TO_QQ_TITLE, info.getShareName());
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, info.getShareUrl());
		// This cast fails unless the controller was built with a MainActivity context.
		share.shareToQQ((MainActivity) context, params, new QQShareListener(this));
	}
	
	
	
	/**
	 * 判断微信
	 */
	private boolean isWeChatReady() {
		// Both checks must pass: the app has to be installed and has to support the API.
		return wxApi.isWXAppInstalled() && wxApi.isWXAppSupportAPI();
	}

	
	/**
	 * 分享到微信
	 * @param session 分享场景
	 */
	private void shareToWeChat(int session, ShareInfo info) {
		if(info == null){
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = info.getShareUrl();
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = info.getShareName();
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id, which comes
		// back with the response.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// In the SDK, 0 is WXSceneSession (a chat) and 1 is WXSceneTimeline (the moments feed).
		req.scene = session;
		wxApi.sendReq(req);
	}
	
	
	
	
}
