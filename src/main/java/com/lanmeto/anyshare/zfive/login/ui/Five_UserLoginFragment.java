/*
 * Drives the account-and-password login screen. Setup builds a LoginClient from the stored domain
 * and eacp port, loads the server config, and decides whether the third-party login switch is
 * offered. Pressing login runs doLogin; its success goes through handleAuthInfo to
 * AuthLoginCallback, through the optional second-factor dialogs, and back into checkUserAgreement.
 * That step either opens the agreement screen or calls saveUserSession, which stores the session,
 * prepares the per-account database and ends with loadPartMinSize leaving for the main screen.
 * authService, oauthInfo and the saved userInfo and authInfo are shared between these steps and
 * the package's callback classes.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.database.DownloadHistoryDBHelper;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_ClipEditText;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.DatabaseHelper;
import com.lanmeto.anyshare.zfive.util.DeviceIdUtils;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_AuthInfoNew;
import com.lanmeto.libcommon.zfive.bean.login.Five_OAuthInfo;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog.Builder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run inside Five_LoginActivity, because createView, enterMainActivity and
 * showLoginFailDialog cast context or activity to it.
 */
public class Five_UserLoginFragment extends Five_BaseFragment implements View.OnClickListener {
	private static final String TAG = "Five_UserLoginFragment";
	private ViewPager viewPager;
	/**
	 * Package-visible because ConfirmClickListener reads the account from it.
	 */
	Five_ClipEditText accountEdit;
	private Five_ClipEditText passwordEdit;
	private Five_ASTextView loginButton;
	private Five_ASTextView serverSettingButton;
	private Five_ASTextView switchLoginView;
	private Five_ASTextView sloganView;
	private ImageView logoView;

	/**
	 * Third-party login settings; openThirdLogin does nothing while this is null.
	 */
	private Five_OAuthInfo oauthInfo;
	/**
	 * Created in initData or loadServerInfo only when a domain and port are stored, so it can be
	 * null, which doLogin checks. Package-visible for the callback classes.
	 */
	LoginClient authService;
	private FileTransferClient apiClient;

	/**
	 * Kept up to date by the text watchers; the login button is enabled only while both are true.
	 */
	private boolean accountFilled = false;
	private boolean passwordFilled = false;

	/**
	 * Set by checkUserAgreement so that onActivityResult can finish the session after the
	 * agreement screen returns.
	 */
	private Five_UserInfo userInfo;
	private Five_AuthInfoNew authInfo;

