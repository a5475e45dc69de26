/*
 * Lets the user set a new gesture pattern or replace an existing one, depending on the intent's
 * action extra. initViews reads the action and calls clearUserDataAndRestart, which sets up the
 * title and labels and builds a GestureContentView whose onPatternInput callback drives the whole
 * flow. When changing, the verifyingOld flag first sends each drawing to a check against the
 * pattern that UserManager stores for the current user and server. After a match, the same
 * callback collects a new pattern twice and saves it only when both drawings agree. Five wrong
 * old-pattern attempts call resetAccountLock, which logs out, wipes account preferences and
 * restarts at AppStartActivity.
 */
package com.lanmeto.anyshare.setting.ui.gesturelock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.BadgeUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.gesturelock.GestureContentView;
import com.example.asacpubliclibrary.gesturelock.GestureDrawline;
import com.example.asacpubliclibrary.gesturelock.LockIndicator;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class GestureEditActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout backLayout;
    private ASTextView titleText;

    private ASTextView resetText;
    private LockIndicator lockIndicator;
    private LinearLayout indicatorBg;
    private AuthClient client;
    private FrameLayout gestureContainer;
    private GestureContentView gestureContentView;
    private ASTextView tipText;
    /**
     * True until a valid first pattern is recorded; the reset link sets it back to true so the
     * next valid drawing becomes the first pattern again.
     */
    private boolean firstInput = true;
    // 第一次输入的手势密码，用于确认密码
    private String firstPattern = null;
    /**
     * Only 1028 and 1029 change the screen setup; any other value keeps the layout's default title
     * and skips the old-pattern check, because verifyingOld stays false.
     */
    private int action;
    private String userId;
    private UserManager userManager;
    /**
     * While true, each drawn pattern is compared with the stored one instead of being collected as
     * a new pattern; set in clearUserDataAndRestart and cleared on the first correct match.
     */
    private boolean verifyingOld;
    //错误超过五次清除帐号信息，重新进入登录界面
    int errorCount;

    @Override
    public View createContentView() {
        View contentView = View.inflate(context, R.layout.activity_geature_lock_edit,null);
        backLayout = (LinearLayout) contentView.findViewById(R.id.ll_back);
        titleText = (ASTextView) contentView.findViewById(R.id.tv_title);
        resetText = (ASTextView) contentView.findViewById(R.id.text_reset);
        lockIndicator = (LockIndicator) contentView.findViewById(R.id.lock_indicator);
        indicatorBg = (LinearLayout) contentView.findViewById(R.id.lock_indicator_bg);
        tipText = (ASTextView) contentView.findViewById(R.id.text_tip);
        gestureContainer = (FrameLayout) contentView.findViewById(R.id.gesture_container);
        backLayout.setOnClickListener(this);
        resetText.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void initViews() {
        // Reuses an existing AuthClient, otherwise builds one from the stored server id and the
        // eacp preference, falling back to AppConfig.DEFAULT_EACP; resetAccountLock needs this
        // client for logout.
        client = client==null?new AuthClient(context,PrefsUtil.getServerId(context),PrefsUtil.get("eacp", AppConfig.DEFAULT_EACP,context)):client;
        userId = PrefsUtil.getLoginId(context);
        userManager = new UserManager(context);
        userManager.close();
        // 1028: 设置手势密码, 1029: 修改手势密码
        action = getIntent().getIntExtra("action",1028);
        // Must run after action is read, since the title, the indicator's visibility and
        // verifyingOld all depend on it.
        clearUserDataAndRestart();
    }

    /**
     * 取消正在显示的Toast
     **/
    @Override
    protected void onStop() {
        super.onStop();
        ToastUtil.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ToastUtil.cancel();
    }

    @Override
    public void onBackPressed() {
        finish();
        playExitTransition();
        super.onBackPressed();
    }

    /**
     *
     * @Description: 根据action初始化标题和手势绘制界面
     */
    private void clearUserDataAndRestart() {
        if(action == 1028){
            verifyingOld = false;
            titleText.setText(getString(R.string.gesture_edit_setlock));
        }else if (action == 1029){
            verifyingOld = true;
            titleText.setText(getString(R.string.gesture_edit_changelock));
            // In change mode the indicator stays hidden until the old pattern matches; after a
            // match only the indicator and its background are shown again, and the reset link
            // stays invisible.
            indicatorBg.setVisibility(View.INVISIBLE);
            lockIndicator.setVisibility(View.INVISIBLE);
            tipText.setText(getString(R.string.primary_gesture_pattern));
            resetText.setVisibility(View.INVISIBLE);
        }
        // 初始化gestureContentView
        gestureContentView = new GestureContentView(this, false, "", new GestureDrawline.GestureCallback() {
            @Override
            public void onVerifySuccess() {
                // 不需要处理
            }

            @Override
            public void onVerifyFail() {
                // 不需要处理
            }
            @Override
            public void onPatternInput(String inputPattern) {
                //verifyingOld 为true时才会验证输入的旧密码是否正确
                if (verifyingOld){
                    // The drawing is cleared at once, whether or not the old pattern matches.
                    gestureContentView.resetDrawing(0);
                    UserManager usermanager = new UserManager(context);
                    String userId = PrefsUtil.getUserId(context);
                    String serverId = PrefsUtil.getServerId(context);

                    // Reads the stored pattern for the current user id and server id; the check
                    // below uses exact string equality.
                    String dbPassword = usermanager.getGesturePassword(userId, serverId);
                    usermanager.close();
                    // A null or empty input while verifying is not counted as a wrong attempt; it
                    // falls through to the new-pattern checks below.
                    if(null != inputPattern && !inputPattern.equals("")){
                        if (inputPattern.equals(dbPassword)){
                            verifyingOld = false;
                            indicatorBg.setVisibility(View.VISIBLE);
                            lockIndicator.setVisibility(View.VISIBLE);
                            tipText.setText(getString(R.string.set_gesture_pattern));
                        }else {
                            verifyingOld = true;
                            errorCount++;
                            // Example: after the third wrong pattern errorCount is 3 and the toast
                            // reports 5 - 3 = 2 tries left; the fifth wrong pattern resets the
                            // account instead of showing a count.
                            if (errorCount == 5) {
                                // 超过五次清除帐号重新登录
                                resetAccountLock();
                            } else {
                                // 提示剩余密码错误可偿试次数
                                String len = String.format(getString(R.string.password_error_count_remain), String.valueOf(5 - errorCount));
                                ToastUtil.show(context, len);
                            }
                        }
                        // Returns so that a matched old pattern is never taken as the first new
                        // pattern.
                        return;
                    }
                }

                // A pattern shorter than four characters leaves firstInput unchanged, so the user
                // repeats the same step.
                if (!isValidPattern(inputPattern)) {
                    tipText.setText(getString(R.string.gesture_point_num_error));
                    gestureContentView.resetDrawing(0);
                    return;
                }
                if (firstInput) {
                    // 第一次输入密码 并记录下来
                    firstInput = false;
                    firstPattern = inputPattern;
                    // Shows the first pattern on the small indicator so the user can repeat it.
                    setIndicatorPath(inputPattern);
                    gestureContentView.resetDrawing(0);
                    tipText.setText(getString(R.string.set_gesture_pattern_again));
                } else if (!inputPattern.equals(firstPattern)) {
                    // 两次输入的密码不匹配
                    tipText.setText(getString(R.string.set_gesture_not_same));
                    // 左右移动动画
                    Animation shakeAnimation = AnimationUtils.loadAnimation(GestureEditActivity.this, R.anim.shake);
                    tipText.startAnimation(shakeAnimation);
                    // 保持绘制的线1.3秒后移除
                    gestureContentView.resetDrawing(1300);
                } else {
                    // 成功设置密码, 保存到客户端数据库
                    errorCount = 0;
                    ToastUtil.show(context, R.string.gesture_set_success);
                    // Turns the lock flag on, then stores the user record and the confirmed
                    // pattern under the current user id and server id.
                    PrefsUtil.setGestureLockEnabled(context, true);
                    UserManager usermanager = new UserManager(context);
                    String serverId = PrefsUtil.getServerId(context);
                    String userId = PrefsUtil.getUserId(context);
                    usermanager.saveUser(PrefsUtil.getUserId(context), PrefsUtil.getAccount(context), PrefsUtil.getLoginId(context), PrefsUtil.getServerId(context));
                    // 更新手势密码
                    usermanager.setGesturePassword(userId, serverId, inputPattern);
                    usermanager.close();
                    // 设置完毕（成功），去除刚才保存的线
                    gestureContentView.resetDrawing(0);
                    // 跳回之前的界面
                    finish();
                }

            }
        });
        // 将手势视图添加到容器中
        gestureContentView.setParentView(gestureContainer);
        // The indicator starts empty until a valid first pattern is drawn.
        setIndicatorPath("");
    }

    /**
     * 更新指示器
     */
    private void setIndicatorPath(String pathStr) {
        // 更新下方lock indicator
        lockIndicator.setPath(pathStr);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        // The back link leaves the screen; the reset link makes the next valid drawing replace the
        // first pattern, while errorCount and verifyingOld keep their values.
        VdsAgent.onClick(this, view);
        switch (view.getId()){
            case R.id.ll_back:
                // 返回上一界面
                onBackPressed();
                break;
            case R.id.text_reset:
                // 重新绘制
                firstInput = true;
                setIndicatorPath("");
                tipText.setText(getString(R.string.set_gesture_pattern));
                break;
            default:
                break;
        }
    }

    /**
     * 检测输入的密码是否符合要求
     */
    private boolean isValidPattern(String pattern) {
        // Example: a pattern of length 3 fails and one of length 4 passes; null and empty strings
        // fail through TextUtils.isEmpty.
        return !TextUtils.isEmpty(pattern) && pattern.length() >= 4;
    }

    /**
     * 清除帐号信息，重新进入登录界面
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
        // Clears the stored pattern and the stored error count for this user and server, so the
        // next login starts with no gesture lock.
        userManager.setGesturePassword(userId,serverId,"");
        //清空手势错误次数
        userManager.setGestureErrorCount(userId,serverId,0);
        userManager.close();
        PrefsUtil.setAccount(context,"");
        PrefsUtil.put("useremail","",context);
        PrefsUtil.put("username","",context);
        PrefsUtil.put("usertype",1,context);
        PrefsUtil.put("depid","",context);
        PrefsUtil.put("departmentName","",context);
        PrefsUtil.put("unread_message_num",0,context);
        //清空未读消息角标
        BadgeUtil.setBadgeCount(context,0);
        ImgBackupManager.getInstance().clear();
        // Both transfer managers are stopped in either case; retryPending only decides which one
        // stops first.
        if (TransportClient.retryPending) {
            UploadAPI.getInstance().stopAll();
            TransportManager.getInstance().stopAll();
        } else {
            TransportManager.getInstance().stopAll();
            UploadAPI.getInstance().stopAll();
        }
        Intent intentreset = new Intent(context, AppStartActivity.class);
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so back
        // cannot return to this screen.
        intentreset.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intentreset);
    }

}
