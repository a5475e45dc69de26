/*
 * Hosts a password-reset web page from the app's assets in a WebView and bridges it to native
 * code. initContentView builds a FrameLayout holding the WebView. initData configures the WebView,
 * loads the page and registers JsBridge under the name jsobj. The page calls callJS to get back
 * the locale, scheme, host, eacp, efast and icon colour through its forgetPassword function. It
 * calls toastErrorMessage to show a localized toast for a result code, and backToLogin to close
 * the activity. onDestroy tears the WebView down.
 */
package com.lanmeto.anyshare.login.ui;

import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.config.ServerConfig;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.ResourceUtil;
import com.lanmeto.libcommon.utils.SharedPreferencesUtil;
import com.lanmeto.libcommon.utils.ToastUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

/**
 * 忘记密码页面逻辑
 *
 */
@Route(path = "/app/login/ForgetPasswordActivity")
@Instrumented
public class ForgetPasswordActivity extends BaseActivity {


    /**
     * webView and container are created here, and initData, the bridge and onDestroy all use them,
     * so this has to run before those.
     */
    @Override
    public View initContentView() {
        container = new FrameLayout(mContext);
        webView = new WebView(mContext);
        container.addView(webView);
        return container;
    }

    @Override
    public void initData() {
        // ARouter injection happens before anything else reads the activity's fields.
        ARouter.getInstance().inject(this);
        ActivityInitializer.init(this);

        // Passing true also clears the disk cache, so the page and its resources load fresh each
        // time.
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        // Gives the WebView focus so that inputs on the page can take text.
        webView.requestFocusFromTouch();
        // Script must be enabled for the page to run and to reach JsBridge.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // A wide viewport with overview mode fits the page to the screen width; the next three
        // calls turn zoom off.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setCacheMode(0);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
       webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // Enables the page's localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setMixedContentMode(0);
        webSettings.setAppCacheEnabled(true);

        WebView webView1 = webView;
        // The page is shipped in the app's assets under webpage/.
        String url = "file:///android_asset/webpage/forget_password.html";
        if (!(webView1 instanceof View)) {
            webView1.loadUrl(url);
        } else {
            VdsAgent.loadUrl((View) webView1, url);
        }

        // Page script reaches JsBridge as window.jsobj; only methods annotated
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(new JsBridge(), "jsobj");
    }



    /**
     * Inner class, so its methods call the activity's finish, showErrorToast and fields directly.
     */
    public class JsBridge {

        /*
            * 退出该页面（返回到登录页面）
         */
        @JavascriptInterface
        public void backToLogin()
        {
            // Closes this activity; the back stack decides which screen appears next.
            finish();
        }

        /**
         * 忘记密码提示信息
         */
        @JavascriptInterface
        public void toastErrorMessage(int type, int param)
        {
            // Passes a result code from the page, together with an optional numeric parameter, to
            // the toast mapping below.
            showErrorToast(type,param);
        }

