/*
 * Runs the change-password form. createContentView binds the views and installs listeners;
 * initView then prefills the locked account and old password and decides whether a captcha is
 * needed. Five fill flags, one per input, are updated by text watchers and gate the submit button;
 * hiding the captcha sets its flag true so it does not block submit. On submit the inputs are
 * validated locally, both passwords are RSA-encrypted, and a signed request is posted. The
 * response callback sets the button label, reports errors by code, refreshes the captcha and, on
 * success, returns CODE_UPDATEPWD_TO_LOGIN. vcodeUuid is the captcha session value that both
 * requests read and write.
 */
package com.lanmeto.login.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.client.ClientFactory;
import com.lanmeto.libcommon.client.HttpClientBuilder;
import com.lanmeto.libcommon.client.RetrofitClient;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.RSAEncrypt;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.libcommon.widget.IconToast;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.login.R;
import com.lanmeto.login.global.requestbean.AuthGetVcodeBean;
import com.lanmeto.login.global.requestbean.AuthModifyPasswordBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener {
    private ClipEditText accountInput;//账号输入框
    private ClipEditText oldPwdInput;//旧密码输入框
    private ClipEditText newPwdInput;//新密码输入框
    private ClipEditText confirmPwdInput;//确认密码输入框
    private ClipEditText vcodeInput;//验证码输入框
    private ImageView vcodeImage;//验证码图片显示
    private LinearLayout accountLayout;//账号布局
    private LinearLayout oldPwdLayout;//旧密码布局
    private LinearLayout newPwdLayout;//新密码布局
    private LinearLayout confirmPwdLayout;//确认密码布局
    private LinearLayout vcodeLayout;//验证码布局
    private LinearLayout vcodeRootLayout;//验证码整体布局
    private ASTextView submitButton;//提交按钮
    private ImageView backButton;//返回按钮

    /**
     * Each flag mirrors whether its input is non-empty. All five must be true for the submit
     * button to be enabled; every text watcher in initListeners recomputes this.
     */
    private boolean accountFilled;//账号是否有输入
    private boolean oldPwdFilled;//旧密码是否有输入
    private boolean newPwdFilled;//新密码是否有输入
    private boolean confirmPwdFilled;//确认密码是否有输入
    /**
     * Starts false. It becomes true when the user types a code, or when showVcodeInput hides the
     * captcha row.
     */
    private boolean vcodeFilled;//验证码是否有输入
    /**
     * Assigned in initView and read by setSubmitButtonState, so the submit callback depends on
     * initView having run.
     */
    private Resources resources;
    /**
     * Reset to "" in checkVcodeRequired, sent with every captcha request, replaced by the uuid of
     * each successful captcha response, and sent with the typed code in the change request.
     */
    private String vcodeUuid;

    /**
     * 获取验证码
     */
    private void requestVcode() {
        // On the first request after checkVcodeRequired this carries the reset empty value; on
        // refreshes it carries the last server-issued uuid.
        final AuthGetVcodeBean bean = new AuthGetVcodeBean(vcodeUuid);
        HttpHelper.httpsBuilder()
                .port(SharedPreference.getEacp())
                .reLoginAllowed(true)
                .build()
                .postObject(bean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        switch (result.status) {
                            case SUCCESS:
                                try {
                                    // The body is JSON with a uuid and a base64 image. A missing
                                    // key throws JSONException, which is only logged, so both the
                                    // old uuid and the old image stay in place because neither
                                    // assignment has run yet.
                                    JSONObject jsonObject = new JSONObject(result.data);
                                    String vcodeUuidStr = jsonObject.getString("uuid");
                                    String vcode = jsonObject.getString("vcode");//base64码
                                    vcodeUuid = vcodeUuidStr;
                                    // showVcodeInput clears the typed code, which drops
                                    // vcodeFilled to false, so the user must enter the new code
                                    // before submit is enabled again.
                                    showVcodeInput(true, vcode);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                            case ERROR:
                                // A failed fetch only shows a toast; the captcha row keeps its
                                // current visibility and image.
                                ToastUtils.showMessage(result.exception.causeMsg);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * 判断验证码是否显示，必要时请求接口
     */
    private void checkVcodeRequired() {
        vcodeUuid = "";
        boolean isLoginVcode = SharedPreference.getIsLoginVcode();//是否需要显示验证码
        int loginVcodeCount = SharedPreference.getLoginVcodeCount();
        // The captcha is fetched only when the stored flag is on and the stored count is exactly
        // 0. Any other combination hides the row; for example, flag true with count 2 hides it.
        if (isLoginVcode && loginVcodeCount == 0) {
            requestVcode();
        } else {
            showVcodeInput(false, null);
        }
    }

    /**
     * The watchers recompute submit enablement from all five flags after every edit, so the order
     * in which fields are filled does not matter. The focus listeners pass updateFocusBackground
     * index 0 to 4 for the field gaining focus, and 5 when a field loses focus.
     */
    private void initListeners() {
        //添加文字输入监听
        /* 账号 */
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // TextUtils.isEmpty treats whitespace as content. A lone space therefore marks the
                // field filled, but onClick trims it to empty and hasEmptyField then rejects it.
                accountFilled = !TextUtils.isEmpty(editable);
                submitButton.setEnabled(accountFilled && oldPwdFilled && newPwdFilled && confirmPwdFilled && vcodeFilled);
            }
        });
        /* 旧密码 */
        oldPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                oldPwdFilled = !TextUtils.isEmpty(editable);
                submitButton.setEnabled(accountFilled && oldPwdFilled && newPwdFilled && confirmPwdFilled && vcodeFilled);
            }
        });
        /* 新密码 */
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                newPwdFilled = !TextUtils.isEmpty(editable);
                submitButton.setEnabled(accountFilled && oldPwdFilled && newPwdFilled && confirmPwdFilled && vcodeFilled);
            }
        });
        /* 确认密码 */
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                confirmPwdFilled = !TextUtils.isEmpty(editable);
                submitButton.setEnabled(accountFilled && oldPwdFilled && newPwdFilled && confirmPwdFilled && vcodeFilled);
            }
        });
        /* 验证码 */
        vcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                vcodeFilled = !TextUtils.isEmpty(editable);
                submitButton.setEnabled(accountFilled && oldPwdFilled && newPwdFilled && confirmPwdFilled && vcodeFilled);
            }
        });
        //添加焦点监听，实现边框切换
        accountInput.setOnHasFocusListener((focuse, hasFocus) -> {
            // Index 5 matches none of the layouts in updateFocusBackground, so losing focus resets
            // every border to normal.
            updateFocusBackground(hasFocus ? 0 : 5);
        });
        oldPwdInput.setOnHasFocusListener((focuse, hasFocus) -> {
            updateFocusBackground(hasFocus ? 1 : 5);
        });
        newPwdInput.setOnHasFocusListener((focuse, hasFocus) -> {
            updateFocusBackground(hasFocus ? 2 : 5);
        });
        confirmPwdInput.setOnHasFocusListener((focuse, hasFocus) -> {
            updateFocusBackground(hasFocus ? 3 : 5);
        });
        vcodeInput.setOnHasFocusListener((focuse, hasFocus) -> {
            updateFocusBackground(hasFocus ? 4 : 5);
        });
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.app_start_background));
        StatusBarHelper.setLightStatusBar(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // All five values are trimmed before validation, so surrounding spaces never reach the
        // checks or the server; for example, " abc " and "abc" count as the same password.
        if (id == R.id.tv_submit) {//修改密码按钮
            submitPasswordChange(accountInput.getText().toString().trim(),
                    oldPwdInput.getText().toString().trim(),
                    newPwdInput.getText().toString().trim(),
                    confirmPwdInput.getText().toString().trim(),
                    vcodeInput.getText().toString().trim());
        } else if (id == R.id.iv_back) {//返回按钮
            onBackPressed();
        } else if (id == R.id.iv_login_vcode) {//如果有验证码，点击图片刷新
            // Tapping the image fetches a fresh captcha, sending the current vcodeUuid.
            requestVcode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void initView() {
        // Uses views bound in createContentView, so that method must run first. The setText calls
        // below also fire the watchers installed there, which sets accountFilled and oldPwdFilled
        // from the prefilled text.
        resources = activityContext.getResources();
        //获取传过来的参数，填充账户和旧密码
        Intent intent = getIntent();
        if (intent != null) {
            String account = intent.getStringExtra("account");
            String password = intent.getStringExtra("password");
            accountInput.setText(account == null ? "" : account);
            // The account is shown but cannot be edited. If the caller passed no account, the
            // field stays empty and disabled, accountFilled stays false, and submit can never be
            // enabled.
            accountInput.setEnabled(false);
            oldPwdInput.setText(password == null ? "" : password);
            newPwdInput.setFocusable(true);
            // Focus moves to the new-password field, which fires its focus listener and highlights
            // that row.
            newPwdInput.requestFocus();
        }
        // Runs after the prefills. When no captcha is needed, this call is what sets vcodeFilled
        // true.
        checkVcodeRequired();
    }


    @Override
    public View createContentView() {
        // The views must be bound before initListeners, because every listener body reads these
        // fields.
        View rootView = View.inflate(activityContext, R.layout.activity_updatepwd, null);

        accountInput = (ClipEditText) rootView.findViewById(R.id.et_account);
        oldPwdInput = (ClipEditText) rootView.findViewById(R.id.et_oldPwd);
        newPwdInput = (ClipEditText) rootView.findViewById(R.id.et_newPwd);
        confirmPwdInput = (ClipEditText) rootView.findViewById(R.id.et_confirmNewPwd);
        vcodeInput = (ClipEditText) rootView.findViewById(R.id.et_login_vcode);
        vcodeImage = (ImageView) rootView.findViewById(R.id.iv_login_vcode);
        accountLayout = (LinearLayout) rootView.findViewById(R.id.ll_account);
        oldPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_oldpwd);
        newPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_newpwd);
        confirmPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_confirmnewpwd);
        vcodeLayout = (LinearLayout) rootView.findViewById(R.id.ll_login_vcode);
        vcodeRootLayout = (LinearLayout) rootView.findViewById(R.id.ll_vcode_root);
        submitButton = (ASTextView) rootView.findViewById(R.id.tv_submit);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        vcodeImage.setOnClickListener(this);
        initListeners();

        return rootView;
    }

    /**
     * 设置提交按钮状态
     */
    private void setSubmitButtonState(boolean enabled) {
        // Only the label and clickability change; the enabled state managed by the text watchers
        // is left alone.
        submitButton.setText(enabled ? resources.getString(R.string.update_password_submit) : resources.getString(R.string.update_password_submiting));
        submitButton.setClickable(enabled);
    }

    /**
     * 检查新密码不能和旧密码相同
     */
    private boolean checkNewPasswordDiffers(String oldPwd, String newPwd) {
        // An empty argument returns false without a toast. In submitPasswordChange this path is
        // not reached, because hasEmptyField has already rejected empty values.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd)) {
            return false;
        }
        // The comparison is exact and case-sensitive on the trimmed strings: "Abc1" and "abc1"
        // count as different, so the change is allowed.
        if (oldPwd.equals(newPwd)) {
            ToastUtils.showMessage(R.string.update_password_not_same);
            return false;
        }
        return true;
    }

    public static Bitmap decodeBase64Image(String base64Image) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        // BitmapFactory.decodeByteArray returns null for bytes that are not a decodable image,
        // which setImageBitmap shows as no image.
        byte[] decodedBytes = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

    /**
     * Builds an object holding uuid, vcode and ismodify false; if a put throws, an empty object is
     * returned instead.
     */
    private JSONObject buildVcodeJson(String vcode) {
        JSONObject vcodeObject = new JSONObject();
        try {
            vcodeObject.put("uuid", vcodeUuid);
            vcodeObject.put("vcode", vcode);
            vcodeObject.put("ismodify", false);
        } catch (JSONException e) {
            return new JSONObject();
        }
        return vcodeObject;
    }

    public void showVcodeInput(boolean show, String vcode) {
        if (show) {
            vcodeRootLayout.setVisibility(View.VISIBLE);
            // Clearing the text fires the captcha watcher, which sets vcodeFilled false.
            vcodeInput.setText("");
            // A null image leaves the previously shown bitmap in place.
            if (vcode != null) {
                vcodeImage.setImageBitmap(decodeBase64Image(vcode));
            }
        } else {
            vcodeRootLayout.setVisibility(View.GONE);
            vcodeInput.setText("");
            // This must come after setText(""), because the watcher fired by that call sets
            // vcodeFilled false and would otherwise keep submit disabled while the captcha is
            // hidden.
            vcodeFilled = true;
        }
    }

    /**
     * 更新焦点背景
     */
    private void updateFocusBackground(int index) {
        // For an index from 0 to 4, exactly one layout gets the focused background. Any other
        // index, such as the 5 sent on focus loss, leaves all five normal.
        accountLayout.setBackgroundResource(index == 0 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        oldPwdLayout.setBackgroundResource(index == 1 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        newPwdLayout.setBackgroundResource(index == 2 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        confirmPwdLayout.setBackgroundResource(index == 3 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        vcodeLayout.setBackgroundResource(index == 4 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
    }

    /**
     * 检查输入框有没有为空的
     */
    private boolean hasEmptyField(String... fields) {
        // Stops at the first empty value and shows a single toast, however many fields are empty.
        // submitPasswordChange does not pass the captcha in, so an empty captcha is left to the
        // server's INPUT_VCODE_IS_EMPTY reply.
        String[] fieldArray = fields;
        int count = fields.length;
        for (int index = 0; index < count; ++index) {
            String hint = fieldArray[index];
            if (TextUtils.isEmpty(hint)) {
                ToastUtils.showMessage(R.string.update_incomplete_information);
                return true;
            }
        }

        return false;
    }

    /**
     * 检查两次新密码是否相同
     */
    private boolean checkPasswordsMatch(String newPwd, String confirmPwd) {
        // Empty input returns false silently. The mismatch toast appears only when both values are
        // non-empty and differ, for example "pass1" versus "pass2".
        if (TextUtils.isEmpty(confirmPwd) || TextUtils.isEmpty(newPwd)) {
            return false;
        }

        if (!confirmPwd.equals(newPwd)) {
            ToastUtils.showMessage(R.string.update_password_not_match);
            return false;
        }
        return true;
    }

    /**
     * 密码加密
     */
    private String encryptPassword(String pwd, Context context) {
        // A new RSAEncrypt is built and the embedded public key is loaded on every call, so the
        // old and new passwords are encrypted independently.
        RSAEncrypt encrypt = new RSAEncrypt(context);
        try {
            String s = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r"
                    + "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r"
                    + "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r"
                    + "OQE5VFOIXPVTaa25mQIDAQAB\r";
            encrypt.loadPublicKey(s);
            // pwd.getBytes() uses the platform default charset. Base64.DEFAULT wraps long output
            // and ends with a newline, so the encrypted value placed in the bean contains line
            // breaks.
            byte[] result1 = encrypt.encrypt(encrypt.getPublicKey(), pwd.getBytes());
            pwd = Base64.encodeToString(result1, Base64.DEFAULT);
        } catch (AnyShareException e) {
            //加密失败时返回原始密码
        }
        return pwd;
    }

    /**
     * 提交密码修改
     */
    private void submitPasswordChange(String account, String oldPwd, String newPwd, String confirmPwd, String vcode) {
        // The checks run in order, and each returns early: emptiness, confirmation match, old
        // versus new difference, then connectivity. Nothing is encrypted or sent until all four
        // pass.
        if (hasEmptyField(account, oldPwd, newPwd, confirmPwd)) {
            return;
        }
        if (!checkPasswordsMatch(newPwd, confirmPwd)) {
            return;
        }
        if (!checkNewPasswordDiffers(oldPwd, newPwd)) {
            return;
        }
        //检查当前网络
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }
        //发送修改密码请求
        AuthModifyPasswordBean.VcodeInfo vcodeInfo = new AuthModifyPasswordBean.VcodeInfo(vcodeUuid, vcode, false);
        // Encryption happens only here, after validation, so the local checks compare plaintext
        // and only encrypted values go into the bean.
        final AuthModifyPasswordBean bean = new AuthModifyPasswordBean(account, encryptPassword(oldPwd, activityContext), encryptPassword(newPwd, activityContext), vcodeInfo);
        //请求附带sign签名
        Map<String, String> map = new HashMap<>(1);
        map.put("sign", bean.sign());
        final HttpClientBuilder builder = ClientFactory.createBuilder()
                .addInterceptor(new HttpHelper.QueryParamInterceptor(map));
        final RetrofitClient client = RxRetrofit.getInstance()
                .newClient()
                .setClient(builder.build());
        HttpHelper.httpsBuilder()
                .port(SharedPreference.getEacp())
                .httpClient(client)
                .reLoginAllowed(true)
                .build()
                .postObject(bean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> result) {
                        switch (result.status) {
                            // LOADING switches the button to its submitting label and makes it
                            // unclickable, which blocks a second submit until SUCCESS or ERROR
                            // restores it.
                            case LOADING:
                                setSubmitButtonState(false);
                                break;
                            case SUCCESS:
                                setSubmitButtonState(true);
                                IconToast.showIconToast(activityContext.getResources().getString(R.string.update_password_success), R.drawable.img_complete_gou);
                                // The result code tells the launching screen that the password was
                                // changed; no intent data is attached.
                                setResult(ActivityCode.CODE_UPDATEPWD_TO_LOGIN);
                                finish();
                                break;
                            case ERROR:
                                setSubmitButtonState(true);
                                String errorMessage = ValuesUtil.getString(R.string.login_fail_time_out);
                                int remainlockTime = 60;
                                boolean isShowStatus;
                                boolean hasLockTime = false;
                                // errorCode and errorMessage are read before the detail JSON is
                                // parsed, so a malformed detail still leaves them available to the
                                // switch below.
                                int errorCode = 0;
                                try {
                                    errorCode = result.exception.errorCode;
                                    errorMessage = result.exception.errorMsg;
                                    // detail is optional JSON. For example,
                                    // {"remainlockTime":5,"isShowStatus":true} sets hasLockTime,
                                    // remainlockTime 5 and isShowStatus true; an empty detail
                                    // leaves hasLockTime false and isShowStatus false.
                                    if (!TextUtils.isEmpty(result.exception.detail)) {
                                        JSONObject jsonObject = new JSONObject(result.exception.detail);
                                        if (jsonObject.has("remainlockTime")) {
                                            hasLockTime = true;
                                            remainlockTime = jsonObject.getInt("remainlockTime");
                                        }
                                        if (jsonObject.has("isShowStatus")) {
                                            isShowStatus = jsonObject.getBoolean("isShowStatus");
                                        } else {
                                            isShowStatus = false;
                                        }
                                    } else {
                                        isShowStatus = false;
                                    }
                                } catch (JSONException e) {
                                    // If detail is not valid JSON and the network check fails, the
                                    // handler returns here and skips both the captcha refresh and
                                    // the error message. Otherwise it continues with isShowStatus
                                    // false.
                                    isShowStatus = false;
                                    if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                                        return;
                                    }
                                }
                                // A new captcha is fetched when the server sets isShowStatus, or
                                // when a captcha is already on screen. Either way, each failed
                                // attempt with a visible captcha is followed by a new image.
                                if (isShowStatus) {
                                    requestVcode();
                                } else {
                                    if (vcodeRootLayout.getVisibility() == View.VISIBLE) {
                                        //如果验证码已显示，出现错误，则刷新验证码
                                        requestVcode();
                                    }
                                }
                                // Known codes map to fixed messages; any other code shows the
                                // server's errorMsg.
                                switch (errorCode) {
                                    case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                                        ToastUtils.showMessage(R.string.update_password_not_correcte);
                                        break;
                                    case ErrorCodeConstants.UNUSEFUL_COMMOM_PASSWORD:
                                        ToastUtils.showMessage(R.string.update_usual_password_not_valid);
                                        break;
                                    case ErrorCodeConstants.UNUSEFUL_STRONG_PASSWORD:
                                        // The length placed in the message comes from the stored
                                        // strong_password_length, with 8 passed as the fallback
                                        // value.
                                        String modifyMessage = String.format(
                                                ValuesUtil.getString(R.string.update_strong_password_not_valid),
                                                SharedPreference.getInt("strong_password_length", 8));
                                        NormalDialog.Builder failDialogBuilder = new NormalDialog.Builder(activityContext,
                                                0, null);
                                        failDialogBuilder.setTitle(activityContext.getResources().getString(R.string.dialog_title_modifyfail))
                                                .setMessage(modifyMessage);
                                        failDialogBuilder.setPositiveButton(activityContext.getResources().getString(R.string.dialog_title_good),
                                                (dialog, which) -> dialog.dismiss());
                                        failDialogBuilder.setCancelable(true);
                                        failDialogBuilder.create().show();
                                        break;
                                    case ErrorCodeConstants.UNABLE_TO_UPDATE_PASSWORD:
                                        ToastUtils.showMessage(R.string.update_not_local_users);
                                        break;
                                    case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                                        // remainlockTime is displayed only when the detail carried
                                        // it. That dialog cannot be cancelled and finishes this
                                        // screen when dismissed. Without a lock time, only a toast
                                        // appears and the form stays open.
                                        if (hasLockTime) {
                                            new NormalDialog.Builder(activityContext)
                                                    .setTitle(R.string.dialog_title_prompt)
                                                    .setMessage(ValuesUtil.getFormatString(R.string.login_old_password_wrong_account_locked_xx_minute, remainlockTime))
                                                    .setPositiveButton(R.string.dialog_title_good,
                                                            (dialog, which) -> dialog.dismiss())
                                                    .setCancelable(false)
                                                    .setOnDismissListener((DialogInterface.OnDismissListener) dialog -> finish())
                                                    .create().show();
                                        } else {
                                            ToastUtils.showMessage(R.string.login_account_locked);
                                        }
                                        break;
                                    case ErrorCodeConstants.UNABLE_TO_UPDATE_DEFAULT_PASSWORD:
                                        ToastUtils.showMessage(R.string.update_password_default);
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
                                    default:
                                        ToastUtils.showMessage(errorMessage);
                                        break;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

}
