/*
 * Screen for setting, changing or turning off the gesture lock, chosen by the "action" intent
 * extra (1028 set, 1029 change, 1030 close, default 1028). For 1030, initView loads the saved pin
 * and hands it to a checking Five_GestureContentView. Its success clears the lock flag and the
 * stored pin, while each failure counts down a stored remainder that starts at 5. For 1028 and
 * 1029, a non-checking view passes every drawn pattern to onGestureCodeInput. That method first
 * matches the old pin while verifyingOld is set, then requires the same pattern to be drawn twice
 * before saving it. forgetGesture wipes session, lock and user fields and relaunches the start
 * screen.
 */
package com.lanmeto.personal.setting.gesturelock;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureContentView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureDrawline;
import com.lanmeto.libcommon.zfive.gesturelock.Five_LockIndicator;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.transport.TransportServiceConnector;
import com.lanmeto.personal.R;

/**
 * 手势设置
 */

public class GestureEditActivity extends BaseActivity implements View.OnClickListener {
    private Five_GestureContentView contentView2;
    private FrameLayout gestureContainer;
    private LinearLayout editLayout, closeLayout, backLayout, indicatorBg;
    /**
     * Stays true until a valid first pattern is drawn. Tapping reset makes it true again.
     */
    private boolean firstSetup = true;
    private Five_LockIndicator lockIndicator;
    private ASTextView tipText, resetText, forgetText, titleText;
    private UserManager userManager;
    private String firstPattern = null;
    private int action;
    /**
     * Set only for action 1029. It is cleared once the old pin matches, after which the same
     * callback handles the new pattern.
     */
    private boolean verifyingOld;
    /**
     * Working copy of the stored remainder. It is re-read from SharedPreference on every failure,
     * so its previous value doesn't matter.
     */
    int remainCount;
    /**
     * Loaded only in close mode. It stays null otherwise.
     */
    private String savedPin;
    private LoginProvider loginProvider;