	/**
	 * Builds the device description sent with the login request. If a put throws JSONException it
	 * returns null, and doLogin passes that null to login unchanged.
	 */
	private JSONObject buildDeviceInfo() {
		String androidID = DeviceIdUtils.getDeviceId(context);
		String deviceName = android.os.Build.MANUFACTURER;
		String deviceType = android.os.Build.MODEL;
		try {
			return new JSONObject()
					.put("name", deviceName)
					.put("ostype", 2)
					.put("devicetype", deviceType)
					.put("udid", androidID)
					.put("version", DeviceUtils.getVersionName(context));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Builds a transfer client from the session just saved and asks the server for its minimum
	 * part size, storing at least 4194304 (4 × 1024 × 1024). For example, a reply of 1048576
	 * stores 4194304, while 8388608 is stored as it is. Both the reply and a failure go on to
	 * enterMainActivity, so a failed request does not block the login.
	 */
	private void loadPartMinSize() {
		apiClient = new FileTransferClient(context,
				AppPreferences.getUserId(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getDomain(context),
				AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
				AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)
		);
		apiClient.fetchPartMinSize(new FileTransferClient.PartSizeListener() {
			@Override
			public void onPartMinSize(int partMinSize) {
				if (partMinSize > 4194304)
					AppPreferences.setIntValue("part_min_size", partMinSize, context);
				else {
					AppPreferences.setIntValue("part_min_size", 4194304, context);
				}
				enterMainActivity();
			}
			@Override
			public void onFailed() {
				AppPreferences.setIntValue("part_min_size", 4194304, context);
				enterMainActivity();
			}
		});
	}

	/**
	 * Decides how third-party login is offered. A missing or disabled config hides the switch. The
	 * servers "wisedu" and "wisedu_sync" are handed to requestAuthLogin, whose own listener sets
	 * oauthInfo and the switch. Any other server is kept with isJingZhiValidate false and the
	 * switch shown.
	 */
	private void loadOAuthInfo() {
		authService.getOAuthConfig(new LoginClient.OAuthConfigCallback() {
			@Override
			public void onSuccess(Five_OAuthInfo oauthinfo) {
				if (oauthinfo == null || !oauthinfo.mIsenabled) {
					switchLoginView.setVisibility(View.GONE);
					oauthInfo = null;
				} else if ("wisedu".equals(oauthinfo.mAuthserver) || "wisedu_sync".equals(oauthinfo.mAuthserver)) {
					requestAuthLogin();
				} else {
					switchLoginView.setVisibility(View.VISIBLE);
					oauthInfo = oauthinfo;
					oauthInfo.isJingZhiValidate = false;
				}
			}
			@Override
			public void onFailure(String error) {
				switchLoginView.setVisibility(View.GONE);
				oauthInfo = null;
			}
		});
	}

	/**
	 * Starts the backup, download and upload managers before opening the main screen, then
	 * finishes the login activity.
	 */
	private void enterMainActivity() {
		BackupImgManager.getInstance().connect(context);
		DownloadManager.getInstance().bind(context);
		UploadManager.getInstance().bind(context);
		startActivity(new Intent(activity, Five_MainActivity.class));
		((Five_LoginActivity) activity).finish();
		((Five_LoginActivity) activity).overrideNextTransition();
	}

	/**
	 * Hides the form while the logo slides up, then shows the form and fades it in when the logo
	 * animation ends. One fade animation object is shared by all five views.
	 */
	private void playEntranceAnimation() {
		accountEdit.setVisibility(View.INVISIBLE);
		passwordEdit.setVisibility(View.INVISIBLE);
		loginButton.setVisibility(View.INVISIBLE);
		serverSettingButton.setVisibility(View.INVISIBLE);
		sloganView.setVisibility(View.INVISIBLE);
		Animation logoAnim = AnimationUtils.loadAnimation(context, R.anim.slide_from_bottom_to_top);
		final Animation fadeAnim = AnimationUtils.loadAnimation(context, R.anim.fading_in);
		logoView.startAnimation(logoAnim);
		logoAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				accountEdit.setVisibility(View.VISIBLE);
				passwordEdit.setVisibility(View.VISIBLE);
				loginButton.setVisibility(View.VISIBLE);
				serverSettingButton.setVisibility(View.VISIBLE);
				sloganView.setVisibility(View.VISIBLE);
				accountEdit.startAnimation(fadeAnim);
				passwordEdit.startAnimation(fadeAnim);
				loginButton.startAnimation(fadeAnim);
				serverSettingButton.startAnimation(fadeAnim);
				sloganView.startAnimation(fadeAnim);
			}
		});
	}

	/**
	 * Each watcher updates its own flag, then recomputes the button from both flags. For example,
	 * clearing the password disables the button even when the account is filled.
	 */
	private void bindTextWatchers() {
		accountEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {}
			public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {}
			public void afterTextChanged(Editable editable) {
				accountFilled = !TextUtils.isEmpty(editable);
				if (accountFilled && passwordFilled)
					loginButton.setEnabled(true);
				else
					loginButton.setEnabled(false);
			}
		});
		passwordEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence charSequence, int n, int n2, int n3) {}
			public void onTextChanged(CharSequence charSequence, int n, int n2, int n3) {}
			public void afterTextChanged(Editable editable) {
				passwordFilled = !TextUtils.isEmpty(editable);
				if (accountFilled && passwordFilled)
					loginButton.setEnabled(true);
				else
					loginButton.setEnabled(false);
			}
		});
	}

	/**
	 * Passes the OAuth settings, the domain and the eacp port to the third-party login screen,
	 * using "9998" when no port is stored; request code 1.
	 */
	private void openThirdLogin() {
		if (oauthInfo == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(activity, Five_ThirdLoginActivity.class);
		intent.putExtra("oauth", oauthInfo);
		intent.putExtra("domain", AppPreferences.getDomain(context));
		intent.putExtra("eacp", AppPreferences.getStringValue("eacp", "9998", context));
		startActivityForResult(intent, 1);
	}

	/**
	 * When the old download-history table exists, its rows are read and written through a second
	 * helper instance, and then the table is dropped. A null or empty list skips the insert but
	 * still drops the table.
	 */
	private void clearCachedObjects() {
		DownloadHistoryDBHelper dbHelper = new DownloadHistoryDBHelper(context);
		if (dbHelper.tableExists()) {
			ArrayList<Five_ANObjectItem> items = dbHelper.getAllHistory();
			if (!ListUtils2.isEmpty(items)) {
				new DownloadHistoryDBHelper(context).insertItems(items);
			}
			dbHelper.dropTable();
		}
	}

	/**
	 * The client is created only once. If the domain or the port is empty, a prompt to set the
	 * server is shown and the method returns early, so the saved account is not filled in either.
	 */
	@Override
	protected void initData() {
			String serverAddress = AppPreferences.getDomain(context);
			String eacpPort = AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context);
			if (authService == null) {
				if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(eacpPort)) {
					ToastUtils2.showToastSafely(context, R.string.login_set_serverinfo);
					return;
				}
				authService = new LoginClient(context, serverAddress, eacpPort);
				authService.loadServerConfig(context);
				loadOAuthInfo();
			}

			// A saved account is filled in with the cursor at its end, and accountFilled is set
			// directly.
			String savedAccount = AppPreferences.getAccount(context);
			if (!TextUtils.isEmpty(savedAccount)) {
				accountFilled = true;
				accountEdit.setText(savedAccount);
				accountEdit.setSelection(savedAccount.length());
			}
			// The button state is recomputed because the account may have just been filled while
			// the password was not.
			if (accountFilled && passwordFilled)
				loginButton.setEnabled(true);
			else
				loginButton.setEnabled(false);
			accountEdit.requestFocus();
	}

	@Override
	protected View createView() {
			// Inflates the layout, wires the three buttons and the text watchers, then starts the
			// entrance animation. The ViewPager comes from the hosting Five_LoginActivity.
			View view = View.inflate(context,R.layout.zfive_fragment_userlogin, null);
			viewPager = ((Five_LoginActivity) context).getViewPager();
			accountEdit = (Five_ClipEditText) view.findViewById(R.id.et_account);
			passwordEdit = (Five_ClipEditText) view.findViewById(R.id.et_password);
			loginButton = (Five_ASTextView) view.findViewById(R.id.tv_login);
			serverSettingButton =  (Five_ASTextView) view.findViewById(R.id.tv_serverSetting);
			switchLoginView = (Five_ASTextView) view.findViewById(R.id.tv_switchlogin);
			sloganView = (Five_ASTextView) view.findViewById(R.id.tv_slogan);
			loginButton.setOnClickListener(this);
			serverSettingButton.setOnClickListener(this);
			switchLoginView.setOnClickListener(this);
			logoView = (ImageView) view.findViewById(R.id.iv_userlogo);
			bindTextWatchers();
			playEntranceAnimation();
		return view;
	}

	/**
	 * Requests OAuth info for "auth1"; any failure requests "auth" instead, and its result comes
	 * to the same listener. Enabled info is stored with isJingZhiValidate true and the switch
	 * shown. Missing or disabled info, or a failed refresh, clears oauthInfo and makes the switch
	 * invisible rather than gone.
	 */
	public void requestAuthLogin() {
		authService.getOAuthInfo(context, "auth1");
		authService.setLoginListener(new LoginClient.LoginListener() {
			@Override
			public void onSuccess(Five_OAuthInfo oauthinfo) {
				if (oauthinfo != null && oauthinfo.mIsenabled) {
					oauthInfo = oauthinfo;
					oauthInfo.isJingZhiValidate = true;
					switchLoginView.setVisibility(View.VISIBLE);
				} else {
					oauthInfo = null;
					switchLoginView.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onRefreshSuccess(Five_OAuthInfo oauthinfo) {
				if (oauthinfo != null && oauthinfo.mIsenabled) {
					oauthInfo = oauthinfo;
					oauthInfo.isJingZhiValidate = true;
					switchLoginView.setVisibility(View.VISIBLE);
				} else {
					oauthInfo = null;
					switchLoginView.setVisibility(View.INVISIBLE);
				}
			}
			@Override
			public void onFailure(FileInfo error) {
				authService.getOAuthInfo(context, "auth");
			}
			@Override
			public void onRefreshFailure(FileInfo error) {
				oauthInfo = null;
				switchLoginView.setVisibility(View.INVISIBLE);
			}
		});
	}


	/**
	 * Replaces any existing client with one built from the domain and port stored now, and reloads
	 * the config and OAuth state. If either value is empty, the old client is kept.
	 */
	public void loadServerInfo() {
		String serverAddress = AppPreferences.getDomain(context);
		String eacpPort = AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context);
		if (TextUtils.isEmpty(serverAddress) || TextUtils.isEmpty(eacpPort)) {
			return;
		}
		authService = new LoginClient(context,serverAddress,eacpPort);
		authService.loadServerConfig(context);
		loadOAuthInfo();
	}


	/**
	 * The server-setting button moves the pager to page 1 with animation.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_login:
					login(accountEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
				break;
			case R.id.tv_switchlogin:
				openThirdLogin();
				break;
			case R.id.tv_serverSetting:
				viewPager.setCurrentItem(1, true);
				break;
		}
	}


	/**
	 * false shows the in-progress label and makes the login and server-setting buttons
	 * unclickable, so a second request cannot start; true restores them. It changes clickability,
	 * not enabled state, so the state set by the text watchers is left alone.
	 */
	final void setLoginButtonState(final boolean enabled) {
		loginButton.setText(enabled
				? ResourceUtil.getString(R.string.login_login, context)
				: ResourceUtil.getString(R.string.login_logining, context));
		loginButton.setClickable(enabled);
		serverSettingButton.setClickable(enabled);
	}

	/**
	 * Fills the template's format slot with the string resource, for example the error prefix with
	 * the disabled-account text.
	 */
	private String formatMessage(String messageTemplate, final int resId) {
		return String.format(messageTemplate,
				ResourceUtil.getString(resId, context));
	}

	private void login(String account, String password) {
		doLogin(account, password);
	}

	/**
	 * Returns true, after a toast, as soon as any field is empty, so true means the input is
	 * incomplete.
	 */
	private boolean checkFieldsNotEmpty(final String... fields) {
		for (final String field : fields) {
			if (TextUtils.isEmpty(field)) {
				ToastUtils2.showToastSafely(context, R.string.login_incomplete_information);
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the input, then the client, then the network. With no network it returns without a
	 * message and without disabling the button. The button is disabled just before the request; it
	 * is re-enabled on failure, or by the later callbacks on the success path.
	 */
	private void doLogin(String account, String password) {
		if (checkFieldsNotEmpty(account, password))
			return;
		if (authService == null) {
			ToastUtils2.showToastSafely(context, R.string.login_set_serverinfo);
			return;
		}
		if (!NetworkUtils2.isNetworkAvailable(context))
			return;
		setLoginButtonState(false);
		authService.login(
				account, password, buildDeviceInfo(), context,
				new LoginClient.AuthCallback() {

					@Override
					public void onSuccess(Five_AuthInfoNew authinfo) {
						handleAuthInfo(authinfo);
					}

					@Override
					public void onFailure(Exception exception, String response) {
						// The failure body is read as JSON with errcode, errmsg and an optional
						// detail.remainlockTime. The defaults are the timeout message, errcode 0
						// and 60.
						setLoginButtonState(true);
						String message = ResourceUtil.getString(R.string.login_fail_time_out, context);
						int remainLockTime = 60;
						int errcode = 0;
						boolean hasDetail = false;
						try {
							JSONObject json = new JSONObject(response);
							errcode = json.getInt("errcode");
							message = json.getString("errmsg");
							if (json.has("detail")) {
								JSONObject detail = json.getJSONObject("detail");
								// hasDetail is true only when a lock time is present, and it
								// selects the timed lock message below.
								if (hasDetail = detail.has("remainlockTime")) {
									remainLockTime = detail.getInt("remainlockTime");
								}
							}
						} catch (JSONException e) {
							if (!NetworkUtils2.isNetworkAvailable(context))
								return;
						}
						String errorPrefix = ResourceUtil.getString(R.string.login_fail_error_head, context);
						// Each known code shows its own message and returns; any other code shows
						// the server's errmsg.
						switch (errcode) {
							case ErrorCodeConstants.INVALID_USER_OR_PASSWORD:
								ToastUtils2.showToastSafely(context, R.string.login_fail);
								return;
							case ErrorCodeConstants.USER_IS_DISABLED:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_account_disable)
								);
								return;
							case ErrorCodeConstants.SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_admin_disable)
								);
								return;
							case ErrorCodeConstants.DEVICE_IS_DISABLED:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_device_forbidden)
								);
								return;
							// Password problems open a dialog offering a password change instead
							// of a toast.
							case ErrorCodeConstants.PASSWORD_NOT_SAFE:
								showLoginFailDialog(
										ResourceUtil.getString(R.string.login_password_unsafe, context));
								return;
							case ErrorCodeConstants.PASSWORD_EXPIRE:
								showLoginFailDialog(
										ResourceUtil.getString(R.string.login_password_invalid, context));
								return;
							case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_usebinddevice));
								return;
							case ErrorCodeConstants.PASSWORD_IS_INITIAL:
								showLoginFailDialog(
										ResourceUtil.getString(R.string.login_initpwd_notvalid, context));
								return;
							case ErrorCodeConstants.ACCOUNT_HAS_BEEN_LOCKED:
								// With a lock time, the minutes template is filled first and the
								// result goes into the error prefix; for example, remainlockTime
								// 15 becomes a 15-minute lock message.
								if (hasDetail) {
									ToastUtils2.showToast(context, String.format(errorPrefix,
											String.format(ResourceUtil.getString(
													R.string.login_account_locked_xx_minute, context),
													remainLockTime)));
								} else {
									ToastUtils2.showToast(context,
											formatMessage(errorPrefix, R.string.login_account_locked));
								}
								return;
							case 401021:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_unauthorized));
								return;
							case 500001:
								ToastUtils2.showToast(context,
										formatMessage(errorPrefix, R.string.login_fail));
								return;
							case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
								ToastUtils2.showToastSafely(context, R.string.login_account_ip_limited);
								return;
							case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
								ToastUtils2.showToast(context,
										getResources().getString(R.string.login_account_device_android_limited_continue));
								return;
							case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
								ToastUtils2.showToastSafely(context, R.string.login_account_net_change);
								return;
							case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
								ToastUtils2.showToastSafely(context, R.string.login_idcard_unenable);
								return;
							case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
								ToastUtils2.showToastSafely(context, R.string.insufficient_system_resources_to_access);
								return;
							default:
								ToastUtils2.showToast(context, message);
						}
					}
				});
	}

	/**
	 * Yes closes the dialog and opens Five_UpdatePwdActivity with the account and password
	 * currently in the form; No only closes it. Tapping outside also closes it.
	 */
	private void showLoginFailDialog(String message) {
		Builder builder = new Builder(context, 0, null);
		builder.setTitle(ResourceUtil.getString(R.string.dialog_title_loginfail, context))
				.setMessage(message);
		builder.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_no, context),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog,
															final int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_yes, context),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
															final int which) {
						dialog.dismiss();
						Intent intent = new Intent(context,
								Five_UpdatePwdActivity.class);
						String account = accountEdit.getText().toString().trim();
						String passwork = passwordEdit.getText().toString().trim();
						intent.putExtra("account", account);
						intent.putExtra("password", passwork);
						((Five_LoginActivity) activity).startActivity(intent);
						((Five_LoginActivity) activity).overrideNextTransition();
					}
				});
		builder.setCanceledOnTouchOutside(true);
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Sends the share-doc config request with empty callbacks, then fetches the user info. The
	 * login continues only through AuthLoginCallback, not through the share-doc result.
	 */
	public void handleAuthInfo(Five_AuthInfoNew authinfo) {
		authService.getShareDocConfig(authinfo.mUserid, authinfo.mTokenid, context, new LoginClient.ShareDocCallback() {

			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure(FileInfo error) {
			}
		});
		authService.getUserInfo(
				authinfo.mUserid, authinfo.mTokenid,
				new AuthLoginCallback(this, authinfo));
	}

	/**
	 * Acts only when the old anyshare.db exists at the cache root. It then clears the app cache,
	 * deletes that file and its journal, and also deletes this account's database file, so
	 * saveUserSession creates it fresh. Without the old file nothing is touched.
	 */
	private void cleanOldDatabase(FileCacheManager fileCacheManager, String account) {
		File oldDbFile = fileCacheManager.prepareCacheFile("anyshare.db");
		File oldDbJournalFile = fileCacheManager.prepareCacheFile("anyshare.db-journal");
		File newDbFile = fileCacheManager.prepareCacheFile("db/" + account + "/anyshare.db");
		if (oldDbFile != null && oldDbFile.exists()) {
			new com.lanmeto.anyshare.zfive.util.FileCacheManager(context).clearCache();
			oldDbFile.delete();
			if (oldDbJournalFile != null && oldDbJournalFile.exists()) {
				oldDbJournalFile.delete();
			}
			if (newDbFile != null && newDbFile.exists()) {
				newDbFile.delete();
			}
		}
	}

	/**
	 * The user id is written from authInfo first and then overwritten by userInfo.userid.
	 * prepareUserData reads these preferences, so it must run after they are written.
	 * loadPartMinSize comes last because it leaves the login screen.
	 */
	private void saveUserSession(Five_UserInfo userInfo, Five_AuthInfoNew authInfo) {
		AppPreferences.setUserId(context, authInfo.mUserid);
		AppPreferences.setTokenId(context, authInfo.mTokenid);
		authService.refreshToken(context, authInfo.mUserid, authInfo.mTokenid);
		AppPreferences.setAccount(context, userInfo.account);
		AppPreferences.setUserId(context, userInfo.userid);
		AppPreferences.setStringValue("username", userInfo.name, context);
		AppPreferences.setStringValue("useremail", userInfo.mail, context);
		AppPreferences.setIntValue("usertype", userInfo.usertype, context);
		// Only the first direct department is saved. A null or empty list leaves any earlier depid
		// and departmentName values in place.
		if (userInfo.directdepinfos != null && userInfo.directdepinfos.size() > 0) {
			Five_UserInfo.Directdepinfos depId = userInfo.directdepinfos.get(0);
			AppPreferences.setStringValue("depid", depId.depid, context);
			AppPreferences.setStringValue("departmentName", depId.name, context);
		}
		prepareUserData();
		final FileCacheManager files = new FileCacheManager(context);
		cleanOldDatabase(files, userInfo.account);
		try {
			// Both database singletons are given this account's database path.
			File newDB = files.createCacheFile("db/" + userInfo.account + "/anyshare.db");
			DatabaseManager.getInstance(context, newDB.getAbsolutePath());
			DatabaseHelper.getHelper(context, newDB.getAbsolutePath());
		} catch (IOException exception) {
		}
		files.ensureCacheDir(AppPreferences.getAccount(context));
		loadPartMinSize();
	}

	/**
	 * Writes the account, ids and domain from preferences into the account database. It then
	 * stores, as the easy-lock preference, whether that account is locked on this domain.
	 */
	public void prepareUserData() {
		AccountDb dbHelper = new AccountDb(context);
		String account = AppPreferences.getAccount(context);
		dbHelper.saveUser(account,
				AppPreferences.getUserId(context),
				AppPreferences.getTokenId(context),
				AppPreferences.getDomain(context)
		);
		AppPreferences.setEasyLock(context,
				dbHelper.isLocked(
						AppPreferences.getAccount(context),
						AppPreferences.getDomain(context)
				)
		);
		dbHelper.init();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code. userInfo and authInfo stay null
		// until checkUserAgreement has run, and in that case nothing happens.
		if(resultCode == ActivityCode.CODE_USERAGREEMENT_TO_USERLOGINFRAGMENT) {
			if (userInfo != null && authInfo != null) {
				saveUserSession(userInfo, authInfo);
			}
		}
	}

	/**
	 * Stores both objects for onActivityResult. If the terms are not yet agreed, it asks for the
	 * OEM config. An OEM type shows the agreement text in Five_UserAgreementActivity with request
	 * code 2; otherwise, or if the request fails, the session is saved directly.
	 */
	void checkUserAgreement(final Five_UserInfo userInfo, final Five_AuthInfoNew authInfo) {
		this.userInfo = userInfo;
		this.authInfo = authInfo;
		if (!userInfo.agreedtotermsofuse) {
			authService.getOemConfig(context, authInfo.mUserid, authInfo.mTokenid,
							new LoginClient.OemConfigCallback() {
								@Override
								public void onConfigLoaded(String protocolContent, boolean isOemType) {
									if (isOemType) {
										Intent intent = new Intent(activity, Five_UserAgreementActivity.class);
										intent.putExtra("agreementText", protocolContent);
										intent.putExtra("userid", authInfo.mUserid);
										intent.putExtra("tokenid", authInfo.mTokenid);
										startActivityForResult(intent, 2);
									} else {
										saveUserSession(userInfo, authInfo);
									}
								}
								@Override
								public void onFailure() {
									saveUserSession(userInfo, authInfo);
								}
							});
		} else {
			saveUserSession(userInfo, authInfo);
		}
	}

	/**
	 * Saves the given ids and refreshes the token, then takes the same path a password login takes
	 * through handleAuthInfo.
	 */
	public void onAuthLoginSuccess(Five_AuthInfoNew authinfo)  {
		AppPreferences.setUserId(context, authinfo.mUserid);
		AppPreferences.setTokenId(context, authinfo.mTokenid);
		authService.refreshToken(context, authinfo.mUserid, authinfo.mTokenid);
		handleAuthInfo(authinfo);
	}
}
