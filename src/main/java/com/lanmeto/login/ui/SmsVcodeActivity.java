/*
 * Screen where the user enters an SMS verification code. ARouter fills the phone number, resend
 * interval, repeat flag, account and password from the intent; initView then starts the countdown
 * in LoginViewModel and observes two results from it. SMS info updates the BindingState
 * observables the layout shows, and a successful auth result is handed back to the caller through
 * setResult before the screen closes. Error codes are turned into toasts by showAuthError, which
 * falls back to showLoginError; password-related codes open a dialog leading to UpdatePwdActivity.
 * The binding gets the password RSA-encrypted and Base64-encoded.
 */
package com.lanmeto.login.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.RSAEncrypt;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.login.R;
import com.lanmeto.login.databinding.ActivitySmscodeBinding;
import com.lanmeto.login.logic.LoginViewModel;
import com.lanmeto.login.logic.SmsVcodeInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/login/SmsVcodeActivity")
public class SmsVcodeActivity extends BaseActivity {

    /**
     * Filled by the generated injector from the extra named in each annotation; the fields are
     * public so that code can write to them.
     */
    @Autowired(name = "number")
    public String phoneNumber;

    @Autowired(name = "interval")
    public int resendInterval;

    @Autowired(name = "repeated")
    public boolean repeated;

    @Autowired(name = "account")
    public String account;

    @Autowired(name = "password")
    public String password;

    /**
     * 重发验证码，认证信息
     */
    public static class BindingState {

        public ObservableField<String> number = new ObservableField<>();
        public ObservableField<String> safeNumber = new ObservableField<>();
        public ObservableInt interval = new ObservableInt();
        public ObservableBoolean loading = new ObservableBoolean();
    }

