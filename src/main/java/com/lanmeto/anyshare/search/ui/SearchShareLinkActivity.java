/*
 * Activity that opens a shared link passed as the "share_link" extra in a WebView from the Tencent
 * smtt library. createContentView builds the WebView in code and attaches it, and initView then
 * clears session cookies, cache and history, configures the settings and adds a scheme to the URL
 * before loading it. A 404 title, a main-frame load error, or no progress callback within 3000 ms
 * each swap the page for an error tip. Downloads are handed to another app, and onDestroy detaches
 * and destroys the WebView.
 */
package com.lanmeto.anyshare.search.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.widget.ASTextView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 分享外链
 */
public class SearchShareLinkActivity extends BaseActivity {
    private FrameLayout webViewParent;
    private ASTextView errorTipView;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Stays true until the first progress callback; the delayed check in initView reads it to
     * decide whether loading never started.
     */
    private boolean progressPending = true;

    @Override
    public void onBackPressed() {
        // This defers to the superclass; back never steps through the page's own history.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("share_link");

            //清除session cookie（仅会话的cookie）
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie(); //清除session cookie
            //清除缓存与历史
            webView.clearCache(true);
            webView.clearHistory();

            WebSettings settings = webView.getSettings();
            webView.requestFocusFromTouch();
            settings.setJavaScriptEnabled(true);//支持JS
            settings.setPluginsEnabled(true);//支持插件
            settings.setPluginState(WebSettings.PluginState.ON);//设置插件状态
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);//设置渲染的优先级
            settings.setUseWideViewPort(true);//将图片调整到适合WebView的大小
            settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
            settings.setSupportZoom(false);//不支持缩放
            settings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
            settings.setDisplayZoomControls(false);//隐藏原生的缩放控件
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//支持自适应屏幕
            settings.supportMultipleWindows();
            settings.setCacheMode(1);//优先使用缓存
            settings.setAllowFileAccess(false);//禁止访问文件
            settings.setSavePassword(false);//不保存密码
            settings.setNeedInitialFocus(true);//当webview调用requestFocus时为webview设置节点
            settings.setJavaScriptCanOpenWindowsAutomatically(true);// 这条让js可以自动打开windows
            settings.setLoadsImagesAutomatically(true);// 加载图片
            settings.setDefaultTextEncodingName("utf-8");


            //url处理
            if (url.length() > 5 && ":".equals(url.substring(4, 5))) {//http:
                if (!"http:".equals(url.substring(0, 5))) {
                    url = "http:" + url;
                }
            } else if (url.length() > 5 && "s".equals(url.substring(4, 5))) {//https:
                if (":".equals(url.substring(5, 6))) {
                    if (url.length() == 6) {
                        url = "https:" + url;
                    }
                } else {
                    url = "https:" + url;
                }
            } else {//http
                // Any other URL, or one of length 5 or less, gets "http:" prepended, e.g.
                // "host/page" becomes "http:host/page".
                url = "http:" + url;
            }

            webView.loadUrl(url);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webview, int i) {
                    // Any progress report, even 0, disarms the delayed error check.
                    progressPending = false;
                    if (i == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(i);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // A title containing "404" is treated as a missing page, even when the server
                    // reported success.
                    if (title.contains("404")) {
                        view.stopLoading();
                        webView.setVisibility(View.GONE);
                        errorTipView.setVisibility(View.VISIBLE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(webView, errorCode, description, failingUrl);
                    // Errors from either overload end here, replacing the page with the error tip.
                    webView.setVisibility(View.GONE);
                    errorTipView.setVisibility(View.VISIBLE);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                    // The request-based overload forwards main-frame errors to the older one, so both
                    // API levels share one error path.
                    if (request.isForMainFrame()) {
                        onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl()
                                .toString());
                    }
                }
            });
            webView.setDownloadListener(new ShareDownloadListener());
        }
        // This check is scheduled even when the intent is null; in that case nothing ever loads,
        // so the error tip appears after 3000 ms.
        webView.postDelayed(() -> {
            if (progressPending) {
                webView.setVisibility(View.GONE);
                errorTipView.setVisibility(View.VISIBLE);
            }
        }, 3000);

    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_search_share_link, null);

        webViewParent = view.findViewById(R.id.fl_search_share_webview_parent);
        errorTipView = view.findViewById(R.id.tv_share_visit_error_tip);
        progressBar = view.findViewById(R.id.pb_share_visit_progressBar);

        // The WebView is created in code and added here, which lets onDestroy detach it before
        // destroying it.
        webView = new WebView(activityContext);
        webViewParent.addView(webView);

        return view;
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Removed from its parent before destroy, so the destroyed view is no longer attached.
            webViewParent.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }


    private class ShareDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The download URL is opened with ACTION_VIEW so another app handles it; if none can,
            // the request is dropped silently.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this download.
            }
        }
    }

}
