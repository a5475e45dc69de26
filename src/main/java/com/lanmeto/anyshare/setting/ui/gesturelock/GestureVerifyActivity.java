/*
 * Checks a drawn gesture, or on API 23 and up a fingerprint, against the lock stored for the
 * current user and server, then acts according to the intent's action extra. initViews loads the
 * saved pattern and hands it to a GestureContentView, which reports each drawing's result through
 * onVerifySuccess or onVerifyFail. On success, action 1030 first turns the lock off and clears the
 * stored pattern, then 1032 opens MainActivity and every other action closes the screen. Five
 * failures, or the forget link, call resetAccountLock, which logs out and restarts at
 * AppStartActivity. The fingerprint helper restarts in onResume and is cancelled in onPause while
 * it is listening.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.BadgeUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.gesturelock.GestureContentView;
import com.example.asacpubliclibrary.gesturelock.GestureDrawline;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GestureVerifyActivity extends BaseActivity implements View.OnClickListener{

    private AuthClient client;
    private UserManager userManager;
    /**
     * Read from UserManager once in initViews and given to GestureContentView; later changes to
     * the stored pattern are not seen by this screen.
     */
    private String savedPattern;

    private int action;
    private String userId;
    /**
     * Failed drawings on this screen; set to zero in initViews and not written to storage here.
     */
    private int errorCount;
    private FrameLayout gestureContainer;
    private GestureContentView gestureContentView;
    //显示文字提示
    private ASTextView titleText;
    private ASTextView tipText;
    //忘记手势密码
    private ASTextView forgetText;
    private ASTextView fingerLockText;

    private CustomDialog.Builder dialogBuilder;
    private FingerprintManager fingerprintManager;
    private KeyguardManager keyguardManager;
    /**
     * Only initFingerprint creates it, so it stays null below API 23 or for action 1030; onResume
     * and onPause check for null before using it.
     */
    private FingerprintHelper fingerprintHelper;

    @Override
    public View createContentView() {
        View contentView = View.inflate(context,R.layout.activity_gesture_verify,null);
        titleText = (ASTextView) contentView.findViewById(R.id.tv_title);
        tipText = (ASTextView) contentView.findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) contentView.findViewById(R.id.gesture_container);
        forgetText = (ASTextView) contentView.findViewById(R.id.text_forget_gesture);
        fingerLockText = (ASTextView) contentView.findViewById(R.id.text_finger_lock);

        forgetText.setOnClickListener(this);
        fingerLockText.setOnClickListener(this);

        return contentView;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void initViews() {
        // Reuses an existing AuthClient, otherwise builds one from the stored server id and the
        // eacp preference with AppConfig.DEFAULT_EACP as fallback.
        client = client==null?new AuthClient(context,PrefsUtil.getServerId(context),PrefsUtil.get("eacp", AppConfig.DEFAULT_EACP,context)):client;
        userId = PrefsUtil.getLoginId(context);
        // 1030: 关闭手势密码, 1031: 验证手势密码, 1032: 登录后验证
        action = getIntent().getIntExtra("action", 1031);

        // gestureLaunchPlain is true only for action 1030.
        if(action == 1030){
            gestureLaunchPlain = true;
        }else {
            gestureLaunchPlain = false;
        }
        userManager = new UserManager(context);
        String serverId = PrefsUtil.getServerId(context);
        String userId = PrefsUtil.getUserId(context);
        // 获取保存的手势密码
        savedPattern = userManager.getGesturePassword(userId, serverId);
        userManager.close();
        errorCount = 0;
        // 初始化手势
        initGestureView();
        // Fingerprint unlock is never set up when action is 1030, so turning the lock off always
        // needs the gesture.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && action != 1030) {
            // 指纹解锁
            initFingerprint();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // During 1030 back just closes the screen; during 1031 or 1032 it exits the app through
        // app.exit(); any other action goes to MainActivity.
        if (action == 1030){
            finish();
            playExitTransition();
        }else if (action == 1031 || action == 1032){
            app.exit();
        }else {
            startMainActivity();
        }
    }

    /**
     * 验证通过后进入主页或关闭当前界面
     */
    public void clearUserDataAndRestart() {
        // Shared by gesture success and fingerprint success.
        if (action == 1032){
            startMainActivity();
        }else{
            finish();
            playExitTransition();
        }
    }

    /**
     * @Description: 初始化手势
     */
    private void initGestureView() {
        // Only 1030 changes the title; every other action shows the same prompt in the tip text.
        if(action == 1030){
            titleText.setText(getString(R.string.close_gesture_code));
        }else if(action == 1031){
            tipText.setText(getString(R.string.primary_gesture_commit));
        }else{
            tipText.setText(getString(R.string.primary_gesture_commit));
        }

        // Results are handled in onVerifySuccess and onVerifyFail, so onPatternInput is left
        // empty.
        gestureContentView = new GestureContentView(this, true, savedPattern, new GestureDrawline.GestureCallback() {
            @Override
            public void onPatternInput(String pattern) {

            }

            @Override
            public void onVerifySuccess() {
                // 手势密码输入正确
                gestureContentView.resetDrawing(0);
                // Turning the lock off clears the enabled flag, the stored pattern and the stored
                // error count before the screen closes.
                if(action == 1030){
                    ToastUtil.show(context, R.string.gesture_has_closed);
                    PrefsUtil.setGestureLockEnabled(context,false);
                    userManager = new UserManager(context);
                    userManager.setGesturePassword(PrefsUtil.getUserId(context), PrefsUtil.getServerId(context), "");
                    //清空手势错误次数
                    userManager.setGestureErrorCount(PrefsUtil.getUserId(context), PrefsUtil.getServerId(context), 0);
                    userManager.close();
                }
                clearUserDataAndRestart();
            }
            @Override
            public void onVerifyFail() {
                // Keeps the wrong drawing on screen for 1.3 seconds while the tip text shakes.
                gestureContentView.resetDrawing(1300);
                tipText.setVisibility(View.VISIBLE);
                // 显示“密码错误”
                tipText.setText(getString(R.string.password_error));
                // 左右移动动画
                Animation shakeAnimation = AnimationUtils.loadAnimation(GestureVerifyActivity.this, R.anim.shake);
                tipText.startAnimation(shakeAnimation);
                errorCount ++;
                // Example: the fourth failure shows 5 - 4 = 1 try left; the fifth calls
                // resetAccountLock instead.
                if (errorCount == 5) {
                    // 超过五次清除帐号重新登录
                    resetAccountLock();
                } else {
                    // 提示剩余密码错误可偿试次数
                    String len = String.format(getString(R.string.password_error_count_remain), String.valueOf(5 - errorCount));
                    ToastUtil.show(context, len);
                }
            }
        });
        // 将手势视图添加到容器中
        gestureContentView.setParentView(gestureContainer);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onResume() {
        super.onResume();
        // A new CancellationSignal is needed each time, because a signal that was cancelled in
        // onPause stays cancelled.
        if (action != 1030 && fingerprintHelper != null && fingerprintHelper.listening ) {
            fingerprintHelper.cancellationSignal = new CancellationSignal();
            fingerprintHelper.authenticate(null);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onPause() {
        super.onPause();
        if (action != 1030 && fingerprintHelper != null && fingerprintHelper.listening ) {
            // Stops fingerprint listening while the screen is not in the foreground.
            fingerprintHelper.cancellationSignal.cancel();
        }
    }

    /**
     *@Description: 指纹解锁, 需要API 23
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void initFingerprint() {
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // A successful fingerprint goes through the same clearUserDataAndRestart path as a correct
        // gesture.
        fingerprintHelper = new FingerprintHelper(context, dialogBuilder,fingerprintManager,keyguardManager,
                new FingerprintHelper.Callback() {
                    @Override
                    public void onSuccess() {
                        clearUserDataAndRestart();
                    }
                }
        );

        // The fingerprint link is shown whenever the hardware is present, but listening starts on
        // its own only when the device is ready and fingerprint lock is turned on in preferences.
        if(FingerprintUtil.isHardwareSupported(fingerprintManager,context)) {
            //手机是否支持指纹解锁
            fingerLockText.setVisibility(View.VISIBLE);
            if(FingerprintUtil.isFingerprintReady(fingerprintManager,keyguardManager,context)){
                //已开启指纹解锁时直接开始指纹验证
                if(PrefsUtil.isFingerprintLockEnabled(context)){
                    fingerprintHelper.start();
                }
            }
        } else {
            //不支持指纹识别
            fingerLockText.setVisibility(View.GONE);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.text_forget_gesture:
                //忘记手势密码，清除帐号重新登录
                resetAccountLock();
                break;
            case R.id.text_finger_lock:
                //指纹解锁验证
                fingerprintHelper.showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Logs out, turns off the gesture and fingerprint locks, clears the stored pattern, error
     * count and profile preferences, resets the badge, stops transfers, then restarts at
     * AppStartActivity in a cleared task.
     */
    private void resetAccountLock(){
        ToastUtil.show(context,getString(R.string.forget_gesture_remind));
        // 注销账户
        PrefsUtil.put("token_expires", -1, context);
        client.logout(context);
        // 手势锁设置
        PrefsUtil.setGestureLockEnabled(context,false);
        // 指纹解锁
        PrefsUtil.setFingerprintLockEnabled(context,false);
        userManager = new UserManager(context);
        String serverId = PrefsUtil.getServerId(context);
        String userId = PrefsUtil.getUserId(context);
        userManager.setGesturePassword(userId, serverId, "");
        // 清空手势错误次数
        userManager.setGestureErrorCount(userId, serverId, 0);
        userManager.close();
        PrefsUtil.setAccount(context,"");
        PrefsUtil.put("useremail","",context);
        PrefsUtil.put("username","",context);
        PrefsUtil.put("usertype", 1,context);
        PrefsUtil.put("depid","",context);
        PrefsUtil.put("departmentName","",context);
        PrefsUtil.put("unread_message_num",0,context);
        //清空未读消息角标
        BadgeUtil.setBadgeCount(context,0);
        ImgBackupManager.getInstance().clear();
        // Both managers are stopped in either case; retryPending only picks which one stops first.
        if (TransportClient.retryPending) {
            UploadAPI.getInstance().stopAll();
            TransportManager.getInstance().stopAll();
        } else {
            TransportManager.getInstance().stopAll();
            UploadAPI.getInstance().stopAll();
        }
        Intent intentreset = new Intent(context, AppStartActivity.class);
        intentreset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentreset);
    }

    private void startMainActivity(){
        // 跳转到主页
        startActivity(new Intent(context, MainActivity.class));
        finish();
        // Moving forward to the main screen uses the enter transition, while closing uses
        // playExitTransition.
        playEnterTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
