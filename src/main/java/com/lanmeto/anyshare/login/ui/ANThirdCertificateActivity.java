/*
 * Runs a third-party sign-in page in an embedded WebView, turns the page's redirect into a server
 * authentication and returns the result to the caller. initViews reads the OAuth settings, domain
 * and eacp from the launching intent, clears cookies and cache, and loads the auth URL.
 * AuthWebViewClient then watches each navigated URL for a ticket or an sso query. Those values go
 * to AuthClient through requestAuth or authWithTicket, whose callbacks post message 170 with the
 * AuthInfoNew, or 171 on failure, to the handler. The handler runs on the main thread: 170 sets
 * the result and finishes the activity, and 171 swaps the page for the error tip.
 */
package com.lanmeto.anyshare.login.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.util.DeviceIdUtil;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.login.OAuthInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.growingio.android.sdk.agent.VdsAgent;
import com.lanmeto.libcommon.global.ActivityCode;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ANThirdCertificateActivity extends BaseActivity {
    private ProgressBar progressBar;
    private FrameLayout webViewParent;
    private ASTextView errorTip;
    private WebView webView;

    /** 重定向次数 */
    private int redirectCount = 1;

    private OAuthInfo oAuthInfo;
    private String domain;
    private String eacp;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.an_third_cer_activity, null);
        webViewParent = (FrameLayout) view.findViewById(R.id.fl_search_share_webview_parent);
        errorTip = (ASTextView) view.findViewById(R.id.tv_share_visit_error_tip);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_share_visit_progressBar);
        // The WebView is created in code and added to webViewParent so onDestroy can detach it
        // before destroying it.
        webView = new WebView(context);
        webViewParent.addView(webView);
        return view;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            oAuthInfo = (OAuthInfo) intent.getSerializableExtra("oauth");
            domain = intent.getStringExtra("domain");
            eacp = intent.getStringExtra("eacp");

            // Clearing session cookies and the cache first makes the sign-in page start without a
            // previous session.
            CookieSyncManager.createInstance(getApplicationContext());
            CookieSyncManager.getInstance().startSync();
            CookieManager.getInstance().removeSessionCookie();
            webView.clearCache(true);
            webView.clearHistory();
            WebSettings settings = webView.getSettings();
            webView.requestFocusFromTouch();
            settings.setJavaScriptEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(true); // 设置可以支持缩放
            settings.setBuiltInZoomControls(true);// 设置出现缩放工具
            settings.setDisplayZoomControls(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.supportMultipleWindows();
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setAllowFileAccess(true);
            settings.setNeedInitialFocus(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadsImagesAutomatically(true);
            // oAuthInfo comes from the intent extra "oauth" and must be present, since its auth
            // URL is loaded directly.
            webView.loadUrl(oAuthInfo.mAuthurl);
            WebView target = webView;
            WebChromeClient client = new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar hides at 100 percent and otherwise shows the current percentage.
                    if(newProgress == 100) progressBar.setVisibility(View.GONE);
                    else {
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(newProgress);
                    }
                }

                @Override
                public void onReceivedTitle(WebView webView, String title) {
                    super.onReceivedTitle(webView, title);
                    // A page title containing 404 is treated as a failed load. The parameter named
                    // webView shadows the field, so the activity's WebView is reached through the
                    // outer this.
                    if (title.contains("404")) {
                        webView.stopLoading();
                        ANThirdCertificateActivity.this.webView.setVisibility(View.GONE);
                        errorTip.setVisibility(View.VISIBLE);
                    }
                }
            };
            if (target instanceof WebView) {
                VdsAgent.setWebChromeClient((WebView) target, client);
            } else {
                target.setWebChromeClient(client);
            }

            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    webView.setVisibility(View.GONE);
                    errorTip.setVisibility(View.VISIBLE);
                }

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            });
            webView.setWebViewClient(new AuthWebViewClient());
        }
    }


    class AuthWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean isThirdLoginLoading = false;
            if(!oAuthInfo.isJingZhiValidate) {
                if(-1 != url.indexOf("ticket")) {
                    // Everything after the first "ticket=" is taken as the ticket; for example,
                    // cb?appId=abc&ticket=xyz gives tickets[1] = xyz.
                    String[] tickets = url.split("ticket=");
                    JSONObject params = new JSONObject();

                    if(redirectCount == 2){
                        String appId = "";
                        // appId is the text between "appId=" and "&ticket=". For
                        // cb?appId=abc&ticket=xyz, the part before &ticket= is cb?appId=abc, and
                        // the part after appId= is abc.
                        if(-1 != url.indexOf("appId")){
                            String paramStr = url.split("&ticket=")[0];
                            String[] appIdParts = paramStr.split("appId=");
                            appId = appIdParts.length > 1 ? appIdParts[1] : "";
                        }

                        try {
                            params.put("ticket", tickets[1]);
                            if(!TextUtils.isEmpty(appId)) {
                                params.put("appId", appId);
                            }
                        } catch (Exception e) {
                            // If the URL has no text after ticket=, reading tickets[1] throws, and
                            // the redirect is dropped without authentication.
                            return isThirdLoginLoading;
                        }

                        requestAuth(params);
                        // This branch returns before loadUrl, so the second ticket URL is never
                        // loaded in the WebView.
                        return isThirdLoginLoading;
                    } else {
                        // The first ticket URL only raises the counter and falls through to
                        // loadUrl below.
                        redirectCount++;
                    }
                } else if(-1 != url.indexOf("sso") && url.split("sso\\?").length > 1) {
                    isThirdLoginLoading = true;
                    // Each pair after sso? becomes a JSON field, split on the first = only. For
                    // example, sso?a=1&b=x=y&c gives a: 1, b: x=y and c: an empty string.
                    String[] ssoParamsStr = url.split("sso\\?")[1].split("&");
                    JSONObject ssoParams = new JSONObject();
                    try {
                        for (String s : ssoParamsStr) {
                            String[] kv = s.split("=", 2);
                            ssoParams.put(kv[0], kv.length > 1 ? kv[1] : "");
                        }
                    } catch (Exception e) {
                    }
                    // The sso branch returns true and does not load the URL, so the page stays
                    // where it is while authentication runs.
                    requestAuth(ssoParams);
                    return isThirdLoginLoading;
                }
                webView.loadUrl(url);
            } else {
                if(-1 != url.indexOf("ticket")) {
                    String[] tickets = url.split("ticket=");
                    if (tickets.length > 1) {
                        authWithTicket(tickets[1]);
                    }
                }
                webView.loadUrl(url);
            }
            return isThirdLoginLoading;
        }

        @Override
        public void onReceivedError(WebView webView, int i, String s, String s1) {
            webView.setVisibility(View.GONE);
            errorTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the collected ticket or sso parameters, along with the device description, to
     * oAuthInfo.mAuthserver. Both outcomes go through the handler rather than touching views
     * directly.
     */
    private void requestAuth(JSONObject thridAuthParams) {
        AuthClient client = new AuthClient(this, domain, eacp);
        client.requestThirdAuth(context, oAuthInfo.mAuthserver, thridAuthParams, clearUserDataAndRestart(), new AuthClient.AuthCallback() {
            @Override
            public void onSuccess(AuthInfoNew authInfoNew) {
                Message msg = Message.obtain();
                msg.obj = authInfoNew;
                msg.what = 170;
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception e, String errorMsg) {
                Message msg = Message.obtain();
                msg.what = 171;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Builds the device description sent with third-party auth: manufacturer as name, ostype 2,
     * model as devicetype, and the device udid. Returns null if any put throws.
     */
    private JSONObject clearUserDataAndRestart() {
        String udid = DeviceIdUtil.getUdid(context);
        String manufacturer = Build.MANUFACTURER;
        String type = Build.MODEL;
        JSONObject params = new JSONObject();
        try {
            params.put("name", manufacturer);
            params.put("ostype", 2);
            params.put("devicetype", type);
            params.put("udid", udid);
        } catch (JSONException exception) {
            params = null;
        }
        return params;
    }

    private void authWithTicket(final String ticket) {
        final AuthClient authClient = new AuthClient(this, domain, eacp);
        try {
            // Tries the ticket with mode auth1 first; the callback set next reacts to its outcome.
            authClient.ticketAuth(this,ticket, oAuthInfo.mRedirectserver,"auth1");
            authClient.setAuthFlowCallback(new AuthClient.AuthFlowCallback() {
                @Override
                public void onAuth1Success(AuthInfoNew authInfoNew) {
                    Message msg = Message.obtain();
                    msg.obj = authInfoNew;
                    msg.what = 170;
                    handler.sendMessage(msg);
                }

                @Override
                public void onAuth1Failure(AuthErrorInfo error) {
                    try {
                        // When auth1 fails, the same ticket is retried with auth, whose success or
                        // failure then ends the flow through onAuthSuccess or onAuthFailure.
                        authClient.ticketAuth(getBaseContext(),ticket,oAuthInfo.mRedirectserver,"auth");
                    } catch (UnsupportedEncodingException e) {
                    }
                }

                @Override
                public void onAuthSuccess(AuthInfoNew authInfoNew) {
                    Message msg = Message.obtain();
                    msg.obj = authInfoNew;
                    msg.what = 170;
                    handler.sendMessage(msg);
                }

                @Override
                public void onAuthFailure(AuthErrorInfo error) {
                    Message msg = Message.obtain();
                    msg.what = 171;
                    handler.sendMessage(msg);
                }
            });
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Created with the no-argument constructor during activity construction on the main thread, so
     * messages posted from AuthClient callbacks are handled there. 170 returns the AuthInfoNew to
     * the caller under result code CODE_THIRD_LOGIN_JUMP and closes the activity; 171 hides the
     * page and shows the error tip.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 170:
                    AuthInfoNew authInfoNew = (AuthInfoNew) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("authinfonew",authInfoNew);
                    setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP,intent);
                    finish();
                    break;
                case 171:
                    webView.setVisibility(View.GONE);
                    errorTip.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, and both happen before
        // super.onDestroy.
        if (webView != null) {
            webViewParent.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }
}
