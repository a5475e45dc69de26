/*
 * Runs a third-party sign-in page in a WebView and returns the resulting Five_AuthInfoNew to the
 * calling activity. onCreate reads the "oauth", "domain" and "eacp" extras, clears session cookies
 * and cache, and loads the OAuth auth URL. ThirdCertWebViewClient watches the URLs for "ticket".
 * When isJingZhiValidate is false, the ticket in the second such URL is exchanged through
 * loginByThirdParty. When it is true, every ticket URL calls requestAuth. Both paths post
 * MSG_AUTH_OK or MSG_AUTH_FAIL to messageHandler. Success sets RESULT_OK with the extra
 * "authinfonew" and finishes; failure only shows a toast.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.DeviceIdUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.bean.login.Five_OAuthInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_ANThirdCertificateActivity extends Activity{
	private Context context;
	private Five_OAuthInfo oauthInfo;
	/**
	 * Counts ticket URLs in the non-isJingZhiValidate flow. It starts at 1, the first ticket URL
	 * raises it to 2, and the next ticket URL triggers the exchange.
	 */
	private int step = 1;
	private String domain;
	private String eacpCode;
	private WebView mWebView;
	
	private final static int MSG_AUTH_OK = 170;
	private final static int MSG_AUTH_FAIL = 171;
	/**
	 * Login callbacks post messages here so that the toast, setResult and finish run on the thread
	 * that owns this Handler.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only a successful auth finishes the activity. MSG_AUTH_FAIL shows a toast and
			// leaves the page open.
			if (msg.what == MSG_AUTH_OK) {
				Five_AuthInfoNew authinfonew = (Five_AuthInfoNew) msg.obj;
				Intent intent = new Intent();
				intent.putExtra("authinfonew", authinfonew);
				setResult(RESULT_OK, intent);
				finish();
				
			} else if (msg.what == MSG_AUTH_FAIL) {
				ToastUtils2.showToastSafely(context, R.string.dialog_title_loginfail);
			}

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zfive_an_third_cer_activity);
		context = this;
		oauthInfo = (Five_OAuthInfo) this.getIntent().getSerializableExtra("oauth");
		domain = this.getIntent().getStringExtra("domain");
		eacpCode = this.getIntent().getStringExtra("eacp");
		
		
		// The WebView is built with the application context and added to the layout at the end of
		// onCreate.
		mWebView = new WebView(this.getApplicationContext());
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieSyncManager.getInstance().startSync();
		// Dropping session cookies, cache and history keeps an earlier sign-in session from
		// carrying into this one.
		CookieManager.getInstance().removeSessionCookie();
		mWebView.clearCache(true);
		mWebView.clearHistory();
		WebSettings setting = mWebView.getSettings();
		mWebView.requestFocusFromTouch();
			//设置支持JavaScript
		setting.setJavaScriptEnabled(true);
			//设置使用内置放大工具条
		setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(false);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		setting.supportMultipleWindows();
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		setting.setAllowFileAccess(false);
		setting.setSavePassword(false);
		setting.setNeedInitialFocus(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setLoadsImagesAutomatically(true);
		mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		mWebView.removeJavascriptInterface("accessibility");
		mWebView.removeJavascriptInterface("accessibilityTraversal");
		mWebView.loadUrl(oauthInfo.mAuthurl);
		LinearLayout layout = (LinearLayout) findViewById(R.id.third_certificate_webview);
		mWebView.setWebViewClient(new ThirdCertWebViewClient());
		layout.addView(mWebView);
	}

	@Override
	protected void onDestroy() {
		// The view is detached from its parent before destroy. Nulling the field makes a repeated
		// call skip this block.
		if (mWebView != null) {
			((LinearLayout) findViewById(R.id.third_certificate_webview)).removeView(mWebView);
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}
	
	private void requestAuthWithTicket(String ticket, String appid){
		LoginClient loginClient = new LoginClient(this, domain, eacpCode);
		// buildDeviceInfo can return null if a put fails, and that null is passed through as the
		// device info.
		loginClient.loginByThirdParty(context, oauthInfo.mAuthserver, ticket, appid, buildDeviceInfo(), new LoginClient.AuthCallback() {
			
			@Override
			public void onSuccess(Five_AuthInfoNew authInfo) {
				Message message = Message.obtain();
				message.obj = authInfo;
				message.what = MSG_AUTH_OK;
				messageHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(Exception error, String msg) {
				Message message = Message.obtain();
				message.what = MSG_AUTH_FAIL;
				messageHandler.sendMessage(message);
			}
		});
	}
	
	/**
	 * Builds name (manufacturer), ostype 2, devicetype (model) and udid. It returns null instead
	 * of a partial object when JSON encoding throws.
	 */
	private JSONObject buildDeviceInfo() {
		String devId = DeviceIdUtils.getDeviceId(context);
		String osName = Build.MANUFACTURER;
		String osMod = Build.MODEL;
		JSONObject json = new JSONObject();
		try {
			json.put("name", osName);
			json.put("ostype", 2);
			json.put("devicetype", osMod);
			json.put("udid", devId);
		} catch (JSONException e) {
			json = null;
		}
		return json;
	}

	/**
	 * JingZhi flow: the ticket is exchanged with mode "auth1", and the first onFailure repeats the
	 * request with mode "auth"; a later onFailure reports failure.
	 */
	private void requestAuth(final String ticket) {
		// Declared final so that the retry in onFailure reuses this same client and its listener.
		final LoginClient loginclient = new LoginClient(this, domain, eacpCode);
		try {
			loginclient.getAuthByTicket(this, ticket, oauthInfo.mRedirectserver, "auth1");
			loginclient.setTicketListener(new LoginClient.TicketListener() {

				// A refresh success and a plain success are both reported as a completed sign-in.
				@Override
				public void onRefreshSuccess(Five_AuthInfoNew authInfoNew) {

					Message message = Message.obtain();
					message.obj = authInfoNew;
					message.what = MSG_AUTH_OK;
					messageHandler.sendMessage(message);
				}

				@Override
				public void onSuccess(Five_AuthInfoNew authInfoNew) {

					Message message = Message.obtain();
					message.obj = authInfoNew;
					message.what = MSG_AUTH_OK;
					messageHandler.sendMessage(message);
				}

				@Override
				public void onLogout() {
				}

				@Override
				public void onRefreshFailure(FileInfo error) {
					Message message = Message.obtain();
					message.what = MSG_AUTH_FAIL;
					messageHandler.sendMessage(message);
				}

				// This flag belongs to this one listener instance, so each requestAuth call allows
				// exactly one retry with mode "auth".
				private boolean retried = false;

				@Override
				public void onFailure(FileInfo error) {

					if (retried) {
						Message message = Message.obtain();
						message.what = MSG_AUTH_FAIL;
						messageHandler.sendMessage(message);
						return;
					}
					retried = true;
					try {
						// If this throws UnsupportedEncodingException, the exception is swallowed
						// and no failure message is posted.
						loginclient.getAuthByTicket(getBaseContext(), ticket, oauthInfo.mRedirectserver, "auth");
					} catch (UnsupportedEncodingException e) {
					}

				}

				@Override
				public void onExpiresUpdated(long expireTime) {

				}
			});
		} catch (UnsupportedEncodingException e) {
		}
	}
	
	
	class ThirdCertWebViewClient extends WebViewClient{

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!oauthInfo.isJingZhiValidate) {
				if (-1 != url.indexOf("ticket")) {
					// Example: ".../cb?appId=abc&ticket=T1" splits into [".../cb?appId=abc&",
					// "T1"], so the ticket is "T1". Splitting on "&ticket=" and then on "appId="
					// gives an appId of "abc".
					String parts[] = url.split("ticket=");
					if (step == 2) {
						String appIdStr = "";
						if (-1 != url.indexOf("appId")) {
							String[] appIdParts = url.split("&ticket=")[0].split("appId=");
							appIdStr = appIdParts.length > 1 ? appIdParts[1] : "";
						}
						if (parts.length > 1)
							Five_ANThirdCertificateActivity.this.requestAuthWithTicket(parts[1], appIdStr);
						// Returning false lets the WebView load this URL itself. Unlike the other
						// paths, no explicit loadUrl is made here.
						return false;
					} else
						step++;
				}
				// Loads the URL manually and then returns true, so every URL other than the one
				// that carries the exchanged ticket is handled here.
				view.loadUrl(url);
			} else {
				// In this flow every ticket URL starts a new requestAuth, with no step counting,
				// and the page still loads.
				if (-1 != url.indexOf("ticket")) {
					String parts[] = url.split("ticket=");
					if (parts.length > 1)
						Five_ANThirdCertificateActivity.this.requestAuth(parts[1]);
				}
				view.loadUrl(url);
			}
			return true;
		}
	}

}
