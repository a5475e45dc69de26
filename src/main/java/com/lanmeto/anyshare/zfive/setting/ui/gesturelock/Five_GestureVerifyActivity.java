/*
 * Lock screen that asks for the stored gesture pattern, or a fingerprint, before letting the user
 * continue. initView injects the network helper, reads the "action" extra (default 1031), loads
 * the stored pin and builds a gesture view that checks input itself. On newer SDKs, and when the
 * action is not 1030, it also sets up GestureFingerprintVerifier. Both kinds of success lead to
 * onVerified, which either opens the main screen or finishes. Failures use the same AppPreferences
 * attempt counter as the edit screen, and resetAppData wipes the session when it reaches zero.
 * onPause and onResume stop and restart a running fingerprint scan.
 */
package com.lanmeto.anyshare.zfive.setting.ui.gesturelock;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.helper.StatusBarHelper;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureContentView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureDrawline;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

@Route(path = "/zfive/gesture/Five_GestureVerifyActivity")
public class Five_GestureVerifyActivity extends BaseActivity implements View.OnClickListener {

	private Five_ASTextView tipText;// 提示文本
	private Five_ASTextView fingerLockText;// 指纹锁定文本
	private FrameLayout gestureContainer;
	private Five_ASTextView forgetGestureText;

	private Five_GestureContentView gestureContentView;
	private LoginClient u_loginClient;
	private Five_ASTextView titleText;
	private AccountDb u_GestureDBHelper;
	private String u_SavePattern;
	/**
	 * Set to 0 in initView; the real count is always re-read from AppPreferences before it is
	 * decremented.
	 */
	private int remainingAttempts;
	private int actionType;
	/**
	 * Package-private so the generated ARouter injector can assign it; it is null until inject
	 * runs.
	 */
	@Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;

	/** 指纹锁相关变量 */
	private GestureFingerprintVerifier fingerprintAuth;
	private KeyguardManager keyguardManager;
	private CommonDialog.Builder fingerprintWidget;
	private FingerprintManagerCompat fingerprintManager;

	@Override
	public void onBackPressed() {

		// For 1031 and 1032, back finishes every activity through AppManager; any other action
		// value goes on to the main screen through navigateToMain.
		if (actionType == 1031
				|| actionType == 1032) {
			AppManager.getInstance().finishAllActivity();
		} else {
			navigateToMain();
		}
	}

	private void navigateToMain() {
		// When the network is ready the services are bound now; otherwise binding waits for the
		// connection callback. The main screen opens in both cases without waiting.
		if (netServiceHelper.isNetworkReady()) {
			// 图片服务
			BackupImgManager.getInstance().connect(activityContext);
			// 下载服务
			DownloadManager.getInstance().bind(activityContext);
			// 上传服务
			UploadManager.getInstance().bind(activityContext);
		} else {
			netServiceHelper.setConnectionCallback(new NetServiceHelperProvider.ConnectionCallback() {
				@Override
				public void onConnected() {
					// 图片服务
					BackupImgManager.getInstance().connect(activityContext);
					// 下载服务
					DownloadManager.getInstance().bind(activityContext);
					// 上传服务
					UploadManager.getInstance().bind(activityContext);
				}
			});
		}
		ARouter.getInstance().build("/zfive/main/Five_MainActivity").navigation();
		finish();
		overrideNextTransition();
	}

