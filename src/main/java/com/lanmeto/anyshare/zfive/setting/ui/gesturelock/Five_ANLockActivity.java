/*
 * Settings screen for the gesture lock and, where the device supports it, a fingerprint lock that
 * depends on it. The gesture switch never writes the setting itself. It opens
 * Five_GestureEditActivity with an action code, and onResume re-reads AppPreferences.isEasyLock to
 * reset the switch and show or hide the dependent rows, so a cancelled edit snaps the switch back.
 * The fingerprint switch writes AppPreferences.setFingerLock directly, or prompts the user to set
 * up fingerprints when the device is not ready.
 */
package com.lanmeto.anyshare.zfive.setting.ui.gesturelock;

import android.app.KeyguardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

public class Five_ANLockActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout backLayout;
	private Five_ASTextView titleView;
	private RelativeLayout changeLockLayout = null;
	private CheckBox gestureSwitch = null;
	private Five_ASTextView attemptsLogoutView = null;
	private RelativeLayout fingerLockLayout = null;
	private CheckBox fingerSwitch = null;

	private Resources resources = null;

	/**
	 * Both stay null on SDK 21 and below, where the fingerprint row is hidden.
	 */
	FingerprintManagerCompat fingerprintManager;
	KeyguardManager keyguardManager;

	@Override
	public View createContentView() {
		View  view = View.inflate(activityContext, R.layout.zfive_activity_lock, null);

		backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
		titleView = (Five_ASTextView) view.findViewById(R.id.tv_title);
		changeLockLayout = (RelativeLayout) view.findViewById(R.id.rl_change_lock);
		gestureSwitch = (CheckBox) view.findViewById(R.id.cb_gestrue_switch);
		attemptsLogoutView = (Five_ASTextView) view.findViewById(R.id.as_failed_password_attempts_logout);
		fingerLockLayout = (RelativeLayout) view.findViewById(R.id.rl_finger_lock_off_open);
		fingerSwitch = (CheckBox) view.findViewById(R.id.cb_finger_switch);

		// The initial state mirrors the stored gesture setting, and onResume repeats this each
		// time the screen returns.
		gestureSwitch.setChecked(AppPreferences.isEasyLock(activityContext));
		backLayout.setOnClickListener(this);
		changeLockLayout.setOnClickListener(this);

		gestureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				handleGestureSwitch(isChecked);
			}
		});
		fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked is stored only when ImageUtils reports fingerprint ready. Otherwise,
				// turning the switch on opens a dialog and turning it off stores nothing.
				if (ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager, activityContext)) {
					AppPreferences.setFingerLock(activityContext, isChecked);
				} else {
					if(isChecked) {
						CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, 0, null);
						builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
								.setMessage(activityContext.getResources().getString(R.string.lock_finger_go_setting_message));
						builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_title_good), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Unchecking fires this listener again with false. That call takes
								// the not-ready branch and does nothing, so there is no loop.
								fingerSwitch.setChecked(false);
								AppPreferences.setFingerLock(activityContext, false);
							}
						});
						builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								// A first press of Back (not a repeat) undoes the switch the same
								// way the button does. Returning false leaves the key unconsumed
								// for the dialog's own handling.
								if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
									fingerSwitch.setChecked(false);
									AppPreferences.setFingerLock(activityContext, false);
								}
								return false;
							}
						});
						builder.setCanceledOnTouchOutside(false);
						builder.create().show();
					}
				}
			}
		});
		return view;
	}

	@RequiresApi(api = Build.VERSION_CODES.M)
	@Override
	public void initView() {
		// The title and the fingerprint row depend on SDK above 21 and on
		// ImageUtils.isFingerprintAvailable. The fingerprint row is shown only while the gesture
		// lock is on.
		resources = activityContext.getResources();

		if (android.os.Build.VERSION.SDK_INT > 21) {
			fingerprintManager = FingerprintManagerCompat.from(this);
			keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (ImageUtils.isFingerprintAvailable(fingerprintManager ,activityContext)) {
				titleView.setText(ResourceUtil.getString(R.string.lock_finger_gesture_password, activityContext));
				fingerLockLayout.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);
				fingerSwitch.setChecked(AppPreferences.isFingerLock(activityContext));
			} else {
				titleView.setText(resources.getString(R.string.setup_gesture_code));
				fingerLockLayout.setVisibility(View.GONE);
			}
		} else {
			titleView.setText(resources.getString(R.string.setup_gesture_code));
			fingerLockLayout.setVisibility(View.GONE);
		}

		changeLockLayout.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);
		attemptsLogoutView.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);
	}


	/**
	 * Each intent is sent only when the switch disagrees with the stored setting: 1028 when
	 * turning on with the lock off, 1030 when turning off with the lock on. When onResume resets
	 * the switch to the stored value, the callback arrives with a state that matches the setting,
	 * so no editor is relaunched.
	 */
	private void handleGestureSwitch(boolean isChecked) {
		if(isChecked){
			if(!AppPreferences.isEasyLock(activityContext)) {
				Intent intent = new Intent(Five_ANLockActivity.this,Five_GestureEditActivity.class);
				intent.putExtra("action",1028);
				startActivity(intent);
				overrideNextTransition();
			}
		}else{
			if(AppPreferences.isEasyLock(activityContext)) {
				Intent intent = new Intent(Five_ANLockActivity.this,Five_GestureEditActivity.class);
				intent.putExtra("action", 1030);
				startActivity(intent);
				overrideNextTransition();
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePreviousTransition();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_change_lock:
				// Changing the pattern passes action 1029. This row is visible only while the
				// gesture lock is on.
				Intent intent1 = new Intent(Five_ANLockActivity.this,Five_GestureEditActivity.class);
				intent1.putExtra("action",1029);
				startActivity(intent1);
				overrideNextTransition();
				break;
			case R.id.ll_back:
				onBackPressed();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-syncs the screen with the stored settings after Five_GestureEditActivity returns.
		gestureSwitch.setChecked(AppPreferences.isEasyLock(activityContext));
		changeLockLayout.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);
		attemptsLogoutView.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);

		if (android.os.Build.VERSION.SDK_INT > 21) {
			if (ImageUtils.isFingerprintAvailable(fingerprintManager, activityContext)) {
				fingerLockLayout.setVisibility(AppPreferences.isEasyLock(activityContext) ? View.VISIBLE : View.GONE);
				// A fingerprint lock cannot outlive the gesture lock. When the gesture lock is
				// off, the stored finger setting is cleared before the switch is refreshed.
				if (!AppPreferences.isEasyLock(activityContext)) {
					AppPreferences.setFingerLock(activityContext, false);
				}
				fingerSwitch.setChecked(AppPreferences.isFingerLock(activityContext));
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


}
