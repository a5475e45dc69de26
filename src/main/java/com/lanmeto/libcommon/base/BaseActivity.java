/*
 * Base for the app's screens, built on BaseSuperActivity. onCreate may finish a duplicate launcher
 * start; otherwise it builds the layout from createContentView and binds views. It then creates
 * the gesture-lock session state, the loading dialog and the network receiver, registers with
 * AppManager, and runs beforeInitView and initView. onStop sets background flags, and onResume
 * uses them to post an EventBus event and then either broadcasts a login timeout or asks the
 * session state to check the lock. Permission requests store callbacks per request code in two
 * SparseArrays, and onRequestPermissionsResult runs them on grant or denial; the phone, SMS and
 * storage helpers chain requests through them.
 */
package com.lanmeto.libcommon.base;

import android.Manifest;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.result.Results;
import com.lanmeto.libcommon.helper.ClipboardLinkDetector;
import com.lanmeto.libcommon.helper.GestureLockManager;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.receiver.BaseNetReceiver;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.LanguageUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 基类Activity,其主要以实现以下功能：
 * <p>
 * <li>设置状态栏 setContentView()</li>
 * <li>绑定ButterKnife</li>
 * <li>添加Activity监控,以实现应用退出</li>
 * <li>网络状态监测</li>
 * <li>锁屏</li>
 * <li>常用通用方法注册回调</li>
 * </p>
 */

public abstract class BaseActivity extends BaseSuperActivity {
    public View contentView;
    /**
     * Null when no popup is open; both dismissProgressPopup and the delayed show step test it.
     */
    public PopupWindow progressPopup;
    /**
     * True from onResume until onStop.
     */
    public boolean resumed;
    //activityResult的请求码
    public int lastRequestCode;
    // activityResult返回码
    public int lastResultCode;
    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    protected BaseNetReceiver netReceiver;
    /**
     * 应用是否进入过后台
     */
    public boolean wentToBackground = false;
    //运行->后台->运行：true
    public boolean resumeCheckPending = false;
    /**
     * Created in onCreate; onPause, onResume, onStop and onWindowFocusChanged use it without a
     * null check.
     */
    protected GestureLockManager sessionState;
    /**
     * When false, gaining window focus skips the clipboard link check.
     */
    public boolean focusCheckEnabled = true;
    private LoadingDialog loadingDialog;
    /**
     * Keyed by permission request code, so a new request with the same code replaces the earlier
     * allow callback; a null deniedRunnable leaves any earlier denied callback for that code in
     * place.
     */
    private SparseArray<Runnable> allowedPermissionCallbacks = new SparseArray<>();
    private SparseArray<Runnable> deniedPermissionCallbacks = new SparseArray<>();

    /**
     * 设置布局
     *
     * @return 布局视图
     */
    public abstract View createContentView();

    /**
     * 创建视图
     */
    public abstract void initView();

    /**
     * Hook run in onCreate just before initView, after views are bound and the receiver exists;
     * empty by default.
     */
    public void beforeInitView(){}

    /**
     * Sets a white status bar and the helper's light style; runs in onCreate after content is set,
     * and subclasses may override it.
     */
    protected void setupStatusBar() {
        // 设置状态栏
        StatusBarHelper.setStatusBarColor(this, ValuesUtil.getColor(R.color.white));
        StatusBarHelper.setLightStatusBar(this);
    }

    /**
     * Passes the flag as-is to setSuppressed; does nothing until onCreate has created
     * sessionState.
     */
    protected void setSessionActive(boolean active) {
        if (sessionState != null) {
            sessionState.setSuppressed(active);
        }
    }

