/*
 * Runs the account login screen hosted in LoginActivity. After the logo animation,
 * fetchOAuthConfig decides between a third-party button and the account form. The form is refilled
 * from domain history, gets an image code when preferences ask for one, and enables login only
 * while all four filled flags are true. A password or OTP login passes through
 * loginWithCredentials, fetchUserInfo, an optional device code, checkUserAgreement, completeLogin
 * and fetchPartMinSize to navigateToMain, while SMS and email methods hand off to
 * SmsVcodeActivity. SharedPreference carries domain, account, user and token between these steps,
 * and uuid pairs each image code with the typed answer.
 */
package com.lanmeto.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseFragment;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.OAuthInfo;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.result.Results;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.RSAEncrypt;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.libcommon.widget.SimpleTextWatcher;
import com.lanmeto.libcommon.widget.SoftKeyboardHelper;
import com.lanmeto.login.R;
import com.lanmeto.login.global.requestbean.AuthGetConfigBean;
import com.lanmeto.login.global.requestbean.AuthGetOauthInfoBean;
import com.lanmeto.login.global.requestbean.AuthGetOauthInfoNewBean;
import com.lanmeto.login.global.requestbean.AuthGetVcodeBean;
import com.lanmeto.login.global.requestbean.AuthValidateSecurityDeviceBean;
import com.lanmeto.login.global.requestbean.ConfigGetOemConfigBySectionBean;
import com.lanmeto.login.history.HistoryPopup;
import com.lanmeto.login.logic.LoginRepositoryImpl;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.module.bean.request.FileOptionBean;
import com.lanmeto.modulebase.module.function.ServerChecker;
import com.lanmeto.modulebase.provider.FiveProvider;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener: onClick dispatches on the id of every view registered in
 * createView.
 */
