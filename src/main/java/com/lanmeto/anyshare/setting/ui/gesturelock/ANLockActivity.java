/*
 * Settings screen for the gesture lock and, on devices that support it, a fingerprint lock that
 * depends on the gesture lock. Switch states and row visibility are read from PrefsUtil flags.
 * Toggling the gesture switch does not write its flag; it opens GestureEditActivity or
 * GestureVerifyActivity with an action code, and onResume re-reads the flags so the switch matches
 * what those screens saved. The fingerprint row is shown only while the gesture lock is on, and
 * onResume clears the fingerprint flag whenever the gesture lock is off.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * @description: 应用锁
 */
public class ANLockActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;

    private ASTextView titleView;

    private RelativeLayout changeLockLayout;

    private CheckBox gestureSwitch;

    private ASTextView failedAttemptsView;

    private RelativeLayout fingerLockLayout;

    private CheckBox fingerSwitch;

    /**
     * Assigned in initViews.
     */
    private Resources resources = null;

    /**
     * These two are assigned only in initViews when SDK_INT exceeds 21; the fingerprint listener
     * passes them to FingerprintUtil as they are.
     */
    FingerprintManager fingerprintManager;
    KeyguardManager keyguardManager;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_lock, null);

        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        titleView = (ASTextView) view.findViewById(R.id.tv_title);
        changeLockLayout = (RelativeLayout) view.findViewById(R.id.rl_change_lock);
        gestureSwitch = (CheckBox) view.findViewById(R.id.cb_gestrue_switch);
        failedAttemptsView = (ASTextView) view.findViewById(R.id.as_failed_password_attempts_logout);
        fingerLockLayout = (RelativeLayout) view.findViewById(R.id.rl_finger_lock_off_open);
        fingerSwitch = (CheckBox) view.findViewById(R.id.cb_finger_switch);

        // The state is set before the listener is attached, so this first setChecked does not
        // trigger toggleGesture.
        gestureSwitch.setChecked(PrefsUtil.isGestureLockOn(context));

        backLayout.setOnClickListener(this);
        changeLockLayout.setOnClickListener(this);

        gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                toggleGesture(isChecked);
            }
        });

        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VdsAgent.onCheckedChanged(this, compoundButton, isChecked);
                // When fingerprint is usable the flag simply follows the switch; otherwise only
                // switching on does anything, and it shows a dialog that leads the user to system
                // settings.
                if (FingerprintUtil.isFingerprintUsable(fingerprintManager, keyguardManager, context)) {
                    PrefsUtil.setFingerprintLockOn(context, isChecked);
                } else {
                    if(isChecked){
                        // 指纹不可用时提示用户去系统设置
                        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(context, 0,
                                null);
                        dialogBuilder
                                .setTitle(context.getResources()
                                        .getString(R.string.dialog_title_prompt))
                                .setMessage(context.getResources()
                                        .getString(R.string.lock_finger_go_setting_message));
                        dialogBuilder.setSingleButton(context.getResources()
                                        .getString(R.string.dialog_title_good),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    @Instrumented
                                    public void onClick(DialogInterface dialog, int which) {
                                        VdsAgent.onClick(this, dialog, which);
                                        dialog.dismiss();
                                        // This setChecked(false) runs the listener again with
                                        // false, which on this unusable path shows no dialog, so
                                        // the flag is then saved as off here.
                                        fingerSwitch.setChecked(false);
                                        PrefsUtil.setFingerprintLockOn(context, false);
                                    }
                                });
                        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
                        {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                            {
                                // Repeat count 0 limits the reset to the first back key event;
                                // returning false leaves the key unconsumed.
                                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
                                {
                                    fingerSwitch.setChecked(false);
                                    PrefsUtil.setFingerprintLockOn(context, false);
                                }
                                return false;
                            }
                        });
                        dialogBuilder.setCancelable(false);
                        CustomDialog mDialog = dialogBuilder.create();
                        mDialog.show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initViews() {
        resources = context.getResources();
        // Without fingerprint services, the title names only the gesture code and the fingerprint
        // row stays hidden.
        if (Build.VERSION.SDK_INT > 21) {
            fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (FingerprintUtil.isFingerprintSupported(fingerprintManager, context)) {
                titleView.setText(ResourceUtil.getString(R.string.lock_finger_gesture_password, context));
                // Fingerprint is offered only on top of an active gesture lock.
                fingerLockLayout.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
                fingerSwitch.setChecked(PrefsUtil.isFingerprintLockOn(context));
            } else {
                titleView.setText(resources.getString(R.string.setup_gesture_code));
                fingerLockLayout.setVisibility(View.GONE);
            }
        } else {
            titleView.setText(resources.getString(R.string.setup_gesture_code));
            fingerLockLayout.setVisibility(View.GONE);
        }
        // The change-lock row and the failed-attempts note exist only while the gesture lock is
        // on.
        changeLockLayout.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
        failedAttemptsView.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            case R.id.rl_change_lock:
                // Sends action 1029 for the change row; toggleGesture sends 1028 to
                // GestureEditActivity and 1030 to GestureVerifyActivity.
                Intent intent = new Intent(this,
                        GestureEditActivity.class);
                intent.putExtra("action",
                        1029);
                startActivity(intent);
                enterAnimation();
                break;
            default:
                break;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        // If this setChecked changes the state, the listener passes the stored flag to
        // toggleGesture, which then starts no activity because the value matches the flag.
        gestureSwitch.setChecked(PrefsUtil.isGestureLockOn(context));
        changeLockLayout.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
        failedAttemptsView.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT > 21) {
            if (FingerprintUtil.isFingerprintSupported(fingerprintManager, context)){
                fingerLockLayout.setVisibility(PrefsUtil.isGestureLockOn(context) ? View.VISIBLE : View.GONE);
                // Keeps fingerprint from staying on alone; the setChecked below may run the
                // fingerprint listener with false, which never opens the dialog.
                if (!PrefsUtil.isGestureLockOn(context)){
                    PrefsUtil.setFingerprintLockOn(context, false);
                }
                fingerSwitch.setChecked(PrefsUtil.isFingerprintLockOn(context));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        finish();
        exitAnimation();
        super.onBackPressed();
    }

    /**
     * 开启或关闭手势锁
     */
    private void toggleGesture(boolean isOpen) {
        // Opening acts only when the flag is off, and closing only when it is on. The flag itself
        // is left to the launched screens, so if they leave it unchanged, onResume moves the
        // switch back.
        if (isOpen) {
            if (!PrefsUtil.isGestureLockOn(context)) {
                Intent intent = new Intent(this,
                        GestureEditActivity.class);
                intent.putExtra("action",
                        1028);
                startActivity(intent);
                enterAnimation();
            }
        } else if (PrefsUtil.isGestureLockOn(context)) {
            Intent intent = new Intent(this,
                    GestureVerifyActivity.class);
            intent.putExtra("action",
                    1030);
            startActivity(intent);
            enterAnimation();
        }
    }

    @Override
    public boolean isScreenOn2() {
        // Backs BaseActivity's isScreenOn2 hook with PowerManager.isScreenOn.
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
    }
}
