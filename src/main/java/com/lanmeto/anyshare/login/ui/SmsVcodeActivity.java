/*
 * Runs the SMS verification-code step of login. initData fills the route fields from the intent,
 * gets a LoginViewModel and starts its countdown, then observes two results. SMS code info updates
 * the bound SmsVcodeState. A successful auth result goes back to the caller and closes the screen.
 * Errors go first to handleApiError, which handles SMS-specific codes and passes any other code to
 * handleLoginError. handleLoginError shows a toast or a dialog that leads to password update. The
 * layout binding receives the model, the state, the account, the RSA-encrypted password and the
 * activity itself.
 */
package com.lanmeto.anyshare.login.ui;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.l;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.databinding.ActivitySmscodeBinding;
import com.lanmeto.anyshare.login.logic.LoginViewModel;
import com.lanmeto.anyshare.login.logic.SmsVcodeInfo;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.AnyShareException;
import com.lanmeto.libcommon.utils.NetworkUtil;
import com.lanmeto.libcommon.utils.ResUtil;
import com.lanmeto.libcommon.utils.RsaHelper;
import com.lanmeto.libcommon.utils.ToastUtil;
import com.lanmeto.libcommon.widget.CommonDialog;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/app/login/SmsVcodeActivity")
public class SmsVcodeActivity extends BaseActivity {
    /**
     * Observable holder bound to the layout: the SMS observer fills number, safeNumber and
     * interval, and the auth observer toggles loading on LOADING and clears it on SUCCESS or
     * ERROR.
     */
    public static class SmsVcodeState {
        public ObservableField<String> number = new ObservableField<>();
        public ObservableField<String> safeNumber = new ObservableField<>();
        public ObservableInt interval = new ObservableInt();
        public ObservableBoolean loading = new ObservableBoolean();
    }

    /**
     * These fields are public so the generated injector can assign them directly; they hold their
     * defaults until inject runs in initData.
     */
    @Autowired(name = "number")
    public String number;
    @Autowired(name = "interval")
    public int interval;
    @Autowired(name = "repeated")
    public boolean repeated;

    @Autowired(name = "account")
    public String account;
    @Autowired(name = "password")
    public String password;

    @Override
    public View initView() {
        return View.inflate(mContext, R.layout.activity_smscode, null);
    }

    @Override
    public void initData() {
        final SmsVcodeState state = new SmsVcodeState();

        // Must run before startCountdown, the toast and the binding calls below, since all of them
        // read the injected number, interval, repeated, account and password.
        ARouter.getInstance().inject(this);
        final ActivitySmscodeBinding binding = (ActivitySmscodeBinding) l.a(mRootView);

        // The model is kept in this activity's ViewModelStore, so a recreated activity reuses it
        // and does not start the countdown again.
        final LoginViewModel model = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(LoginViewModel.class);
        // Null means a fresh start; after a configuration change it returns the Boolean.TRUE from
        // onRetainCustomNonConfigurationInstance, so startCountdown is skipped.
        if (getLastCustomNonConfigurationInstance() == null) {
            model.startCountdown(number, interval);
        }
        model.getSmsVcodeResult().observe(this, new Observer<Resource<SmsVcodeInfo>>() {
            @Override
            public void onChanged(@Nullable Resource<SmsVcodeInfo> resource) {
                onSmsVcodeInfoChanged(resource);
            }

            public void onSmsVcodeInfoChanged(@Nullable Resource<SmsVcodeInfo> resource) {
                // Only SUCCESS and ERROR are handled here; any other status leaves the state
                // unchanged.
                switch (resource.status) {
                    case SUCCESS:
                        SmsVcodeInfo data = resource.data;
                        state.interval.set(data.interval);
                        state.number.set(data.number);
                        state.safeNumber.set(data.safeNumber);
                        break;
                    case ERROR:
                        handleApiError(resource.exception);
                        break;
                }
            }
        });
        model.getAuthResult().observe(this, new Observer<Resource<AuthInfoNew>>() {
            @Override
            public void onChanged(@Nullable Resource<AuthInfoNew> resource) {
                onAuthInfoChanged(resource);
            }

            public void onAuthInfoChanged(@Nullable Resource<AuthInfoNew> resource) {
                switch (resource.status) {
                    case SUCCESS:
                        state.loading.set(false);
                        // A SUCCESS with null data only clears loading and keeps the screen open.
                        if (resource.data != null) {
                            Intent outI = new Intent(SmsVcodeActivity.this, LoginActivity.class);
                            outI.putExtra("authinfonew", resource.data);
                            // The caller receives result code CODE_THIRD_LOGIN_JUMP with the auth
                            // info under the extra key "authinfonew".
                            setResult(ActivityCode.CODE_THIRD_LOGIN_JUMP, outI);
                            finish();
                        }
                        break;
                    case ERROR:
                        state.loading.set(false);
                        int errorCode = resource.exception.errorCode;
                        // The number-changed code is checked here before handleApiError, so auth
                        // errors show login_sms_number_changed and finish. The matching case in
                        // handleApiError is reached only from the SMS code observer.
                        if (errorCode == ErrorCodeConstants.SMS_AUTH_VCODE_PHONRNUMBER_CHANGED) {
                            ToastUtil.show(mContext, R.string.login_sms_number_changed);
                            finish();
                        } else {
                            handleApiError(resource.exception);
                        }
                        break;
                    case LOADING:
                        state.loading.set(true);
                        break;
                }
            }
        });

        // A repeated send substitutes interval into the repeat message, so an interval of 60 puts
        // 60 into its format; a first send shows the plain validation-code prompt.
        ToastUtil.show(mContext, repeated ? String.format(ResUtil.getString(R.string.login_sms_send_repeat, mContext), interval) : ResUtil.getString(R.string.login_auth_by_validcode, mContext));
        // Giving the binding a lifecycle owner lets the layout follow LiveData exposed by the
        // bound view model.
        binding.setLifecycleOwner((LifecycleOwner) this);
        binding.setViewModel(model);
        binding.setAccount(account);
        // Only the layout gets the encrypted form; the password field stays plain, and
        // showLoginFailDialog passes that plain value to UpdatePwdActivity.
        binding.setPassword(rsaEncrypt(password, mContext));
        binding.setState(state);
        binding.setActivity(this);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Any non-null value marks the instance as retained; this value is what the check in
        // initData looks for.
        return Boolean.TRUE;
    }

