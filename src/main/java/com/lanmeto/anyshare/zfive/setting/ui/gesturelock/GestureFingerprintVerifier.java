/*
 * Fingerprint unlock for the lock screen. verifyFingerprint either explains why fingerprint can't
 * be used or calls showFingerprintDialog. showFingerprintDialog makes a fresh cancellation signal,
 * starts the scan and then shows the dialog. The shared authCallback reacts to scan results by
 * updating or closing whichever dialog the dialog field holds last. The verifying flag is set true
 * when the fingerprint dialog shows. Cancel, back, lockout and success set it false again.
 */
package com.lanmeto.anyshare.zfive.setting.ui.gesturelock;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.view.KeyEvent;
import android.view.animation.AnimationUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

/**
 * 指纹解锁：弹出指纹框并监听指纹，识别成功后回调
 */
public class GestureFingerprintVerifier {

	/**
	 * Called once per successful scan, after the dialog has been dismissed.
	 */
	public interface OnVerifySuccessListener {
		void onSuccess();
	}

	private Context context;
	/**
	 * Replaced on every showFingerprintDialog and showMessage call. The auth callback always acts
	 * on the latest builder.
	 */
	private CommonDialog.Builder dialog;
	private FingerprintManagerCompat fingerprintManager;
	private KeyguardManager keyguardManager;
	private OnVerifySuccessListener listener;
	/** 一次取消后不能再用，每次开始监听前新建 */
	public CancellationSignal cancellationSignal = new CancellationSignal();
	/** 指纹框显示并在监听中 */
	public boolean verifying = false;
	/**
	 * Misses in the current dialog. It is reset on each show and decides which toast a lockout
	 * shows.
	 */
	private int failCount = 0;

	public GestureFingerprintVerifier(Context context, CommonDialog.Builder dialog, FingerprintManagerCompat fingerprintManager,
									  KeyguardManager keyguardManager, OnVerifySuccessListener listener) {
		this.context = context;
		this.dialog = dialog;
		this.fingerprintManager = fingerprintManager;
		this.keyguardManager = keyguardManager;
		this.listener = listener;
	}

	/** 显示指纹框并开始监听 */
	public void showFingerprintDialog() {
		// authenticate reads this field, so the new signal must be set before the scan starts.
		cancellationSignal = new CancellationSignal();
		authenticate(null);
		failCount = 0;
		dialog = new CommonDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.lock_finger_open))
				.setMessage(context.getString(R.string.lock_cloud_by_finger_touch));
		dialog.setNeutralButton(context.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
				verifying = false;
				// Cancelling ends the scan. The cancelled signal is not reused because the next
				// show makes a new one.
				cancellationSignal.cancel();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Only the first back event cancels the scan. Returning false leaves closing the
				// dialog to its default back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					verifying = false;
					cancellationSignal.cancel();
				}
				return false;
			}
		});
		// Touching outside would close the dialog without cancelling the scan, so only the button
		// and back close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.create().show();
		verifying = true;
	}

	/** 点击指纹解锁入口 */
	public void verifyFingerprint() {
		// The setting is checked before device readiness, so a user who has the setting off sees
		// that message even if no fingerprint is enrolled.
		if (!AppPreferences.isFingerLock(context)) {
			showMessage(R.string.lock_finger_close_message);
		} else if (!ImageUtils.isFingerprintReady(fingerprintManager, keyguardManager, context)) {
			showMessage(R.string.lock_finger_go_setting_message);
		} else {
			showFingerprintDialog();
		}
	}

	private void showMessage(int message) {
		dialog = new CommonDialog.Builder(context);
		dialog.setTitle(context.getString(R.string.dialog_title_prompt)).setMessage(context.getString(message));
		dialog.setNeutralButton(context.getString(R.string.dialog_title_good), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		dialog.create().show();
	}

	public void authenticate(FingerprintManagerCompat.CryptoObject crypto) {
		// Without the permission no scan starts.
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Without the permission the method returns early and no callback ever fires, while the
		// dialog still shows.
		fingerprintManager.authenticate(crypto, 0, cancellationSignal, authCallback, null);
	}

	private FingerprintManagerCompat.AuthenticationCallback authCallback = new FingerprintManagerCompat.AuthenticationCallback() {
		@Override
		public void onAuthenticationError(int errMsgId, CharSequence errString) {
			// Only lockout closes the dialog; other errors, including the cancel caused by the
			// dialog's own cancel, are ignored here. A lockout after one or more misses shows the
			// gesture text. A lockout with no misses shows the try-later text.
			if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT && dialog.getDialog() != null) {
				dialog.getDialog().dismiss();
				verifying = false;
				ToastUtils2.showToastSafely(context, failCount > 0 ? R.string.lock_finger_open_fail_verify_gesture
						: R.string.lock_finger_open_fail_later_again);
			}
		}

		@Override
		public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
			// The builder may hold no created dialog, so the null check guards the dismiss.
			if (dialog.getDialog() != null) {
				dialog.getDialog().dismiss();
			}
			verifying = false;
			listener.onSuccess();
		}

		@Override
		public void onAuthenticationFailed() {
			// Each miss counts and changes the title to the retry text with a shake.
			failCount++;
			if (dialog.getTitleView() != null) {
				dialog.getTitleView().setText(R.string.do_it_again);
				dialog.getTitleView().startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake));
			}
		}
	};
}