    /**
     * Handles SMS-specific error codes first and passes any other code to showLoginError.
     */
    private void showAuthError(ApiException e) {
        switch (e.errorCode) {
            case ErrorCodeConstants.SMS_AUTH_VCODE_EXPIRED:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_expired);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR_MORE:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error_more);
                break;
            case ErrorCodeConstants.SMS_AUTH_NOT_BIND_PHONE:
                ToastUtils.showMessage(R.string.login_sms_auth_not_bind_phone);
                break;
            // A changed phone number makes the code useless, so the screen closes after the toast.
            case ErrorCodeConstants.SMS_AUTH_VCODE_PHONRNUMBER_CHANGED:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_number_changed);
                finish();
                break;
            // These three server-side failures share one message.
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_AVAILABLE:
            case ErrorCodeConstants.SMS_AUTH_SERVER_EXCEPTION:
            case ErrorCodeConstants.SMS_AUTH_SERVER_ERROR:
                ToastUtils.showMessage(R.string.login_sms_auth_server_not_set);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_SET:
                ToastUtils.showMessage(R.string.login_sms_auth_server_not_used);
                break;
            case ErrorCodeConstants.AUTH_CONFIG_ERROR:
                ToastUtils.showMessage(R.string.auth_config_error);
                break;
            case ErrorCodeConstants.THIRD_PLUGIN_IMPORT_FAIL:
                ToastUtils.showMessage(R.string.third_plugin_import_fail);
                break;
            default:
                showLoginError(e);
        }
    }

    /**
     * Reads the optional JSON detail first: a remainlockTime key marks the lock as timed and
     * replaces the default of 60, e.g. detail {"remainlockTime":5} with ACCOUNT_HAS_BEEN_LOCKED
     * shows the minute message with 5.
     */
    private void showLoginError(ApiException e) {
        String detail = e.detail;
        boolean limitedIP = false;
        int remainLockTime = 60;
        if (!TextUtils.isEmpty(detail)) {
            try {
                JSONObject jsonObject = new JSONObject(detail);
                if (jsonObject.has("remainlockTime")) {
                    limitedIP = true;
                    remainLockTime = jsonObject.getInt("remainlockTime");
                }
            } catch (JSONException e1) {
                // If the detail is not valid JSON and the network check fails, no toast is shown
                // at all.
                if (!NetWorkCheckUtils.checkBeforeSendReq()) return;
            }
        }
        // Template combined with a second string resource by formatResString for the admin and
        // locked-account messages.
        String resLoginValidateFailMsg = ValuesUtil.getString(R.string.login_sms_validate_fail);

        switch (e.errorCode) {
            case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
                ToastUtils.showMessage(R.string.login_sms_login_fail);
                break;
            case ErrorCodeConstants.USER_IS_DISABLED:
                ToastUtils.showMessage(R.string.login_sms_account_disable);
                break;
            case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
                ToastUtils.showMessage(formatResString(resLoginValidateFailMsg, R.string.login_admin_disable));
                break;
            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                ToastUtils.showMessage(R.string.login_sms_account_disable_device);
                break;
            // Password problems open a dialog instead of a toast so the user can go straight to
            // changing the password.
            case ErrorCodeConstants.PASSWORD_EXPIRE:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_sms_password_invalid));
                break;
            case ErrorCodeConstants.PASSWORD_NOT_SAFE:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_sms_password_unsafe));
                break;
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                ToastUtils.showMessage(R.string.login_sms_usebinddevice);
                break;
            case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                if (limitedIP) {
                    ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.login_sms_account_locked_xx_minute), remainLockTime));
                } else {
                    ToastUtils.showMessage(formatResString(resLoginValidateFailMsg, R.string.login_account_locked));
                }
                break;
            case 401021:
                ToastUtils.showMessage(R.string.login_sms_unauthorized);
                break;
            case ErrorCodeConstants.PASSWORD_IS_INITIAL:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_initpwd_notvalid));
                break;
            case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                ToastUtils.showMessage(R.string.login_sms_account_ip_limited);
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
            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                ToastUtils.showMessage(R.string.insufficient_system_resources_to_access);
                break;
            // Unknown codes show the server's own error message.
            default:
                ToastUtils.showMessage(e.errorMsg);
                break;
        }
    }

    /**
     * Takes a View so it fits a click-handler signature; it only closes this screen.
     */
    public void returnLogin(View view) {
        finish();
    }

    @Override
    public void initView() {
        // Created first because both observers below capture it.
        final BindingState bindingInfo = new BindingState();
        // Injection has to run before startCountdown, which reads phoneNumber and resendInterval
        // from the injected fields.
        ARouter.getInstance().inject(this);

        final ActivitySmscodeBinding binding = DataBindingUtil.bind(contentView);
        LoginViewModel loginViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(LoginViewModel.class);
        loginViewModel.startCountdown(phoneNumber, resendInterval);
        loginViewModel.getSmsVcodeResult().observe(this, resource -> {
            // Null emissions are ignored; LOADING is not handled for this result.
            if (resource == null) return;

            switch (resource.status) {
                case SUCCESS:
                    SmsVcodeInfo info = resource.data;
                    bindingInfo.interval.set(info.interval);
                    bindingInfo.number.set(info.number);
                    bindingInfo.safeNumber.set(info.safeNumber);
                    break;
                case ERROR:
                    showAuthError(resource.exception);
                    break;
            }
        });
        loginViewModel.getAuthInfoResult().observe(this, resource -> {
            if (resource == null) return;

            switch (resource.status) {
                case LOADING:
                    bindingInfo.loading.set(true);
                    break;
                case SUCCESS:
                    bindingInfo.loading.set(false);
                    // A success without data only clears the loading flag and keeps the screen
                    // open.
                    if (resource.data == null) return;
                    Intent intent = new Intent(SmsVcodeActivity.this, LoginActivity.class);
                    // The auth data goes back in the result intent under "authinfonew" with
                    // CODE_THIRD_LOGIN_JUMP, and finish returns control to the caller.
                    intent.putExtra("authinfonew", (Serializable) resource.data);
                    setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP, intent);
                    finish();
                    break;
                case ERROR:
                    bindingInfo.loading.set(false);
                    final ApiException e = resource.exception;
                    // Handled here, before showAuthError, with its own message, so that method's
                    // branch for this code is not the one used for auth results.
                    if (e.errorCode == ErrorCodeConstants.SMS_AUTH_VCODE_PHONRNUMBER_CHANGED) {
                        ToastUtils.showMessage(R.string.login_sms_number_changed);
                        finish();
                        return;
                    }
                    showAuthError(e);
                    break;
            }
        });

        // When the code was already sent, tells the user how long to wait using the injected
        // interval.
        if (repeated) {
            ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.login_sms_send_repeat, resendInterval));
        }

        // The binding setup runs only when bind yields a binding.
        if (null != binding) {
            binding.setLifecycleOwner((LifecycleOwner) this);
            binding.setLoginViewModel(loginViewModel);
            binding.setAccount(account);
            // The layout gets the encrypted form, while the dialog's UpdatePwdActivity intent
            // still carries the plain injected password.
            binding.setPassword(encryptWithPublicKey(password, activityContext));
            binding.setSmsInfo(bindingInfo);
            binding.setSms(this);
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_smscode, null);
    }

    /**
     * Fills the template's format placeholder with the text of the resource id, e.g. the
     * validate-fail message gets the admin-disabled wording.
     */
    private String formatResString(String resLoginValidateFail, int resAccount) {
        return String.format(resLoginValidateFail, ValuesUtil.getString(resAccount));
    }

    /**
     * Loads the fixed public key, encrypts the password bytes in the platform default charset and
     * Base64-encodes the result; the DEFAULT flag inserts line breaks into long output.
     */
    private String encryptWithPublicKey(String passWord, Context context){
        // falls back to the given text when encryption fails
        String base64Str=passWord;
        RSAEncrypt rsaEncrypt = new RSAEncrypt(context);
        try {
            String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r" +
                    "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r" +
                    "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r" +
                    "OQE5VFOIXPVTaa25mQIDAQAB\r";

            rsaEncrypt.loadPublicKey(key);
            byte[] decryptByte=rsaEncrypt.encrypt(rsaEncrypt.getPublicKey(), passWord.getBytes());
            base64Str = android.util.Base64.encodeToString(decryptByte, android.util.Base64.DEFAULT);
        } catch (AnyShareException e) {

        }
        return base64Str;
    }

    /**
     * Dialog with no and yes buttons: no only dismisses it; yes opens UpdatePwdActivity with the
     * account and password, then closes this screen.
     */
    private void showLoginFailDialog(String message) {
        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext,
                0, null);
        builder.setTitle(ValuesUtil.getString(R.string.dialog_title_loginfail))
                .setMessage(message);
        builder.setNegativeButton(ValuesUtil.getString(R.string.dialog_button_no),
                (dialog, which) -> dialog.dismiss());
        builder.setPositiveButton(ValuesUtil.getString(R.string.dialog_button_yes),
                (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(activityContext, UpdatePwdActivity.class);
                    intent.putExtra("account", account);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    finish();
                });
        // A touch outside the dialog dismisses it like the no button, leaving the user on this
        // screen.
        builder.setCanceledOnTouchOutside(true);
        NormalDialog dialog = builder.create();
        dialog.show();
    }
}
