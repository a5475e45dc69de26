/*
 * Runs a fingerprint prompt over the gesture verify screen. showFingerDialog starts authentication
 * with a fresh CancellationSignal and shows a dialog whose cancel button or back key cancels that
 * signal. Results arrive in authCallback: a success dismisses the dialog and calls
 * UnlockCallback.onUnlocked, a rejected finger bumps failCount and shakes the title, and a lockout
 * dismisses the dialog with a toast picked by failCount. The owning activity reads isListening and
 * replaces cancelSignal directly, so any restart must swap in a new signal before calling
 * authenticate.
 */
package com.lanmeto.personal.setting.gesturelock;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.personal.R;

/**
 * 指纹解锁
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
public class FingerprintUnlocker {
    private Context context;
    private FingerprintManagerCompat fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * Replaced before each authenticate call because a cancelled signal can't be reused.
     * GestureVerifyActivity also swaps it in onResume.
     */
    CancellationSignal cancelSignal = new CancellationSignal();
    /**
     * Stays true while the prompt is meant to be up. The activity uses it to decide whether to
     * cancel on pause and restart on resume.
     */
    public boolean isListening = false;
    /**
     * Counts rejected fingers since showFingerDialog last ran. It picks which lockout toast is
     * shown.
     */
    public int failCount = 0;
    private UnlockCallback callback;
    /**
     * Holds whichever dialog was built last. authCallback dismisses it and edits its title through
     * this field.
     */
    private NormalDialog.Builder dialog;

    public FingerprintUnlocker(Context context, FingerprintManagerCompat fingerprintManager, KeyguardManager keyguardManager, UnlockCallback callback) {
        this.context = context;
        this.fingerprintManager = fingerprintManager;
        this.keyguardManager = keyguardManager;
        this.callback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void requestDeviceCredential() {
        // The intent is null when no secure lock screen is set, and then nothing is launched. The
        // cast requires the context to be a GestureVerifyActivity.
        Intent i = keyguardManager.createConfirmDeviceCredentialIntent("finger", "测试指纹识别");
        if (i != null) {
            ((GestureVerifyActivity) context).startActivityForResult(i, 0);
        }
    }

    // 显示指纹弹出框
    void showFingerDialog() {
        // A fresh signal is needed here because the previous one may already have been cancelled
        // by the button, the back key or onPause.
        cancelSignal = new CancellationSignal();
        // Authentication starts before the dialog is built. The callbacks reach the dialog through
        // the field assigned just below.
        authenticate(null);
        // Reset so that the lockout toast reflects only this prompt session.
        failCount = 0;
        dialog = new NormalDialog.Builder(context, 2, null);
        dialog.setTitle(context.getResources().getString(R.string.lock_finger_open))
                .setMessage(context.getResources().getString(R.string.lock_cloud_by_finger_touch));
        dialog.setSingleButton(context.getResources().getString(R.string.cancel),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    isListening = false;
                    cancelSignal.cancel();
                });
        DialogInterface.OnKeyListener mOnKeyListener = (dialog12, keyCode, event) -> {
            // Checking for a repeat count of 0 means only the first key-down of a press cancels.
            // Returning false still lets the dialog handle back and close itself.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                isListening = false;
                cancelSignal.cancel();
            }
            return false;
        };
        dialog.setOnKeyListener(mOnKeyListener);
        // Touching outside can't close the dialog. Only the button and the back key close it, and
        // both of them cancel the signal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.create().show();
        isListening = true;
    }

    // 抖动提示控件
    private void shakeView(View passwordView) {
        Animation shake = AnimationUtils.loadAnimation(context, R.anim.shake);
        passwordView.startAnimation(shake);
    }

    // 指纹验证
    @TargetApi(Build.VERSION_CODES.M)
    public void authenticate(final FingerprintManagerCompat.CryptoObject crypto) {
        // Without the USE_FINGERPRINT permission this returns silently. No callback will fire, and
        // the dialog waits until the user cancels it.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED)
            return;
        fingerprintManager.authenticate(crypto, 0, cancelSignal, authCallback, null);
    }

    FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            // Only lockout is handled. Other errors, including the cancel error raised by
            // cancelSignal, leave the dialog and flags untouched. The toast differs by whether any
            // finger was rejected before the lockout.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                dialog.getDialog().dismiss();
                isListening = false;
                if (failCount > 0) {
                    ToastUtils.showMessage(R.string.lock_finger_open_fail_verify_gesture);
                } else {
                    ToastUtils.showMessage(R.string.lock_finger_open_fail_later_again);
                }
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            // This path is shared with the gesture route: onUnlocked leads to the activity's
            // exitAfterVerify.
            dialog.getDialog().dismiss();
            isListening = false;
            callback.onUnlocked();
        }

        @Override
        public void onAuthenticationFailed() {
            // Each rejected finger bumps the count, sets the title to "try again" and shakes the
            // title.
            failCount++;
            dialog.getTitleView().setText(R.string.do_it_again);
            shakeView(dialog.getTitleView());
        }
    };

    // 创建提醒框
    private void showMessageDialog(String title, String message) {
        dialog = new NormalDialog.Builder(context, 0, null);
        dialog.setTitle(title).setMessage(message);
        dialog.setSingleButton(context.getResources().getString(R.string.dialog_title_good),
                (dialog1, which) -> dialog1.dismiss());
        dialog.setCanceledOnTouchOutside(true);
        dialog.create().show();
    }

    // 点击指纹解锁入口
    void toggleFingerLock() {
        // There are three cases. If the feature flag is off, an info dialog is shown. If the
        // device isn't ready, a prompt to go to settings is shown. Only when the device is ready
        // and the flag is on does the fingerprint prompt open.
        if (!SharedPreference.getFingerLock()) {
            showMessageDialog(ValuesUtil.getString(R.string.lock_finger_close_title), ValuesUtil.getString(R.string.lock_finger_close_message));
        } else if (!ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager, context)) {
            showMessageDialog(ValuesUtil.getString(R.string.dialog_title_prompt), ValuesUtil.getString(R.string.lock_finger_go_setting_message));
        } else if (ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager, context) && SharedPreference.getFingerLock()) {
            showFingerDialog();
        }
    }

    public interface UnlockCallback {
        void onUnlocked();
    }
}
