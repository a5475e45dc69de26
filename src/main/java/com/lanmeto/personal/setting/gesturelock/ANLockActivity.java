/*
 * Lock settings screen with a switch for the gesture lock, a row to change an existing lock, and a
 * fingerprint switch shown only when a gesture lock is stored and the device reports fingerprint
 * support. createContentView finds the views and wires listeners, initView gets the fingerprint
 * and keyguard managers above API 21 and sets the title and visibility, and onResume realigns
 * every view with SharedPreference after returning from GestureEditActivity. The gesture switch
 * never writes the lock flag itself: it opens GestureEditActivity with an action code, and the
 * stored flag decides what the switch shows on return.
 */
package com.lanmeto.personal.setting.gesturelock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.personal.R;

/**
 * 删除、修改手势密码功能
 */
public class ANLockActivity extends BaseActivity implements View.OnClickListener {
    private   LinearLayout           backLayout;
    private   ASTextView             titleText;
    private   RelativeLayout         changeLockLayout;
    private   CheckBox               gestureSwitch;
    private   ASTextView             failedAttemptsText;
    private   RelativeLayout         fingerLockLayout;
    private   CheckBox               fingerSwitch;
    /**
     * Assigned only in initView and only above API 21; the fingerprint switch listener and
     * onResume read them, and at or below API 21 the fingerprint row stays hidden.
     */
    FingerprintManagerCompat fingerprintManager;
    KeyguardManager          keyguardManager;

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.module_personal_activity_lock, null);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        titleText = (ASTextView) view.findViewById(R.id.tv_title);
        changeLockLayout = (RelativeLayout) view.findViewById(R.id.rl_change_lock);
        gestureSwitch = (CheckBox) view.findViewById(R.id.cb_gestrue_switch);
        failedAttemptsText = (ASTextView) view.findViewById(R.id.as_failed_password_attempts_logout);
        fingerLockLayout = (RelativeLayout) view.findViewById(R.id.rl_finger_lock_off_open);
        fingerSwitch = (CheckBox) view.findViewById(R.id.cb_finger_switch);
        // Set before the listener below is attached, so this first sync does not launch
        // GestureEditActivity.
        gestureSwitch.setChecked(SharedPreference.getLock());
        backLayout.setOnClickListener(this);
        changeLockLayout.setOnClickListener(this);

        gestureSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> toggleGestureLock(isChecked));
        fingerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // When ImageUtils reports fingerprint ready, the new state is stored directly.
            // Otherwise turning the switch on shows a non-cancelable prompt whose button, or the
            // first back-key press, turns the switch off and stores false; turning it off in that
            // case stores nothing.
            if (ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager,activityContext)) {
                SharedPreference.setFingerLock(isChecked);
            } else {
                if (isChecked) {
                    final NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, 0, null);
                    builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                            .setMessage(activityContext.getResources().getString(R.string.lock_finger_go_setting_message));
                    builder.setSingleButton(activityContext.getResources().getString(R.string.dialog_title_good), (dialog, which) -> {
                        dialog.dismiss();
                        fingerSwitch.setChecked(false);
                        SharedPreference.setFingerLock(false);

                    });

                    builder.setOnKeyListener((dig, keyCode, event) -> {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                            fingerSwitch.setChecked(false);
                            SharedPreference.setFingerLock(false);

                        }
                        // Returning false leaves the key event unconsumed, so normal key handling
                        // still follows after the switch is reset.
                        return false;
                    });
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });
        return view;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        // Matches the switch to the stored flag; if this changes the box, toggleGestureLock finds
        // requested and stored states equal and starts nothing.
        gestureSwitch.setChecked(SharedPreference.getLock());
        changeLockLayout.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
        failedAttemptsText.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
        if (android.os.Build.VERSION.SDK_INT > 21 && ImageUtils.isFingerprintAvailable(fingerprintManager,
                activityContext)) {
            fingerLockLayout.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
            // Whenever this screen resumes with no gesture lock, the stored finger flag is forced
            // off as well, so the finger switch below is never restored as on without a gesture
            // lock.
            if (!SharedPreference.getLock()) {
                SharedPreference.setFingerLock(false);
            }
            fingerSwitch.setChecked(SharedPreference.getFingerLock());
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {
        Resources resource = activityContext.getResources();
        // The fingerprint title and row are used only above API 21 with fingerprint support; both
        // else branches set the same gesture-only title and hide the row.
        if (android.os.Build.VERSION.SDK_INT > 21) {
            fingerprintManager = FingerprintManagerCompat.from(this);
            keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (ImageUtils.isFingerprintAvailable(fingerprintManager,activityContext)) {
                titleText.setText(ValuesUtil.getString(R.string.lock_finger_gesture_password));
                fingerLockLayout.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
                fingerSwitch.setChecked(SharedPreference.getFingerLock());
            } else {
                String strTilte = resource.getString(R.string.setup_gesture_code);
                titleText.setText(strTilte);
                fingerLockLayout.setVisibility(View.GONE);
            }
        } else {
            String strTilte = resource.getString(R.string.setup_gesture_code);
            titleText.setText(strTilte);
            fingerLockLayout.setVisibility(View.GONE);
        }
        changeLockLayout.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
        failedAttemptsText.setVisibility(SharedPreference.getLock() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            onBackPressed();
        } else if (id == R.id.rl_change_lock) {
            Intent editIntent = new Intent(this, GestureEditActivity.class);
            // Passed as the "action" extra: 1029 from the change row, 1028 when the switch asks to
            // turn a lock on, 1030 when it asks to turn one off.
            editIntent.putExtra("action", 1029);
            startActivity(editIntent);
            overrideNextTransition();
        }
    }

    /**
     * Starts the editor only when the requested state differs from the stored flag, and does not
     * reset the switch itself; if the user leaves the editor without changing the lock, onResume
     * sets the switch back to the stored value.
     */
    private void toggleGestureLock(boolean isOpen) {
        if (isOpen) {//开启手势
            if (!SharedPreference.getLock()) {
                Intent resetIntent = new Intent(this, GestureEditActivity.class);
                resetIntent.putExtra("action", 1028);
                startActivity(resetIntent);
                overrideNextTransition();
            }

        } else {//关闭手势
            if (SharedPreference.getLock()) {
                Intent clearIntent = new Intent(this, GestureEditActivity.class);
                clearIntent.putExtra("action", 1030);
                startActivity(clearIntent);
                overrideNextTransition();
            }
        }
    }
}