    @Override
    public View createContentView() {
        View rootView = View.inflate(activityContext, R.layout.module_personal_activity_geature_lock_edit, null);
        action = getIntent().getIntExtra("action", 1028);
        editLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit);
        closeLayout = (LinearLayout) rootView.findViewById(R.id.ll_close);
        backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back);
        // In close mode the title, tip and container come from the close layout, because
        // editLayout is hidden there.
        titleText = (ASTextView) rootView.findViewById((action == 1030) ? R.id.tv_title_close : R.id.tv_title);
        resetText = (ASTextView) rootView.findViewById(R.id.text_reset);
        lockIndicator = (Five_LockIndicator) rootView.findViewById(R.id.lock_indicator);
        indicatorBg = (LinearLayout) rootView.findViewById(R.id.lock_indicator_bg);
        tipText = (ASTextView) rootView.findViewById((action == 1030) ? R.id.text_tip_close : R.id.text_tip);
        gestureContainer = (FrameLayout) rootView.findViewById((action == 1030) ? R.id.gesture_container_close : R.id.gesture_container);
        forgetText = (ASTextView) rootView.findViewById(R.id.text_forget_gesture);

        forgetText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        resetText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void initView() {
        userManager = new UserManager();
        // The pin must be read before initGestureView, which passes it to the checking view.
        if (action == 1030) savedPin = userManager.getPin(SharedPreference.getAccount(), SharedPreference.getDomain());
        // Every UserManager use here follows an open, use, close pattern.
        userManager.close();
        initGestureView();
    }

    // 初始化手势控件视图
    private void initGestureView() {
        editLayout.setVisibility(View.VISIBLE);
        closeLayout.setVisibility(View.GONE);
        if (action == 1028) { // 设置手势锁
            verifyingOld = false;
            titleText.setText(getString(R.string.gesture_edit_setlock));
        } else if (action == 1029) { // 修改手势锁
            verifyingOld = true;
            titleText.setText(getString(R.string.gesture_edit_changelock));
            // In change mode the indicator and reset link are hidden until the old pattern is
            // verified. Verification shows the indicator again, but the reset link stays hidden.
            indicatorBg.setVisibility(View.INVISIBLE);
            lockIndicator.setVisibility(View.INVISIBLE);
            tipText.setText(getString(R.string.primary_gesture_pattern));
            resetText.setVisibility(View.INVISIBLE);
        } else if (action == 1030) { // 关闭手势锁
            titleText.setText(getString(R.string.close_gesture_code));
            editLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            contentView2 = new Five_GestureContentView(this, true, savedPin, new Five_GestureDrawline.GestureCallback() {
                @Override
                public void onGestureCodeInput(String inputCode) {
                }

                @Override
                public void checkedSuccess() {
                    // The view is given a delay of 0 on success and 1300 on failure.
                    contentView2.setDelay(0L);
                    ToastUtils.showMessage(R.string.gesture_has_closed);
                    SharedPreference.setLock(false);
                    userManager = new UserManager();
                    // The pin is cleared and the lock marker set to 0 for the current account and
                    // domain.
                    userManager.setPin(SharedPreference.getAccount(), SharedPreference.getDomain(), "");
                    userManager.setIsLock(SharedPreference.getAccount(), SharedPreference.getDomain(), 0);
                    userManager.close();
                    exitGesture();
                }

                @Override
                public void checkedFail() {
                    contentView2.setDelay(1300L);
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(getString(R.string.password_error));
                    Animation shake = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                    tipText.startAnimation(shake);
                    // The remainder defaults to 5. For example, a stored 2 becomes 1 after a
                    // failure: 1 is saved and shown in the toast. The next failure reaches 0 and
                    // calls forgetGesture.
                    remainCount = SharedPreference.getGestureRemainder(5);
                    remainCount--;
                    // A 0 is never saved, because forgetGesture itself resets the stored remainder
                    // to 5.
                    if (remainCount == 0) {
                        forgetGesture();
                    } else {
                        SharedPreference.setGestureRemainder(remainCount);
                        ToastUtils.showMessage(String.format(getString(R.string.password_error_count_remain), remainCount + ""));
                    }
                }
            });
            contentView2.setParentView(gestureContainer);
            return;
        }
        contentView2 = new Five_GestureContentView(this, false, "", new Five_GestureDrawline.GestureCallback() {

            @Override
            public void checkedFail() {
            }

            @Override
            public void checkedSuccess() {

            }

            @Override
            public void onGestureCodeInput(String pattern) {
                if (verifyingOld) {  // 验证原手势密码
                    contentView2.setDelay(0L);
                    UserManager pinManager = new UserManager();
                    String pin = pinManager.getPin(SharedPreference.getAccount(), SharedPreference.getDomain());
                    pinManager.close();
                    // A null or empty pattern skips the pin check and falls through to
                    // isPatternValid, which reports too few points. verifyingOld stays true in
                    // that case.
                    if (pattern != null && !"".equals(pattern)) {
                        // On a match this returns before the first-pattern step, so firstSetup is
                        // still true and the next draw becomes the first new pattern.
                        if (pattern.equals(pin)) { // 验证通过
                            SharedPreference.setGestureRemainder(5);
                            verifyingOld = false;
                            indicatorBg.setVisibility(View.VISIBLE);
                            lockIndicator.setVisibility(View.VISIBLE);
                            tipText.setText(getString(R.string.set_gesture_pattern));
                            return;
                        }
                        verifyingOld = true;
                        // A wrong old pattern uses the same countdown as close mode. For example,
                        // a stored 1 becomes 0 and forgets the gesture.
                        remainCount = SharedPreference.getGestureRemainder(5);
                        remainCount--;
                        if (remainCount == 0) {
                            forgetGesture();
                        } else {
                            SharedPreference.setGestureRemainder(remainCount);
                            ToastUtils.showMessage(String.format(getString(R.string.password_error_count_remain), remainCount + ""));
                        }
                        return;
                    }
                }
                // An invalid pattern returns before firstSetup is cleared, so a too-short draw
                // doesn't use up the first step.
                if (!isPatternValid(pattern)) {
                    tipText.setText(getString(R.string.gesture_point_num_error));
                    contentView2.setDelay(0L);
                    return;
                }

                if (firstSetup) {    // 首次绘制手势密码
                    firstPattern = pattern;
                    // The accepted first pattern is shown on the small indicator as a guide for
                    // the confirming draw.
                    setIndicatorPath(pattern);
                    contentView2.setDelay(0L);
                    tipText.setText(getString(R.string.set_gesture_pattern_again));
                } else {     // 二次绘制手势密码
                    // The confirming draw must equal the stored first pattern exactly. On a match
                    // the user record is updated before the pin is written, then the screen
                    // closes.
                    if (pattern.equals(firstPattern)) {  // 两次密码一致
                        SharedPreference.setGestureRemainder(5);
                        ToastUtils.showMessage(R.string.gesture_set_success);
                        SharedPreference.setLock(true);

                        UserManager userManager = new UserManager();
                        userManager.updateUser(SharedPreference.getAccount(), SharedPreference.getUserId(), SharedPreference.getTokenId(),
                                SharedPreference.getDomain());
                        userManager.setPin(SharedPreference.getAccount(), SharedPreference.getDomain(), pattern);
                        userManager.close();
                        contentView2.setDelay(0L);
                        finish();
                    } else {     // 两次密码不一致
                        tipText.setText(getString(R.string.set_gesture_not_same));
                        Animation shake = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                        tipText.startAnimation(shake);
                        // After a mismatch the screen stays in confirm mode against the same first
                        // pattern. Only the reset link starts over.
                        contentView2.setDelay(1300L);
                    }
                }
                // Reached after every valid draw, whether it was the first draw, a match or a
                // mismatch.
                firstSetup = false;

            }
        });
        contentView2.setParentView(gestureContainer);
        setIndicatorPath("");
    }

    // 手势至少连接4个点才有效
    private boolean isPatternValid(String pattern) {
        // A null or empty pattern is rejected too. For example, "123" fails and "1234" passes.
        if (TextUtils.isEmpty(pattern) || pattern.length() < 4) {
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes and the previous transition is applied before the base class
        // handles back.
        finish();
        overridePreviousTransition();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            onBackPressed();
        } else if (id == R.id.text_reset) {
            // Starts the two-step setup over, clearing the indicator and the stored first step.
            firstSetup = true;
            setIndicatorPath("");
            tipText.setText(getString(R.string.set_gesture_pattern));
        } else if (id == R.id.text_forget_gesture) {
            forgetGesture();
        }
    }

    /**
     * Logs the user out after too many failures or a tap on forget. It clears the session via
     * LoginProvider, both lock flags, the stored pin and lock marker, the cached user fields and
     * the badge, unbinds the transport service, and relaunches the start activity with the given
     * intent flags.
     */
    private void forgetGesture() {
        ToastUtils.showMessage(getString(R.string.forget_gesture_remind));
        SharedPreference.setGestureRemainder(5);
        // The provider is looked up through ARouter on first use and cached in the field.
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

    // 退出手势密码
    private void exitGesture() {
        // The remainder is reset to 5 so the next verify screen starts with a full count.
        SharedPreference.setGestureRemainder(5);
        finish();
        overridePreviousTransition();
    }

    // 显示已经设置的图案
    private void setIndicatorPath(String pattern) {
        lockIndicator.setPath(pattern);
    }
}
