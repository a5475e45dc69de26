/*
 * Lets the user change an account password. createContentView inflates and wires the screen, then
 * initView builds the LoginClient from stored server settings and prefills the account and old
 * password from the launching Intent. Four TextWatchers keep one boolean per field and enable the
 * submit button only while all four are non-empty, and focus listeners highlight the layout of the
 * focused field. A submit click trims the four inputs and runs them through ordered local checks
 * and a network check before calling changePassword. Its callback restores the button and either
 * closes the screen or maps the server error to a toast or dialog. initView relies on the fields
 * assigned in createContentView, so that must run first.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.DialogInterface;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.SingleToast;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_UpdatePwdActivity extends BaseActivity implements View.OnClickListener {



    private ImageView backButton;     //返回键
    private Five_ASTextView submitButton;     //提交按钮
    private Five_ClipEditText accountEditText; //輸入账号输入框
    private Five_ClipEditText oldPwdEditText;  //輸入旧密码输入框
    private Five_ClipEditText newPwdEditText;  //輸入新密码输入框
    private Five_ClipEditText confirmPwdEditText;  //輸入确认密码输入框
    private LinearLayout accountLayout, oldPwdLayout, newPwdLayout, confirmPwdLayout; //輸入account、oldPwd、newPwd、confirmPwd输入框布局

    /**
     * One flag per input, each set by that field's TextWatcher to whether its text is non-empty;
     * the submit button is enabled only while all four are true.
     */
    private boolean hasAccount, hasOldPwd, hasNewPwd, hasConfirmPwd;
    /**
     * Built in initView from the stored domain and port, and set to null in onDestroy.
     */
    private LoginClient passwordUpdater;      //密码提交工具
    private Resources resources;

    @Override
    public View createContentView() {

        View v = View.inflate(activityContext, R.layout.zfive_activity_updatepwd, null);
        accountEditText = (Five_ClipEditText)v.findViewById(R.id.et_account);
        oldPwdEditText = (Five_ClipEditText)v.findViewById(R.id.et_oldPwd);
        newPwdEditText = (Five_ClipEditText)v.findViewById(R.id.et_newPwd);
        confirmPwdEditText = (Five_ClipEditText)v.findViewById(R.id.et_confirmNewPwd);
        accountLayout = (LinearLayout)v.findViewById(R.id.ll_account);
        oldPwdLayout = (LinearLayout)v.findViewById(R.id.ll_oldpwd);
        newPwdLayout = (LinearLayout)v.findViewById(R.id.ll_newpwd);
        confirmPwdLayout = (LinearLayout)v.findViewById(R.id.ll_confirmnewpwd);
        submitButton = (Five_ASTextView) v.findViewById(R.id.tv_submit);
        backButton = (ImageView) v.findViewById(R.id.iv_back);

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Bound before initView prefills the fields, so the setText calls there already update
        // hasAccount and hasOldPwd.
        bindListeners();
        return v;
    }



    @Override
    public void initView() {
        resources = activityContext.getResources();

        String dip = AppPreferences.getDomain(activityContext);
        // The port is read under the key "eacp" and falls back to TransportConfig.DEFAULT_PORT
        // when none is stored.
        String port = AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext);

        passwordUpdater = new LoginClient(activityContext,dip,port);
        Intent intent = getIntent();
        if (intent != null) {
            String account = intent.getStringExtra("account");
            String oldPwd = intent.getStringExtra("password");

            // Missing extras become empty strings so setText always gets a non-null value; an
            // empty prefill leaves the matching flag false and the button disabled.
            if (account == null) {
                account = "";
            }
            if (oldPwd == null) {
                oldPwd = "";
            }
            accountEditText.setText(account);
            oldPwdEditText.setText(oldPwd);
            // Focus starts on the new-password field, the first one the Intent cannot prefill.
            newPwdEditText.setFocusable(true);
            newPwdEditText.requestFocus();
        }
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // account EditText 监听事件
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // TextUtils.isEmpty treats only zero length as empty, so a field holding just
                // spaces counts as filled here even though onClick later trims it to an empty
                // string.
                hasAccount = !TextUtils.isEmpty(s);
                // The same four-way test is repeated in each watcher, so any change to the
                // enabling rule has to be made in all four.
                if (hasAccount && hasOldPwd && hasNewPwd && hasConfirmPwd) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // oldPwd EditText 监听事件
        oldPwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasOldPwd = !TextUtils.isEmpty(s);
                if (hasAccount && hasOldPwd && hasNewPwd && hasConfirmPwd) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // newPwd EditText 监听事件
        newPwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasNewPwd = !TextUtils.isEmpty(s);
                if (hasAccount && hasOldPwd && hasNewPwd && hasConfirmPwd) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        // confirmNewPwd EditText 监听事件
        confirmPwdEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                hasConfirmPwd = !TextUtils.isEmpty(s);
                if (hasAccount && hasOldPwd && hasNewPwd && hasConfirmPwd) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        accountEditText.setOnHasFocusListener(new Five_ClipEditText.OnHasFocusListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFous) {
                // Losing focus passes 5, which matches none of the indices 0 to 3 in
                // updateFocusBackground, so every layout falls back to the normal background.
                updateFocusBackground(hasFous ? 0 : 5);
            }
        });
        oldPwdEditText.setOnHasFocusListener(new Five_ClipEditText.OnHasFocusListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFous) {
                updateFocusBackground(hasFous ? 1 : 5);
            }
        });
        newPwdEditText.setOnHasFocusListener(new Five_ClipEditText.OnHasFocusListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFous) {
                updateFocusBackground(hasFous ? 2 : 5);
            }
        });
        confirmPwdEditText.setOnHasFocusListener(new Five_ClipEditText.OnHasFocusListener() {
            @Override
            public void onFocusChanged(View view, boolean hasFous) {
                updateFocusBackground(hasFous ? 3 : 5);
            }
        });
    }

    /**
     * 验证account、oldPwd、newPwd、confirmPwd的值是否为空
     * @param ICValues 需要验证的字符串(account,oldPwd,newPwd,confirmPwd)
     * @return 是否为空true：为空；反之。
     */
    private boolean checkAllFilled(String... ICValues) {
        // Returns true, not false, when at least one value is empty, and the caller aborts on
        // true; the first empty value stops the scan and shows one blocking toast. Example:
        // ("user", "", "a", "a") stops at index 1 and returns true.
        boolean hasEmpty = false;
        for (int i = 0; i < ICValues.length; i++) {
            if (TextUtils.isEmpty(ICValues[i])) {
                hasEmpty = true;
                break;
            }
        }
        if (hasEmpty) {
            ToastUtils2.showToastAndBlock(activityContext, R.string.update_incomplete_information);
        }
        return hasEmpty;
    }

    /**
     * 验证newPwd、confirmPwd的值是否相同
     * @param newICPwd 新密码
     * @param successNewPwd 确认密码
     * @return 判断满足条件
     */
    private boolean checkPasswordsMatch(String newICPwd, String successNewPwd) {
        // Empty input returns false without a toast; submitPasswordChange has already rejected
        // empty values through checkAllFilled before calling this.
        if (TextUtils.isEmpty(newICPwd) || TextUtils.isEmpty(successNewPwd)) {
            return false;
        }
        // The comparison is exact and case-sensitive on the trimmed strings, so "Abc" and "abc"
        // fail with the not-match toast.
        if (!successNewPwd.equals(newICPwd)) {
            ToastUtils2.showToastAndBlock(activityContext, R.string.update_password_not_match);
            return false;
        }
        return true;
    }

    /**
     * 验证oldPwd、newPwd的值是否相同
     * @param ICNewPassword 新密码
     * @param orignalICPwd 旧密码
     * @return 判断满足条件
     */
    private boolean checkPasswordsDiffer(String orignalICPwd, String ICNewPassword) {
        // Same empty guard as checkPasswordsMatch, but here equality is the failure, so reusing
        // the old password shows the not-same toast and returns false.
        if (TextUtils.isEmpty(orignalICPwd) || TextUtils.isEmpty(ICNewPassword)) {
            return false;
        }
        if (orignalICPwd.equals(ICNewPassword)) {
            ToastUtils2.showToastAndBlock(activityContext, R.string.update_password_not_same);   //原始密码和新密码不能相同
            return false;
        }
        return true;
    }

    /**
     * 提交密码状态
     * @param replace 是否可以提交
     */
    private void setSubmitting(boolean replace) {
        // false shows the submitting label and makes the button unclickable so a second tap cannot
        // send another request; both callbacks pass true to restore the submit label.
        submitButton.setText(replace ? resources.getString(R.string.update_password_submit) : resources.getString(R.string.update_password_submiting));
        submitButton.setClickable(replace);
    }

    /**
     * 提交方法
     * @param aCoolCode 用户名
     * @param orignalICPW 旧密码
     * @param ICNewPassword 新密码
     * @param successNewPwd 确认密码
     */
    private void submitPasswordChange(String aCoolCode, String orignalICPW, String ICNewPassword, String successNewPwd) {

        //验证account、oldPwd、newPwd、confirmPwd的值是否为空
        if (checkAllFilled(aCoolCode, orignalICPW, ICNewPassword, successNewPwd)) {
            // The checks run in a fixed order and each shows at most its own toast, so the user
            // sees only the first problem: empty fields, then confirmation mismatch, then
            // unchanged password, then the network check.
            return;
        }
        //验证newPwd、confirmPwd的值是否相同
        if (!checkPasswordsMatch( ICNewPassword,  successNewPwd)) {
            return;
        }

        //验证oldPwd、newPwd的值是否相同
        if (!checkPasswordsDiffer(orignalICPW, ICNewPassword)) {
            return;
        }

        // Returns without a request when NetWorkCheckUtils says not to send; the button stays in
        // its normal state because setSubmitting has not yet been called.
        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }

        //提交密码状态
        setSubmitting(false);

        // Only the account, old and new password are sent; the confirmation value serves only the
        // local match check.
        passwordUpdater.changePassword(aCoolCode, orignalICPW, ICNewPassword, activityContext, new LoginClient.PasswordCallback() {
            @Override
            public void onSuccess(String result) {

                // On success the button is restored, a toast with the success icon is shown and
                // the activity closes.
                setSubmitting(true);
                SingleToast.showIconToast(activityContext,activityContext.getResources().getString(R.string.update_password_success), R.drawable.img_complete_gou);
                Five_UpdatePwdActivity.this.finish();
            }

            @Override
            public void onFailure(String result) {

                setSubmitting(true);
                // Defaults used when the result cannot be parsed: the timeout resource, the
                // localized time-out message and errcode 0; remainlockTime 60 only matters once
                // hasRemainLockTime is true.
                int resourceId = R.string.login_config_server_timeout;  //服务器连接超时
                String errMsg = ResourceUtil.getString(R.string.login_fail_time_out, activityContext);
                int errcode = 0;
                boolean hasRemainLockTime = false;
                int remainlockTime = 60;
                try {
                    // Fields are read in order, so if parsing fails part way the values read
                    // before the exception are kept; a body with errcode but no errmsg keeps the
                    // parsed errcode and the default message.
                    JSONObject json = new JSONObject(result);
                    errcode = json.getInt("errcode");
                    errMsg = json.getString("errmsg");

                    if (json.has("detail")) {
                        JSONObject detail = json.getJSONObject("detail");
                        if (detail.has("remainlockTime")) {
                            hasRemainLockTime = true;
                            remainlockTime = detail.getInt("remainlockTime");
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the handler returns silently when the network check
                    // fails; otherwise it continues with errcode 0 and the default message.
                    if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                        return;
                    }
                }

                switch (errcode) {
                    case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                        resourceId = R.string.update_password_not_correcte;
                        break;
                    case ErrorCodeConstants.UNUSEFUL_STRONG_PASSWORD:
                        resourceId = R.string.update_strong_password_not_valid;
                        break;
                    case ErrorCodeConstants.UNUSEFUL_COMMOM_PASSWORD:
                        resourceId = R.string.update_usual_password_not_valid;
                        break;
                    case ErrorCodeConstants.UNABLE_TO_UPDATE_PASSWORD:
                        resourceId = R.string.update_not_local_users;
                        break;
                    // With a remaining lock time the formatted lock message is shown here and
                    // resourceId is set, but the check after the switch skips a second toast for
                    // this case; without a lock time the generic locked message is shown below.
                    case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                        // 账号被锁定
                        if (hasRemainLockTime) {
                            String strPwdErr = ResourceUtil.getString(R.string.login_account_locked_xx_minute, activityContext);
                            String failMsg = String.format(strPwdErr, remainlockTime);
                            ToastUtils2.showToast(activityContext, failMsg);
                            resourceId = R.string.update_password_not_correcte;
                        } else {
                            resourceId = R.string.login_account_locked;
                        }
                        break;
                    case ErrorCodeConstants.UNABLE_TO_UPDATE_DEFAULT_PASSWORD:
                        resourceId = R.string.update_password_default;
                        break;
                    // Unknown codes show the server's errmsg, or the default time-out text,
                    // directly and set the timeout resource, which the check below uses to avoid a
                    // second toast.
                    default:
                        resourceId = R.string.login_config_server_timeout;
                        ToastUtils2.showToast(activityContext, errMsg);
                        break;
                }


                // Only the strong-password rule is shown in a dialog, whose single button just
                // dismisses it; the other mapped resources become a blocking toast.
                if (resourceId == R.string.update_strong_password_not_valid) {

                    CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, 0, null);
                    builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_modifyfail))
                            .setMessage(activityContext.getResources().getString(resourceId));
                    builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_title_good), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setCanceledOnTouchOutside(true);
                    builder.create().show();
                } else if (!((ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED == errcode) && hasRemainLockTime)) {
                    if (resourceId != R.string.login_config_server_timeout) {
                        ToastUtils2.showToastAndBlock(activityContext, resourceId);
                    }
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // Values are trimmed before validation, so leading or trailing spaces never reach
                // the server and a spaces-only field is reported as incomplete.
                String account = accountEditText.getText().toString().trim();
                String oldPassword = oldPwdEditText.getText().toString().trim();
                String newPassword = newPwdEditText.getText().toString().trim();
                String confirmNewPassword = confirmPwdEditText.getText().toString().trim();
                submitPasswordChange(account, oldPassword, newPassword, confirmNewPassword);
                break;
        }
    }

    /**
     * Index 0 to 3 selects the account, old, new or confirm layout for the focused background; any
     * other value resets all four to normal.
     */
    private void updateFocusBackground(int focusSum) {
        accountLayout.setBackgroundResource(focusSum == 0 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        oldPwdLayout.setBackgroundResource(focusSum == 1 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        newPwdLayout.setBackgroundResource(focusSum == 2 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
        confirmPwdLayout.setBackgroundResource(focusSum == 3 ? R.drawable.bg_edittext_focused : R.drawable.bg_edittext_normal);
    }

    @Override
    public void onBackPressed() {
        this.finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        passwordUpdater = null;
        super.onDestroy();
    }
}
