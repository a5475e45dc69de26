/*
 * Opens the link passed in the "share_link" intent extra inside a WebView that the activity builds
 * in code and places in a FrameLayout from its layout. initView clears cookies, cache and history,
 * configures the settings, puts a scheme in front of the link when it seems to lack one, and loads
 * it. A chrome client drives the progress bar, and a view client swaps the page for an error tip
 * on a load error or on a title containing "404". Downloads are handed to another app, and
 * onDestroy detaches and destroys the WebView.
 */
package com.lanmeto.anyshare.zfive.search.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.base.BaseActivity;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class Five_SearchShareLinkActivity extends BaseActivity {
    private FrameLayout webViewParent;
    private WebView webView;
    private Five_ASTextView errorTipView;
    private ProgressBar progressBar;

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.zfive_activity_search_share_link, null);
        webViewParent = (FrameLayout) view.findViewById(R.id.fl_search_share_webview_parent);
        errorTipView = (Five_ASTextView) view.findViewById(R.id.tv_share_visit_error_tip);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_share_visit_progressBar);
        // The WebView is built here in code rather than inflated, then attached to the layout's
        // FrameLayout; onDestroy removes it from that same parent before destroying it.
        webView = new WebView(activityContext);
        webViewParent.addView(webView);
        return view;
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // With no launching intent, nothing is configured or loaded and the WebView stays blank.
        if (null == intent) return;
        String share_link = intent.getStringExtra("share_link");

        // Cookie syncing is started, and session cookies, cache and history are dropped before
        // loading, so each visit starts without state left from an earlier page session.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginsEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // Cached copies are preferred over the network even when expired; because the cache was
        // just cleared, the first load still goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setNeedInitialFocus(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        if (5 < share_link.length()) {
            String indexString = share_link.substring(4, 5);

            if (":".equals(indexString)) {
                if (!"http:".equals(share_link.substring(0, 5))) {
                    share_link = "http:" + share_link;
                }
            } else if ("s".equals(indexString)) {
                final String indexString2 = share_link.substring(5, 6);

                if (":".equals(indexString2)) {
                    if (6 == share_link.length()) {
                        share_link = "https:" + share_link;
                    }
                } else {
                    share_link = "https:" + share_link;
                }
            } else {
                share_link = "http:" + share_link;
            }

        } else {
            share_link = "http:" + share_link;
        }
        webView.loadUrl(share_link);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden, and any lower value shows it again, so a later
                // navigation brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView webView, final String title) {
                super.onReceivedTitle(webView, title);
                // A title containing "404" counts as a failed load: loading stops and the WebView
                // is hidden behind the error tip. The outer field is named explicitly because the
                // parameter shadows it.
                if (title.contains("404")) {
                    webView.stopLoading();
                    Five_SearchShareLinkActivity.this.webView.setVisibility(View.GONE);
                    errorTipView.setVisibility(View.VISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {//oldapi <23
                super.onReceivedError(view, errorCode, description, failingUrl);
                view.setVisibility(View.GONE);
                errorTipView.setVisibility(View.VISIBLE);
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {//api 23使用
                // The API 23+ overload forwards main-frame errors to the older signature, so both
                // paths end in one handler.
                if (request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }
        });
        webView.setDownloadListener(new DownloadStartListener());
    }

    /**
     * 监听下载动作，实现类似系统浏览器的下载功能
     */
    private class DownloadStartListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            // The download URL goes to whichever app handles ACTION_VIEW for it, instead of being
            // downloaded by the WebView.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app can open this download.
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent first, so destroy() runs on a view that is no
        // longer in the view tree.
        webViewParent.removeView(webView);
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed and reported as handled; the WebView's page history is
        // never stepped back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