    public void returnLogin(View view) {
        finish();
    }

    /**
     * Maps SMS-specific error codes to toasts; the number-changed code also finishes the screen.
     * SERVER_EXCEPTION, SERVER_NOT_AVAILABLE and SERVER_ERROR all show
     * login_sms_auth_server_not_set, and every other code goes to handleLoginError.
     */
    private void handleApiError(ApiException apiException) {
        switch (apiException.errorCode) {
            case ErrorCodeConstants.SMS_AUTH_VCODE_EXPIRED:
                ToastUtil.show(mContext, R.string.login_sms_auth_vcode_expired);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR:
                ToastUtil.show(mContext, R.string.login_sms_auth_vcode_error);
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_PHONRNUMBER_CHANGED:
                ToastUtil.show(mContext, R.string.login_sms_auth_vcode_number_changed);
                finish();
                break;
            case ErrorCodeConstants.SMS_AUTH_VCODE_ERROR_MORE://连续失败次数到达
                ToastUtil.show(mContext, R.string.login_sms_auth_vcode_error_more);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_EXCEPTION:
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_AVAILABLE:
                ToastUtil.show(mContext, R.string.login_sms_auth_server_not_set);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_NOT_SET://服务未启用
                ToastUtil.show(mContext, R.string.login_sms_auth_server_not_used);
                break;
            case ErrorCodeConstants.SMS_AUTH_SERVER_ERROR:
                ToastUtil.show(mContext, R.string.login_sms_auth_server_not_set);
                break;
            case ErrorCodeConstants.SMS_AUTH_NOT_BIND_PHONE:
                ToastUtil.show(mContext, R.string.login_sms_auth_not_bind_phone);
                break;
            default:
                handleLoginError(apiException);
                break;
        }
    }

    private void handleLoginError(ApiException apiException) {
        // The fallback of 60 is shown only when "remainlockTime" exists but getInt throws. For
        // detail {"remainlockTime":5}, hasLockRemain becomes true and the locked message is
        // formatted with 5.
        int lockedRemain = 60;
        boolean hasLockRemain = false;
        if (!TextUtils.isEmpty(apiException.detail)) {
            //剩余锁定时间
            try {
                JSONObject detailObject = new JSONObject(apiException.detail);
                if (detailObject.has("remainlockTime")) {
                    hasLockRemain = true;
                    lockedRemain = detailObject.getInt("remainlockTime");
                }
            } catch (JSONException e) {
                // If the detail is not valid JSON and the network is down, the method returns
                // without any message; with a network it goes on to the code switch.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    return;
                }
            }
        }

