/*
 * Hosts a WebView that shows a bundled quick start page and feeds it server settings. initView
 * creates the WebView and adds it to a FrameLayout. initData clears cookies, cache and history,
 * configures the view, loads the local page and registers this activity as the "jsquickstart"
 * JavaScript object. When the page calls callJs, the activity builds a javascript: URL. That URL
 * passes the language tag, scheme, host, ports and paths to the page's quickstart function.
 * onDestroy detaches and destroys the WebView.
 */
package com.lanmeto.anyshare.setting.ui;

import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.config.ServerConfig;
import com.lanmeto.libcommon.utils.PreferenceUtil;

import java.util.Locale;

/**
 * 快速入门网页
 */
public class QuickStartActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    private FrameLayout webViewParent;

    @Override
    public View initView() {
        View mView = View.inflate(mContext, R.layout.activity_quickstart, null);
        // The WebView is built with the application context and added in code, so onDestroy must
        // remove it from webViewParent before destroying it.
        webView = new WebView(getApplicationContext());
        webViewParent = (FrameLayout) mView.findViewById(R.id.fl_webview_parent);
        webViewParent.addView(webView);
        backBtn = mView.findViewById(R.id.ll_quickstart_back);
        backBtn.setOnClickListener(this);
        return mView;
    }

    private View backBtn;

    @Override
    public void initData() {
        // Session cookies, cache and history are cleared on each entry, so the page starts without
        // state from an earlier visit.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH); // 提高渲染优先级
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false); // 不支持缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // The cache was cleared just above, so this mode only affects resources fetched during the
        // current session.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        webSettings.setAllowFileAccess(true); // 设置可以访问文件
        webSettings.setNeedInitialFocus(true); // 当webview调用requestFocus时为webview设置节点
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webView.loadUrl("file:///android_asset/webpage/quickstart.html");
        // Exposes this activity to page scripts as window.jsquickstart; only methods marked
        // @JavascriptInterface, here callJs, are callable from JavaScript.
        webView.addJavascriptInterface(this, "jsquickstart");
        webView.setWebViewClient(new WebViewClient());
    }

    @JavascriptInterface
    public void callJs() {
        // Interface methods are invoked on a WebView background thread, and WebView methods must
        // run on the UI thread, so the work is posted to the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                boolean isHttps = PreferenceUtil.getBoolean("https_support_old_ver", true, mContext);
                String http = isHttps ? "https" : "http";
                String ip = PreferenceUtil.getIp(mContext);
                int eacpPort = PreferenceUtil.getInt("eacp", ServerConfig.DEFAULT_EACP_PORT, mContext);
                int efastPort = PreferenceUtil.getInt("efast", ServerConfig.DEFAULT_EFAST_PORT, mContext);
                String efsPath = PreferenceUtil.getEfsPath(mContext);
                String ecmsPath = PreferenceUtil.getEcmsPath(mContext);
                // Values are spliced into the call as quoted strings, except for the two ports,
                // which go in as bare numbers. For example, a zh_CN locale, HTTPS, host h and
                // ports 1 and 2 give javascript:quickstart('zh-cn','https','h',1,2,'efs','ecms').
                String filePath = new StringBuilder().append("javascript:quickstart('").append(getLanguageTag())
                        .append("','").append(http).append("','").append(ip).append("',")
                        .append(eacpPort).append(",").append(efastPort).append(",'")
                        .append(efsPath).append("','").append(ecmsPath).append("')").toString();
                webView.loadUrl(filePath);
            }
        });
    }

    /**
     * Joins language and country with a hyphen and lowercases the result, so en_US becomes
     * "en-us"; a locale with no country yields "en-".
     */
    private String getLanguageTag() {
        String tag = null;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringBuilder sb = new StringBuilder();
        sb.append(language).append("-").append(country);
        tag = sb.toString().toLowerCase();
        return tag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_quickstart_back:
                finish();
                playExitAnimation();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        playExitAnimation();
    }

    @Override
    protected void onDestroy() {
        // Detaching first and then stopping, clearing and destroying the WebView releases it; both
        // fields are nulled, so nothing may touch them after this point.
        webViewParent.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webViewParent = null;
        super.onDestroy();
    }
}