	@Override
	protected void setupStatusBar() {
		StatusBarHelper.setStatusBarColor(this, ResourceUtil.getColor(R.color.gray_F4F4F4, activityContext));
		StatusBarHelper.setLightStatusBar(this);
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void initView() {
		// Must run first because navigateToMain depends on netServiceHelper.
		ARouter.getInstance().inject(this);
		setSessionActive(true);
		focusCheckEnabled = false;
		if (null == u_loginClient) {
			u_loginClient = new LoginClient(activityContext, AppPreferences.getDomain(activityContext),AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,activityContext));
		}
		actionType = getIntent().getIntExtra("action",1031);
		
		u_GestureDBHelper = new AccountDb(activityContext);
		// Loaded once here and handed to the gesture view, which compares each drawn pattern
		// against it.
		u_SavePattern = u_GestureDBHelper.getPin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext));
		
		remainingAttempts = 0;

		setupGestureView();
		
		// Only when SDK_INT is above 21 and the action is not 1030 is fingerprintAuth created;
		// otherwise it stays null, which onPause and onResume check for.
		if (android.os.Build.VERSION.SDK_INT > 21
				&& actionType != 1030) {
			// 初始化指纹
			initFingerprint();
		}
	}

	/** 初始化指纹相关对象 */
	@RequiresApi(api = Build.VERSION_CODES.M)
	private void initFingerprint() {
		fingerprintManager = FingerprintManagerCompat.from(this);
		keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// A successful fingerprint goes through the same onVerified path as a correct gesture.
		fingerprintAuth = new GestureFingerprintVerifier(activityContext, fingerprintWidget, fingerprintManager,keyguardManager,new GestureFingerprintVerifier.OnVerifySuccessListener() {
			@Override
			public void onSuccess() {
				onVerified();
			}
		});

		// 判断是否有指纹硬件
		if (ImageUtils.isFingerprintAvailable(fingerprintManager, activityContext)) {
			fingerLockText.setVisibility(View.VISIBLE);
			// 判断是否开启指纹设置
			if (ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager,activityContext) && AppPreferences.isFingerLock(activityContext)) {
				fingerprintAuth.showFingerprintDialog();
			}
		} else {
			fingerLockText.setVisibility(View.GONE);
		}
	}

	@Override
	public View createContentView() {
		View view = View.inflate(activityContext,R.layout.zfive_activity_gesture_verify, null);
		titleText = (Five_ASTextView) view.findViewById(R.id.tv_title);
		tipText = (Five_ASTextView) view.findViewById(R.id.text_tip);
		gestureContainer = (FrameLayout) view.findViewById(R.id.gesture_container);
		forgetGestureText = (Five_ASTextView) view.findViewById(R.id.text_forget_gesture);
		fingerLockText = (Five_ASTextView) view.findViewById(R.id.text_finger_lock);

		forgetGestureText.setOnClickListener(this);
		fingerLockText.setOnClickListener(this);
		return view;
	}

	/**
	 * 执行手势密码验证
	 */
	private void setupGestureView() {
		if (actionType == 1031) {
			tipText.setText(getString(R.string.primary_gesture_commit));
		} else {
			tipText.setText(getString(R.string.primary_gesture_commit));
		}
		// 更新手势容器View
		gestureContentView = new Five_GestureContentView(this,true, u_SavePattern, new Five_GestureDrawline.GestureCallback() {

					@Override
					public void onGestureCodeInput(String inputCode) {
					}

					@Override
					public void checkedSuccess() {
						gestureContentView.setDelay(0L);
						onVerified();
					}

					@Override
					public void checkedFail() {
						gestureContentView.setDelay(1300L);
						tipText.setVisibility(View.VISIBLE);
						tipText.setText(getString(R.string.password_error));

						// 左右移动动画
						Animation shakeAnim = AnimationUtils.loadAnimation(
								Five_GestureVerifyActivity.this,
								R.anim.shake);
						tipText.startAnimation(shakeAnim);
						
						// Same countdown as the edit screen. Example: stored 2 becomes 1, which is
						// saved and shown; stored 1 becomes 0 and triggers resetAppData, which
						// writes 5.
						remainingAttempts = AppPreferences.getGestureRemainder(activityContext,5);
						remainingAttempts -= 1;
						if (remainingAttempts == 0) {
							resetAppData();
						} else {
							AppPreferences.setGestureRemainder(remainingAttempts,activityContext);
							String errorMessage = String.format(getString(R.string.password_error_count_remain),remainingAttempts+"");
							ToastUtils2.showToast(activityContext,errorMessage);
						}
					}
				});

		// 设置当前手势的上一级视图
		gestureContentView.setParentView(gestureContainer);
	}

	/**
	 * 重置数据
	 */
	private void resetAppData() {
		// Expires the token and logs out, turns off gesture and fingerprint lock, clears the
		// stored pin and the user preferences, stops the transfer services, then restarts at
		// AppStartActivity in a cleared task.
		ToastUtils2.showToast(activityContext,getString(R.string.forget_gesture_remind));
		AppPreferences.setGestureRemainder(5,activityContext);
		AppPreferences.setIntValue("token_expires",-1,activityContext);
		u_loginClient.logout(activityContext);
		AppPreferences.setEasyLock(activityContext, false);
		
		//指纹锁关闭
		AppPreferences.setFingerLock(activityContext, false);
		u_GestureDBHelper = new AccountDb(activityContext);
		u_GestureDBHelper.updatePin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext), "");
		u_GestureDBHelper.updateLock(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext),0);
		u_GestureDBHelper.init();
		AppPreferences.setUserId(activityContext, "");
		AppPreferences.setStringValue("useremail","",activityContext);
		AppPreferences.setStringValue("username","",activityContext);
		AppPreferences.setIntValue("usertype",1,activityContext);
		AppPreferences.setStringValue("depid","",activityContext);
		AppPreferences.setStringValue("departmentName","",activityContext);
		AppPreferences.setIntValue("unread_message_num",0,activityContext);
		BadgeUtil.setBadgeCount(0);
		BackupImgManager.getInstance().disconnect();
		if (FileTransferClient.uploadRetryFlag) {
			UploadManager.getInstance().unbind();
			DownloadManager.getInstance().unbind();
		} else {
			DownloadManager.getInstance().unbind();
			UploadManager.getInstance().unbind();
		}
		Intent intent = new Intent(activityContext, AppStartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * 密码验证成功
	 */
	public void onVerified() {
		// Disabling both buttons keeps a late tap from starting a reset or a fingerprint scan
		// after verification has already passed.
		forgetGestureText.setEnabled(false);
		fingerLockText.setEnabled(false);
		// A success restores the full count of 5 for the next lock screen.
		AppPreferences.setGestureRemainder(5,activityContext);
		// Action 1032 continues to the main screen; any other value returns to the previous
		// screen.
		if (actionType == 1032) {
			navigateToMain();
		} else {
			finish();
			overridePreviousTransition();
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_forget_gesture:
			this.resetAppData();
			break;

		case R.id.text_finger_lock:
			// Starts a fingerprint check by hand, for when the dialog did not open by itself.
			fingerprintAuth.verifyFingerprint();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onPause() {
		super.onPause();
		if (actionType != 1030) {
			if (fingerprintAuth != null && fingerprintAuth.verifying) {
				// A running scan is cancelled while the screen is paused.
				fingerprintAuth.cancellationSignal.cancel();
			}
		}
	}

	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onResume() {
		super.onResume();
		if (actionType != 1030) {
			if (fingerprintAuth != null && fingerprintAuth.verifying) {
				// 重新开启监听
				fingerprintAuth.cancellationSignal = new CancellationSignal();
				fingerprintAuth.authenticate(null);
			}
		}
	}
}
