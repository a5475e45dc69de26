/*
 * Runs the authorization round trip with the platform app. startAuthorize checks that the platform
 * package is installed and logged in, then launches its authorization activity for a result,
 * preferring a support Fragment, then a framework Fragment, then the Activity. The host must
 * forward its onActivityResult here; the handler matches the stored request code and turns the
 * result Intent into an AuthListener call. requestCode and listener come from the last
 * startAuthorize call, so one handler serves one attempt at a time.
 */
package cn.com.obmenix.pdk.auth.sso;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import cn.com.obmenix.pdk.auth.AuthListener;
import cn.com.obmenix.pdk.auth.Oauth2AccessToken;
import cn.com.obmenix.pdk.auth.PstoreAuth;
import cn.com.obmenix.pdk.constants.PstoreConstants;
import cn.com.obmenix.pdk.exception.PstoreAuthException;
import cn.com.obmenix.pdk.utils.DebugLog;
import cn.com.obmenix.pdk.utils.PstoreLauncher;

/**
 * Sso 认证的实现类
 */
public class SsoHandler {
    private final static String TAG = "SsoHandler";
    private final static String PSTORE_PACKAGE = "cn.com.obmenix.pstore";
    private final static String SSO_ACTIVITY = "cn.com.obmenix.activity.SsoActivity";
    /**
     * The request codes double as the mode: startSsoActivity sends the SSO command for
     * REQUEST_CODE_SSO and the web command for any other code.
     */
    private final static int REQUEST_CODE_SSO = 10000;
    private final static int REQUEST_CODE_WEB = 10001;

    private Activity activity;
    private Fragment fragment;
    private PstoreAuth pstoreAuth;
    private AuthListener listener;
    private int requestCode;

    private android.support.v4.app.Fragment supportFragment;

    public SsoHandler(Activity activity, PstoreAuth pstoreAuth) {
        this.activity = activity;
        this.pstoreAuth = pstoreAuth;
    }

    /**
     * SupportV4 的 Fragment
     */
    public SsoHandler(android.support.v4.app.Fragment supportFragment, PstoreAuth pstoreAuth) {
        this.supportFragment = supportFragment;
        // The Activity is kept even when launching from a fragment, because the install and login
        // checks need it.
        this.activity = supportFragment.getActivity();
        this.pstoreAuth = pstoreAuth;
    }

    /**
     * Sdk 11的Fragment
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SsoHandler(Fragment fragment, PstoreAuth pstoreAuth) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.pstoreAuth = pstoreAuth;
    }
    
    public void authorize(AuthListener listener) {
        startAuthorize(REQUEST_CODE_SSO, listener);
    }
    
    public void authorizeWebRequest(AuthListener listener) {
        startAuthorize(REQUEST_CODE_WEB, listener);
    }

    /**
     * Type and listener are stored before the checks, since both the error paths and the later
     * result handling use them; error 16 means not installed and 17 means not logged in.
     */
    public void startAuthorize(int type, AuthListener listener) {
        requestCode = type;
        this.listener = listener;

        if (!PstoreLauncher.isPstoreInstalled(activity)) {
            this.listener.onError(new PstoreAuthException(16, 
                    "PLATFORM_NOT_INSTALLED", String.format("平台<%1$s>未安装", PSTORE_PACKAGE)));
            return;
        }
        if (!PstoreLauncher.isPstoreLogged(activity)) {
            // 调用平台登录activity
            PstoreLauncher.launchPstoreAuthorize(activity);
            this.listener.onError(new PstoreAuthException(17,
                    "PLATFORM_NOT_LOGIN", String.format("平台<%1$s>未登录", PSTORE_PACKAGE)));
            return;
        }
        
        startSsoActivity(PSTORE_PACKAGE, SSO_ACTIVITY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logDebug(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode
                        + ", data: " + data);

        // Results with any other request code are ignored, so the host can pass every result
        // through here.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // -100 marks a missing error_code extra; any other value is reported as an error
                // even though the result is RESULT_OK.
                int errCode = data.getIntExtra("error_code", -100);
                String error = data.getStringExtra("error_type");
                String desc = data.getStringExtra("error_desc");
                if (errCode != -100) {
                    listener.onError(new PstoreAuthException(errCode, error, desc));
                    return;
                }

                Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(data.getExtras());
                if (token != null) {
                    DebugLog.logDebug(TAG, "Login Success! uid: " + token.getUid());
                    listener.onSuccess(token);
                } else {
                    DebugLog.logDebug(TAG, "Failed to receive access token by SSO");
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // A cancel that carries data is reported as an error, while a cancel with no data
                // counts as the user backing out.
                if(data != null) {
                    DebugLog.logDebug(TAG, "Login failed: " + data.getStringExtra("error"));
                    listener.onError(new PstoreAuthException(
                            data.getIntExtra("error_code", -100), 
                            data.getStringExtra("error_type"), data.getStringExtra("error_desc")));
                }else {
                    DebugLog.logDebug(TAG, "Login canceled by user.");
                    listener.onCancel();
                }
            }
        }
        return;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean startSsoActivity(String packageName, String className) {
        boolean ret = false;
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        intent.putExtras(pstoreAuth.getParams().getBundle());
        intent.putExtra(PstoreConstants.COMMAND_TYPE_KEY, requestCode == REQUEST_CODE_SSO ? PstoreConstants.COMMAND_TYPE_SSO_AUTHORIZE : PstoreConstants.COMMAND_TYPE_WEB_AUTHORIZE);

        try {
            // Launching from the component the host uses means the result returns to the
            // onActivityResult that forwards it here.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }

            ret = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ret = false;
            listener.onError(new PstoreAuthException(-100, "SSO_ACTIVITY_NOT_FOUND",
                    String.format("平台<%1$s>无法启动授权页面", packageName)));
        }
        return ret;
    }

    
}
