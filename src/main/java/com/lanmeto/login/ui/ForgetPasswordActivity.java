/*
 * Runs the forgot-password flow as a local HTML page inside a WebView and connects that page to
 * native code. createContentView wraps the WebView in a FrameLayout, and initView configures it,
 * loads the asset page and registers JsBridge under the name jsobj. Through that bridge the page
 * asks for its setup values. callJS gathers them from SharedPreference and resources and hands
 * them back by calling the page's forgetPassword function. The page can also close the screen, or
 * send a numeric code that showErrorToast turns into a localized toast. onDestroy detaches and
 * destroys the WebView and then nulls both fields.
 */
package com.lanmeto.login.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.login.R;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.Locale;

/**
 * Registers the activity under this path so other modules open it through ARouter by path instead
 * of by class.
 */
@Route(path = "/login/ForgetPasswordActivity")
public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Kept as a field so onDestroy can detach the WebView from its parent before destroying it.
     */
    private FrameLayout container;
    private WebView webView;

    @Override
    public View createContentView() {
        container = new FrameLayout(activityContext);
        webView = new WebView(activityContext);
        container.addView(webView);
        return container;
    }

    /**
     * ARouter injection runs first, then the WebView is reset and configured, and only after that
     * is the page loaded, so every setting below already applies to that load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        KeyboardResizeHelper.attach(this);
        // Clearing cache and history makes each opening start from a fresh copy of the page with
        // no back stack left from earlier visits.
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocusFromTouch();
        WebSettings webSetting = webView.getSettings();
        // JavaScript has to be on for two things: the page calling jsobj, and the javascript: URL
        // that callJS loads.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSupportZoom(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDisplayZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.supportMultipleWindows();
        webSetting.setCacheMode(0);
        webSetting.setAllowFileAccess(false);
        webSetting.setSavePassword(false);
        webSetting.setNeedInitialFocus(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webSetting.setDomStorageEnabled(true);//设置适应Html5的一些方法
        webSetting.setAllowContentAccess(true);
        webSetting.setMixedContentMode(0);
        webSetting.setAppCacheEnabled(true);

        // The page ships in the app's assets, so no network is needed to show it; only the values
        // pushed by callJS point it at a server.
        webView.loadUrl("file:///android_asset/webpage/forget_password.html");
        // The page reaches the bridge through the global name jsobj, so renaming it here breaks
        // every call from the HTML. Each method marked @JavascriptInterface in JsBridge is
        // callable from the page.
        webView.addJavascriptInterface(new JsBridge(), "jsobj");
    }

    /**
     * The WebView is taken out of its container and stopped before destroy is called. The fields
     * are nulled before super.onDestroy so the destroyed view is not held any longer.
     */
    @Override
    protected void onDestroy() {
        container.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        container = null;
        super.onDestroy();
    }

    /**
     * 忘记密码JS交互H5
     */
    public class JsBridge {
        /**
         * The page calls this to ask for its configuration. The values are read on the calling
         * thread, and only the loadUrl call is moved onto the view's queue.
         */
        @JavascriptInterface
        public void callJS() {
            // Uses https unless the stored flag is explicitly false; a missing key counts as true.
            String protocol = SharedPreference.getBoolean("https_support_old_ver", true) ? "https" : "http";
            // Domain and ports are escaped because each is placed inside single quotes in the
            // script. The ports fall back to the Config defaults when nothing is stored. A null
            // domain is returned unchanged by escapeJs and then appears in the script as the text
            // null.
            String domain = escapeJs(SharedPreference.getDomain());
            String eceport = escapeJs(SharedPreference.getString("eacp", Config.applicationServicePort));
            String efastport = escapeJs(SharedPreference.getString("efast", Config.dataServicePort));
            // The resource colour is turned into #rrggbb text here, before posting, so the
            // Runnable only assembles the string.
            final String color = colorToHex(getResources().getColor(R.color.icon_color));
            // post queues the loadUrl call on the thread that owns the view instead of running it
            // on the bridge caller's thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // The argument order must match the page's forgetPassword signature: locale
                    // code, protocol, domain, application port, data port, colour. For a
                    // Chinese-China locale the first argument is 'zh-cn'.
                    webView.loadUrl("javascript:forgetPassword("
                            + "'" + getLocaleCode() + "',"
                            + "'" + protocol + "',"
                            + "'" + domain + "',"
                            + "'" + eceport + "',"
                            + "'" + efastport + "',"
                            + "'" + color + "')");
                }
            });
        }

        @JavascriptInterface
        public void backToLogin() {
            // Closes this activity; the page uses it to leave the flow.
            finish();
        }

        @JavascriptInterface
        public void toastErrorMessage(int errorCode, int level) {
            showErrorToast(errorCode, level);
        }
    }

    /**
     * 转义后可安全放入JS单引号字符串
     */
    private static String escapeJs(String value) {
        // Null passes through, so callers receive null rather than an empty string.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Maps a code sent by the page to one toast. Plain numbers 4 to 19 and 401021 sit alongside
     * ErrorCodeConstants values. Code 13 shows the reset-success message, so this path also
     * reports success.
     */
    private void showErrorToast(int errorCode, int level) {
        switch (errorCode) {
            case 4:
                ToastUtils.showMessage(R.string.forgetpwd_sms_ems_format_error);
                break;
            case 5:
                ToastUtils.showMessage(R.string.forgetpwd_sms_number_error);
                break;
            case 6:
                ToastUtils.showMessage(R.string.forgetpwd_ems_address_error);
                break;
            case 7:
                ToastUtils.showMessage(R.string.forgetpwd_sms_not_config);
                break;
            case 8:
                ToastUtils.showMessage(R.string.forgetpwd_ems_not_config);
                break;
            case 9:
                ToastUtils.showMessage(R.string.forgetpwd_sms_not_local_user);
                break;
            case 10:
                ToastUtils.showMessage(R.string.forgetpwd_ems_not_local_user);
                break;
            case 11:
                ToastUtils.showMessage(R.string.forgetpwd_sms_not_allowed);
                break;
            case 12:
                ToastUtils.showMessage(R.string.forgetpwd_ems_not_allowed);
                break;
            case 13:
                ToastUtils.showMessage(R.string.login_reset_password_success);
                break;
            case 17:
                ToastUtils.showMessage(R.string.forgetpwd_pwd_twice_error);
                break;
            case 18:
                ToastUtils.showMessage(R.string.forgetpwd_close_reset_failed);
                break;
            case 19:
                ToastUtils.showMessage(R.string.forgetpwd_close_send_failed);
                break;
            case ErrorCodeConstants.SMTP_SERVER_NOT_SET:
                ToastUtils.showMessage(R.string.forgetpwd_send_failed_ems_server_error);
                break;
            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                ToastUtils.showMessage(R.string.insufficient_system_resources_to_access);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_SET:
                ToastUtils.showMessage(R.string.forgetpwd_send_failed_sms_server_error);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_EXPIRED:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_expired);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR_MORE:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error_more);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error);
                break;
            case ErrorCodeConstants.EMS_NOT_BIND:
                ToastUtils.showMessage(R.string.forgetpwd_password_ems_not_bind);
                break;
            case ErrorCodeConstants.SMS_NOT_BIND:
                ToastUtils.showMessage(R.string.forgetpwd_password_sms_not_bind);
                break;
            // default sits in the middle of the switch, but it is still taken only when no case
            // matches, so its position changes nothing.
            default:
                ToastUtils.showMessage(R.string.toast_request_time_out);
                break;
            case ErrorCodeConstants.USER_IS_DISABLED:
                ToastUtils.showMessage(R.string.login_account_disable);
                break;
            case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
                ToastUtils.showMessage(R.string.login_admin_disable);
                break;
            case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                ToastUtils.showMessage(R.string.login_fail);
                break;
            case ErrorCodeConstants.PASSWORD_IS_INITIAL:
                // Only this case and the next pass activityContext along with the string resource.
                ToastUtils.showMessage(R.string.login_initpwd_notvalid, activityContext);
                break;
            case ErrorCodeConstants.PASSWORD_EXPIRE:
                ToastUtils.showMessage(R.string.login_password_invalid, activityContext);
                break;
            case ErrorCodeConstants.PASSWORD_NOT_SAFE:
                ToastUtils.showMessage(R.string.login_password_unsafe);
                break;
            case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                ToastUtils.showMessage(R.string.login_account_locked);
                break;
            case 401021:
                ToastUtils.showMessage(R.string.login_unauthorized);
                break;
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                ToastUtils.showMessage(R.string.login_usebinddevice);
                break;
            case ErrorCodeConstants.UNABLE_TO_UPDATE_PASSWORD:
                ToastUtils.showMessage(R.string.update_not_local_users);
                break;
            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                ToastUtils.showMessage(R.string.login_account_ip_limited);
                break;
            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                ToastUtils.showMessage(R.string.login_account_device_android_limited_continue);
                break;
            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                ToastUtils.showMessage(R.string.login_idcard_unenable);
                break;
            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                ToastUtils.showMessage(R.string.login_device_forbidden);
                break;
            case ErrorCodeConstants.UNUSEFUL_STRONG_PASSWORD:
                // Puts level into the resource's format string. If level is 8, the message shows 8
                // wherever the string has its integer placeholder.
                ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.forgetpwd_password_strong_open), level));
                break;
            case ErrorCodeConstants.UNABLE_TO_UPDATE_DEFAULT_PASSWORD:
                ToastUtils.showMessage(R.string.forgetpwd_password_originpwd);
                break;
            case ErrorCodeConstants.UNUSEFUL_COMMOM_PASSWORD:
                ToastUtils.showMessage(R.string.forgetpwd_password_format_error);
                break;
            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                ToastUtils.showMessage(R.string.login_account_net_change);
                break;
            case ErrorCodeConstants.INPUT_VCODE_IS_EMPTY:
                ToastUtils.showMessage(R.string.login_input_vcode);
                break;
        }
    }

    /**
     * 将颜色值转化为16进制的#XXXXXX格式
     *
     * @param c 颜色值
     * @return 返回16进制的#XXXXXX格式颜色
     */
    public static String colorToHex(int c) {
        // Builds #rrggbb from the red, green and blue channels in that order, held in a, r and g;
        // alpha is dropped. Example: 0xFF0A80FF gives "#0a80ff", in lowercase because
        // Integer.toHexString is used.
        StringBuffer color = new StringBuffer();
        String a = Integer.toHexString(Color.red(c));
        String r = Integer.toHexString(Color.green(c));
        String g = Integer.toHexString(Color.blue(c));

        // Channel values below 16 give a single hex digit. Padding to two digits keeps the result
        // at six digits, so red 10 becomes "0a" rather than "a".
        a = a.length() == 1 ? "0" + a : a;
        r = r.length() == 1 ? "0" + r : r;
        g = g.length() == 1 ? "0" + g : g;

        color.append("#");
        color.append(a);
        color.append(r);
        color.append(g);
        return color.toString();
    }

    /**
     * Builds the language-country code passed as the page's first argument, for example zh and CN
     * become "zh-cn".
     */
    private String getLocaleCode() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringBuilder tagName = new StringBuilder(language);
        // The hyphen is always added, so a locale with no country yields a code such as "en-".
        tagName.append("-").append(country);
        return tagName.toString().toLowerCase();    //语言-国家，小写
    }
}
