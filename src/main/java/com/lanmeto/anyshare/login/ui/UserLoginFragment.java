/*
 * Runs the account-and-password login screen inside LoginActivity, from building the auth client
 * through to opening the main screen. On creation it reads the stored domain and port (or the
 * latest server history entry) to build an AuthClient, checks whether third-party login is
 * offered, prefills the account, and enables the login button only while both fields hold text. A
 * login click first needs phone-state permission, then runs a chain of callbacks: credentials plus
 * device info, user info, an optional second-factor code dialog, and the optional user-agreement
 * screen. saveLoginInfo then writes preferences, history and the per-account database, and reads
 * the upload part size. Only after that does enterMainActivity stop background work and start one
 * of two main activities. The authClient field must be built before any request, and
 * userInfo/authInfo carry a pending login across the agreement activity's round trip.
 */
package com.lanmeto.anyshare.login.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.login.history.view.ServerHistoryPopWindow;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.setting.ui.LanguageSetActivity;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.DbFileUtil;
import com.lanmeto.anyshare.util.DeviceIdUtil;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.zfive.login.db.Five_UserManager;
import com.lanmeto.anyshare.zfive.transport.logic.Five_UploadAPI;
import com.lanmeto.anyshare.zfive.transport.logic.FiveTransportManager;
import com.lanmeto.anyshare.zfive.imgbackup.logic.FiveImgBackupManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FiveDbFileUtil;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.CommonDbUtil;
import com.lanmeto.libcommon.util.DateUtils;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.util.FiveCommonDbUtil;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.bean.login.OAuthInfo;
import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.bean.error.AuthErrorInfo;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all five clickable views through the one onClick switch; the host must be
 * LoginActivity, because several methods cast context and activity to it.
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pager owned by the host activity; the server-setting link moves it to page 1.
     */
    private ViewPager viewPager;
    private ClipEditText accountEdit;
    private ClipEditText passwordEdit;
    private ASTextView loginButton;
    private ASTextView serverSettingView;
    private ASTextView languageSettingView;
    private ASTextView thirdLoginView;
    /**
     * Non-null only while a third-party login is available; openThirdLogin does nothing while it
     * is null.
     */
    private OAuthInfo oauthInfo;
    private ASTextView sloganView;
    private View accountHistoryLayout;
    private ImageView accountHistoryIcon;

    private ImageView logoImage;

    /**
     * Track whether each input holds non-blank text; the login button is enabled only when both
     * are true.
     */
    private boolean accountFilled = false;
    private boolean passwordFilled = false;

    /**
     * Stays null until initViews or refillLastAccount finds a server address; login, OAuth lookup
     * and user-info requests all go through it, so it has to be built before they run.
     */
    private AuthClient authClient;
    /**
     * Built only in initTransportClient, after a login has succeeded and its tokens are stored.
     */
    private TransportClient transportClient;
    private ServerHistoryPopWindow serverHistoryPopup;
    /**
     * Files handed over by the host in onAttach; they are forwarded to the main activity when
     * non-null.
     */
    ArrayList<UploadFileInfo> uploadFiles;

    @Override
    protected View createContentView() {
        View contentView = View.inflate(context, R.layout.fragment_userlogin, null);
        // The cast fixes LoginActivity as the only supported host.
        viewPager = ((LoginActivity) context).getViewPager();
        accountEdit = (ClipEditText) contentView.findViewById(R.id.et_account);
        passwordEdit = (ClipEditText) contentView.findViewById(R.id.et_password);
        loginButton = (ASTextView) contentView.findViewById(R.id.tv_login);
        serverSettingView = (ASTextView) contentView.findViewById(R.id.tv_serverSetting);
        languageSettingView = (ASTextView) contentView.findViewById(R.id.tv_languageSetting);
        thirdLoginView = (ASTextView) contentView.findViewById(R.id.tv_switchlogin);
        sloganView = (ASTextView) contentView.findViewById(R.id.tv_slogan);
        accountHistoryLayout = contentView.findViewById(R.id.rl_account_history);
        accountHistoryIcon = (ImageView) contentView.findViewById(R.id.iv_account_history);

        loginButton.setOnClickListener(this);
        serverSettingView.setOnClickListener(this);
        languageSettingView.setOnClickListener(this);
        thirdLoginView.setOnClickListener(this);
        accountHistoryLayout.setOnClickListener(this);

        logoImage = (ImageView) contentView.findViewById(R.id.iv_userlogo);

        // Created before bindInputListeners, because that method installs the popup's listener.
        serverHistoryPopup = new ServerHistoryPopWindow(context);
        bindInputListeners();

        // Runs after every view is bound, because the animation toggles their visibility.
        startLoginAnimation();

        return contentView;
    }

    @Override
    protected void initViews() {
        String serverAddress = PrefsUtil.getDomain(context);
        // The eacp port falls back to AppConfig's default, so in practice it is empty only if an
        // empty string was stored.
        String port = PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP_PORT, context);
        // The AuthClient is built here only when both domain and port are stored. If the domain is
        // empty, the latest history entry is saved as the domain and a client is built for it.
        if (authClient == null) {
            if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(port)) {
                String recentAddress = serverHistoryPopup.getLatestHistory();
                if (!TextUtils.isEmpty(recentAddress)) {
                    PrefsUtil.setDomain(context, recentAddress);
                    authClient = new AuthClient(context, recentAddress, port);
                    authClient.loadConfig(context);
                    bindOAuthCallback();
                } else {
                    // With no stored domain and no history there is no server to talk to: the
                    // history icon is hidden, a toast asks for server info, and the method returns
                    // early, leaving authClient null and skipping the account prefill.
                    accountHistoryIcon.setVisibility(View.INVISIBLE);
                    ToastUtil.show(context, R.string.login_set_serverinfo);
                    return;
                }
            } else {
                authClient = new AuthClient(context, serverAddress, port);
                authClient.loadConfig(context);
                bindOAuthCallback();
            }
        }

        // Prefill order: the account saved by the last login comes first. Only if that is empty is
        // the history entry for the current domain used, e.g. an empty saved account plus a
        // history value "u1" puts "u1" in the field with the cursor at its end.
        String account = PrefsUtil.getAccount(context);
        if (!TextUtils.isEmpty(account)) {
            accountFilled = true;
            accountEdit.setText(account);
            accountEdit.setSelection(account.length());
        } else {
            String accountHistory = serverHistoryPopup.getHistoryValue(PrefsUtil.getDomain(context));
            if (!TextUtils.isEmpty(accountHistory)) {
                accountFilled = true;
                accountEdit.setText(accountHistory);
                accountEdit.setSelection(accountHistory.length());
            }
        }

        // setText above already fires the account watcher; passwordFilled changes only through the
        // password watcher, so on first display the button starts disabled.
        if (accountFilled && passwordFilled) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }

        accountEdit.requestFocus();
        // The history dropdown icon is shown only when the popup holds at least one entry for the
        // current domain.
        int matchCount = serverHistoryPopup.getMatchCount(PrefsUtil.getDomain(context));
        accountHistoryIcon.setVisibility(matchCount > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides every input and link, slides the logo in, and in the slide's end callback reveals them
     * all with one shared fade animation, so the form appears only once the logo has settled.
     */
    private void startLoginAnimation() {
        accountEdit.setVisibility(View.INVISIBLE);
        passwordEdit.setVisibility(View.INVISIBLE);
        loginButton.setVisibility(View.INVISIBLE);
        serverSettingView.setVisibility(View.INVISIBLE);
        languageSettingView.setVisibility(View.INVISIBLE);
        sloganView.setVisibility(View.INVISIBLE);
        accountHistoryLayout.setVisibility(View.INVISIBLE);

        Animation slideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom_to_top);
        final Animation fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fading_in);
        logoImage.startAnimation(slideAnimation);
        slideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is restored before the fade starts, because an animation on an
                // INVISIBLE view would not be drawn.
                accountEdit.setVisibility(View.VISIBLE);
                passwordEdit.setVisibility(View.VISIBLE);
                loginButton.setVisibility(View.VISIBLE);
                serverSettingView.setVisibility(View.VISIBLE);
                languageSettingView.setVisibility(View.VISIBLE);
                sloganView.setVisibility(View.VISIBLE);
                accountHistoryLayout.setVisibility(View.VISIBLE);

                accountEdit.startAnimation(fadeAnimation);
                passwordEdit.startAnimation(fadeAnimation);
                loginButton.startAnimation(fadeAnimation);
                serverSettingView.startAnimation(fadeAnimation);
                languageSettingView.startAnimation(fadeAnimation);
                sloganView.startAnimation(fadeAnimation);
                accountHistoryLayout.startAnimation(fadeAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * 获取第三方登录信息（是否开启）
     */
    private void bindOAuthCallback() {
        // Asynchronous; the result decides whether the third-party link is shown and which
        // OAuthInfo openThirdLogin will send.
        authClient.getOAuthInfo(new AuthClient.OAuthInfoCallback() {
            @Override
            public void onSuccess(OAuthInfo oAuthInfo) {
                if (oAuthInfo != null && oAuthInfo.mIsenabled) {
                    // For the "wisedu" and "wisedu_sync" servers this result is not stored;
                    // startOAuthCheck runs a further query, and its result decides visibility
                    // instead.
                    if ("wisedu".equals(oAuthInfo.mAuthserver) || "wisedu_sync".equals(oAuthInfo.mAuthserver)) {
                        startOAuthCheck();
                    } else {
                        thirdLoginView.setVisibility(View.VISIBLE);
                        oauthInfo = oAuthInfo;
                        // Marks info taken straight from this lookup; the values from
                        // startOAuthCheck set the flag to true.
                        oauthInfo.isJingZhiValidate = false;
                    }
                } else {
                    // When OAuth is disabled, missing or the lookup fails, the link is removed
                    // from the layout with GONE and the stored info is cleared.
                    thirdLoginView.setVisibility(View.GONE);
                    oauthInfo = null;
                }
            }

            @Override
            public void onFailure(String s) {
                thirdLoginView.setVisibility(View.GONE);
                oauthInfo = null;
            }
        });

    }

    /**
     * Queries the OAuth config under "auth1" first and, if that fails, under "auth". A success
     * from either query stores the info with isJingZhiValidate true and shows the link. When both
     * fail, the link is hidden with INVISIBLE, which keeps its layout space, unlike GONE in
     * bindOAuthCallback.
     */
    public void startOAuthCheck() {
        authClient.requestOAuthConfig(context, "auth1");
        authClient.setOAuthQueryCallback(new AuthClient.OAuthQueryCallback() {
            @Override
            public void onPrimarySuccess(OAuthInfo oAuthInfo) {
                if (oAuthInfo != null && oAuthInfo.mIsenabled) {
                    oauthInfo = oAuthInfo;
                    oauthInfo.isJingZhiValidate = true;
                    thirdLoginView.setVisibility(View.VISIBLE);
                } else {
                    oauthInfo = null;
                    thirdLoginView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onFallbackSuccess(OAuthInfo oAuthInfo) {
                if (oAuthInfo != null && oAuthInfo.mIsenabled) {
                    oauthInfo = oAuthInfo;
                    oauthInfo.isJingZhiValidate = true;
                    thirdLoginView.setVisibility(View.VISIBLE);
                } else {
                    oauthInfo = null;
                    thirdLoginView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPrimaryFailure(AuthErrorInfo autherror) {
                // Second attempt; its outcome arrives in onFallbackSuccess or onFallbackFailure on
                // the same callback.
                authClient.requestOAuthConfig(context, "auth");
            }

            @Override
            public void onFallbackFailure(AuthErrorInfo authError) {
                oauthInfo = null;
                thirdLoginView.setVisibility(View.INVISIBLE);
            }

        });

    }


    private void initTransportClient() {
        // Every argument is read back from preferences, so saveLoginInfo must store the user and
        // token ids before calling this.
        transportClient = new TransportClient(context, PrefsUtil.getUserId(context),
                PrefsUtil.getTokenId(context), PrefsUtil.getDomain(context), PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP_PORT, context), PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST_PORT, context));
        transportClient.getUploadOption(new TransportClient.OptionCallback() {
            @Override
            public void onPartMinSizeReceived(int size) {
                // Enforces a floor of 4194304 bytes (4 MiB): a server value of 2000000 is stored
                // as 4194304, while 8388608 is stored unchanged.
                if (size > 4194304) {
                    PrefsUtil.putValue("part_min_size", size, context);
                } else {
                    PrefsUtil.putValue("part_min_size", 4194304, context);
                }
                enterMainActivity();
            }

            @Override
            public void onQueryFailed() {
                // A failed option query still stores the floor and continues, so a missing upload
                // option never blocks entry to the main screen.
                PrefsUtil.putValue("part_min_size", 4194304, context);
                enterMainActivity();
            }
        });
    }

    /**
     * Rebuilds authClient for whatever domain and port are now stored, replacing any existing
     * client, then refreshes the history icon. It puts that domain's history account in the field,
     * blanks the password and clears the saved account; with an empty domain nothing changes.
     */
    public void refillLastAccount() {
        String serverAddress = PrefsUtil.getDomain(context);
        String port = PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP_PORT, context);
        if (!TextUtils.isEmpty(serverAddress) && !TextUtils.isEmpty(port)) {
            authClient = new AuthClient(context, serverAddress, port);
            authClient.loadConfig(context);
            bindOAuthCallback();

            int matchCount = serverHistoryPopup.getMatchCount(serverAddress);
            accountHistoryIcon.setVisibility(matchCount > 0 ? View.VISIBLE : View.INVISIBLE);

            String username = serverHistoryPopup.getHistoryValue(serverAddress);
            accountEdit.setText(username);
            passwordEdit.setText("");
            PrefsUtil.setAccount(context, "");
        }
    }
    /**
     * Clears the fields and the stored domain and account; authClient is left as it is.
     */
    public void clearAccountInfo() {
        accountHistoryIcon.setVisibility(View.INVISIBLE);
        accountEdit.setText("");
        passwordEdit.setText("");
        PrefsUtil.setDomain(context, "");
        PrefsUtil.setAccount(context, "");
    }

    /**
     * Single entry from the click handler into the request chain.
     */
    private void login(String name, String pwd) {
        requestLogin(name, pwd);
    }

    /**
     * 登陆请求，成功后获取用户信息
     */
    private void requestLogin(final String account, String pwd) {
        // The checks run before the button is disabled, so an empty field or lost network leaves
        // the form usable; hasEmptyField shows its own toast.
        if (hasEmptyField(account, pwd) || !NetworkUtils.checkNetwork(context)) return;
        // Puts the button into its busy state; every failure path below calls
        // setLoginButtonState(true) to restore it.
        setLoginButtonState(false);

        // buildDeviceInfo returns null if the JSON cannot be built, and that null is passed on as
        // is.
        authClient.login(account, pwd, buildDeviceInfo(), context, new AuthClient.AuthCallback() {
            @Override
            public void onSuccess(AuthInfoNew authInfo) {
                fetchUserInfo(authInfo);
            }

            @Override
            public void onFailure(Exception e, String errmsg) {
                setLoginButtonState(true);
                // Defaults used when errmsg is not JSON: the time-out text, code 0 (which falls to
                // the default case) and a 60-minute lock value.
                String errdetail = ResourceUtil.getString(R.string.login_fail_time_out, context);
                int errorCode = 0;
                int lockTime = 60;
                boolean hasLockTime = false;

                // errcode is assigned before errmsg is read, so a body with errcode but no errmsg
                // keeps that code while errdetail stays the time-out text.
                try {
                    JSONObject errorObj = new JSONObject(errmsg);
                    errorCode = errorObj.getInt("errcode");
                    errdetail = errorObj.getString("errmsg");

                    if (errorObj.has("detail")) {
                        JSONObject detailObj = errorObj.getJSONObject("detail");
                        if (detailObj.has("remainlockTime")) {
                            hasLockTime = true;
                            lockTime = detailObj.getInt("remainlockTime");
                        }
                    }
                } catch (JSONException jsonEx) {
                    // When the body is not JSON and the network is down, nothing further is shown
                    // here; with the network up, code 0 leads to the time-out toast.
                    if (!NetworkUtils.checkNetwork(context)) return;
                }
                // preMessage is a format template; formatErrorMessage and the lock case put a
                // localized reason into its placeholder.
                String preMessage = ResourceUtil.getString(R.string.login_fail_error_head, context);
                // Cases fall into three groups: prefixed toasts, plain toasts, and password-state
                // dialogs (expired, unsafe, initial) that offer the password-change screen. Any
                // other code shows the server's own errmsg.
                switch (errorCode) {
                    case 401021:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_unauthorized));
                        break;
                    case ErrorCodeConstants.DEVICE_IS_DISABLED:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_device_forbidden));
                        break;
                    case ErrorCodeConstants.USER_IS_DISABLED:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_account_disable));
                        break;
                    case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_admin_disable));
                        break;
                    case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                        ToastUtil.show(context, getResources().getString(R.string.login_account_device_android_limited_continue));
                        break;
                    case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                        // With remainlockTime present, that value is formatted into the minutes
                        // message before the prefix is applied, e.g. 15 becomes the "locked, 15
                        // minutes" text inside preMessage.
                        if (hasLockTime) {
                            String des = ResourceUtil.getString(R.string.login_account_locked_xx_minute, context);
                            errdetail = String.format(preMessage, String.format(des, lockTime));
                            ToastUtil.show(context, errdetail);
                        } else {
                            ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_account_locked));
                        }
                        break;
                    case ErrorCodeConstants.PASSWORD_EXPIRE:
                        showLoginFailDialog(ResourceUtil.getString(R.string.login_password_invalid, context));
                        break;
                    case ErrorCodeConstants.PASSWORD_NOT_SAFE:
                        showLoginFailDialog(ResourceUtil.getString(R.string.login_password_unsafe, context));
                        break;
                    case ErrorCodeConstants.PASSWORD_IS_INITIAL:
                        showLoginFailDialog(ResourceUtil.getString(R.string.login_initpwd_notvalid, context));
                        break;
                    case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                        ToastUtil.show(context, R.string.login_fail);
                        break;
                    case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                        ToastUtil.show(context, R.string.login_account_ip_limited);
                        break;
                    case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                        ToastUtil.show(context, R.string.login_account_net_change);
                        break;
                    case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_usebinddevice));
                        break;
                    case 500001:
                        ToastUtil.show(context, formatErrorMessage(preMessage, R.string.login_fail));
                        break;
                    case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                        ToastUtil.show(context, R.string.insufficient_system_resources_to_access);
                        break;
                    default:
                        ToastUtil.show(context, errdetail);
                }


            }
        });
    }

    /**
     * Resolves retId to a string and inserts it into the template message.
     */
    private String formatErrorMessage(String message, int retId) {
        return String.format(message, ResourceUtil.getString(retId, context));
    }

    public void fetchUserInfo(final AuthInfoNew authInfo) {
        // Its callbacks are empty and it runs alongside getUserInfo, so its outcome does not
        // change the login flow.
        authClient.initSession(authInfo.mUserid, authInfo.mTokenid, context, new AuthClient.SessionCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(AuthErrorInfo authError) {
            }

        });

        authClient.getUserInfo(authInfo.mUserid, authInfo.mTokenid, new AuthClient.UserInfoCallback() {
            @Override
            public void onSuccess(final UserInfo user) {
                // Config is reloaded once the server has accepted the token.
                authClient.loadConfig(context);
                Log.i("UserLoginFragment", "是否需要二次认证 " + user.needsecondauth);
                // Users needing a second factor go through getSecondAuthType first; everyone else
                // goes straight to handleUserAgreement.
                if (user.needsecondauth) {
                    if (NetworkUtils.checkNetwork(context)) {
                        authClient.getSecondAuthType(context, new AuthClient.SecondAuthCallback() {
                            @Override
                            public void onAuthType(final String id) {
                                Log.i("UserLoginFragment", "_id " + id);
                                // Only the "cjsjy" type asks for a code in this dialog; any other
                                // type id skips verification and continues to the agreement step.
                                if ("cjsjy".equals(id)) {
                                    // 记录二次认证的有效期限（一天）
                                    PrefsUtil.setSecondAuthExpireTime(context, DateUtils.currentTimeMillis() + 86400000L);
                                    // Reuses the create_file_view layout as a single text input
                                    // for the code.
                                    View nameView = View.inflate(context, R.layout.create_file_view, null);
                                    final EditText fileNameView = (EditText) nameView.findViewById(R.id.et_create_file_name);
                                    fileNameView.setSelection(("" + fileNameView.getText()).length());
                                    fileNameView.setText("");
                                    fileNameView.setHint(R.string.cjsjy_please_enter_verification_code);
                                    final CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, nameView);
                                    builder.setMessage("");
                                    builder.setTitle(ResourceUtil.getString(R.string.cjsjy_enter_verification_code, context));
                                    builder.setOnShowListener(new DialogInterface.OnShowListener() {
                                        @Override
                                        public void onShow(DialogInterface dialog) {
                                            fileNameView.requestFocus();
                                            InputMethodManager imm = (InputMethodManager) fileNameView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);//显示输入框获得焦点后再弹出输入框
                                            imm.showSoftInput(fileNameView, 0);
                                        }
                                    });
                                    // Cancelling abandons this login: the button is restored and
                                    // the stored user and token ids are blanked.
                                    builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            setLoginButtonState(true);
                                            dialog.dismiss();
                                            SystemUtil.hideSoftInput(fileNameView, context);
                                            PrefsUtil.setUserId(context, "");
                                            PrefsUtil.setTokenId(context, "");
                                        }
                                    });
                                    builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // The code is trimmed; an empty code only shows a
                                            // toast and makes no request.
                                            String authCode = ("" + fileNameView.getText()).trim();
                                            if (authCode.isEmpty()) {
                                                ToastUtil.show(context, "输入不能为空");
                                            } else {
                                                SystemUtil.hideSoftInput(fileNameView, context);
                                                if (NetworkUtils.checkNetwork(context)) {
                                                    // Sends the trimmed text typed in the account field,
                                                    // together with the trimmed code, for the type id
                                                    // received above.
                                                    authClient.verifySecondAuth(context, id,
                                                            accountEdit.getText().toString().trim(), fileNameView.getText().toString().trim(), new AuthClient.VerifyCallback() {
                                                                @Override
                                                                public void onSuccess() {
                                                                    // On success the dialog closes and the login
                                                                    // continues with the user and auth info captured
                                                                    // earlier.
                                                                    dialog.dismiss();
                                                                    //验证码通过以后 进行协议同意操作
                                                                    handleUserAgreement(user, authInfo);
                                                                }

                                                                @Override
                                                                public void onFailure(AuthErrorInfo authError) {
                                                                    // Code -101 shows the localized wrong-code message,
                                                                    // any other error shows the server message, and a
                                                                    // null error shows nothing; the dialog stays up for
                                                                    // another attempt.
                                                                    if (authError != null) {
                                                                        if (authError.errorCode == -101) {
                                                                            ToastUtil.show(context, R.string.cjsjy_verification_code_error);//验证码错误
                                                                        } else {
                                                                            ToastUtil.show(context, "" + authError.errorMessage);
                                                                        }
                                                                    }

                                                                }

                                                            });
                                                }
                                            }
                                        }
                                    });
                                    // setCancelable(false) stops Back from closing the dialog by
                                    // itself, so this listener does it, acting only on the first
                                    // press (repeat count 0). It undoes the login the same way the
                                    // cancel button does, and returning false lets the event
                                    // continue.
                                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                                                setLoginButtonState(true);
                                                dialog.dismiss();
                                                SystemUtil.hideSoftInput(fileNameView, context);
                                                //清空userid tokenid
                                                PrefsUtil.setUserId(context, "");
                                                PrefsUtil.setTokenId(context, "");
                                            }
                                            return false;
                                        }
                                    });
                                    builder.setCancelable(false);
                                    builder.create().show();

                                } else {
                                    //进行协议同意操作
                                    handleUserAgreement(user, authInfo);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                // A failed type lookup ends the attempt: the button is restored,
                                // the message shown and the stored ids blanked.
                                setLoginButtonState(true);
                                ToastUtil.show(context, message);
                                //清空userid tokenid
                                PrefsUtil.setUserId(context, "");
                                PrefsUtil.setTokenId(context, "");
                            }

                        });
                    } else {
                        // Without network the attempt is dropped silently apart from restoring the
                        // button and blanking the ids.
                        setLoginButtonState(true);
                        //清空userid tokenid
                        PrefsUtil.setUserId(context, "");
                        PrefsUtil.setTokenId(context, "");
                    }
                } else {
                    handleUserAgreement(user, authInfo);
                }
            }

            @Override
            public void onFailure(Exception ex, String message) {
                // User-info failure restores the button and shows the message; nothing is written
                // to preferences here.
                setLoginButtonState(true);
                ToastUtil.show(context, message);
            }

        });
    }

    /**
     * 保存已登陆用户的信息
     */
    private void saveLoginInfo(UserInfo user, AuthInfoNew authInfo) {
        // Order matters: the account must be stored before the history entry, the old-database
        // cleanup, initLocalDatabase and initUserDir read it back, and initTransportClient comes
        // last because it reads the ids and continues to enterMainActivity.
        Log.i("UserLoginFragment", "usersuccess");
        PrefsUtil.setUserId(context, authInfo.mUserid);
        PrefsUtil.setTokenId(context, authInfo.mTokenid);
        authClient.saveToken(context, authInfo.mUserid, authInfo.mTokenid);

        PrefsUtil.setAccount(context, user.account);
        serverHistoryPopup.addHistory(PrefsUtil.getDomain(context), PrefsUtil.getAccount(context));
        // Replaces the user id stored from authInfo a few lines above with the id from the
        // user-info response.
        PrefsUtil.setUserId(context, user.userid);
        PrefsUtil.putValue("username", user.name, context);
        PrefsUtil.putValue("useremail", user.mail, context);
        PrefsUtil.putValue("usertype", user.usertype, context);
        List<UserInfo.Directdepinfos> directdepinfos = user.directdepinfos;
        // Only the first direct department is kept; with none, the earlier depid and
        // departmentName values stay as they were.
        if (directdepinfos != null && directdepinfos.size() > 0) {
            UserInfo.Directdepinfos deps = directdepinfos.get(0);
            PrefsUtil.putValue("depid", deps.depid, context);
            PrefsUtil.putValue("departmentName", deps.name, context);
        }
        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(context);
        // Runs before initLocalDatabase so a leftover root database is removed before the
        // per-account one is created.
        deleteOldDatabase(sdcardFileUtil, user.account);

        initLocalDatabase(sdcardFileUtil);

        sdcardFileUtil.initUserDir(PrefsUtil.getAccount(context));

        // 跳转页面前初始化 TransportClient
        initTransportClient();
    }

    private void enterMainActivity() {

        // The version flag picks which set of managers is stopped and which main activity opens.
        // Both branches stop photo backup, all transfer tasks and all uploads before starting the
        // new activity. The login activity is then finished, followed by its transition.
        if(FingerprintUtil.isFiveVersion(context)){
            // 停止照片增量同步
            FiveImgBackupManager.getInstance().stopBackup(context);
            // 停止所有任务
            FiveTransportManager.getInstance().stopAllTasks(context);
            // 停止所有上传
            Five_UploadAPI.getInstance().stopAllUploads(context);
            Intent intent = new Intent(activity, Five_MainActivity.class);
            if (uploadFiles != null) {
                intent.putExtra("uploadFileInfos",  uploadFiles);
            }
            startActivity(intent);
            ((LoginActivity) activity).finish();
            ((LoginActivity) activity).applyTransition();
        }else {
            // 停止照片增量同步
            ImgBackupManager.getInstance().stopBackup(context);
            // 停止所有任务
            TransportManager.getInstance().stopAllTasks(context);
            // 停止所有上传
            UploadAPI.getInstance().stopAllUploads(context);
            Intent intent = new Intent(activity, MainActivity.class);
            if (uploadFiles != null) {
                intent.putExtra("uploadFileInfos", uploadFiles);
            }
            startActivity(intent);
            ((LoginActivity) activity).finish();
            ((LoginActivity) activity).applyTransition();
        }

    }

    /**
     * Saves the user record first, which stores the user db id, then creates
     * db/<account>/anyshare.db and points both the common and the file database utilities at it.
     * An account "u1" gives "db/u1/anyshare.db". On IOException the trace is printed and the paths
     * are not set.
     */
    public void initLocalDatabase(SdcardFileUtil sdcardFileUtil) {
        if(FingerprintUtil.isFiveVersion(context)){
            saveFiveUserDb();
            try {
                File dbFile = sdcardFileUtil.createFile("db/" + PrefsUtil.getAccount(context) + "/anyshare.db");
                FiveCommonDbUtil.setDbPath(context, dbFile.getAbsolutePath());

                FiveDbFileUtil.setDbPath(context, dbFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            saveUserDb();
            try {
                File dbFile = sdcardFileUtil.createFile("db/" + PrefsUtil.getAccount(context) + "/anyshare.db");
                CommonDbUtil.setDbPath(context, dbFile.getAbsolutePath());

                DbFileUtil.setDbPath(context, dbFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }



    }

    /**
     * Acts only when a root-level anyshare.db exists: it clears the cache and deletes that file,
     * its journal and the account's db/<account>/anyshare.db. Without the root file nothing is
     * deleted, not even an existing per-account file.
     */
    private void deleteOldDatabase(SdcardFileUtil util, String account) {
        File storeFile1 = util.getFile("anyshare.db");
        File storeFile2 = util.getFile("anyshare.db-journal");
        File storeFile = util.getFile("db/" + account + "/anyshare.db");
        if (storeFile1 != null && storeFile1.exists()) {
            CacheUtil cacheUtil = new CacheUtil(context);
            cacheUtil.clear();
            storeFile1.delete();
            if (storeFile2 != null && storeFile2.exists()) {
                storeFile2.delete();
            }
            if (storeFile != null && storeFile.exists()) {
                storeFile.delete();
            }
        }
    }

    /**
     * Sets the text and clickability only, not enabled; the enabled state stays under the text
     * watchers, so both must allow a click.
     */
    private void setLoginButtonState(boolean enable) {
        loginButton.setText(enable ? ResourceUtil.getString(R.string.login_login, context) : ResourceUtil.getString(R.string.login_logining, context));
        loginButton.setClickable(enable);
        serverSettingView.setClickable(enable);
        languageSettingView.setClickable(enable);
    }

    /**
     * Stops at the first empty value after one toast; called with no values it returns false.
     */
    private boolean hasEmptyField(String... fields) {
        for (int i = 0; i < fields.length; i++) {
            if (TextUtils.isEmpty(fields[i])) {
                ToastUtil.show(context, R.string.login_incomplete_information);
                return true;
            }
        }
        return false;
    }

    /**
     * Describes the device with the manufacturer as name, the model as devicetype, the device id
     * and the app version name; any JSONException makes the whole result null.
     */
    private JSONObject buildDeviceInfo() {
        String udid = DeviceIdUtil.getDeviceId(context);
        String name = Build.MANUFACTURER;
        String devType = Build.MODEL;
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("name", name);
            deviceInfo.put("ostype", 2);
            deviceInfo.put("devicetype", devType);
            deviceInfo.put("udid", udid);
            deviceInfo.put("version", SystemUtil.getVersionName(context));
        } catch (JSONException e) {
            deviceInfo = null;
        }
        return deviceInfo;
    }

    /**
     * The positive button opens UpdatePwdActivity with the typed account and password (request
     * code 3); onActivityResult clears the password when that screen returns
     * CODE_UPDATEPWD_TO_LOGIN.
     */
    private void showLoginFailDialog(String message) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context, 0, null);
        builder.setTitle(ResourceUtil.getString(R.string.dialog_title_loginfail, context)).setMessage(message);
        builder.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_no, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_yes, context), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(context, UpdatePwdActivity.class);
                intent.putExtra("account", accountEdit.getText().toString().trim());
                intent.putExtra("password", passwordEdit.getText().toString().trim());
                startActivityForResult(intent, 3);
                ((LoginActivity) activity).applyTransition();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    private void bindInputListeners() {
        // Picking a history entry replaces the account and blanks the password only when it
        // differs from the current trimmed account, so the same pick keeps a typed password.
        serverHistoryPopup.setListener(new ServerHistoryPopWindow.OnHistoryClick() {
            @Override
            public void onClick(String v) {
                String historyName = accountEdit.getText().toString().trim();
                if (!v.equals(historyName)) {
                    accountEdit.setText(v);
                    passwordEdit.setText("");
                }
            }

            @Override
            public void onShow() {
                accountHistoryIcon.setImageResource(R.drawable.icon_sort_on);
            }

            @Override
            public void onDismiss() {
                accountHistoryIcon.setImageResource(R.drawable.icon_sort_off);
            }

            @Override
            public void onEmpty() {
                accountHistoryIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onHistoryChanged(String value) {
            }

            @Override
            public void onDelete(String value) {
                // Deleting the saved account from history also clears it from preferences, so the
                // next initViews falls back to the history lookup.
                if (PrefsUtil.getAccount(context).equals(value)) {
                    PrefsUtil.setAccount(context, "");
                }
            }
        });

        accountEdit.setOnHasFocusListener(new ClipEditText.OnHasFocusListener() {
            @Override
            public void onHasFocus(View v, boolean hasFocus) {
                int id = v.getId();
                // The focus highlight is drawn on the surrounding history layout, not on the edit
                // text itself.
                accountHistoryLayout.setBackgroundResource(hasFocus && id == R.id.et_account ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
            }
        });

        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty or cleared account disables the button at once, whatever the password
                // holds.
                accountFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the account watcher; this is the only place passwordFilled is set.
                passwordFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Stores the user row for the current account and domain, then saves the row id that
     * getUserDbId returns for that pair, and closes the manager.
     */
    public void saveFiveUserDb() {
        Five_UserManager manager = new Five_UserManager(context);
        manager.saveUser(PrefsUtil.getAccount(context), PrefsUtil.getUserId(context), PrefsUtil.getTokenId(context), PrefsUtil.getDomain(context));
        PrefsUtil.setUserDbId(context, manager.getUserDbId(PrefsUtil.getAccount(context), PrefsUtil.getDomain(context)));
        manager.close();
    }


    /**
     * Same steps as saveFiveUserDb through the non-five UserManager; initLocalDatabase picks
     * between them with the version flag.
     */
    public void saveUserDb() {
        UserManager manager = new UserManager(context);
        manager.saveUser(PrefsUtil.getAccount(context), PrefsUtil.getUserId(context), PrefsUtil.getTokenId(context), PrefsUtil.getDomain(context));
        PrefsUtil.setUserDbId(context, manager.getUserDbId(PrefsUtil.getAccount(context), PrefsUtil.getDomain(context)));
        manager.close();
    }

    /**
     * Same three token-saving steps that open saveLoginInfo, without the user-info part.
     */
    public void saveAuthInfo(AuthInfoNew authInfo) {
        PrefsUtil.setUserId(context, authInfo.mUserid);
        PrefsUtil.setTokenId(context, authInfo.mTokenid);
        authClient.saveToken(context, authInfo.mUserid, authInfo.mTokenid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The host's checkPermission runs the first Runnable with READ_PHONE_STATE granted and
            // the second, a permission tip, otherwise; fields are read only once permission is
            // settled.
            case R.id.tv_login:
                ((LoginActivity) getActivity()).checkPermission(3, Manifest.permission.READ_PHONE_STATE, new Runnable() {
                    @Override
                    public void run() {
                        String name = accountEdit.getText().toString().trim();
                        String pwd = passwordEdit.getText().toString().trim();
                        login(name, pwd);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        FingerprintUtil.showPermissionTip(context, null);
                    }
                });
                break;
            case R.id.tv_serverSetting:
                // Page 1 of the host pager holds the server settings.
                viewPager.setCurrentItem(1, true);
                break;
            case R.id.tv_languageSetting:
                Intent intent = new Intent(context, LanguageSetActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_account_history:
                String server = PrefsUtil.getDomain(context);
                // The dropdown is anchored under the account field and shows entries for the
                // current domain.
                serverHistoryPopup.show(accountEdit, server);
                break;
            case R.id.tv_switchlogin://第三方登陆
                openThirdLogin();

                break;
        }
    }

    /**
     * Starts ThirdLoginActivity with request code 1, passing the OAuth info, the domain and the
     * eacp port, which here falls back to the literal "9998".
     */
    private void openThirdLogin() {
        if (oauthInfo != null) {
            Intent intent = new Intent();
            intent.setClass(activity, ThirdLoginActivity.class);
            intent.putExtra("oauth", oauthInfo);
            intent.putExtra("domain", PrefsUtil.getDomain(context));
            intent.putExtra("eacp", PrefsUtil.getString("eacp", "9998", context));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Stores user and auth info in fields first, because when the agreement activity is started
     * the login resumes from onActivityResult. If terms are accepted or no blocking agreement is
     * returned, saveLoginInfo runs directly; a failed agreement lookup also continues the login.
     */
    private void handleUserAgreement(final UserInfo user, final AuthInfoNew authInfo1) {
        userInfo = user;
        authInfo = authInfo1;
        if (!user.agreedtotermsofuse) {
            authClient.getUserAgreement(context, authInfo1.mUserid, authInfo1.mTokenid, new AuthClient.AgreementCallback() {
                @Override
                public void onAgreement(String agreement, boolean agreementstop) {
                    // agreementstop true means the text must be shown and accepted first (request
                    // code 2); false skips the screen.
                    if (agreementstop) {
                        Intent intent = new Intent(activity, UserAgreementActivity.class);
                        intent.putExtra("agreementText", agreement);
                        intent.putExtra("userid", authInfo1.mUserid);
                        intent.putExtra("tokenid", authInfo1.mTokenid);

                        startActivityForResult(intent, 2);
                    } else {
                        saveLoginInfo(user, authInfo1);
                    }
                }

                @Override
                public void onFailure() {
                    saveLoginInfo(user, authInfo1);
                }

            });
        } else {
            //登录成功  初始化登录信息
            saveLoginInfo(user, authInfo1);
        }
    }

    /**
     * Pending login kept across the agreement activity; filled by handleUserAgreement and read in
     * onActivityResult.
     */
    private UserInfo userInfo;
    private AuthInfoNew authInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reads the host's pending uploads as soon as the fragment attaches, before any login can
        // finish.
        uploadFiles = ((LoginActivity) context).getUploadFileInfos();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode, not requestCode, so each result code decides the action
        // whichever screen returned it.
        switch (resultCode) {
            case ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT:
                // Resumes the interrupted login only if handleUserAgreement stored both objects.
                if (userInfo != null && authInfo != null) {
                    saveLoginInfo(userInfo, authInfo);
                }
                break;
            case ActivityCode.CODE_UPDATEPWD_TO_LOGIN:
                passwordEdit.setText("");
                break;
            default:
                break;
        }
    }
}
