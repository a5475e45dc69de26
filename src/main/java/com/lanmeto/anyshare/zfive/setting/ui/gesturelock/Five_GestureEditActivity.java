/*
 * Lets the user set, change or turn off a gesture pattern lock. The mode comes from the "action"
 * intent extra, which createContentView reads into actionType; initView and setupGestureView then
 * branch on that value. Setting asks for the same pattern twice. Changing first compares the drawn
 * pattern with the one stored in AccountDb. Closing hands the stored pattern to the gesture view,
 * which checks it itself. Every failed check decrements a remaining-attempts count kept in
 * AppPreferences, and when it reaches zero resetAppData logs the user out, clears the lock and
 * restarts at AppStartActivity.
 */
package com.lanmeto.anyshare.zfive.setting.ui.gesturelock;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureContentView;
import com.lanmeto.libcommon.zfive.gesturelock.Five_GestureDrawline;
import com.lanmeto.libcommon.zfive.gesturelock.Five_LockIndicator;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.utils.BadgeUtil;

public class Five_GestureEditActivity extends BaseActivity implements
		View.OnClickListener {

	private Five_ASTextView tipText;// 提示文本
	private Five_ASTextView titleText;// 更改密码文本
	private Five_ASTextView resetText;// 重置按键
	private FrameLayout gestureContainer;
	private Five_ASTextView forgetGestureText;

	/** 是否为第一次录入密码 */
	private boolean isFirstInput = true;

	/** 存放第一次输入的手势 */
	private String firstGesture = null;

	/** 验证旧手势状态 */
	private boolean isVerifyingOld;

	/**
	 * Loaded only in close mode (1030) and passed to the gesture view, which compares the drawn
	 * pattern with it.
	 */
	private String oldGesture;

	private Five_GestureContentView gestureContentView;
	private LoginClient userSession;
	private String userId;// 用户登录id
	private LinearLayout backLayout;
	private AccountDb gestureStore;
	/**
	 * Working copy of the attempt count; it is re-read from AppPreferences before each decrement,
	 * so the count carries over between this screen and the verify screen.
	 */
	int remainingAttempts;
	private LinearLayout editLayout;
	private LinearLayout closeLayout;
	private LinearLayout indicatorBg;

	private Five_LockIndicator lockIndicator;
	private int actionType;// 1028 设置手势，1029 修改手势，1030 关闭手势

	@Override
	public void onBackPressed() {
		// Finishes and applies the back transition before handing the event to the superclass.
		finish();
		overridePreviousTransition();
		super.onBackPressed();
	}

	@Override
	public void initView() {
		// Created lazily; in this activity it is only used by resetAppData to log out.
		if (userSession == null) {
			userSession = new LoginClient(activityContext,
					AppPreferences.getDomain(activityContext),
					AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,activityContext));
		}
		userId = AppPreferences.getTokenId(activityContext);
		gestureStore = new AccountDb(activityContext);
		// Only close mode needs the stored pattern in advance, because that gesture view checks
		// input itself; change mode reads the stored pin again on each input.
		if (actionType == 1030) {
			oldGesture = gestureStore.getPin(AppPreferences.getAccount(activityContext), AppPreferences.getDomain(activityContext));
		}
		setupGestureView();
	}

	@Override
	public View createContentView() {
		View view = View.inflate(activityContext,
				R.layout.zfive_activity_geature_lock_edit, null);

		// Falls back to 1028 (set) when the extra is missing; initView reads this field
		// afterwards, so it must be set here first.
		actionType = getIntent().getIntExtra("action", 1028);
		editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
		closeLayout = (LinearLayout) view.findViewById(R.id.ll_close);
		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		// Close mode uses its own title, tip and container inside closeLayout, so these three
		// lookups pick different ids for 1030.
		titleText = (Five_ASTextView) view.findViewById(actionType == 1030 ? R.id.tv_title_close : R.id.tv_title);
		resetText = (Five_ASTextView) view.findViewById(R.id.text_reset);
		lockIndicator = (Five_LockIndicator) view
				.findViewById(R.id.lock_indicator);
		indicatorBg = (LinearLayout) view.findViewById(R.id.lock_indicator_bg);
		tipText = (Five_ASTextView) view.findViewById(actionType == 1030 ? R.id.text_tip_close : R.id.text_tip);
		gestureContainer = (FrameLayout) view.findViewById(actionType == 1030 ? R.id.gesture_container_close : R.id.gesture_container);
		forgetGestureText = (Five_ASTextView) view.findViewById(R.id.text_forget_gesture);

		forgetGestureText.setOnClickListener(this);
		backLayout.setOnClickListener(this);
		resetText.setOnClickListener(this);
		
		return view;
	}

	/**
	 * 密码设置
	 */
	private void setupGestureView() {
		// The edit layout is shown by default; only the 1030 branch swaps it for closeLayout.
		editLayout.setVisibility(View.VISIBLE);
		closeLayout.setVisibility(View.GONE);
		if (actionType == 1028) {
			isVerifyingOld = false;
			titleText.setText(getString(R.string.gesture_edit_setlock));
		} else if (actionType == 1029) {
			// Change mode starts by verifying the old pattern, with the indicator and reset button
			// hidden until that check passes.
			isVerifyingOld = true;
			titleText.setText(getString(R.string.gesture_edit_changelock));
			indicatorBg.setVisibility(View.INVISIBLE);
			lockIndicator.setVisibility(View.INVISIBLE);
			tipText.setText(getString(R.string.primary_gesture_pattern));
			resetText.setVisibility(View.INVISIBLE);
		} else if (actionType == 1030) {
			// 清除手势
			titleText.setText(getString(R.string.close_gesture_code));
			editLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
			// Passing true with oldGesture makes the view do the comparison and report through
			// checkedSuccess and checkedFail, so onGestureCodeInput is left empty.
			gestureContentView = new Five_GestureContentView(this,
					true, oldGesture, new Five_GestureDrawline.GestureCallback() {
						@Override
						public void onGestureCodeInput(String inputCode) {

						}

						@Override
						public void checkedSuccess() {
							// A delay of 0 clears the drawn line at once; the 1300 ms delay on
							// failure keeps it visible long enough to see the error.
							gestureContentView.setDelay(0L);

							if (actionType == 1030) {
								ToastUtils2.showToastSafely(activityContext, R.string.gesture_has_closed);
								AppPreferences.setEasyLock(activityContext, false);
								gestureStore = new AccountDb(activityContext);
								// Closing clears the stored pin to an empty string and the lock
								// flag to 0, then re-runs init on the helper.
								gestureStore.updatePin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext), "");
								gestureStore.updateLock(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext),0);
								gestureStore.init();
							}
							exitGestureSetting();
						}

						@Override
						public void checkedFail() {
							gestureContentView.setDelay(1300L);
							tipText.setVisibility(View.VISIBLE);
							tipText.setText(getString(R.string.password_error));

							// 左右移动动画
							Animation shakeAnim = AnimationUtils.loadAnimation(
									Five_GestureEditActivity.this,
									R.anim.shake);
							tipText.startAnimation(shakeAnim);

							// Defaults to 5 if nothing is stored. Example: stored 5 becomes 4,
							// which is saved and shown in the toast; stored 1 becomes 0, which is
							// never saved, because resetAppData runs and stores 5 instead.
							remainingAttempts = AppPreferences.getGestureRemainder(activityContext,5);
							remainingAttempts -= 1;
							if (remainingAttempts == 0) {
								resetAppData();
							} else {
								AppPreferences.setGestureRemainder(remainingAttempts,activityContext);
								String errorMessage = String.format(getString(R.string.password_error_count_remain),remainingAttempts + "");
								ToastUtils2.showToast(activityContext, errorMessage);
							}
						}
					});

			// 设置当前手势的上一级视图
			gestureContentView.setParentView(gestureContainer);
			return;
		}
		// With false and an empty pattern the view does no comparison of its own and passes the
		// raw code to onGestureCodeInput, which runs both the old-pattern check and the set steps.
		gestureContentView = new Five_GestureContentView(this,
				false, "", new Five_GestureDrawline.GestureCallback() {

					@Override
					public void onGestureCodeInput(String inputCode) {
						// An empty input skips this check and falls through to isValidPattern,
						// which rejects it without using an attempt.
						if (isVerifyingOld) {
							gestureContentView.setDelay(0L);
							AccountDb dbHelper = new AccountDb(activityContext);
							String savePin = dbHelper.getPin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext));
							if (!TextUtils.isEmpty(inputCode)) {
								// On a match the count resets to 5 and the screen switches to
								// entering a new pattern; returning here leaves isFirstInput true,
								// so the next input counts as the first entry.
								if (inputCode.equals(savePin)) {
									// 如果验证通过，允许进行修改
									AppPreferences.setGestureRemainder(5,activityContext);
									isVerifyingOld = false;
									indicatorBg.setVisibility(View.VISIBLE);
									lockIndicator.setVisibility(View.VISIBLE);
									tipText.setText(getString(R.string.set_gesture_pattern));
									return;
								}
								isVerifyingOld = true;
								remainingAttempts = AppPreferences.getGestureRemainder(activityContext,5);
								remainingAttempts -= 1;
								if (remainingAttempts == 0) {
									resetAppData();
								} else {
									AppPreferences.setGestureRemainder(remainingAttempts,activityContext);
									String errorMessage = String.format(getString(R.string.password_error_count_remain),remainingAttempts + "");
									ToastUtils2.showToast(activityContext,errorMessage);
								}
								return;
							}
						}
						// A short pattern is rejected before isFirstInput changes, so the user
						// repeats the same step.
						if (!isValidPattern(inputCode)) {
							tipText.setText(getString(R.string.gesture_point_num_error));
							gestureContentView.setDelay(0L);
							return;
						}
						if (isFirstInput) {
							// 第一次输入，将第一次手势密码存入到变量中
							firstGesture = inputCode;
							// Shows the first pattern in the small indicator as a reference for
							// the second entry.
							showPath(inputCode);
							gestureContentView.setDelay(0L);
							tipText.setText(getString(R.string.set_gesture_pattern_again));
						} else {
							// 第二次输入，与第一次手势密码进行比较
							if (inputCode.equals(firstGesture)) {
								AppPreferences.setGestureRemainder(5,activityContext);
								ToastUtils2.showToastSafely(activityContext,R.string.gesture_set_success);
								AppPreferences.setEasyLock(activityContext,true);
								AccountDb ddb = new AccountDb(activityContext);
								ddb.saveUser(AppPreferences.getAccount(activityContext),AppPreferences.getUserId(activityContext),AppPreferences.getTokenId(activityContext),AppPreferences.getDomain(activityContext));
								ddb.updatePin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext),inputCode);
								ddb.init();
								gestureContentView.setDelay(0L);
								finish();
							} else {
								// On a mismatch firstGesture is kept. Example: first "1234", then
								// "1235" fails, and a later "1234" still succeeds; only the reset
								// button restarts from a new first entry.
								tipText.setText(getString(R.string.set_gesture_not_same));

								// 左右移动动画
								Animation shakeAnim = AnimationUtils.loadAnimation(
										Five_GestureEditActivity.this,
										R.anim.shake);
								tipText.startAnimation(shakeAnim);

								// 保持绘制的线，1.3秒后清除
								gestureContentView.setDelay(1300L);
							}
						}
						// Reached after an accepted first entry and after a mismatch, which keeps
						// later inputs in the confirm step.
						isFirstInput = false;
					}

					@Override
					public void checkedSuccess() {

					}

					@Override
					public void checkedFail() {
					}
				});

		// 设置当前手势的上一级视图
		gestureContentView.setParentView(gestureContainer);
		// Starts with an empty indicator.
		showPath("");
	}

	/**
	 * 判断手势有效性
	 */
	private boolean isValidPattern(String inputCode) {
		// Needs at least four characters in the code. Example: "123" is rejected and "1234" is
		// accepted.
		return !TextUtils.isEmpty(inputCode) && inputCode.length() >= 4;
	}

	/**
	 * 更新指示器
	 * @param gesture 手势密码
	 */
	private void showPath(String gesture) {
		lockIndicator.setPath(gesture);
	}

	/**
	 * 退出
	 */
	public void exitGestureSetting() {
		// Resets the attempt count so a later lock screen starts again at 5.
		AppPreferences.setGestureRemainder(5,activityContext);
		finish();
		overridePreviousTransition();
	}

	/**
	 * 重置数据
	 */
	private void resetAppData() {
		// Used when attempts run out and for "forget gesture". It resets the counter and expires
		// the token before logging out, then turns off both gesture and fingerprint lock, clears
		// the stored pin and user preferences, and stops the transfer services. It ends by
		// starting AppStartActivity with NEW_TASK and CLEAR_TASK, which clears the back stack.
		ToastUtils2.showToast(activityContext, getString(R.string.forget_gesture_remind));
		AppPreferences.setGestureRemainder(5,activityContext);
		AppPreferences.setIntValue("token_expires",-1,activityContext);
		userSession.logout(activityContext);
		AppPreferences.setEasyLock(activityContext, false);
		
		//指纹锁关闭
		AppPreferences.setFingerLock(activityContext, false);
		gestureStore = new AccountDb(activityContext);
		gestureStore.updatePin(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext), "");
		gestureStore.updateLock(AppPreferences.getAccount(activityContext),AppPreferences.getDomain(activityContext),0);
		gestureStore.init();
		AppPreferences.setUserId(activityContext, "");
		AppPreferences.setStringValue("useremail","",activityContext);
		AppPreferences.setStringValue("username","",activityContext);
		AppPreferences.setIntValue("usertype",1,activityContext);
		AppPreferences.setStringValue("depid","",activityContext);
		AppPreferences.setStringValue("departmentName","",activityContext);
		AppPreferences.setIntValue("unread_message_num",0,activityContext);
		BadgeUtil.setBadgeCount(0);
		BackupImgManager.getInstance().disconnect();
		// Both managers are unbound either way; the flag only decides which one goes first.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.text_reset:
			// Restarts the set flow; firstGesture is not cleared here, but the next valid input
			// overwrites it.
			isFirstInput = true;
			showPath("");
			tipText.setText(getString(R.string.set_gesture_pattern));
			break;

		case R.id.text_forget_gesture:
			// Forgetting the gesture wipes the same data as running out of attempts.
			resetAppData();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The toast helper's context reference is cleared both here and in onStop.
		ToastUtils2.clearContextRef();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ToastUtils2.clearContextRef();
	}
}
