/*
 * Shows one web page whose address arrives in the url extra. createContentView builds the WebView,
 * adds it to the layout's frame and wires the back row. initView must run after that because it
 * uses webView: it clears cookies, cache and history, configures the view and loads the URL.
 * onDestroy detaches and destroys the view, and the back row and the back key both finish the
 * screen with overridePreviousTransition.
 */
package com.lanmeto.personal.help;

import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.personal.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class QuickStartActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout webViewParent;
    /**
     * Created in code rather than in the layout, and set to null in onDestroy.
     */
    private WebView webView;

    private View backButton;

    @Override
    public void initView() {
        // Session cookies are removed before loading, so they are not carried from an earlier
        // visit into this page.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        // clearCache(true) also deletes disk files; together with LOAD_NO_CACHE below, each visit
        // fetches the page from the network.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch(); // 支持获取手势焦点
        webSettings.setJavaScriptEnabled(true);
        /**
         * 优先加载可视页面，即有多个页面框架排列时，先加载用户正在看的网页内容。
         */
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Wide viewport plus overview mode lays the page out at its own width, then zooms out to
        // fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        /**
         * 隐藏缩放控制按钮(false)
         */
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /**
         * 查询WebView是否支持多窗口（返回值未使用）
         */
        webSettings.supportMultipleWindows();
        /**
         * 设置webview加载的页面的缓存模式
         * LOAD_NO_CACHE 不使用缓存，只从网络获取数据。
         */
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File access off stops loaded pages from opening file URLs.
        webSettings.setAllowFileAccess(false);
        /**
         * 不保存密码
         */
        webSettings.setSavePassword(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        /**
         * 使用localStorage or sessionStorage开关
         */
        webSettings.setDomStorageEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(0);
        }
        // Removes three JavaScript interfaces by name, so pages cannot call objects registered
        // under those names.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // HelpActivity sets this extra; no fallback address is used when it is absent.
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels that load instead of letting it proceed.
                sslErrorHandler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns the default result, so link navigation stays inside this WebView's
                // normal handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePreviousTransition();
    }

    @Override
    public View createContentView() {
        View contentView = View.inflate(activityContext, R.layout.module_personal_activity_quickstart, null);
        webView = new WebView(this);
        webViewParent = contentView.findViewById(R.id.fl_webview_parent);
        webViewParent.addView(webView);
        backButton = contentView.findViewById(R.id.ll_quickstart_back);
        backButton.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The id check means only the back row closes the screen through this listener.
        if (v.getId() == R.id.ll_quickstart_back) {
            finish();
            overridePreviousTransition();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before stopLoading and destroy. Both fields are
        // nulled before super.onDestroy, so the activity no longer holds the view.
        webViewParent.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webViewParent = null;
        super.onDestroy();
    }
}
