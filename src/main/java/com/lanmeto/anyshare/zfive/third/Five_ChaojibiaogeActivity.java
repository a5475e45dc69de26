/*
 * Shows a web page in a WebView, taking the address from the launching intent's "url" extra, with
 * a back button that closes the screen. When no URL is given, initView leaves the views unwired.
 * Otherwise it clears cookies, cache and history, configures the WebView and loads the URL. The
 * hardware back key walks the page history before falling back to the default behaviour.
 */
package com.lanmeto.anyshare.zfive.third;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;

public class Five_ChaojibiaogeActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String url = null;

	@Override
	public View createContentView() {
		return View.inflate(activityContext, R.layout.zfive_activity_chaojibiaoge, null);
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if(intent!=null){
			url = intent.getStringExtra("url");
		}
		// With no URL, webView stays null and the back button gets no listener, which is why
		// onKeyDown checks webView for null.
		if(TextUtils.isEmpty(url)){
			return;
		}
		webView = (WebView) findViewById(R.id.chaojibiaoge_webview);
		CookieSyncManager.createInstance(getApplicationContext());
		CookieSyncManager.getInstance().startSync();
		// Session cookies, cache and history are cleared before loading, so each visit starts
		// without data left from an earlier session.
		CookieManager.getInstance().removeSessionCookie();
		webView.clearCache(true);
		webView.clearHistory();
		WebSettings settings = webView.getSettings();
		webView.requestFocusFromTouch();
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.supportMultipleWindows();
		// LOAD_CACHE_ELSE_NETWORK serves cached resources whenever present, even expired ones, and
		// goes to the network only otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAllowFileAccess(false);
		settings.setSavePassword(false);
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");

		// These three names are removed so that they are not exposed as JavaScript interfaces on
		// this view.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.loadUrl(url);
		LinearLayout back = (LinearLayout) findViewById(R.id.ll_back);
		back.setOnClickListener(this);
		// Setting a plain WebViewClient keeps link navigation inside this WebView instead of
		// handing it to another app.
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves to the previous page while history exists, and only when there is none does
		// the key reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
