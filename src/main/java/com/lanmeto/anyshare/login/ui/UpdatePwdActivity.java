/*
 * Lets a user change their password: four fields (account, old, new, confirm) are prefilled from
 * the launching intent, watched for emptiness and focus, and checked locally on submit before the
 * change is sent through AuthClient to the server address and port read from PrefsUtil. While the
 * request runs, the submit button is made unclickable and relabelled, and both callbacks restore
 * it. Success shows a tip, sets a result code for the caller and finishes. Failure parses the
 * server's JSON error and maps its code to a message, shown as a toast or, for the strong-password
 * rule, as a dialog.
 */
package com.lanmeto.anyshare.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.ClipEditText;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ResultTipUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Built in initViews and cleared in onDestroy; only submitPasswordUpdate uses it.
	 */
	private AuthClient apiClient;

	private ClipEditText accountEdit, oldPwdEdit, newPwdEdit, confirmPwdEdit;

	private ASTextView submitButton;
	private ImageView backButton;

	/**
	 * Set by the text watchers; each is true while its field holds at least one character, and the
	 * submit button is enabled only when all four are true.
	 */
	private boolean accountFilled, oldPwdFilled, newPwdFilled, confirmPwdFilled;
	private Resources resources;

	private LinearLayout accountLayout, oldPwdLayout , newPwdLayout, confirmPwdLayout;

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;

			case R.id.tv_submit:
				// Values are trimmed first, so a field holding only spaces counts as empty in the
				// checks that follow.
				submitPasswordUpdate(
                        accountEdit.getText().toString().trim(),
						oldPwdEdit.getText().toString().trim(),
						newPwdEdit.getText().toString().trim(),
						confirmPwdEdit.getText().toString().trim());
				break;

			default:
				break;
		}
	}

	@Override
	public View createContentView() {
		// Inflates the layout, binds the fields, their row layouts and the two buttons, then
		// attaches the click handler and the text and focus listeners before returning the view.
		View view = View.inflate(context, R.layout.activity_updatepwd, null);
		
		accountEdit = (ClipEditText) view.findViewById(R.id.et_account);
		oldPwdEdit = (ClipEditText) view.findViewById(R.id.et_oldPwd);
		newPwdEdit = (ClipEditText) view.findViewById(R.id.et_newPwd);
		confirmPwdEdit = (ClipEditText) view.findViewById(R.id.et_confirmNewPwd);

		accountLayout = (LinearLayout) view.findViewById(R.id.ll_account);
		oldPwdLayout = (LinearLayout) view.findViewById(R.id.ll_oldpwd);
		newPwdLayout = (LinearLayout) view.findViewById(R.id.ll_newpwd);
		confirmPwdLayout = (LinearLayout) view.findViewById(R.id.ll_confirmnewpwd);

		submitButton = (ASTextView) view.findViewById(R.id.tv_submit);
		backButton = (ImageView) view.findViewById(R.id.iv_back);

		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		clearUserDataAndRestart();
		
		return view;
	}

	@Override
	public void initViews() {
		resources = context.getResources();
        String address = PrefsUtil.getServerAddress(context);
        String port = PrefsUtil.getServicePort("eacp", AppConfig.SERVER_INFO_KEY, context);
        apiClient = new AuthClient(context, address, port);
        Intent intent = getIntent();
        if (intent != null) {
        	// Missing extras become empty strings so setText never receives null; focus then moves
        	// to the new-password field because account and old password may already be filled.
        	String userName = intent.getStringExtra("account");
        	String passwd = intent.getStringExtra("password");
        	userName = userName == null ? "" : userName;
        	passwd = passwd == null ? "" : passwd;
        	accountEdit.setText(userName);
        	oldPwdEdit.setText(passwd);
        	newPwdEdit.setFocusable(true);
        	newPwdEdit.requestFocus();
        }

	}

	@Override
	public void onBackPressed() {
		finish();
		afterFinish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		this.apiClient = null;
		super.onDestroy();
	}

	/**
	 * 非空检测
	 */
	private boolean hasEmptyField(String... args){
		// Stops at the first empty value, so only one toast is shown however many fields are
		// empty; for example ("bob", "", "", "x") toasts once and returns true.
		boolean result = false;
		for (int i = 0; i < args.length; i++) {
			if (TextUtils.isEmpty(args[i])) {
				ToastUtil.show(context, R.string.update_incomplete_information);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 确认密码与新密码必须一致检测
	 */
	private boolean isConfirmMatching(String newPWD,String confirmPWD){
		boolean result = false;
		// Returns false without a toast when either value is empty; submitPasswordUpdate has
		// already rejected empties, so the toast fires whenever the two differ, e.g. "abc1"
		// against "abc2".
		if(!TextUtils.isEmpty(newPWD) && !TextUtils.isEmpty(confirmPWD)){
			if(!confirmPWD.equals(newPWD)){
				ToastUtil.show(context, R.string.update_password_not_match);
				}else{
					result = true;
					}
		}
		return result;
	}

	/**
	 * 旧密码与新密码不能相同检测
	 */
	private boolean isNewDifferentFromOld(String oldPWD,String newPWD){
		boolean result = false;
		// As in isConfirmMatching, empty values give false silently; equal values toast and give
		// false, so "pw1" and "pw1" block the request.
		if(!TextUtils.isEmpty(oldPWD) && !TextUtils.isEmpty(newPWD)){
			if(oldPWD.equals(newPWD)){
				ToastUtil.show(context, R.string.update_password_not_same);
				}else{
					result = true;
					}
		}
		return result;
	}

	/**
	 * 修改密码
	 */
	private void submitPasswordUpdate(String loginName,String oldPWD,
			String newPWD,String confirmPWD){
		
		// Checks run in a fixed order and each returns at the first failure, so the user sees at
		// most one message: empty fields, then mismatch, then old equals new, then no network.
		String[] args = {loginName, oldPWD, newPWD, confirmPWD};
		// 判断是否获取数据完整
		if ( hasEmptyField(args)) {
			return;
		}
	
		//检测确认密码与新密码必须一致
		if(!isConfirmMatching(newPWD, confirmPWD)){
			return;
		}
	
		//检测旧密码与新密码不能相同
		if(! isNewDifferentFromOld(oldPWD, newPWD)){
			return;
		}
	
		if (!NetworkUtils.checkNetwork(context)){
			return;
		}

		// Locks the button before the asynchronous call so a second tap cannot send a duplicate
		// request; both callbacks unlock it.
		setSubmitState(false);
		apiClient.modifyPassword(loginName, oldPWD, newPWD,
				context, new AuthClient.ModifyPasswordCallback() {
					@Override
					public void onSuccess(String result) {
						setSubmitState(true);
						ResultTipUtils.showTip(context, context.getResources().getString(R.string.update_password_success), R.drawable.img_complete_gou);
						// The result code tells the launching screen that the password was
						// changed.
						setResult(ActivityCode.CODE_UPDATEPWD_TO_LOGIN);
						finish();
					}

					@Override
					public void onFailure(String response) {
						setSubmitState(true);
						// Defaults used when the response cannot be parsed: the timeout text,
						// error code 0 and a lock time of 60.
						String errMsg = ResourceUtil.getString(R.string.login_fail_time_out, context);
						int errCode = 0;
						int remainlockTime = 60;
						boolean hasRemainTime = false;
						
						try {
							JSONObject resultJson = new JSONObject(response);
							errCode = resultJson.getInt("errcode");
							errMsg = resultJson.getString("errmsg");
							// detail.remainlockTime is optional; hasRemainTime records whether it
							// was present so the locked case can choose between two messages.
							if (resultJson.has("detail")) {
								JSONObject detailJson = resultJson.getJSONObject("detail");
								if (detailJson.has("remainlockTime")) {
									hasRemainTime = true;
									remainlockTime = detailJson.getInt("remainlockTime");
								}
							}	
						} catch (JSONException e) {
							// For an unparseable response, returns with no further message when
							// the network check fails; otherwise falls through with the defaults
							// set above.
							if (!NetworkUtils.checkNetwork(context)) {
								return;
							}
						}

						// resId keeps this value only in the default branch, and that value later
						// suppresses a second toast, because the default branch has already
						// toasted errMsg.
						int resId = R.string.login_config_server_timeout;
						switch (errCode) {
						case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
							// 密码不正确
							resId = R.string.update_password_not_correcte;
							break;
						case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
							// 用户被锁定
							if (hasRemainTime) {
								String errorMsg = ResourceUtil.getString(R.string.login_account_locked_xx_minute, context);
								String string = String.format(errorMsg, remainlockTime);
								ToastUtil.show(context, string);
								// 密码不正确
								resId = R.string.update_password_not_correcte;
							} else {
								// 用户被锁定
								resId = R.string.login_account_locked;
							}
							break;
						case ErrorCodeConstants.UNABLE_TO_UPDATE_DEFAULT_PASSWORD:
							// 初始密码
							resId = R.string.update_password_default;
							break;
							
						case ErrorCodeConstants.UNUSEFUL_COMMOM_PASSWORD:
							//密码检查不通过-旧密码不能被使用
							resId = R.string.update_usual_password_not_valid;
							break;
							
						case ErrorCodeConstants.UNUSEFUL_STRONG_PASSWORD:
							//密码检查不通过-必须为强密码
							resId = R.string.update_strong_password_not_valid;
							break;
							
						case ErrorCodeConstants.UNABLE_TO_UPDATE_PASSWORD:
							//非本地用户禁止修改密码
							resId = R.string.update_not_local_users;
							break;
							
						default:
							// errMsg is the server's errmsg when parsing reached it, otherwise the
							// timeout text.
							ToastUtil.show(context, errMsg);
							break;
						}	
						
						// The strong-password rule gets a cancelable dialog with one dismiss
						// button instead of a toast; every other mapped code is toasted by resId
						// unless it was already shown above.
						if (resId == R.string.update_strong_password_not_valid) {
							CustomDialog.Builder builder = new CustomDialog.Builder(context, 0, null);
							builder.setTitle(context.getResources().getString(R.string.dialog_title_modifyfail))
							.setMessage(context.getResources().getString(resId));
							builder.setPositiveButton(context.getResources().getString(R.string.dialog_title_good),
									new DialogInterface.OnClickListener() {
										@Override
										@Instrumented
										public void onClick(DialogInterface dialog, int which) {
											VdsAgent.onClick(this, dialog, which);
											dialog.dismiss();
										}
									});
							builder.setCancelable(true);
							CustomDialog dialog = builder.create();
							dialog.show();
						} else if ((ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED != errCode || !hasRemainTime)
								&& resId != R.string.login_config_server_timeout) {
							// 锁定且带剩余时间、以及默认错误的提示已在上面显示
							ToastUtil.show(context, resId);
						}	
					}
				});
	}

	private void setSubmitState(boolean enabled) {
		// The label switches between the submit and submitting strings.
		submitButton.setText(enabled ? resources.getString(R.string.update_password_submit)
				: resources.getString(R.string.update_password_submiting));
		// setClickable is a separate view flag from the setEnabled used by the text watchers, so
		// changing one does not reset the other.
		submitButton.setClickable(enabled);
	}
	
	//监听
	private void clearUserDataAndRestart() {
		// Registers one watcher per field; each updates its own flag after the text changes and
		// recomputes the button's enabled state from all four.
		accountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				accountFilled = !TextUtils.isEmpty(s);
				submitButton.setEnabled(accountFilled && oldPwdFilled 
						&& newPwdFilled && confirmPwdFilled);
			}
		});

		oldPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				oldPwdFilled = !TextUtils.isEmpty(s);
				submitButton.setEnabled(accountFilled && oldPwdFilled 
						&& newPwdFilled && confirmPwdFilled);
			}
		});

		newPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				newPwdFilled = !TextUtils.isEmpty(s);
				submitButton.setEnabled(accountFilled && oldPwdFilled 
						&& newPwdFilled && confirmPwdFilled);
			}
		});
		
		confirmPwdEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				confirmPwdFilled = !TextUtils.isEmpty(s);
				submitButton.setEnabled(accountFilled && oldPwdFilled 
						&& newPwdFilled && confirmPwdFilled);
			}
		});

		// Each field passes its index (0 to 3) to updateFocusBackground when it gains focus and 5
		// when it loses focus.
		accountEdit.setOnHasFocusListener(new ClipEditText.OnHasFocusListener() {
			@Override
			public void onHasFocus(View v, boolean hasFocus) {
				updateFocusBackground(hasFocus ? 0 : 5);
			}
		});

		oldPwdEdit.setOnHasFocusListener(new ClipEditText.OnHasFocusListener() {
			@Override
			public void onHasFocus(View v, boolean hasFocus) {
				updateFocusBackground(hasFocus ? 1 : 5);
			}
		});

		newPwdEdit.setOnHasFocusListener(new ClipEditText.OnHasFocusListener() {
			@Override
			public void onHasFocus(View v, boolean hasFocus) {
				updateFocusBackground(hasFocus ? 2 : 5);
			}
		});

		confirmPwdEdit.setOnHasFocusListener(new ClipEditText.OnHasFocusListener() {
			@Override
			public void onHasFocus(View v, boolean hasFocus) {
				updateFocusBackground(hasFocus ? 3 : 5);
			}
		});
	}

	private void updateFocusBackground(int pos) {
		// Highlights the row whose index equals pos and draws the rest normal; any value outside 0
		// to 3, such as 5, leaves all four rows normal.
		accountLayout.setBackgroundResource(pos == 0 ? R.drawable.bg_edittext_focused
				: R.drawable.bg_edittext_normal);
		oldPwdLayout.setBackgroundResource(pos == 1 ? R.drawable.bg_edittext_focused
				: R.drawable.bg_edittext_normal);
		newPwdLayout.setBackgroundResource(pos == 2 ? R.drawable.bg_edittext_focused
				: R.drawable.bg_edittext_normal);
		confirmPwdLayout.setBackgroundResource(pos == 3 ? R.drawable.bg_edittext_focused
				: R.drawable.bg_edittext_normal);
	}
}
