/*
 * Shows the web page whose address arrives in the intent extra url inside a WebView, under a back
 * bar that closes the screen. initView reads the address first and stops before touching the
 * WebView when it is null or empty, so webView then stays null. Otherwise it clears session
 * cookies, the cache and history, configures the settings and loads the page. The hardware back
 * key walks the page history before falling back to the activity's default handling.
 */
package com.lanmeto.anyshare.third;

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

public class ChaojibiaogeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Assigned only when initView gets a non-empty url and stays null otherwise, which is why
     * onKeyDown checks it.
     */
    private WebView webView;
    private String url = null;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_chaojibiaoge, null);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
        //链接为空不允许进入
        if (TextUtils.isEmpty(url)) {
            // Returning here also leaves ll_back without its click listener.
            return;
        }
        webView = (WebView) findViewById(R.id.chaojibiaoge_webview);

        CookieSyncManager.createInstance(getApplicationContext());  //Create a singleton CookieSyncManager within a context
        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance(); // the singleton CookieSyncManager instance
        cookieSyncManager.startSync();

        CookieManager cookieManager = CookieManager.getInstance();

        // Session cookies are dropped before loading, so the page starts without an earlier
        // session; persistent cookies stay.
        cookieManager.removeSessionCookie(); // remove
        //清缓存
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);

        // 提高渲染的优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件,
        // 若为false,则该WebView不可缩放
        webSettings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.supportMultipleWindows();
        // Cached copies are used whenever present, even if expired, and the network only
        // otherwise; after the cache clear above, the first load comes from the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false); // 禁止访问文件
        webSettings.setSavePassword(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true); //支持自动加载
        webSettings.setDefaultTextEncodingName("utf-8");

        // Drops these named interface objects from the page's JavaScript environment, which
        // JavaScript enabled above could otherwise reach.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        webView.loadUrl(url);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        // Set after loadUrl. A plain WebViewClient keeps followed links inside this WebView
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            // Consumes the key, so the activity stays open while page history remains.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
