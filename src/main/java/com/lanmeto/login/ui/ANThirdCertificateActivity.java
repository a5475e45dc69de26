/*
 * Shows a third-party sign-in page in an smtt WebView and turns the page's callback URL into login
 * parameters. initView injects loginProvider, reads the OAuthInfo from the "oauth" extra, clears
 * cookies and cache, configures the WebView and loads mAuthurl. CertWebViewClient checks each
 * navigation and, depending on isJingZhiValidate and mMatchUrl, uses one of three URL parsers to
 * fill a JSON object of parameters. requestLogin sends that object with device details through
 * loginProvider, then either returns the result to the caller or replaces the page with an error
 * tip.
 */
package com.lanmeto.login.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.OAuthInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UUIDUtils;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.login.R;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.regex.Pattern;

/**
 * @describe 第三方集成认证
 */
public class ANThirdCertificateActivity extends BaseActivity {
    /**
     * Set only by ARouter.inject in initView, so it is null before that call and requestLogin must
     * not run earlier.
     */
    @Autowired(name = "/login/LoginProvider")
    LoginProvider loginProvider;
    private WebView webView;
    private FrameLayout webViewParent;
    private ASTextView errorTipView;
    private ProgressBar progressBar;
    private OAuthInfo oAuthInfo; //第三方集成认证实体类
    /**
     * Counts "ticket=" URLs let through before login fires. The branch without mMatchUrl logs in
     * only when this is already 1, so the first ticket URL loads normally and the second one
     * triggers login. Nothing here resets it.
     */
    private int ticketRetryCount = 0;
    private static final int REQUEST_CODE_AUTH = 0xAA;
    private static final int REQUEST_CODE_RETRY = 0xAB;

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.an_third_cer_activity, null);
        webViewParent = view.findViewById(R.id.fl_search_share_webview_parent);
        errorTipView = view.findViewById(R.id.tv_share_visit_error_tip);
        progressBar = view.findViewById(R.id.pb_share_visit_progressBar);
        // The WebView is created in code and added to webViewParent. initView and onDestroy both
        // use it, so this method has to have run before either of them.
        webView = new WebView(activityContext);
        webViewParent.addView(webView);
        return view;
    }

    /**
     * Builds the device description sent with the login: manufacturer as "name", model as
     * "devicetype", the UUIDUtils value as "udid", plus "ostype". If a put throws, the keys added
     * so far are kept and the partial object is returned.
     */
    private JSONObject buildDeviceInfo() {
        String sameUUID = UUIDUtils.getSameUUID(activityContext);
        String deviceName = Build.MANUFACTURER;    //取得手机厂商
        String deviceType = Build.MODEL;     //取得手机产品名
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("name", deviceName);
            deviceInfoJson.put("ostype", 2);
            deviceInfoJson.put("devicetype", deviceType);
            deviceInfoJson.put("udid", sameUUID);
        } catch (JSONException e) {
            //Nothing to do
        }
        return deviceInfoJson;
    }

    @Override
    protected void onDestroy() {
        // Removes the WebView from its parent before stopping and destroying it, then nulls both
        // fields.
        webViewParent.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webViewParent = null;
        super.onDestroy();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        if (intent != null) {
            // The "oauth" extra is required: if it is missing, oAuthInfo is null and reading
            // mAuthurl below throws NullPointerException.
            oAuthInfo = (OAuthInfo) intent.getSerializableExtra("oauth");
            // Clearing session cookies, cache and history means the sign-in page starts without
            // state left from an earlier visit.
            CookieSyncManager.createInstance(getApplicationContext());  //Create a singleton CookieSyncManager within a context
            CookieSyncManager.getInstance().startSync(); // sync the cookie manager 同步。
            CookieManager.getInstance().removeSessionCookie(); // 移除
            webView.clearCache(true);
            webView.clearHistory();
            CookieManager.getInstance().setAcceptCookie(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // This call exists only from Lollipop on, hence the version check. It lets the
                // sign-in page set cookies for other domains.
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            WebSettings webSettings = webView.getSettings();
            webView.requestFocusFromTouch();
            webSettings.setJavaScriptEnabled(true); //Webview调用JavaScript的方法
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setUseWideViewPort(true); //设置此属性，可任意比例缩放
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webSettings.supportMultipleWindows();
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setAllowFileAccess(false);
            webSettings.setSavePassword(false);
            webSettings.setNeedInitialFocus(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //支持通过JS打开新窗口
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setDomStorageEnabled(true); // 开启 DOM storage API 功能
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);         //不加载http及https的混合内容
            webView.loadUrl(oAuthInfo.mAuthurl);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // Any title containing "404" counts as a missing page, so a title such as
                    // "Order 4040" also hides the WebView and shows the error tip.
                    if (title.contains("404")) {//如果访问的页面404
                        view.stopLoading();
                        webView.setVisibility(View.GONE);
                        errorTipView.setVisibility(View.VISIBLE);
                    }
                }
            });
            webView.setWebViewClient(new CertWebViewClient());
        }

    }

    /**
     * Decides for each navigation whether the URL carries login data. Returning true stops the
     * WebView from loading that URL and starts login instead.
     */
    class CertWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only defers to the default handling, so load errors do not show errorTipView. The
            // tip appears only for 404 titles and failed logins.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Three cases: without isJingZhiValidate and mMatchUrl the ticket counter is used;
            // without isJingZhiValidate but with mMatchUrl, URLs under that prefix are parsed;
            // with isJingZhiValidate, any URL with a ticket is parsed.
            if (!oAuthInfo.isJingZhiValidate) {
                if (TextUtils.isEmpty(oAuthInfo.mMatchUrl)) {
                    // 第二次出现ticket时才发起登录
                    if (url.contains("ticket=")) {
                        // Example: the first ticket URL raises the count from 0 to 1 and loads.
                        // The next ticket URL reaches this branch and logs in.
                        if (ticketRetryCount == 1) {
                            String[] split = url.split("ticket=");
                            String[] split1 = url.split("&ticket=");
                            JSONObject extroJson = new JSONObject();
                            String appId = "";
                            if (url.contains("appId")) {
                                String[] ticketSplit = split1[0].split("appId=");
                                appId = ticketSplit.length > 1 ? ticketSplit[1] : "";
                            }
                            try {
                                // For a URL ending in "ticket=", split has one element. The
                                // exception is caught and login still runs with an empty object.
                                extroJson.put("ticket", split[1]);
                                if (!TextUtils.isEmpty(appId)) {
                                    extroJson.put("appId", appId);
                                }
                            } catch (Exception e) {
                                //do nothing
                            }
                            requestLogin(extroJson);
                            return true;
                        } else {
                            ticketRetryCount++;
                        }
                    }
                } else {
                    JSONObject extroJson = new JSONObject();
                    if (url.startsWith(oAuthInfo.mMatchUrl)) {
                        // mMatchUrl is matched literally. Example: mMatchUrl "h/cb" with
                        // "h/cb/x?code=1&state=2" gives {"code":"1","state":"2"}.
                        String[] split1 = url.split(Pattern.quote(oAuthInfo.mMatchUrl));
                        // These array reads sit outside the try, so the URL must have text after
                        // mMatchUrl and a "?" in it. Otherwise the exception leaves this method.
                        String[] split = split1[1].split("\\?");
                        String[] params = split[1].split("&");
                        try {
                            for (String param : params) {
                                String key = param.split("=")[0];
                                // The value is everything after the first "=", so "a=b=c" gives
                                // "b=c". A param without "=" is skipped.
                                if (key.length() == param.length()) {
                                    continue;
                                }
                                extroJson.put(key, param.substring(key.length() + 1));
                            }
                        } catch (Exception e) {
                            //do nothing
                        }
                        // Runs even when no parameter was parsed, and then sends an empty object.
                        requestLogin(extroJson);
                        return true;
                    }
                }

            } else { //精直用户验证
                // Unlike the first branch, the first URL containing "ticket=" triggers login at
                // once, without the counter.
                if (url.contains("ticket=")) {
                    JSONObject extroJson = new JSONObject();
                    // Needs a "?" in the URL, because split[1] is read outside the try and a URL
                    // without one throws out of this method. For "h/cb?ticket=T1&uid=7" the object
                    // is {"ticket":"T1","uid":"7"}.
                    String[] split = url.split("\\?");
                    String[] params = split[1].split("&");
                    try {
                        for (String param : params) {
                            String key = param.split("=")[0];
                            // The value is everything after the first "=", so "a=b=c" gives
                            // "b=c". A param without "=" is skipped.
                            if (key.length() == param.length()) {
                                continue;
                            }
                            // Limit 2 keeps any later "=" signs in the value, matching the
                            // substring used in the mMatchUrl branch.
                            String value = param.split("=", 2)[1];
                            extroJson.put(key, value);
                        }
                    } catch (Exception e) {
                        //do nothing
                    }
                    requestLogin(extroJson);
                    return true;
                }
            }
            return false;
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Passes the newer error callback to the older overload so both go through one
            // handler.
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    private void requestLogin(JSONObject extroJson) {
        // On success, hands the AuthInfoNew back to the caller under "authinfonew" with result
        // code 7702 and closes. On failure, the error message is shown as a toast.
        loginProvider.loginWithAuth(oAuthInfo.thirdPartyId, extroJson, buildDeviceInfo(), new ConvertCallBack<AuthInfoNew>() {
            @Override
            public void onSuccess(@NonNull AuthInfoNew authInfoNew) {
                //返回给登录页面
                Intent intent = new Intent();
                intent.putExtra("authinfonew", authInfoNew);
                setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP, intent);
                finish();
            }

            @Override
            public void onError(@NonNull ApiException e) {
                ToastUtils.showMessage(e.errorMsg);
                // onDestroy nulls webView, so this check skips the view changes when the error
                // arrives after the activity is destroyed.
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                    errorTipView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
