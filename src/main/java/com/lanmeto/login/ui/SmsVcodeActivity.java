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

    private void showAuthError(ApiException e) {
        switch (e.errorCode) {
            case 401038:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_expired);
                break;
            case 401039:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error);
                break;
            case 401056:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_error_more);
                break;
            case 401058:
                ToastUtils.showMessage(R.string.login_sms_auth_not_bind_phone);
                break;
            case 401060:
                ToastUtils.showMessage(R.string.login_sms_auth_vcode_number_changed);
                finish();
                break;
            case 404031:
            case 404028:
            case 401064:
                ToastUtils.showMessage(R.string.login_sms_auth_server_not_set);
                break;
            case 404029:
                ToastUtils.showMessage(R.string.login_sms_auth_server_not_used);
                break;
            case 401066:
                ToastUtils.showMessage(R.string.auth_config_error);
                break;
            case 401067:
                ToastUtils.showMessage(R.string.third_plugin_import_fail);
                break;
            default:
                showLoginError(e);
        }
    }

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
                if (!NetWorkCheckUtils.checkBeforeSendReq()) return;
            }
        }
        String resLoginValidateFailMsg = ValuesUtil.getString(R.string.login_sms_validate_fail);

        switch (e.errorCode) {
            case 401003:
                ToastUtils.showMessage(R.string.login_sms_login_fail);
                break;
            case 401004:
                ToastUtils.showMessage(R.string.login_sms_account_disable);
                break;
            case 401006:
                ToastUtils.showMessage(formatResString(resLoginValidateFailMsg, R.string.login_admin_disable));
                break;
            case 401009:
                ToastUtils.showMessage(R.string.login_sms_account_disable_device);
                break;
            case 401012:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_sms_password_invalid));
                break;
            case 401013:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_sms_password_unsafe));
                break;
            case 401011:
                ToastUtils.showMessage(R.string.login_sms_usebinddevice);
                break;
            case 401020:
                if (limitedIP) {
                    ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.login_sms_account_locked_xx_minute), remainLockTime));
                } else {
                    ToastUtils.showMessage(formatResString(resLoginValidateFailMsg, R.string.login_account_locked));
                }
                break;
            case 401021:
                ToastUtils.showMessage(R.string.login_sms_unauthorized);
                break;
            case 401017:
                showLoginFailDialog(ValuesUtil.getString(R.string.login_initpwd_notvalid));
                break;
            case 401031:
                ToastUtils.showMessage(R.string.login_sms_account_ip_limited);
                break;
            case 401033:
                ToastUtils.showMessage(getResources().getString(R.string.login_account_device_android_limited_continue));
                break;
            case 401036:
                ToastUtils.showMessage(R.string.login_account_net_change);
                break;
            case 401037:
                ToastUtils.showMessage(R.string.login_input_vcode);
                break;
            case 401038:
                ToastUtils.showMessage(R.string.login_vcode_invalid_reinput);
                break;
            case 401039:
                ToastUtils.showMessage(R.string.login_vcode_error_reinput);
                break;
            case 401051:
                ToastUtils.showMessage(R.string.login_idcard_unenable);
                break;
            case 404027:
                ToastUtils.showMessage(R.string.insufficient_system_resources_to_access);
                break;
            default:
                ToastUtils.showMessage(e.errorMsg);
                break;
        }
    }

    public void returnLogin(View view) {
        finish();
    }

    @Override
    public void initView() {
        final BindingState bindingInfo = new BindingState();
        ARouter.getInstance().inject(this);

        final ActivitySmscodeBinding binding = DataBindingUtil.bind(contentView);
        LoginViewModel loginViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication()).create(LoginViewModel.class);
        loginViewModel.startCountdown(phoneNumber, resendInterval);
        loginViewModel.getSmsVcodeResult().observe(this, resource -> {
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
                    if (resource.data == null) return;
                    Intent intent = new Intent(SmsVcodeActivity.this, LoginActivity.class);
                    intent.putExtra("authinfonew", (Serializable) resource.data);
                    setResult(7702, intent);
                    finish();
                    break;
                case ERROR:
                    bindingInfo.loading.set(false);
                    final ApiException e = resource.exception;
                    if (e.errorCode == 401060) {
                        ToastUtils.showMessage(R.string.login_sms_number_changed);
                        finish();
                        return;
                    }
                    showAuthError(e);
                    break;
            }
        });

        if (repeated) {
            ToastUtils.showMessage(ValuesUtil.getFormatString(R.string.login_sms_send_repeat, resendInterval));
        }

        if (null != binding) {
            binding.setLifecycleOwner((LifecycleOwner) this);
            binding.setLoginViewModel(loginViewModel);
            binding.setAccount(account);
            binding.setPassword(encryptWithPublicKey(password, activityContext));
            binding.setSmsInfo(bindingInfo);
            binding.setSms(this);
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_smscode, null);
    }

    private String formatResString(String resLoginValidateFail, int resAccount) {
        return String.format(resLoginValidateFail, ValuesUtil.getString(resAccount));
    }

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
        builder.setCanceledOnTouchOutside(true);
        NormalDialog dialog = builder.create();
        dialog.show();
    }
}
