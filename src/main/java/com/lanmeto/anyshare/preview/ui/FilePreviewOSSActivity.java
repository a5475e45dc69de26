/*
 * Shows a file inside a WebView by loading a bundled asset page and letting that page pull its
 * parameters back from Java. The page calls jsobj.callJs(), and PreviewJsBridge answers by calling
 * the page's preview function with the locale, scheme, escaped file ids, server domain and ports,
 * user id and token. createContentView builds the WebView and its container, and initView
 * configures it, so initView relies on createContentView having run first. onDestroy detaches the
 * WebView and then destroys it.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.Locale;

/**
 *
 * 通过网页预览文件的页面
 *
 */
@Route(path = "/file/FilePreviewOSSActivity")
public class FilePreviewOSSActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout webViewContainer;
    private View backButton;
    private ASTextView titleView;
    private ANObjectItem fileItem;
    private WebView webView;

    /**
     * Builds a lower-case language-country tag, e.g. language "zh" and country "CN" give "zh-cn";
     * an empty country leaves a trailing dash such as "en-".
     */
    private String getLocaleTag(){
        String languageTag;
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        languageTag = language.concat("-").concat(country).toLowerCase();
        return languageTag;
    }

    // 转义反斜杠、单引号、百分号和换行符，避免参数破坏js字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled first so the backslashes added by later replacements are not
        // doubled again, e.g. a'b becomes a\'b; String.valueOf turns a null value into the text
        // "null".
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
                .replace("%", "\\x25").replace("\n", "\\n").replace("\r", "\\r")
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    @Override
    public void onBackPressed() {
        // Finishes explicitly after the default handling and applies the shared back transition.
        super.onBackPressed();
        finish();
        overridePreviousTransition();
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null){
            // The item stays null when the activity was started without an intent.
            fileItem = (ANObjectItem) intent.getSerializableExtra("item");
        }
        // Starts cookie syncing and drops session cookies before the preview page is loaded.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();

        // Clears cache and history so earlier page state does not carry into this preview.
        webView.clearCache(true);
        webView.clearHistory();

        WebSettings webSettings = webView.getSettings();

        webView.requestFocusFromTouch();
        // JavaScript is required because the asset page drives the preview and calls back through
        // the bridge.
        webSettings.setJavaScriptEnabled(true);

        // 开启渲染优先
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setUseWideViewPort(true);

        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 不支持缩放

        webSettings.setSupportZoom(false);
        // 不显示缩放工具
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false); // 隐藏缩放按钮
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webSettings.supportMultipleWindows();
        // Cached resources are used even when expired and the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);

        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setNeedInitialFocus(true);
        // 设置JavaScript可以打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // Removes these interface names from the WebView so only the bridge registered below is
        // exposed under a chosen name.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        String url = "file:///android_asset/webpage/preview.html";

        webView.loadUrl(url);
        // Exposes the bridge to the page as window.jsobj.
        webView.addJavascriptInterface(new PreviewJsBridge(), "jsobj");
        webView.setWebViewClient(new WebViewClient());

        if (fileItem != null){
            titleView.setText(fileItem.docname);
        }
    }

    /**
     * 供网页调用的js接口，回调网页的preview方法并传入预览所需的参数
     */
    public class PreviewJsBridge {
        @JavascriptInterface
        public void callJs() {
            // JavascriptInterface calls arrive off the UI thread, so the call into the page is
            // posted back to the WebView's thread. Port values are inserted unquoted and the video
            // flag as true or false, so the page receives them as JavaScript numbers and booleans,
            // e.g.
            // preview('zh-cn','https','<docid>','<name>','<domain>',<eacp>,<efast>,'<uid>','<token>',false,'<otag>').
            // The scheme is https unless the stored flag is false.
            webView.post(() -> webView.loadUrl("javascript:preview('"+getLocaleTag()+"','"+(SharedPreference.getBoolean("https_support_old_ver", true) ? "https" : "http")+"','"+escapeJs(fileItem.docid)+"','"+escapeJs(fileItem.docname)+"','"+SharedPreference.getDomain()+"',"+SharedPreference.getString("eacp", Config.applicationServicePort)+","+SharedPreference.getString("efast", Config.dataServicePort)+",'"+SharedPreference.getUserId()+"','"+SharedPreference.getTokenId()+"',"+(fileItem.getDrawable() == R.drawable.icon_video)+",'"+escapeJs(fileItem.otag)+"')"));
        }
    }


    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_file_previewoss, null);
        webViewContainer = (FrameLayout) view.findViewById(R.id.fl_webview_parent);
        // The WebView is created in code with the application context and added to the layout's
        // container rather than declared in the layout.
        webView = new WebView(getApplicationContext());
        webViewContainer.addView(webView);
        titleView =  (ASTextView)view.findViewById(R.id.tv_previewoss_title);
        backButton = view.findViewById(R.id.ll_previewoss_back);
        backButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_previewoss_back:

                finish();
                overridePreviousTransition();

                break;

            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Detaches the WebView from its parent before stopping and destroying it; the references
        // are then cleared.
        webViewContainer.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webViewContainer = null;
        super.onDestroy();
    }

}
