/*
 * Shows a document preview inside a full-screen WebView that loads a page bundled in the app's
 * assets, then hands that page the document and session details through a JavaScript call.
 * createContentView builds the layout and creates the WebView in code. initView reads the "item"
 * extra, chooses colours, clears cookies and cache, configures the WebView, loads the page and
 * exposes this activity to it as "jsobj". Through that bridge the page can call callJs to receive
 * its parameters, or onLinePlay to switch to the video player. onDestroy detaches and destroys the
 * WebView.
 */
package com.lanmeto.anyshare.zfive.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.Locale;

public class Five_FilePreviewOSSActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout webContainer; 
	private WebView webView; 
	private Five_ASTextView titleView;
	private View backButton;
	private Five_ANObjectItem docItem;

	@Override
	public View createContentView() {
		View view = View.inflate(activityContext, R.layout.zfive_activity_file_previewoss, null);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webContainer = (FrameLayout)view.findViewById(R.id.fl_webview_parent);
		// The WebView is created with the application context and added to the container in code,
		// so onDestroy can remove it from the container before destroying it.
		webView = new WebView(getApplicationContext());
		webContainer.addView(webView);
		titleView = (Five_ASTextView)view.findViewById(R.id.tv_previewoss_title);
		backButton = view.findViewById(R.id.ll_previewoss_back);
		backButton.setOnClickListener(this);
		return view;
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		if (null != intent) {
			docItem = (Five_ANObjectItem) intent.getSerializableExtra("item");
		}
		
		// Items whose drawable is icon_video get a black background and all others a white one,
		// both on the container and on the WebView itself.
		webContainer.setBackgroundColor(ResourceUtil.getColor(docItem.getDrawable() == R.drawable.icon_video ? R.color.black : R.color.white,activityContext));
		webView.setBackgroundColor(ResourceUtil.getColor(docItem.getDrawable() == R.drawable.icon_video ? R.color.black : R.color.white, activityContext));
		
		// Session cookies, cache and history are cleared before the page loads, so each preview
		// starts without state left over from an earlier one.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieSyncManager.getInstance().startSync();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		webView.clearCache(true);
		webView.clearHistory();
		
		WebSettings webSettings = webView.getSettings(); 
		
		webView.requestFocusFromTouch(); 
		webSettings.setJavaScriptEnabled(true);//支持JavaScript 
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setUseWideViewPort(true);//设置支持viewport 
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);//不支持缩放 
		webSettings.setBuiltInZoomControls(false);//设置内置的缩放控件，若为false，则该WebView不可缩放 
		webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件 
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.supportMultipleWindows();
		// Cached resources are used whenever they exist, and the network is used only when nothing
		// is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setAllowFileAccess(false);
		webSettings.setSavePassword(false);
		webSettings.setNeedInitialFocus(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		// These bridge names can be registered by some system WebView versions; removing them
		// leaves jsobj, added below, as the bridge this activity sets up.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.loadUrl("file:///android_asset/webpage/five_preview.html");
		// Scripts in the page can reach the two @JavascriptInterface methods, onLinePlay and
		// callJs, through the name jsobj.
		webView.addJavascriptInterface(this, "jsobj");
		webView.setWebViewClient(new WebViewClient());
		if (null!= docItem){
			titleView.setText(docItem.docname);
		}
		
	}

	/**
	 * Passes the current item to the video player as the "file" extra, then finishes so this
	 * preview is not left on the back stack.
	 */
	@JavascriptInterface
	public void onLinePlay() {
		Intent intent = new Intent(activityContext, Five_VideoPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("file", docItem);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Joins the language and country and lowercases the result, for example zh and CN give
	 * "zh-cn"; a locale with no country gives a trailing dash, such as "en-".
	 */
	private String getLocaleTag() {
		Locale locale = getResources().getConfiguration().locale;
		String locale_tag = locale.getLanguage().concat("-").concat(locale.getCountry());
		return locale_tag.toLowerCase();
	}

	/**
	 * 转义单引号字符串中的JavaScript特殊字符
	 */
	private static String escapeJs(String value) {
		// Backslashes are escaped first, so the backslashes added by the later replacements are
		// not doubled; for example a'b\c becomes a\'b\\c. A null value is returned unchanged and
		// is then concatenated as the text null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * 调用js方法
	 */
	@JavascriptInterface
	public void callJs() {
		// Methods exposed through @JavascriptInterface are called on a WebView background thread,
		// so loadUrl is posted to the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {

				// Arguments are passed in this order: locale tag, scheme ("https" unless the
				// preference https_support_old_ver is false), docid, docname, domain, the eacp and
				// efast ports, user id, token id and a video flag. The two ports and the flag are
				// unquoted, so the page receives them as JavaScript literals rather than strings.
				webView.loadUrl("javascript:preview('"+
				        getLocaleTag()+"','"+
						(AppPreferences.getBooleanValue("https_support_old_ver", true, activityContext) ? "https" : "http")
						+"','"+ 
				        escapeJs(docItem.docid) + "','"+ 
				        escapeJs(docItem.docname) +"','"+ 
				        AppPreferences.getDomain(activityContext) +"',"+ 
				        AppPreferences.getStringValue("eacp",TransportConfig.DEFAULT_PORT, activityContext)+","+ 
				        AppPreferences.getStringValue("efast",TransportConfig.DEFAULT_SECURE_PORT, activityContext)+",'"+ 
				        AppPreferences.getUserId(activityContext)+"','"+ 
				        AppPreferences.getTokenId(activityContext)+"',"+ 
				        (docItem.getDrawable()==R.drawable.icon_video)+
				        ")");
			}
		});
	}

	/**
	 * Pressing back and tapping the title-bar back button both end with finish followed by
	 * overridePreviousTransition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePreviousTransition();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.ll_previewoss_back){
			finish();
			overridePreviousTransition();
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is removed from its parent and stopped before destroy is called; both fields
		// are then nulled before the base class is torn down.
		webContainer.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		webContainer = null;
		super.onDestroy();
	}
	
}