public class UserLoginFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "UserLoginFragment";
    private ClipEditText accountEdit;
    private ClipEditText passwordEdit;
    private ClipEditText dynamicPasswordEdit;
    /**
     * Besides holding the image-code row, its visibility is read by showLoginError to decide
     * whether a failed login must fetch a fresh image code.
     */
    private LinearLayout vcodeLayout;
    private ClipEditText vcodeEdit;
    private ImageView vcodeImage;
    private ASTextView loginButton;
    private ASTextView serverSettingView;
    private ASTextView languageSettingView;
    private ASTextView forgetPasswordView;
    private ASTextView switchLoginView;
    private View accountHistoryLayout;
    private ImageView accountHistoryIcon;
    private View thirdLoginLayout;

    /**
     * Holds a SoftKeyboardHelper attached to the password field in createView; the account history
     * list itself is accountHistoryManager.
     */
    private SoftKeyboardHelper accountPopup;
    private ViewPager viewPager;
    private ImageView logoView;
    private ASTextView sloganView;
    @Autowired(name = "/zfive/FiveProvider")
    FiveProvider fiveProvider;
    @Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;
    @Autowired(name = "/login/LoginProvider")
    LoginProvider loginProvider;

    /**
     * Written by fetchOAuthConfig, fetchOAuthInfo and fetchOAuthInfoNew; while it is null,
     * startThirdLogin returns without opening anything.
     */
    private OAuthInfo oauthInfo;
    private ASTextView thirdLoginView;

    /**
     * True while the third-party button is shown; toggled by the switch-login link and overwritten
     * from server config in applyOAuthInfo.
     */
    private boolean switchLoginMode;
    /**
     * Set only in loadAuthMethod from the auth_method preference, default auth_by_password;
     * handleLogin branches on its value.
     */
    private String authMethod;
    private HistoryPopup accountHistoryManager;
    private TextView agreementView;
    private LinearLayout agreementLayout;
    private CheckBox agreementCheckBox;

    /**
     * authInfo and userInfo are kept so onActivityResult can finish the login with completeLogin
     * once the agreement screen returns; checkUserAgreement writes both before opening it.
     */
    private AuthInfoNew authInfo;
    private UserInfo userInfo;
    /**
     * The account exactly as the user submitted it; completeLogin saves this to history in
     * preference to the account name returned by the server.
     */
    private String accountName;
    /**
     * Pairs the shown image code with the typed answer: cleared in checkLoginVcode, replaced on
     * each successful requestVcode and sent by buildVcodeParams.
     */
    public String uuid;
    /**
     * The login button is enabled only when all four filled flags are true. Inputs that are hidden
     * get their flag forced to true (vcode in showVcode(false), dynamic password in loadAuthMethod
     * outside OTP mode) so they never block the button.
     */
    private boolean accountFilled = false;
    private boolean passwordFilled = false;
    private boolean vcodeFilled = false;
    private boolean dynamicPasswordFilled = false;
    /**
     * Read from the hosting LoginActivity in onAttach and forwarded as a parcelable list to the
     * main activity in navigateToMain.
     */
    ArrayList<UploadFileInfo> uploadFileInfos;

    /**
     * Hides the form while the logo slides in, then shows the server and language links and starts
     * fetchOAuthConfig, whose result brings back the right form elements through applyLoginMode.
     */
    private void playLogoAnimation() {
        Animation slideAnim = AnimationUtils.loadAnimation(fragmentContext, R.anim.slide_from_bottom_to_top);
        logoView.startAnimation(slideAnim);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                accountEdit.setVisibility(View.GONE);
                passwordEdit.setVisibility(View.GONE);
                vcodeEdit.setVisibility(View.GONE);
                vcodeImage.setVisibility(View.GONE);
                loginButton.setVisibility(View.GONE);
                // INVISIBLE keeps these links' layout space, unlike the GONE used for the inputs,
                // so the links reappear in place at the end of the animation.
                serverSettingView.setVisibility(View.INVISIBLE);
                languageSettingView.setVisibility(View.INVISIBLE);
                accountHistoryLayout.setVisibility(View.GONE);

                // In the five version the agreement row is removed completely; handleLogin ticks
                // the checkbox itself there, so the missing row never blocks login.
                if (SystemUtil.isFiveVersion()) {
                    agreementLayout.setVisibility(View.GONE);
                } else {
                    agreementLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                serverSettingView.setVisibility(View.VISIBLE);
                languageSettingView.setVisibility(View.VISIBLE);
                // The form becomes usable only once this request answers: both its success and
                // error branches end in applyOAuthInfo, which shows the third-party button or the
                // account form.
                fetchOAuthConfig();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Wires the history popup callbacks and the four text watchers; it dereferences the views, so
     * it must run after createView has found them.
     */
    private void initListeners() {
        accountHistoryManager.setCallback(new HistoryPopup.PopupCallback() {
            @Override
            public void onHistoryItemClick(String text) {
                // Picking the account already in the field keeps the password; picking a different
                // one clears it so the old password is not sent for the new account.
                if (!text.equals(accountEdit.getText().toString().trim())) {
                    accountEdit.setText(text);
                    passwordEdit.setText("");
                }
            }

            @Override
            public void onHistoryItemRemoved(String text) {
                // Removing the entry that matches the stored account also blanks that preference,
                // so it no longer names a deleted history entry.
                if (SharedPreference.getAccount().equals(text)) {
                    SharedPreference.setAccount("");
                }
            }

            @Override
            public void onHistoryItemAdded(String text) {
            }

            @Override
            public void onDismiss() {
                accountHistoryIcon.setImageResource(R.drawable.icon_sort_off);
            }

            @Override
            public void onShow() {
                accountHistoryIcon.setImageResource(R.drawable.icon_sort_on);
            }

            @Override
            public void onHistoryEmpty() {
                // Hides the history toggle once no entries remain; restoreDomainState can make it
                // visible again.
                accountHistoryIcon.setVisibility(View.INVISIBLE);
            }
        });
        // Highlights the whole account history row, not only the edit text, and only while the
        // focused view is the account field.
        accountEdit.setOnHasFocusListener((v, hasFocus) -> accountHistoryLayout.setBackgroundResource(
                (hasFocus && v.getId() == R.id.et_account) ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal));
        accountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every watcher updates its own flag and reapplies the same four-flag rule; e.g.
                // account typed, password empty, vcode and dynamic flags true still leaves the
                // button disabled.
                accountFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled && vcodeFilled && dynamicPasswordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                passwordFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled && vcodeFilled && dynamicPasswordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        vcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                vcodeFilled = !TextUtils.isEmpty(s);
                if (accountFilled && passwordFilled && vcodeFilled && dynamicPasswordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });

        // The dynamic password watcher uses the SimpleTextWatcher callback, which hands over a
        // String rather than an Editable; the four-flag rule is the same.
        dynamicPasswordEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextTrimmed(String trimmed) {
                dynamicPasswordFilled = !TextUtils.isEmpty(trimmed);
                if (accountFilled && passwordFilled && vcodeFilled && dynamicPasswordFilled) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void initViews() {
        // The guard matters because EventBus throws when the same subscriber registers twice;
        // injection here fills the three provider fields used by logout, navigation and the login
        // flow.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ARouter.getInstance().inject(this);
    }

    /**
     * Restores the last server and its account. getLatest supplies the newest history domain,
     * which is written back as the current domain, and the account saved for that domain fills the
     * field with the cursor at its end. With no history it hides the toggle and asks the user to
     * configure a server first.
     */
    private void restoreDomainState() {
        String lastDomain = accountHistoryManager.getLatest();
        if (!TextUtils.isEmpty(lastDomain)) {
            SharedPreference.setDomain(lastDomain);
            String lastUser = accountHistoryManager.getHistoryValue(SharedPreference.getDomain());
            if (!TextUtils.isEmpty(lastUser)) {
                accountFilled = true;
                accountEdit.setText(lastUser);
                accountEdit.setSelection(lastUser.length());
            }
            // Resets uuid and decides whether the image-code row is shown before any login can use
            // it.
            checkLoginVcode();

            // This check uses only the account and password flags; the text watchers apply the
            // full four-flag rule on the next edit.
            if (accountFilled && passwordFilled) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }

            accountEdit.requestFocus();

            // An index of 0 or below hides the history toggle; e.g. -1 or 0 gives INVISIBLE, 1
            // gives VISIBLE.
            int index = accountHistoryManager.getHistoryIndex(SharedPreference.getDomain());
            accountHistoryIcon.setVisibility(index <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            accountHistoryIcon.setVisibility(View.INVISIBLE);
            ToastUtils.showMessage(R.string.login_set_serverinfo);
        }
    }

    /**
     * Inflates the layout, looks up every view and registers the click listener.
     * setupAgreementText and initListeners need those views first, and playLogoAnimation starts
     * the fetch that finally lays out the form. The cast to LoginActivity means the fragment can
     * only live in that activity.
     */
    @Override
    protected View createView() {
        View view = View.inflate(fragmentContext, R.layout.fragment_userlogin, null);
        viewPager = ((LoginActivity) fragmentContext).getViewPager();
        accountEdit = view.findViewById(R.id.et_account);
        passwordEdit = view.findViewById(R.id.et_password);
        dynamicPasswordEdit = view.findViewById(R.id.et_dynamic_password);
        vcodeLayout = view.findViewById(R.id.ll_login_vcode);
        vcodeEdit = view.findViewById(R.id.et_login_vcode);
        vcodeImage = view.findViewById(R.id.iv_login_vcode);
        loginButton = view.findViewById(R.id.tv_login);
        serverSettingView = view.findViewById(R.id.tv_serverSetting);
        languageSettingView = view.findViewById(R.id.tv_languageSetting);
        sloganView = view.findViewById(R.id.tv_slogan);
        forgetPasswordView = view.findViewById(R.id.tv_forgetPassword);
        switchLoginView = view.findViewById(R.id.tv_switchlogin);
        accountHistoryLayout = view.findViewById(R.id.rl_account_history);
        accountHistoryIcon = view.findViewById(R.id.iv_account_history);
        thirdLoginView = view.findViewById(R.id.tv_third_login);
        accountPopup = new SoftKeyboardHelper(fragmentContext);
        accountPopup.attachTo(passwordEdit);
        vcodeImage.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        serverSettingView.setOnClickListener(this);
        languageSettingView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        switchLoginView.setOnClickListener(this);
        accountHistoryLayout.setOnClickListener(this);
        thirdLoginView.setOnClickListener(this);
        logoView = view.findViewById(R.id.iv_userlogo);
        accountHistoryManager = new HistoryPopup(fragmentContext);
        agreementView = view.findViewById(R.id.tv_user_agreement_and_privacy_policy);
        agreementLayout = view.findViewById(R.id.ll_user_agreement_and_privacy_policy);
        agreementCheckBox = view.findViewById(R.id.cb_user_agreement_and_privacy_policy);
        thirdLoginLayout = view.findViewById(R.id.cl_switchlogin);
        setupAgreementText();
        initListeners();
        playLogoAnimation();
        // The agreement box starts unticked on every new view, so the user must accept again
        // before a password, OTP, SMS or email login.
        agreementCheckBox.setChecked(false);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        // The cast here also ties the fragment to LoginActivity; the upload list is read once and
        // only forwarded later.
        super.onAttach(context);
        uploadFileInfos = ((LoginActivity) context).getUploadFileInfos();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on resultCode, not requestCode: the agreement screen's code finishes a login
        // paused in checkUserAgreement, and the password-update code clears the old password.
        switch (resultCode) {
            case ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT:
                // Both fields are set only after checkUserAgreement ran, so this code arriving
                // without a paused login does nothing.
                if (userInfo != null && authInfo != null)
                    completeLogin(userInfo, authInfo);
                break;

            case ActivityCode.CODE_UPDATEPWD_TO_LOGIN:
                passwordEdit.setText("");
                break;
        }

    }

    public void clearAccountInfo() {
        // Clears both fields and blanks the stored domain and account; the history entries
        // themselves are left as they are.
        accountHistoryIcon.setVisibility(View.INVISIBLE);
        accountEdit.setText("");
        passwordEdit.setText("");
        SharedPreference.setDomain("");
        SharedPreference.setAccount("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews so the bus stops delivering events to a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    public void tryAutoLogin() {
        // Acts only when both domain and eacp port are stored. It logs out the current session (on
        // success setting ServerChecker checking), fills the account saved for that domain, clears
        // the password and the stored account, then refetches the OAuth config to lay out the form
        // again; no credentials are submitted.
        String domain = SharedPreference.getDomain();
        String eacp = SharedPreference.getEacp();
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(eacp)) {
            return;
        }
        loginProvider.logout(new EmptyCallBack() {
            @Override
            public void onSuccess() {
                ServerChecker.setChecking(true);
            }

            @Override
            public void onError(@NonNull ApiException e) {

            }
        });
        accountEdit.setText(accountHistoryManager.getHistoryValue(domain));
        passwordEdit.setText("");
        SharedPreference.setAccount("");
        fetchOAuthConfig();
    }

    @Override
    public void onClick(View view) {
        // The login branch trims all four inputs before handing them to handleLogin.
        int id = view.getId();
        if (id == R.id.tv_login) {
            handleLogin(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim(),
                    vcodeEdit.getText().toString().trim(), dynamicPasswordEdit.getText().toString().trim());
        } else if (id == R.id.tv_serverSetting) {
            viewPager.setCurrentItem(1, true);
        } else if (id == R.id.tv_switchlogin) {
            // Flips between the third-party button and the account form; applyLoginMode(false)
            // also reloads history, image-code state and auth method.
            switchLoginMode = !switchLoginMode;
            applyLoginMode(switchLoginMode);
        } else if (id == R.id.tv_languageSetting) {
            ARouter.getInstance().build("/personal/LanguageSetActivity").navigation();
        } else if (id == R.id.rl_account_history) {
            accountHistoryManager.show(accountEdit, SharedPreference.getDomain());
        } else if (id == R.id.iv_login_vcode) {
            requestVcode();
        } else if (id == R.id.tv_forgetPassword) {
            ARouter.getInstance().build("/login/ForgetPasswordActivity").navigation(fragmentContext);
        } else if (id == R.id.tv_third_login) {
            startThirdLogin();
        }
    }

    private void startThirdLogin() {
        // Does nothing until a config fetch has set oauthInfo. Otherwise it passes the config,
        // domain and eacp port (the default "9998" when none is stored) to the third-party
        // certificate screen with request code 1.
        if (oauthInfo == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(hostActivity, ANThirdCertificateActivity.class);
        intent.putExtra("oauth", oauthInfo);
        intent.putExtra("domain", SharedPreference.getDomain());
        intent.putExtra("eacp", SharedPreference.getString("eacp", "9998"));
        startActivityForResult(intent, 1);
    }

    private void requestVcode() {
        // Sends the current uuid to get a new image code. On success both uuid and image are read
        // with getString, so a reply lacking either key only prints the stack trace and keeps the
        // old image; uuid is replaced before showVcode so the next login pairs the typed answer
        // with the new image.
        AuthGetVcodeBean authGetVcodeBean = new AuthGetVcodeBean(uuid);
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true)
                .build().postObject(authGetVcodeBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject json = new JSONObject(resource.data);
                                    String newUuid = json.getString("uuid");
                                    String vcodeData = json.getString("vcode");
                                    uuid = newUuid;
                                    showVcode(true, vcodeData);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case ERROR:
                                // A failed request only shows the cause message; the old image and
                                // uuid stay.
                                ToastUtils.showMessage(resource.exception.causeMsg);
                                break;
                        }
                    }
                });
    }

    private void loadAuthMethod() {
        // OTP mode shows the dynamic password field and marks it unfilled; every other method
        // hides it and sets its flag true so it cannot block login; e.g. auth_by_sms gives a GONE
        // field and dynamicPasswordFilled true.
        authMethod = SharedPreference.getString("auth_method", "auth_by_password");
        boolean otpMode = "auth_by_OTP".equals(authMethod);
        dynamicPasswordEdit.setText("");
        dynamicPasswordEdit.setVisibility(otpMode ? View.VISIBLE : View.GONE);
        // Assigned after setText so this value wins over whatever the watcher computed for the
        // emptied field.
        dynamicPasswordFilled = !otpMode;
    }

    /**
     * Builds the agreement sentence with two clickable, underlined grey links, and underlines the
     * whole switch-login label.
     */
    private void setupAgreementText() {
        // Both links check the network first and open the same H5 page route, differing only in
        // the about_h5 key.
        ClickableSpan clickAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    ARouter.getInstance().build("/personal/AboutH5").withString("about_h5", "user_agreement").navigation();
                    baseActivity.overrideNextTransition();
                }
            }
        };
        ClickableSpan clickPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (NetWorkCheckUtils.checkBeforeSendReq()) {
                    ARouter.getInstance().build("/personal/AboutH5").withString("about_h5", "privacy_policy").navigation();
                    baseActivity.overrideNextTransition();
                }
            }
        };
        String agreementLabel = ValuesUtil.getString(R.string.login_user_agreement);
        String privacyLabel = ValuesUtil.getString(R.string.login_privacy_policy);
        String fullText = ValuesUtil.getFormatString(R.string.login_user_agreement_privacy_policy, agreementLabel, privacyLabel);
        // Span bounds come from finding each label in the formatted sentence, so both labels must
        // occur in it, otherwise indexOf yields -1 and setSpan throws; e.g. a label of length 4
        // found at 10 spans 10 to 14.
        int agreementStart = fullText.indexOf(agreementLabel);
        int agreementEnd = agreementStart + agreementLabel.length();
        int privacyStart = fullText.indexOf(privacyLabel);
        int privacyEnd = privacyStart + privacyLabel.length();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(fullText);
        spannableStringBuilder.setSpan(clickAgreement, agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), agreementStart, agreementEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(ValuesUtil.getColor(R.color.GRAY_969696)), agreementStart, agreementEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(clickPrivacy, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new UnderlineSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(ValuesUtil.getColor(R.color.GRAY_969696)), privacyStart, privacyEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps in a TextView.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());
        agreementView.setText(spannableStringBuilder);
        String text = ValuesUtil.getString(R.string.login_switchlogin);
        SpannableString content = new SpannableString(text);
        content.setSpan(new UnderlineSpan(), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        switchLoginView.setText(content);
    }

    private void checkLoginVcode() {
        // uuid is cleared first so a pairing from an earlier image is never sent with a new login.
        uuid = "";
        boolean loginVcode = SharedPreference.getIsLoginVcode();
        int loginVcodeCount = SharedPreference.getLoginVcodeCount();
        // An image code is fetched only when login vcode is switched on and the stored count is
        // exactly 0; e.g. switched on with count 2 hides the row and marks vcodeFilled true.
        if (loginVcode && loginVcodeCount == 0) {
            requestVcode();
        } else {
            showVcode(false, null);
        }
    }

    private void updateAgreementVisibility() {
        // Reapplied after each mode change, since the animation start hid or blanked the row
        // earlier.
        if (SystemUtil.isFiveVersion()) {
            agreementLayout.setVisibility(View.GONE);
        } else {
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    //检测更新
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleStickyEvent(Results.UpdateResult result) {
        // Removing the sticky event first means it is handled once and not delivered again on the
        // next registration.
        EventBus.getDefault().removeStickyEvent(result);
        // With an update and a configured domain it only sets ServerChecker checking; otherwise an
        // attached updateInfo shows the update dialog here.
        if (result.hasUpdate && !TextUtils.isEmpty(SharedPreference.getDomain())) {
            ServerChecker.setChecking(true);
        } else if (null != result.updateInfo) {
            ServerChecker.showUpdateDialog(fragmentContext, result.updateInfo);
        }
    }

    public void fetchOAuthInfoNew(String thirdPartyId) {
        // On success an enabled config becomes oauthInfo, tagged with the given id and
        // isJingZhiValidate, and the third-party row shows; a disabled one clears both. A request
        // error falls back to fetchOAuthInfo with the same id, and a parse error keeps the earlier
        // state.
        AuthGetOauthInfoNewBean infoBean = new AuthGetOauthInfoNewBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true)
                .build().postObject(infoBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    OAuthInfo info = new OAuthInfo(resource.data);
                                    if (info.mIsenabled) {
                                        oauthInfo = info;
                                        oauthInfo.thirdPartyId = thirdPartyId;
                                        oauthInfo.isJingZhiValidate = true;
                                        thirdLoginLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        oauthInfo = null;
                                        thirdLoginLayout.setVisibility(View.INVISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case ERROR:
                                fetchOAuthInfo(thirdPartyId);
                                break;
                        }
                    }
                });
    }

    private void setLoginButtonState(boolean enabled) {
        // false marks a request in flight: the button shows the logging-in label and, with the
        // server and language links, stops taking clicks. Every failure path calls this with true,
        // otherwise the form stays locked.
        loginButton.setText(enabled ? ValuesUtil.getString(R.string.login_login) : ValuesUtil.getString(R.string.login_logining));
        loginButton.setClickable(enabled);
        serverSettingView.setClickable(enabled);
        languageSettingView.setClickable(enabled);
    }

    // Encrypts with the server's RSA public key; on failure the plain text is returned.
    private String encryptPassword(String password, Context context) {
        RSAEncrypt rsaEncrypt = new RSAEncrypt(context);
        try {
            rsaEncrypt.loadPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r"
                    + "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r"
                    + "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r"
                    + "OQE5VFOIXPVTaa25mQIDAQAB\r");
            // getBytes uses the platform default charset, and Base64.DEFAULT wraps the encoded
            // output with line breaks.
            byte[] encodedData = rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), password.getBytes());
            password = Base64.encodeToString(encodedData, Base64.DEFAULT);
        } catch (AnyShareException e) {
        }
        return password;
    }

    private void fetchPartMinSize() {
        // Asks the efast port for partminsize and stores it under part_min_size. Parse and request
        // errors store 4194304 too, and both the SUCCESS and ERROR branches then call
        // navigateToMain, so a failed lookup does not stop the login.
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).reLoginAllowed(true)
                .build().postObject(new FileOptionBean(), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject json = new JSONObject(resource.data);
                                    // 4194304 (4 × 1024 × 1024) is both the default and the floor;
                                    // e.g. 1048576 becomes 4194304 while 8388608 is kept.
                                    int partminsize = json.optInt("partminsize", 4194304);
                                    if (partminsize <= 4194304)
                                        partminsize = 4194304;
                                    SharedPreference.putInt("part_min_size", partminsize);
                                } catch (JSONException e) {
                                    SharedPreference.putInt("part_min_size", 4194304);
                                }
                                navigateToMain();
                                break;

                            case ERROR:
                                SharedPreference.putInt("part_min_size", 4194304);
                                navigateToMain();
                                break;
                        }
                    }
                });
    }

    private void navigateToMain() {
        // Both branches open a main activity with the upload list, finish the login activity and
        // override its transition. The five version also starts a data refresh, now or on
        // connection; the other forwards message extras.
        if (SystemUtil.isFiveVersion()) {
            if (netServiceHelper.isNetworkReady()) {
                fiveProvider.refreshData();
            } else {
                // The refresh is deferred to the connection callback rather than skipped, so the
                // five main screen still gets data once the network is ready.
                netServiceHelper.setConnectionCallback(() -> {
                    fiveProvider.refreshData();
                });
            }
            ARouter.getInstance().build("/zfive/main/Five_MainActivity").withParcelableArrayList("uploadFileInfos", uploadFileInfos).navigation();
            hostActivity.finish();
            ((LoginActivity) hostActivity).overrideNextTransition();
        } else {
            Postcard fragpostcard = ARouter.getInstance().build("/main/MainActivity").withParcelableArrayList("uploadFileInfos", uploadFileInfos);
            // The message extras are copied from the login activity's intent only when hasMessage
            // is true; otherwise the postcard carries just the upload list.
            if (getActivity().getIntent().getBooleanExtra("hasMessage", false)) {
                fragpostcard
                        .withBoolean("hasMessage", true)
                        .withString("messageType", getActivity().getIntent().getStringExtra("messageType"))
                        .withString("messageId", getActivity().getIntent().getStringExtra("messageId"));
            }
            fragpostcard.navigation();
            hostActivity.finish();
            ((LoginActivity) hostActivity).overrideNextTransition();
        }
    }

    private void applyOAuthInfo(OAuthInfo info) {
        // Falls back to the login_thirdlogin string when the server sends no button text.
        String text = info.loginButtonText;
        thirdLoginView.setText(TextUtils.isEmpty(text) ? ValuesUtil.getString(R.string.login_thirdlogin) : text);
        // Third-party mode needs the feature on and not hidden; e.g. openThirdAuth true and
        // hideThirdLogin false give third-party mode, while hideThirdLogin true gives the account
        // form. hideLogin additionally hides the row.
        boolean hasThirdAuth = info.openThirdAuth && !info.hideThirdLogin;
        thirdLoginLayout.setVisibility(hasThirdAuth && !info.hideLogin ? View.VISIBLE : View.GONE);
        // Keeps the toggle in step with the applied mode so the next switch-login tap flips from
        // the right state.
        switchLoginMode = hasThirdAuth;
        applyLoginMode(hasThirdAuth);

        // autoCasRedirect opens the third-party screen straight away, except in the five version.
        if (info.autoCasRedirect && !SystemUtil.isFiveVersion()) {
            startThirdLogin();
        }
    }

    private void fetchOAuthConfig() {
        // Logs out any session, then reads the auth config. A thirdauth object marks third-party
        // auth available and copies its id and config fields into a new OAuthInfo; without it
        // openThirdAuth is false. Parse and request errors install a fresh OAuthInfo, so
        // applyOAuthInfo runs on every SUCCESS or ERROR result and the form is laid out again.
        loginProvider.logout(null);
        AuthGetConfigBean req = new AuthGetConfigBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true)
                .build().postObject(req, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject obj = new JSONObject(resource.data);
                                    OAuthInfo info = new OAuthInfo();
                                    JSONObject thirdObj = obj.optJSONObject("thirdauth");
                                    if (null != thirdObj) {
                                        info.openThirdAuth = true;
                                        info.thirdPartyId = thirdObj.optString("id");
                                        JSONObject configObj = thirdObj.optJSONObject("config");
                                        if (null != configObj) {
                                            info.mAuthurl = configObj.optString("authServer");
                                            // The optBoolean defaults differ here: with the key
                                            // missing, mIsenabled becomes true (false negated)
                                            // while hideThirdLogin becomes true.
                                            info.mIsenabled = !configObj.optBoolean("hideThirdLogin");
                                            info.mRedirectserver = configObj.optString("appKey");
                                            info.mMatchUrl = configObj.optString("matchUrl");
                                            info.hideLogin = configObj.optBoolean("hideLogin", false);
                                            info.hideThirdLogin = configObj.optBoolean("hideThirdLogin", true);
                                            info.loginButtonText = configObj.optString("loginButtonText");
                                            info.autoCasRedirect = configObj.optBoolean("autoCasRedirect", false);
                                        }
                                    } else {
                                        info.openThirdAuth = false;
                                    }
                                    oauthInfo = info;
                                    applyOAuthInfo(oauthInfo);
                                } catch (JSONException e) {
                                    oauthInfo = new OAuthInfo();
                                    applyOAuthInfo(oauthInfo);
                                }
                                break;

                            case ERROR:
                                oauthInfo = new OAuthInfo();
                                applyOAuthInfo(oauthInfo);
                                break;
                        }
                    }
                });
    }

    public void fetchOAuthInfo(String thirdPartyId) {
        // Handles a reply like fetchOAuthInfoNew, with the older request bean. A request error is
        // final here: oauthInfo is cleared and the third-party row hidden, with no further
        // fallback.
        AuthGetOauthInfoBean infoBean = new AuthGetOauthInfoBean();
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true)
                .build().postObject(infoBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    OAuthInfo info = new OAuthInfo(resource.data);
                                    if (info.mIsenabled) {
                                        oauthInfo = info;
                                        oauthInfo.thirdPartyId = thirdPartyId;
                                        oauthInfo.isJingZhiValidate = true;
                                        thirdLoginLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        oauthInfo = null;
                                        thirdLoginLayout.setVisibility(View.INVISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;

                            case ERROR:
                                oauthInfo = null;
                                thirdLoginLayout.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                });
    }

    private void handleLogin(String account, String password, String vcode, String dynamicPassword) {
        // Returns early when the network check fails. Password and OTP methods submit directly,
        // while SMS and email first request a code and continue in the SMS screen. Each route
        // needs the agreement box ticked, else a toast names both documents; any other authMethod
        // value does nothing.
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }
        if (SystemUtil.isFiveVersion()) {
            // The five version has no agreement row, so the box is ticked here to let the checks
            // below pass.
            agreementCheckBox.setChecked(true);
        }
        switch (authMethod) {
            case "auth_by_password":
            case "auth_by_OTP":
                if (agreementCheckBox.isChecked()) {
                    loginWithCredentials(account, password, vcode, dynamicPassword);
                } else {
                    ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.login_notice_user_agreement_privacy_policy,
                            ValuesUtil.getString(R.string.login_user_agreement), ValuesUtil.getString(R.string.login_privacy_policy)));
                }
                break;

            case "auth_by_sms":
            case "auth_by_email":
                if (agreementCheckBox.isChecked()) {
                    // SMS and email send an empty dynamic password; the typed password is still
                    // encrypted inside requestSmsVcode.
                    requestSmsVcode(account, password, "");
                } else {
                    ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.login_notice_user_agreement_privacy_policy,
                            ValuesUtil.getString(R.string.login_user_agreement), ValuesUtil.getString(R.string.login_privacy_policy)));
                }
                break;
        }
    }

    private void completeLogin(UserInfo info, AuthInfoNew ain) {
        // Stores the ids, asks the provider for a code and records the account, then saves history
        // under the domain with the typed name preferred over the server's. It also stores profile
        // fields, the user id from the profile last, and rebuilds the local database files and
        // account folder before fetchPartMinSize, whose callback navigates away.
        SharedPreference.setUserId(ain.mUserid);
        SharedPreference.setTokenId(ain.mTokenid);
        loginProvider.requestCode(ain.mUserid, ain.mTokenid, (ConvertCallBack) null);
        SharedPreference.setAccount(info.account);
        accountHistoryManager.saveHistory(SharedPreference.getDomain(), TextUtils.isEmpty(accountName) ? info.account : accountName);
        SharedPreference.setUserId(info.userid);
        SharedPreference.putString("username", info.name);
        SharedPreference.putString("useremail", info.mail);
        SharedPreference.putInt("usertype", info.usertype);
        // Only the first direct department is stored; with none, any depid and departmentName
        // already stored stay unchanged.
        if (info.directdepinfos != null && info.directdepinfos.size() > 0) {
            UserInfo.Directdepinfos infos = info.directdepinfos.get(0);
            SharedPreference.putString("depid", infos.depid);
            SharedPreference.putString("departmentName", infos.name);
        }
        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
        // Deletion must come before creation: deleteOldDatabase can remove
        // db/<account>/anyshare.db, so running it afterwards would delete the file just made.
        deleteOldDatabase(sdcardFileUtil, info.account);
        createUserDatabase(sdcardFileUtil);
        sdcardFileUtil.creatSDDir(SharedPreference.getAccount());
        fetchPartMinSize();
    }

    public void saveCurrentUser() {
        // Writes the stored account, user id, token and domain through UserManager, then copies
        // that account and domain's lock flag back into preferences.
        UserManager userManager = new UserManager();
        userManager.updateUser(SharedPreference.getAccount(), SharedPreference.getUserId(),
                SharedPreference.getTokenId(), SharedPreference.getDomain());
        SharedPreference.setLock(userManager.getIsLock(SharedPreference.getAccount(), SharedPreference.getDomain()));
    }

    public void createUserDatabase(SdcardFileUtil sdcardFileUtil) {
        // Saves the user record first, then creates db/<account>/anyshare.db, e.g.
        // db/user1/anyshare.db; an IOException is only printed and the login goes on.
        saveCurrentUser();
        try {
            sdcardFileUtil.creatSDFile("db/" + SharedPreference.getAccount() + "/anyshare.db");
        } catch (IOException exU) {
            exU.printStackTrace();
        }
    }

    private void deleteOldDatabase(SdcardFileUtil sdcardFileUtil, String userName) {
        // Acts only when anyshare.db exists at the root: then it clears the account object cache
        // and deletes that file, its journal and db/<name>/anyshare.db. Without the root file
        // nothing is deleted, even if the per-user file exists.
        File sfNameFile = sdcardFileUtil.checkSDFileExist("anyshare.db");
        File journalNameFile = sdcardFileUtil.checkSDFileExist("anyshare.db-journal");
        File dataDbNameFile = sdcardFileUtil.checkSDFileExist("db/" + userName + "/anyshare.db");

        if (null != sfNameFile && sfNameFile.exists()) {
            ObjectCache.getInstance().clearAccountCache();
            sfNameFile.delete();
            if (null != journalNameFile && journalNameFile.exists()) {
                journalNameFile.delete();
            }
            if (null != dataDbNameFile && dataDbNameFile.exists()) {
                dataDbNameFile.delete();
            }
        }
    }

    private void showLoginFailDialog(String errorMessage) {
        // Shown for expired, unsafe or initial passwords. Yes opens UpdatePwdActivity with the
        // typed account and password under request code 3, and a later CODE_UPDATEPWD_TO_LOGIN
        // result clears the password field; No only dismisses.
        NormalDialog.Builder builder = new NormalDialog.Builder(fragmentContext, 0, null);
        builder.setTitle(ValuesUtil.getString(R.string.dialog_title_loginfail)).setMessage(errorMessage);
        builder.setNegativeButton(ValuesUtil.getString(R.string.dialog_button_no), (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(ValuesUtil.getString(R.string.dialog_button_yes), (dialog, which) -> {
            dialog.dismiss();
            Intent intent = new Intent(fragmentContext, UpdatePwdActivity.class);
            intent.putExtra("account", accountEdit.getText().toString().trim());
            intent.putExtra("password", passwordEdit.getText().toString().trim());
            startActivityForResult(intent, 3);
            ((LoginActivity) hostActivity).overrideNextTransition();
        });
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

    private JSONObject buildVcodeParams(String vcode) {
        // Pairs the current uuid with the typed code, with ismodify fixed to false; a
        // JSONException makes it return null, which is then passed on to the login call.
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            json.put("vcode", vcode);
            json.put("ismodify", false);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }

    private String formatStringRes(String format, int resId) {
        // Puts a localized message into the error header format; e.g. a header with one %s and
        // login_account_disable gives the header text followed by that message.
        return String.format(format, ValuesUtil.getString(resId));
    }

    public static Bitmap decodeBitmap(String encoded) {
        // Flag 0 equals Base64.DEFAULT; Base64.decode throws IllegalArgumentException on bad input
        // and BitmapFactory returns null for bytes that are not an image.
        byte[] decoded = Base64.decode(encoded, 0);
        return BitmapFactory.decodeByteArray(decoded, 0, decoded.length);
    }

    public void fetchUserInfo(AuthInfoNew authInfo) {
        // Calls changePassword with no callback, then loads the profile. On success it logs the
        // provider session out and goes to second authentication when needsecondauth is set, else
        // to the agreement check; on failure it unlocks the button and shows a fixed failure
        // toast.
        loginProvider.changePassword(authInfo.mUserid, authInfo.mTokenid, (EmptyCallBack) null);
        loginProvider.loadUserInfo(authInfo.mUserid, authInfo.mTokenid, new ConvertCallBack<UserInfo>() {
            @Override
            public void onSuccess(@NonNull UserInfo userinfo) {
                loginProvider.logout(null);
                if (userinfo.needsecondauth) {
                    handleSecondAuth(userinfo);
                } else {
                    checkUserAgreement(userinfo, authInfo);
                }
            }

            @Override
            public void onError(@NonNull ApiException e) {
                setLoginButtonState(true);
                ToastUtils.showMessage("登录失败，获取用户信息失败");
            }
        });
    }

    private void handleSecondAuth(UserInfo info) {
        // Asks the provider for a token that selects the second step. Only cjsjy opens a code
        // dialog; any other value goes straight to the agreement check. Cancel, back and a
        // provider error each unlock the button and blank the stored user and token ids.
        loginProvider.getToken(new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String data) {
                if ("cjsjy".equals(data)) {
                    // Stores getDayBegin() plus 86400000, that is 1000 × 60 × 60 × 24.
                    SharedPreference.setCjsjylasttime(TimeUtil.getDayBegin() + 1000 * 60 * 60 * 24);
                    View inputServerView = View.inflate(fragmentContext, R.layout.create_file_view, null);
                    EditText inputServer = (EditText) inputServerView.findViewById(R.id.et_create_file_name);
                    inputServer.setSelection(("" + inputServer.getText()).length());
                    inputServer.setText("");
                    inputServer.setHint(R.string.cjsjy_please_enter_verification_code);
                    NormalDialog.Builder builder = new NormalDialog.Builder(fragmentContext, -1, -1,
                            fragmentContext.getResources().getColor(R.color.blue_047AFF), -1, inputServerView);
                    builder.setMessage("");
                    builder.setTitle(ValuesUtil.getString(R.string.cjsjy_enter_verification_code));
                    // Focus and keyboard are requested once the dialog shows, when the field can
                    // actually take input.
                    builder.setOnShowListener(dialog -> {
                        inputServer.requestFocus();
                        InputMethodManager m = (InputMethodManager) inputServer.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        m.showSoftInput(inputServer, 0);
                    });
                    builder.setNegativeButton(ValuesUtil.getString(R.string.cancel), (dialog, which) -> {
                        setLoginButtonState(true);
                        dialog.dismiss();
                        SystemUtil.hideInputMethodManager(inputServer, fragmentContext);
                        SharedPreference.setUserId("");
                        SharedPreference.setTokenId("");
                    });
                    // A blank entry shows a toast and returns without dismissing, so the dialog
                    // stays open; it closes only when verifySecurityDevice gets a true result.
                    builder.setPositiveButton(ValuesUtil.getString(R.string.ok), (dialog, which) -> {
                        String inputText = "" + inputServer.getText();
                        inputText = inputText.trim();
                        if (inputText.isEmpty()) {
                            ToastUtils.showMessage("输入不能为空");
                            return;
                        }
                        SystemUtil.hideInputMethodManager(inputServer, fragmentContext);
                        verifySecurityDevice(info, dialog, data, accountEdit.getText().toString().trim(),
                                inputServer.getText().toString().trim());
                    });
                    // Reacts only to the first back event (repeat count 0); returning false leaves
                    // the dialog's own key handling to run as well.
                    builder.setOnKeyListener((dialog, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            setLoginButtonState(true);
                            dialog.dismiss();
                            SystemUtil.hideInputMethodManager(inputServer, fragmentContext);
                            SharedPreference.setUserId("");
                            SharedPreference.setTokenId("");
                        }
                        return false;
                    });
                    builder.setCanceledOnTouchOutside(false);
                    builder.create().show();
                } else {
                    // Uses the authInfo field set by the login callback, since this method
                    // receives only the user info.
                    checkUserAgreement(info, authInfo);
                }
            }

            @Override
            public void onError(@NonNull ApiException e) {
                setLoginButtonState(true);
                ToastUtils.showMessage(e.errorMsg);
                SharedPreference.setUserId("");
                SharedPreference.setTokenId("");
            }
        });
    }

    private void checkUserAgreement(UserInfo info, AuthInfoNew authInfo) {
        // Stored before the agreement screen opens, because its result returns through
        // onActivityResult, which only reaches these fields.
        userInfo = info;
        this.authInfo = authInfo;
        if (!info.agreedtotermsofuse) {
            // With terms not yet agreed, the agreement config is read using the new user's id and
            // token. autoPopUserAgreement true opens UserAgreementActivity with request code 2;
            // any other outcome, including parse and request errors, completes the login at once.
            HttpHelper.defaultBuilder().userId(authInfo.mUserid).tokenId(authInfo.mTokenid).port(SharedPreference.getEacp()).reLoginAllowed(true)
                    .build().postObject(new ConfigGetOemConfigBySectionBean(), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> resource) {
                            switch (resource.status) {
                                case SUCCESS:
                                    try {
                                        JSONObject json = new JSONObject(resource.data);
                                        String hint = json.optString("agreementText");
                                        boolean popup = json.optBoolean("autoPopUserAgreement");
                                        if (popup) {
                                            Intent agree = new Intent(hostActivity, UserAgreementActivity.class);
                                            agree.putExtra("agreementText", hint);
                                            agree.putExtra("userid", authInfo.mUserid);
                                            agree.putExtra("tokenid", authInfo.mTokenid);
                                            startActivityForResult(agree, 2);
                                        } else {
                                            completeLogin(info, authInfo);
                                        }
                                    } catch (JSONException e) {
                                        completeLogin(info, authInfo);
                                    }
                                    break;

                                case ERROR:
                                    completeLogin(info, authInfo);
                                    break;
                            }
                        }
                    });
        } else {
            completeLogin(info, authInfo);
        }
    }

    private void verifySecurityDevice(UserInfo info, DialogInterface dialog, String deviceCode, String account, String vcode) {
        // Sends the device code from handleSecondAuth with the typed account and code. A true
        // result closes the dialog and continues to the agreement check; false, parse errors and
        // request errors only show a toast, leaving the dialog open and the login button busy
        // until cancel.
        AuthValidateSecurityDeviceBean.Params params = new AuthValidateSecurityDeviceBean.Params(account, vcode);
        AuthValidateSecurityDeviceBean bean = new AuthValidateSecurityDeviceBean(deviceCode, params);
        HttpHelper.httpsBuilder().port(SharedPreference.getEacp()).reLoginAllowed(true)
                .build().postObject(bean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject obj = new JSONObject(resource.data);
                                    boolean result = obj.optBoolean("result");
                                    if (result) {
                                        dialog.dismiss();
                                        checkUserAgreement(info, authInfo);
                                    } else {
                                        ToastUtils.showMessage(R.string.cjsjy_verification_code_error);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastUtils.showMessage("json格式非法");
                                }
                                break;

                            case ERROR:
                                ToastUtils.showMessage(resource.exception.errorMsg);
                                break;
                        }
                    }
                });

    }

    private void showLoginError(ApiException error) {
        // Unlocks the button, reads the optional lock time and isShowStatus from the JSON detail,
        // refreshes the image code when needed, then maps the error code to a toast or dialog;
        // unknown codes show the server message.
        setLoginButtonState(true);
        int errorCode = error.errorCode;
        String errorMessage = error.errorMsg;
        boolean hasLockTime = false;
        boolean showForgetPwd = false;
        // Shown only when hasLockTime is true, which means remainlockTime has replaced it; e.g.
        // remainlockTime 15 gives a 15-minute message.
        int lockMinutes = 60;

        if (!TextUtils.isEmpty(error.detail)) {
            try {
                JSONObject detail = new JSONObject(error.detail);
                if (detail.has("remainlockTime")) {
                    hasLockTime = true;
                    lockMinutes = detail.getInt("remainlockTime");
                }

                if (detail.has("isShowStatus")) {
                    showForgetPwd = detail.getBoolean("isShowStatus");
                }
            } catch (JSONException exJson) {
                // When detail is not valid JSON and the network check fails, the method returns
                // before any refresh or message.
                if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                    return;
                }
            }
        }

        // Either condition fetches a new image and uuid; showVcode also clears the typed code, so
        // the next attempt starts from a fresh pairing.
        if (showForgetPwd) {
            requestVcode();
        } else if (vcodeLayout.getVisibility() == View.VISIBLE) {
            requestVcode();
        }

        String errorFormat = ValuesUtil.getString(R.string.login_fail_error_head);
        switch (errorCode) {
            case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                ToastUtils.showMessage(R.string.login_fail);
                break;

            case ErrorCodeConstants.USER_IS_DISABLED:
                ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_account_disable));
                break;

            case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
                ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_admin_disable));
                break;

            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_device_forbidden));
                break;

            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_usebinddevice));
                break;

            // The three password-state errors open the dialog offering a password change instead
            // of a toast.
            case ErrorCodeConstants.PASSWORD_EXPIRE:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_password_invalid));
                break;

            case ErrorCodeConstants.PASSWORD_NOT_SAFE:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_password_unsafe));
                break;

            case ErrorCodeConstants.PASSWORD_IS_INITIAL:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_initpwd_notvalid));
                break;

            case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                // With remainlockTime in the detail the dialog states that many minutes; without
                // it a generic locked toast is used.
                if (hasLockTime) {
                    new NormalDialog.Builder(fragmentContext).setTitle(R.string.dialog_title_prompt)
                            .setMessage(ValuesUtil.getFormatString(R.string.login_password_wrong_account_locked_xx_minute, lockMinutes))
                            .setSingleButton(R.string.dialog_title_good, (dialog, which) -> dialog.dismiss()).setCanceledOnTouchOutside(false).create().show();
                } else {
                    ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_account_locked));
                }
                break;

            // The literal 401021 is given the login_unauthorized text.
            case 401021:
                ToastUtils.showMessage(formatStringRes(errorFormat, R.string.login_unauthorized));
                break;

            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                ToastUtils.showMessage(R.string.login_account_ip_limited);
                break;

            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                ToastUtils.showMessage(getResources().getString(R.string.login_account_device_android_limited_continue));
                break;

            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                ToastUtils.showMessage(R.string.login_account_net_change);
                break;

            case ErrorCodeConstants.INPUT_VCODE_IS_EMPTY:
                ToastUtils.showMessage(R.string.login_input_vcode);
                break;

            case ErrorCodeConstants.INPUT_VCODE_IS_INVALID:
                ToastUtils.showMessage(R.string.login_vcode_invalid_reinput);
                break;

            case ErrorCodeConstants.INPUT_VCODE_IS_ERROR:
                ToastUtils.showMessage(R.string.login_vcode_error_reinput);
                break;

            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                ToastUtils.showMessage(R.string.login_idcard_unenable);
                break;

            case ErrorCodeConstants.DYNAMIC_PASSWORD_SERVER_EXCEPTION:
                ToastUtils.showMessage(R.string.login_dynamic_password_server_exception);
                break;

            case ErrorCodeConstants.DYNAMIC_PASSWORD_ERROR:
                ToastUtils.showMessage(R.string.login_dynamic_password_error);
                break;

            case ErrorCodeConstants.DYNAMIC_PASSWORD_EXPIRED:
                ToastUtils.showMessage(R.string.login_dynamic_password_expired);
                break;

            case ErrorCodeConstants.DYNAMIC_PASSWORD_ERROR_MORE:
                ToastUtils.showMessage(R.string.login_dynamic_password_error_more);
                break;

            case ErrorCodeConstants.AUTH_CONFIG_ERROR:
                ToastUtils.showMessage(R.string.auth_config_error);
                break;

            case ErrorCodeConstants.THIRD_PLUGIN_IMPORT_FAIL:
                ToastUtils.showMessage(R.string.third_plugin_import_fail);
                break;

            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                ToastUtils.showMessage(R.string.insufficient_system_resources_to_access);
                break;

            case ErrorCodeConstants.DYNAMIC_PASSWORD_SERVER_NOT_SET:
                ToastUtils.showMessage(R.string.login_dynamic_password_server_not_set);
                break;

            default:
                ToastUtils.showMessage(errorMessage);
                break;
        }
    }

    private void loginWithCredentials(String account, String password, String vcode, String dynamicPassword) {
        // Recorded before the request so completeLogin can save the typed name in history.
        accountName = account;
        setLoginButtonState(false);
        String encrypted = encryptPassword(password, fragmentContext);
        // Submits account, encrypted password, vcode params and dynamic password. Success stores
        // authInfo and continues to fetchUserInfo; failure goes to showLoginError, which unlocks
        // the button.
        LoginRepositoryImpl.getInstance().loginWithVcodeOrOtp(account, encrypted,
                buildVcodeParams(vcode), dynamicPassword,
                new LoginRepositoryImpl.AuthInfoCallback() {
                    @Override
                    public void onSuccess(AuthInfoNew authInfo) {
                        UserLoginFragment.this.authInfo = authInfo;
                        fetchUserInfo(authInfo);
                    }

                    @Override
                    public void onError(ApiException error) {
                        showLoginError(error);
                    }
                });
    }

    private void requestSmsVcode(String account, String password, String dynamicPassword) {
        accountName = account;
        setLoginButtonState(false);
        String encrypted = encryptPassword(password, fragmentContext);
        // Asks the server to send a code for the account. On success the button is unlocked and
        // SmsVcodeActivity opens with number, interval, repeated flag, account and the typed
        // password, using CODE_SMSVCODE as request code.
        LoginRepositoryImpl.getInstance().sendVcode(account, encrypted,
                dynamicPassword,
                new LoginRepositoryImpl.SendVcodeCallback() {
                    @Override
                    public void onSuccess(String phoneNumber, int interval, boolean hidden) {
                        setLoginButtonState(true);
                        ARouter.getInstance().build("/login/SmsVcodeActivity")
                                .withString("number", phoneNumber)
                                .withInt("interval", interval)
                                .withBoolean("repeated", hidden)
                                .withString("account", account)
                                .withString("password", password)
                                .navigation(hostActivity, ActivityCode.CODE_SMSVCODE);
                    }

                    @Override
                    public void onError(ApiException error) {
                        setLoginButtonState(true);
                        int errorCode = error.errorCode;
                        // SMS codes get their own toasts; the five server-side SMS failures share
                        // one message, and other codes fall through to showLoginError.
                        switch (errorCode) {
                            case ErrorCodeConstants.SMS_AUTH_VCODE_EXPIRED:
                                ToastUtils.showMessage(R.string.login_sms_auth_vcode_expired);
                                break;
                            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR:
                                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error);
                                break;
                            case ErrorCodeConstants.SMS_AUTH_VCODE_SEND_FAILED:
                            case ErrorCodeConstants.SMS_AUTH_SERVER_ERROR:
                            case ErrorCodeConstants.SMS_AUTH_SERVER_EXCEPTION:
                            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_SET:
                            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_AVAILABLE:
                                ToastUtils.showMessage(R.string.login_sms_auth_server_not_set);
                                break;
                            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR_MORE:
                                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error_more);
                                break;
                            case ErrorCodeConstants.SMS_AUTH_NOT_BIND_PHONE:
                                ToastUtils.showMessage(R.string.login_sms_auth_not_bind_phone);
                                break;
                            case ErrorCodeConstants.SMS_AUTH_VCODE_PHONRNUMBER_CHANGED:
                                ToastUtils.showMessage(R.string.login_sms_auth_vcode_number_changed);
                                break;
                            case ErrorCodeConstants.AUTH_CONFIG_ERROR:
                                ToastUtils.showMessage(R.string.auth_config_error);
                                break;
                            case ErrorCodeConstants.THIRD_PLUGIN_IMPORT_FAIL:
                                ToastUtils.showMessage(R.string.third_plugin_import_fail);
                                break;
                            default:
                                showLoginError(error);
                                break;
                        }
                    }
                });
    }

    public void saveAuthTokens(AuthInfoNew ain) {
        // Repeats the first three steps of completeLogin, storing the ids and asking the provider
        // for a code, without profile, history or file work.
        SharedPreference.setUserId(ain.mUserid);
        SharedPreference.setTokenId(ain.mTokenid);
        loginProvider.requestCode(ain.mUserid, ain.mTokenid, (ConvertCallBack) null);
    }

    public void showVcode(boolean visible, String base64Image) {
        // Showing clears the typed code and replaces the image only when one is given. Hiding also
        // clears the text and then sets vcodeFilled true, after setText, so the hidden row cannot
        // block the login button.
        if (visible) {
            vcodeLayout.setVisibility(View.VISIBLE);
            vcodeEdit.setText("");
            if (base64Image != null)
                vcodeImage.setImageBitmap(decodeBitmap(base64Image));
        } else {
            vcodeLayout.setVisibility(View.GONE);
            vcodeEdit.setText("");
            vcodeFilled = true;
        }
    }

    private void applyLoginMode(boolean isThirdParty) {
        // true shows only the third-party button, false the account form. Dynamic password and
        // image-code rows are hidden in both modes; for the account form restoreDomainState
        // (through checkLoginVcode) and loadAuthMethod bring them back as needed, so they must run
        // after these hides.
        thirdLoginView.setVisibility(isThirdParty ? View.VISIBLE : View.GONE);
        accountEdit.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        passwordEdit.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        vcodeEdit.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        vcodeImage.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        loginButton.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        accountHistoryLayout.setVisibility(isThirdParty ? View.GONE : View.VISIBLE);
        dynamicPasswordEdit.setVisibility(View.GONE);
        vcodeLayout.setVisibility(View.GONE);
        // The forget-password link shows only when allow_forget_password is stored as true; the
        // default false hides it.
        boolean allowForget = SharedPreference.getBoolean("allow_forget_password", false);
        forgetPasswordView.setVisibility(!allowForget ? View.GONE : View.VISIBLE);
        if (!isThirdParty) {
            restoreDomainState();
            loadAuthMethod();
        }
        updateAgreementVisibility();
    }
}
