/*
 * Shows a dialog that cannot be cancelled, where the user enters an account and password for
 * another app to link to a Pstore account. newInstance stores the token, the starting account and
 * password and the app name as arguments, and onCreateDialog builds the two input fields and the
 * buttons from them. A shared TextWatcher keeps the bind button enabled only while both fields
 * hold text. Binding passes the token and both entries to the host activity, which must implement
 * AccountActionListener; cancelling finishes that activity.
 */
package cn.com.obmenix.pdk.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.obmenix.pdk.utils.DebugLog;
import cn.com.obmenix.pdk.utils.DisplayUtils;

/**
 * 关联第三方账号的对话框
 * 
 */
public class AccountMappingDialogFragment extends DialogFragment {

	
	/**
	 * Implemented by the host activity; id and pwd are the two fields' Editable contents, passed
	 * as they are.
	 */
	public interface AccountActionListener {
		public void onConfirm(String token, CharSequence id, CharSequence pwd);
	}
		
	private EditText accountInput = null;
	private EditText passwordInput = null;
	
	/**
	 * Shared by both inputs, so every edit checks again whether the bind button should be enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateConfirmButton();
		}
		
	};
	
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		DebugLog.logError("", "onCreateDialog");
		final String token = getArguments().getString("access_token");
		final String appName = getArguments().getString("app_name");
		LinearLayout dialogView = new LinearLayout(getActivity());					
		dialogView.setOrientation(LinearLayout.VERTICAL);
		int pad = DisplayUtils.dpToPx(getActivity(), 10.0f);
		dialogView.setPadding(pad, pad, pad, pad);
		
		// account
		accountInput = new EditText(getActivity());
		accountInput.setHint(appName + " 账号");
		accountInput.addTextChangedListener(textWatcher);
		// Setting the starting text fires the watcher before the dialog exists; getDialog is still
		// null then, so onStart runs the check again.
		accountInput.setText(getArguments().getString("account"));
		
		// password
		passwordInput = new EditText(getActivity());
		passwordInput.setHint(appName + " 密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.addTextChangedListener(textWatcher);
		passwordInput.setText(getArguments().getString("pwd"));
		
		dialogView.addView(accountInput);
		dialogView.addView(passwordInput);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle("将PSTORE账号关联到" + appName + "账号：")
				.setView(dialogView)
				.setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// The search key is consumed so it has no effect; because the dialog
						// cannot be cancelled, back and outside touches do not close it either.
						if(keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				})
				.setPositiveButton("绑定", new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Throws ClassCastException unless the host activity implements
						// AccountActionListener.
						AccountActionListener listener = (AccountActionListener) getActivity();
						listener.onConfirm(token, accountInput.getText(), passwordInput.getText());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getActivity().finish();
					}
				});
		return builder.create();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// super.onStart shows the dialog, which creates its buttons, so this is the first point
		// where the starting text can set the bind button's state.
		updateConfirmButton();
	}

	public static AccountMappingDialogFragment newInstance(String token, String acc,
			String pwd, String appName) {
		AccountMappingDialogFragment f = new AccountMappingDialogFragment();
		// Makes the fragment's dialog non-cancelable, so back and outside touches do not dismiss
		// it.
		f.setCancelable(false);
		Bundle args = new Bundle();
		args.putString("access_token", token);
		args.putString("account", acc);
		args.putString("pwd", pwd);
		args.putString("app_name", appName);
		f.setArguments(args);
		return f;
	}
	
	/**
	 * 当ID/密码输入框发生修改时，更新“确定”按钮的可用状态
	 */
	private void updateConfirmButton() {
		AlertDialog dialog = (AlertDialog) getDialog();
		if(dialog != null) {
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if(button != null) {
				// For example, account "u" with an empty password leaves the button disabled;
				// TextUtils.isEmpty treats null and zero-length text the same way.
				if(!TextUtils.isEmpty(accountInput.getText()) && !TextUtils.isEmpty(passwordInput.getText())) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
		}
	}
}