        // This string serves as a format template: formatMessage inserts another resource string
        // into it for the admin-disabled and locked cases.
        String infoldPwd = ResUtil.getString(R.string.login_sms_validate_fail, mContext);
        switch (apiException.errorCode) {
            case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS: //资源不足访问失败
                ToastUtil.show(mContext, R.string.insufficient_system_resources_to_access);
                break;
            case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE: //ID卡登陆方式没被启用，无法登陆
                ToastUtil.show(mContext, R.string.login_idcard_unenable);
                break;
            case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                ToastUtil.show(mContext, R.string.login_sms_usebinddevice);
                break;
            case ErrorCodeConstants.INVALID_USER_OR_PASSWORD: //登陆失败
                ToastUtil.show(mContext, R.string.login_sms_login_fail);
                break;
            case ErrorCodeConstants.PASSWORD_EXPIRE: //密码已失效,请重新设置
                showLoginFailDialog(ResUtil.getString(R.string.login_sms_password_invalid, mContext));
                break;
            case ErrorCodeConstants.PASSWORD_IS_INITIAL: //初始密码已失效,请重新设置
                showLoginFailDialog(ResUtil.getString(R.string.login_initpwd_notvalid, mContext));
                break;
            case ErrorCodeConstants.PASSWORD_NOT_SAFE: //弱密码，请重新设置
                showLoginFailDialog(ResUtil.getString(R.string.login_sms_password_unsafe, mContext));
                break;
            case ErrorCodeConstants.USER_IS_DISABLED: //账号被禁用
                ToastUtil.show(mContext, R.string.login_sms_account_disable);
                break;
            case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN: //管理员禁止该用户登录
                ToastUtil.show(mContext, formatMessage(infoldPwd, R.string.login_admin_disable));
                break;
            case ErrorCodeConstants.DEVICE_IS_DISABLED:
                ToastUtil.show(mContext, R.string.login_sms_account_disable_device);
                break;
            case ErrorCodeConstants.ACCOUNT_IP_LIMITED: //账号IP访问受限
                ToastUtil.show(mContext, R.string.login_sms_account_ip_limited);
                break;
            // This code is compared as a literal rather than through ErrorCodeConstants.
            case 401021: //未认证
                ToastUtil.show(mContext, R.string.login_sms_unauthorized);
                break;
            case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN: //登陆IP有变化了
                ToastUtil.show(mContext, R.string.login_account_net_change);
                break;
            case ErrorCodeConstants.INPUT_VCODE_IS_EMPTY: //缺少验证码
                ToastUtil.show(mContext, R.string.login_input_vcode);
                break;
            case ErrorCodeConstants.INPUT_VCODE_IS_INVALID: //验证码已失效，请重新获取
                ToastUtil.show(mContext, R.string.login_vcode_invalid_reinput);
                break;
            case ErrorCodeConstants.INPUT_VCODE_IS_ERROR: //验证码错误
                ToastUtil.show(mContext, R.string.login_vcode_error_reinput);
                break;
            case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                ToastUtil.show(mContext, getResources().getString(R.string.login_account_device_android_limited_continue));
                break;
            case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
                // hasLockRemain is true only when the detail JSON contains "remainlockTime".
                // Without that key, the generic locked text is shown with no minute count.
                if (hasLockRemain) {
                    //用户被锁定
                    String minutesT;
                    minutesT = String.format(ResUtil.getString(R.string.login_sms_account_locked_xx_minute, mContext), lockedRemain);
                    ToastUtil.show(mContext, minutesT);
                } else {
                    //锁定
                    ToastUtil.show(mContext, (formatMessage(infoldPwd, R.string.login_account_locked)));
                }
                break;
            default:
                // Codes not listed here fall back to the server-supplied errorMsg.
                ToastUtil.show(mContext, apiException.errorMsg);
                break;
        }
    }

    /**
     * Loads resource id and passes it as the single argument to String.format on old, so old needs
     * exactly one placeholder that accepts a string.
     */
    private String formatMessage(String old, int id) {
        String appendPwd = ResUtil.getString(id, mContext);
        return String.format(old, appendPwd);
    }

    /**
     * Builds a cancelable "login failed" dialog. The negative button only dismisses it. The
     * positive button opens UpdatePwdActivity with the account and the plain password, then
     * finishes this screen.
     */
    private void showLoginFailDialog(String msg) {
        CommonDialog.Builder builder = new CommonDialog.Builder(mContext, 0, null);
        builder.setTitle(ResUtil.getString(R.string.dialog_title_loginfail, mContext)).setMessage(msg);
        builder.setNegativeButton(ResUtil.getString(R.string.dialog_button_no, mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResUtil.getString(R.string.dialog_button_yes, mContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(mContext, UpdatePwdActivity.class);
                intent.putExtra("account", account);
                intent.putExtra("password", password);
                startActivity(intent);
                finish();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Loads the embedded public key into RsaHelper, encrypts the password's bytes and returns them
     * Base64-encoded. If RsaHelper throws AnyShareException, the password is returned unchanged.
     */
    private String rsaEncrypt(String password, Context context) {
        RsaHelper rsahelper = new RsaHelper(context);
        try {
            String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7JL0DcaMUHumSdhxXTxqiABBC\r" +
                    "DERhRJIsAPB++zx1INgSEKPGbexDt1ojcNAc0fI+G/yTuQcgH1EW8posgUni0mcT\r" +
                    "E6CnjkVbv8ILgCuhy+4eu+2lApDwQPD9Tr6J8k21Ruu2sWV5Z1VRuQFqGm/c5vaT\r" +
                    "OQE5VFOIXPVTaa25mQIDAQAB\r";
            rsahelper.loadPublicKey(publicKey);

            byte[] encryptByte = rsahelper.encrypt(rsahelper.getPublicKey(), password.getBytes());
            // Base64.DEFAULT wraps long output with line breaks and ends it with a newline.
            String afterEncrypt = Base64.encodeToString(encryptByte, Base64.DEFAULT);
            return afterEncrypt;
        } catch (AnyShareException e) {
            return password;
        }
    }
}