    /**
     * 显示加载中对话框
     *
     * @param view
     * @param str
     * @param mode mode==1,有显示文字的弹出框；mode==0显示菊花的弹出框；
     */
    public void showProgressPopup(View view, String str, int mode) {
        // Dismissing first keeps at most one progress popup referenced at a time.
        dismissProgressPopup();
        View contentView = View.inflate(this, R.layout.popupwindow_progress, null);
        TextView tv = (TextView) contentView.findViewById(R.id.popuptext);

        progressPopup = new PopupWindow(contentView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        progressPopup.setTouchable(true);
        // The constructor made the popup focusable; this turns that off so the window beneath
        // keeps focus.
        progressPopup.setFocusable(false);
        progressPopup.setTouchable(true);

        // Any mode other than 1 or 0 leaves the text view as inflated.
        if (mode == 1) {
            tv.setText(str);
            tv.setVisibility(View.VISIBLE);
        } else if (mode == 0) {
            tv.setVisibility(View.GONE);
        }
        final View realView = view;
        // The show runs later on the anchor view's queue and reads the field at that time, so a
        // dismissal in between prevents it.
        realView.post(new Runnable() {
            @Override
            public void run() {
                if (progressPopup != null) {
                    progressPopup.showAtLocation(realView, Gravity.CENTER, 0, 0);
                }
            }
        });
    }

    /**
     * 清除加载中对话框
     */
    public void dismissProgressPopup() {
        if (progressPopup != null) {
            progressPopup.dismiss();
            progressPopup = null;
        }
    }

    public void setLoadingText(String text) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(text);
        }
    }

    public void showLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * After release, the other loading methods do nothing, since only onCreate creates the dialog.
     */
    public void releaseLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Loading hooks the screens call or override: set the text, then show the dialog.
     */
    public void updateLoadingText(String text) {
        setLoadingText(text);
    }

    public void openLoadingDialog() {
        showLoadingDialog();
    }

    /**
     * False when the dialog was never created or has been released.
     */
    public boolean isLoadingDialogShowing() {
        if (loadingDialog != null) {
            return loadingDialog.isShowing();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, which reads these codes to clear the background
        // flag after certain screens.
        lastRequestCode = requestCode;
        lastResultCode = resultCode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies LanguageUtil's language on every configuration change, as onCreate does at
        // start.
        LanguageUtil.changeLanguage(activityContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LanguageUtil.changeLanguage(activityContext);
        // If the task already has a root and this instance came from a launcher MAIN intent, it
        // finishes without building anything, so sessionState, the dialog and the receivers are
        // never created.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        // The content must be set before ButterKnife.bind, which looks up views in it.
        contentView = createContentView();
        setContentView(contentView);
        ButterKnife.bind(this);
        // 加入会话
        sessionState = GestureLockManager.create();
        loadingDialog = new LoadingDialog(activityContext);
        // 加入ActivityManager 类对Activity进行管理
        AppManager.getInstance().addActivity(this);
        setupStatusBar();
        netReceiver = new BaseNetReceiver(activityContext);
        beforeInitView();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Closing the dialog and popup here leaves no window open on the destroyed activity.
        super.onDestroy();
        // 将activity从Activitymanager里面移除
        AppManager.getInstance().removeActivity(this);
        if (netReceiver != null)
            netReceiver.unregister();
        releaseLoadingDialog();
        dismissProgressPopup();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sessionState.recordStopTime();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which fits the single-permission requests made here;
        // an empty array, as from an interrupted request, runs the denied callback.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Runnable runnable = allowedPermissionCallbacks.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            Runnable runnable = deniedPermissionCallbacks.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        //程序在前台
        if (wentToBackground || resumeCheckPending) {//在运行时点击返回到桌面或者其他应用
            EventBus.getDefault().post(new Results.TripleFlag(SystemUtil.isFiveVersion(), wentToBackground, resumeCheckPending));
            wentToBackground = false;
            resumeCheckPending = false;
        }
        // A result for request 0x1089A with result code 0 or 0x899, or any result for 0x2777 or
        // 0x2778, clears the saved codes and the background flag. Returning from those screens
        // therefore skips the timeout branch below.
        if (lastRequestCode == 0x1089A) {
            if (lastResultCode==0||lastResultCode==0x899) {
                lastRequestCode = lastResultCode = 0;
                sessionState.appBackground = false;
            }
        }
        if (lastRequestCode == 0x2777 || lastRequestCode == 0x2778) {
            lastRequestCode = lastResultCode = 0;
            sessionState.appBackground = false;
        }
        // Timeout branch: it needs the background flag, the setting on, the current time past the
        // stored time, and a non-empty token. The next allowed time becomes TimeUtil.getDayBegin()
        // plus 86,400,000 ms (24 h), so the branch cannot fire again before then. The broadcast
        // carries errorcode 600001, and the return skips the lock check.
        if (sessionState.appBackground && SharedPreference.getIsCjsjy() && System.currentTimeMillis() > SharedPreference.getCjsjylasttime() && !TextUtils.isEmpty(SharedPreference.getTokenId())) {
            SharedPreference.setCjsjylasttime(TimeUtil.getDayBegin() + 24 * 60 * 60 * 1000);
            ToastUtils.showMessage(R.string.cjsjy_login_timeout);
            Intent intent = new Intent("com.lanmeto.anyshare.remote_notice_action");
            intent.putExtra("errorcode", 600001);
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
            return;
        }
        sessionState.checkLockOnResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
        // Both flags are set together here and cleared together in onResume.
        sessionState.checkScreenState();
        //在back 或者 手机界面home后，或者别的程序界面，都相当于onStop,所以在这里还要判断是否在前天后台
        if (SystemUtil.isAppBackground()) {
            wentToBackground = true;
            resumeCheckPending = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The clipboard check runs on each focus gain, unless it is disabled or
        // sessionState.lockShown is set.
        if (hasFocus && focusCheckEnabled && !sessionState.lockShown) {
            ClipboardLinkDetector.getInstance().checkClipboard(activityContext);
        }
    }

    public void onPhoneStateGranted() {
    }

    public void onStorageGranted() {
    }

    public void onPhoneStateDenied() {
    }

    /**
     * Shares request code 3 with requestPhonePermission, so whichever runs last owns that code's
     * callbacks.
     */
    public void requestPhoneStateWithCallback() {
        requestPermission(3, android.Manifest.permission.READ_PHONE_STATE, this::onPhoneStateGranted, this::onPhoneStateDenied);
    }

    public void requestPhonePermission() {
        requestPermission(3, android.Manifest.permission.READ_PHONE_STATE, this::requestStoragePermission, this::requestStoragePermission);
    }

    /**
     * Chain: SMS (code 2), then phone (code 3), then storage (code 4), then onStorageGranted. Each
     * step moves on whether granted or denied, so one call asks for all three in turn.
     */
    public void requestSmsPermission() {
        requestPermission(2, Manifest.permission.SEND_SMS, this::requestPhonePermission, this::requestPhonePermission);
    }

    /**
     * Both outcomes call onStorageGranted, so the hook also runs when storage is denied.
     */
    public void requestStoragePermission() {
        requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE, this::onStorageGranted, this::onStorageGranted);
    }

    /**
     * Callbacks are stored before the check so onRequestPermissionsResult can find them. If the
     * permission is already granted, or on versions before API 23 where runtime requests don't
     * exist, the allow callback runs at once on the calling thread.
     */
    public void requestPermission(int requestCode, String permission, Runnable allowableRunnable, Runnable deniedRunnable) {
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowedPermissionCallbacks.put(requestCode, allowableRunnable);
        if (deniedRunnable != null) {
            deniedPermissionCallbacks.put(requestCode, deniedRunnable);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限
                ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            } else {
                allowableRunnable.run();
            }
            //无需动态申请权限
        } else {
            allowableRunnable.run();
        }
    }

    /**
     * Unlike releaseLoadingDialog, this keeps the dialog reference, so the other loading methods
     * still reach it.
     */
    public void cancelLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Binds on the application context with an empty connection, so the binding is not tied to
     * this activity and nothing here unbinds it; BIND_AUTO_CREATE creates the service if needed.
     */
    public void bindBackgroundService(@NonNull Class<? extends Service> serviceClass) {
        Context context = getApplicationContext();
        context.bindService(new Intent(context, serviceClass), new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, BIND_AUTO_CREATE);
    }
}