        /**
         * web页面调java方法
         */
        @JavascriptInterface
        public void callJS() {
            // The scheme is https when the preference has never been stored. host, eacp and efast
            // also come from shared preferences, with ServerConfig defaults for the last two.
            final String httpPrefix = SharedPreferencesUtil.getBoolean("https_support_old_ver", true, mContext) ? "https" : "http";
            final String host =  SharedPreferencesUtil.getServerHost(mContext);
            final String eacp = SharedPreferencesUtil.getString("eacp", ServerConfig.DEFAULT_EACP, mContext);
            final String efast = SharedPreferencesUtil.getString("efast", ServerConfig.DEFAULT_EFAST, mContext);
            // icon_color goes to the page as a #rrggbb string so the web UI can match the app's
            // colour.
            final String iconColorStr = colorToHex(getResources().getColor(R.color.icon_color));
            // loadUrl is posted through the WebView, so the JavaScript call runs on the UI thread
            // whatever thread the bridge was invoked on.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView1 = webView;
                    // Calls the page's forgetPassword with six single-quoted arguments in this
                    // order: locale tag, scheme, host, eacp, efast and colour, e.g.
                    // forgetPassword('zh-cn','https',…).
                    String url = "javascript:forgetPassword('" + getLocaleTag() + "','" + httpPrefix + "','"+ host+ "','"+ eacp+ "','"+ efast+ "','"+ iconColorStr+ "')";
                    if (!(webView1 instanceof View)) {
                        webView1.loadUrl(url);
                    } else {
                        VdsAgent.loadUrl((View) webView1, url);
                    }
                }
            });
        }
    }

    /**
     * Both fields are created in initContentView and set to null in onDestroy.
     */
    private FrameLayout container;
    private WebView webView;

    /**
     * Maps a code from the page to one toast. A code with no matching case shows the
     * request-timeout message.
     */
    private void showErrorToast(int type, int param) {
        switch (type) {
            // The small codes are literal values, with their names in the trailing comments. Case
            // labels must be compile-time constants, so each ErrorCodeConstants value used below
            // has to be a distinct constant int, or the switch will not compile.
            case 4://ERROR_SMS_EMS_FORMAT_WRONG
                ToastUtil.showToast(mContext, R.string.forgetpwd_sms_ems_format_error);
                break;
            case 5://ERROR_SMS_NUMBER_WRONG
                ToastUtil.showToast(mContext, R.string.forgetpwd_sms_number_error);
                break;
            case 6://ERROR_EMS_ADDRESS_WRONG
                ToastUtil.showToast(mContext, R.string.forgetpwd_ems_address_error);
                break;
            case 7://ERROR_SMS_NOT_CONFIG
                ToastUtil.showToast(mContext, R.string.forgetpwd_sms_not_config);
                break;
            case 8://ERROR_EMS_NOT_CONFIG
                ToastUtil.showToast(mContext, R.string.forgetpwd_ems_not_config);
                break;
            case 9://ERROR_SMS_USER_NOT_LOCAL
                ToastUtil.showToast(mContext, R.string.forgetpwd_sms_not_local_user);
                break;
            case 10://ERROR_EMS_USER_NOT_LOCAL
                ToastUtil.showToast(mContext, R.string.forgetpwd_ems_not_local_user);
                break;
            case 11://ERROR_SMS_NOT_ALLOWED
                ToastUtil.showToast(mContext, R.string.forgetpwd_sms_not_allowed);
                break;
            case 12://ERROR_EMS_NOT_ALLOWED
                ToastUtil.showToast(mContext, R.string.forgetpwd_ems_not_allowed);
                break;
            // Code 13 is the one success message here; the page reports it through the same bridge
            // call as errors.
            case 13://SUCCESS_RESET
                ToastUtil.showToast(mContext, R.string.login_reset_password_success);
                break;
            case 17://ERROR_TWOINFO_NO_SAME
                ToastUtil.showToast(mContext, R.string.forgetpwd_pwd_twice_error);
                break;
            case 18://ERROR_WEBCLOSE_NOT_RESET
                ToastUtil.showToast(mContext, R.string.forgetpwd_close_reset_failed);
                break;
            case 19://ERROR_WEBCLOSE_NOT_SEND
                ToastUtil.showToast(mContext, R.string.forgetpwd_close_send_failed);
                break;
            case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                ToastUtil.showToast(mContext, R.string.login_fail);
                break;
            case ErrorCodeConstants.USER_IS_DISABLED:
                ToastUtil.showToast(mContext, R.string.login_account_disable);
                break;
            case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
                ToastUtil.showToast(mContext, R.string.login_admin_disable);
                break;
            case ErrorCodeConstants.DEVICE_IS_DISABLED://禁止访问
                ToastUtil.showToast(mContext, R.string.login_device_forbidden);
                break;
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE://用户不绑定移动设备
                ToastUtil.showToast(mContext, R.string.login_usebinddevice);
                break;
            case ErrorCodeConstants.PASSWORD_EXPIRE://密码不合法
                ToastUtil.showToastFormat(mContext, R.string.login_password_invalid, mContext);
                break;
            case ErrorCodeConstants.PASSWORD_NOT_SAFE://密码不安全
                ToastUtil.showToast(mContext, R.string.login_password_unsafe);
                break;
            case ErrorCodeConstants.UNUSEFUL_COMMOM_PASSWORD://新密码格式不正确
                ToastUtil.showToast(mContext, R.string.forgetpwd_password_format_error);
                break;
            case ErrorCodeConstants.UNUSEFUL_STRONG_PASSWORD://新密码应不少于%s位
                // Only this case uses param, which fills the %s in the minimum-length string;
                // param 8 puts "8" into the message.
                ToastUtil.showToastText(mContext, String.format(ResourceUtil.getString(R.string.forgetpwd_password_strong_open, mContext), param));
                break;
            case ErrorCodeConstants.UNABLE_TO_UPDATE_PASSWORD:
                ToastUtil.showToast(mContext, R.string.update_not_local_users);
                break;
            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                ToastUtil.showToast(mContext, R.string.login_account_ip_limited);
                break;
            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                ToastUtil.showToast(mContext, R.string.login_account_device_android_limited_continue);
                break;
            case ErrorCodeConstants.PASSWORD_IS_INITIAL:
                ToastUtil.showToastFormat(mContext, R.string.login_initpwd_notvalid, mContext);
                break;
            case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                ToastUtil.showToast(mContext, R.string.login_account_locked);
                break;
            case 401021:
                ToastUtil.showToast(mContext, R.string.login_unauthorized);
                break;
            case ErrorCodeConstants.UNABLE_TO_UPDATE_DEFAULT_PASSWORD://原密码错误
                ToastUtil.showToast(mContext, R.string.forgetpwd_password_originpwd);
                break;
            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                ToastUtil.showToast(mContext, R.string.login_account_net_change);
                break;
            case ErrorCodeConstants.INPUT_VCODE_IS_EMPTY: //请输入验证码
                ToastUtil.showToast(mContext, R.string.login_input_vcode);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_EXPIRED: //验证码已过期
                ToastUtil.showToast(mContext, R.string.login_sms_auth_vcode_expired);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR: //验证码错误
                ToastUtil.showToast(mContext, R.string.login_sms_auth_vcode_error);
                break;
            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS: //系统资源不足
                ToastUtil.showToast(mContext, R.string.insufficient_system_resources_to_access);
                break;
            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE: //IdCard issue
                ToastUtil.showToast(mContext, R.string.login_idcard_unenable);
                break;
            case ErrorCodeConstants.EMS_NOT_BIND: //unbind email
                ToastUtil.showToast(mContext, R.string.forgetpwd_password_ems_not_bind);
                break;
            case ErrorCodeConstants.SMS_NOT_BIND: //unbind sms
                ToastUtil.showToast(mContext, R.string.forgetpwd_password_sms_not_bind);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR_MORE://验证码错误次数过多
                ToastUtil.showToast(mContext, R.string.login_sms_auth_vcode_error_more);
                break;
            case ErrorCodeConstants.SMTP_SERVER_NOT_SET:
                ToastUtil.showToast(mContext, R.string.forgetpwd_send_failed_ems_server_error);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_SET:
                ToastUtil.showToast(mContext, R.string.forgetpwd_send_failed_sms_server_error);
                break;
            // Also reached for unrecognised codes, so a new code needs its own case to get a
            // specific message.
            default:
                ToastUtil.showToast(mContext, R.string.toast_request_time_out);
                break;
        }
    }

    /*
   *获取设备当前语言
   */
    private String getLocaleTag()
    {
        // Builds language-country in lower case: a zh_CN locale gives "zh-cn", and a locale with
        // no country gives "en-" with a trailing dash.
        String locale = "";
        Locale current = getResources().getConfiguration().locale;

        locale = locale.concat(current.getLanguage()).concat("-").concat(current.getCountry());
        locale = locale.toLowerCase();
        return locale;
    }

    @Override
    protected void onDestroy() {
        // The WebView is detached from its container and its loading is stopped before destroy()
        // is called; both fields are then cleared.
        container.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        container = null;
        super.onDestroy();
    }

    /**
     * 获取颜色对应的Hex（#333333）
     */
    public static String colorToHex(int color) {
        // Keeps only red, green and blue, dropping alpha, and pads each to two lowercase hex
        // digits. For 0xFF0A80FF, red 0x0a becomes "0a", giving "#0a80ff".
        StringBuffer buffer = new StringBuffer();
        String RString = Integer.toHexString(Color.red(color));
        buffer.append("#");
        buffer.append(RString.length() == 1 ? "0"+RString : RString);
        String GString = Integer.toHexString(Color.green(color));
        buffer.append(GString.length() == 1 ? "0"+GString : GString);
        String BString = Integer.toHexString(Color.blue(color));
        buffer.append(BString.length() == 1 ? "0"+BString : BString);
        return buffer.toString();
    }
}
