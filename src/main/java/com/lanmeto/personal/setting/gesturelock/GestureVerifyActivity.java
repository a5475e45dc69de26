/*
 * Lock screen that asks for the saved gesture, and on supported devices a fingerprint, before the
 * user may continue. initView loads the saved pin into a checking Five_GestureContentView. When
 * SDK_INT is above 21 and action isn't 1030, it also builds a FingerprintUnlocker that may open
 * its prompt right away. Gesture success and fingerprint success both end in exitAfterVerify,
 * which resets the failure remainder and then either routes to the main screen (action 1032) or
 * just finishes. Wrong gestures count down the stored remainder from 5, and reaching zero or
 * tapping forget runs forgetGesture. onPause and onResume cancel and restart fingerprint
 * listening.
 */
package com.lanmeto.personal.setting.gesturelock;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureContentView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureDrawline;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.transport.TransportServiceConnector;
import com.lanmeto.personal.R;

/**
 * 手势验证
 */

@Route(path = "/personal/gesture/GestureVerifyActivity")
public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener {
    private FrameLayout gestureContainer;
    private Five_GestureContentView contentView3;
    private int action;
    private ASTextView forgetText, tipText, fingerLockText;
    private String savedPin;
    private UserManager userManager;
    int remainCount;
    private FingerprintUnlocker fingerprintHelper;
    private LoginProvider loginProvider;

    @Override
    public View createContentView() {
        View rootView = View.inflate(activityContext, R.layout.module_personal_activity_gesture_verify, null);
        tipText = (ASTextView) rootView.findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) rootView.findViewById(R.id.gesture_container);
        forgetText = (ASTextView) rootView.findViewById(R.id.text_forget_gesture);
        fingerLockText = (ASTextView) rootView.findViewById(R.id.text_finger_lock);

        forgetText.setOnClickListener(this);
        fingerLockText.setOnClickListener(this);

        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void initView() {
        setSessionActive(true);
        focusCheckEnabled = false;
        // Defaults to 1031 when the extra is absent.
        action = getIntent().getIntExtra("action", 1031);
        userManager = new UserManager();
        savedPin = userManager.getPin(SharedPreference.getAccount(), SharedPreference.getDomain());
        userManager.close();
        // Only a local reset. Each failure re-reads the real count from SharedPreference.
        remainCount = 0;
        initGestureContent();
        // SDK_INT above 21 means level 22 and up. For action 1030 or older devices,
        // fingerprintHelper stays null.
        if (Build.VERSION.SDK_INT > 21 && action != 1030) initFingerprint();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFingerprint() {
        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(this);
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintHelper = new FingerprintUnlocker(activityContext, fingerprintManager, keyguardManager, new FingerprintUnlocker.UnlockCallback() {
            @Override
            public void onUnlocked() {
                exitAfterVerify();
            }
        });
        // If fingerprint is available, the entry link is shown. If it is also ready and the user
        // turned the fingerprint lock on, the prompt opens immediately without a tap.
        if (ImageUtils.isFingerprintAvailable(fingerprintManager, activityContext)) {
            fingerLockText.setVisibility(View.VISIBLE);
            if (ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager, activityContext) && SharedPreference.getFingerLock())
                fingerprintHelper.showFingerDialog();
        } else {
            fingerLockText.setVisibility(View.GONE);
        }
    }

    // 初始化手势图案部分
    private void initGestureContent() {
        if (action == 1031) {
            tipText.setText(getString(R.string.primary_gesture_commit));
        } else {
            tipText.setText(getString(R.string.primary_gesture_commit));
        }
        contentView3 = new Five_GestureContentView(this, true, savedPin, new Five_GestureDrawline.GestureCallback() {
            @Override
            public void onGestureCodeInput(String inputCode) {
            }

            @Override
            public void checkedSuccess() {
                contentView3.setDelay(0L);
                exitAfterVerify();
            }

            @Override
            public void checkedFail() {
                contentView3.setDelay(1300L);
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(getString(R.string.password_error));
                Animation shake = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                tipText.startAnimation(shake);
                // The countdown works as in the edit screen: a stored 2 becomes 1, is saved and is
                // shown in the toast. At 0 the gesture is forgotten and the count is reset to 5.
                remainCount = SharedPreference.getGestureRemainder(5);
                remainCount--;

                if (remainCount == 0) {
                    forgetGesture();
                } else {
                    SharedPreference.setGestureRemainder(remainCount);
                    ToastUtils.showMessage(String.format(getString(R.string.password_error_count_remain), remainCount + ""));
                }
            }
        });
        contentView3.setParentView(gestureContainer);
    }

    // 关闭验证
    public void exitAfterVerify() {
        // Both links are disabled so that a forget tap or fingerprint tap can't fire while the
        // screen exits.
        forgetText.setEnabled(false);
        fingerLockText.setEnabled(false);
        SharedPreference.setGestureRemainder(5);
        // Only action 1032 routes onward to the main screen. Every other action simply closes and
        // returns to the caller.
        if (action == 1032) {
            navigateToMain();
        } else {
            finish();
            overridePreviousTransition();
        }
    }

    private void navigateToMain() {
        Postcard p = ARouter.getInstance().build("/main/MainActivity");
        // The message extras are forwarded only when hasMessage is true. Otherwise the main screen
        // opens without them.
        if (getIntent().getBooleanExtra("hasMessage", false)) {
            p.withBoolean("hasMessage", true);
            p.withString("messageType", getIntent().getStringExtra("messageType"));
            p.withString("messageId", getIntent().getStringExtra("messageId"));
        }
        p.navigation();
        finish();
        overrideNextTransition();
    }

    @Override
    public void onBackPressed() {
        // For 1031 and 1032, back finishes every activity tracked by AppManager instead of
        // skipping verification. For other actions, back goes to the main screen.
        if (action == 1031 || action == 1032) {
            AppManager.getInstance().finishAllActivity();
        } else {
            navigateToMain();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.text_forget_gesture) {
            forgetGesture();
        } else if (i == R.id.text_finger_lock) {
            // This relies on fingerprintHelper, which exists only when initFingerprint ran.
            fingerprintHelper.toggleFingerLock();
        }
    }

    private void forgetGesture() {
        ToastUtils.showMessage(getString(R.string.forget_gesture_remind));
        SharedPreference.setGestureRemainder(5);
        if (loginProvider == null) {
            loginProvider = (LoginProvider) ARouter.getInstance().build("/login/LoginProvider").navigation();
        }
        loginProvider.clearSession();
        SharedPreference.setLock(false);
        SharedPreference.setFingerLock(false);
        userManager = new UserManager();
        userManager.setPin(SharedPreference.getAccount(), SharedPreference.getDomain(),"");
        userManager.setIsLock(SharedPreference.getAccount(), SharedPreference.getDomain(),0);
        userManager.close();
        SharedPreference.setUserId("");
        SharedPreference.putString("useremail", "");
        SharedPreference.putString("username", "");
        SharedPreference.putInt("usertype", 1);
        SharedPreference.putString("depid", "");
        SharedPreference.putString("departmentName", "");
        SharedPreference.putInt("unread_message_num", 0);
        BadgeUtil.setBadgeCount(0);
        TransportServiceConnector.getInstance().unbindService();
        ARouter.getInstance().build("/main/AppStartActivity").withFlags(268468224).navigation();
    }

    @Override
    protected void setupStatusBar() {
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.gray_F4F4F4));
        StatusBarHelper.setLightStatusBar(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onPause() {
        super.onPause();
        // The signal is cancelled, but isListening is left true so that onResume knows to restart
        // listening.
        if (action != 1030 && null != fingerprintHelper && fingerprintHelper.isListening) {
            fingerprintHelper.cancelSignal.cancel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onResume() {
        super.onResume();
        if (action != 1030 && null != fingerprintHelper && fingerprintHelper.isListening) {
            // A new signal is required because the old one was cancelled in onPause.
            fingerprintHelper.cancelSignal = new CancellationSignal();
            fingerprintHelper.authenticate(null);
        }
    }
}
