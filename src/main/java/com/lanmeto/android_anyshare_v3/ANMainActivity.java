/*
 * Runs a splash screen that signs the user in from portal data, prepares per-user storage, then
 * opens the next screen. initData sets up the server and a LoginClient. It then logs in either
 * from the launching intent's "iportal.uid" extras or from the result of the portal app's login
 * screen, which it starts itself. onLoginSuccess, given the auth info and that intent, stores the
 * account and token in preferences, builds the transport client, records the user, resets legacy
 * databases and opens the per-user database. navigateTo keeps the splash visible for at least
 * minSplashDuration before moving on.
 */
package com.lanmeto.android_anyshare_v3;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.login.ui.LoginActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.setting.ui.gesturelock.GestureVerifyActivity;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.global.GlobalConstants;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.DbFileUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.util.DbUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.example.asacpubliclibrary.bean.login.AuthInfoNew;
import com.example.asacpubliclibrary.client.LoginClient;
import com.example.asacpubliclibrary.client.TransportClient;
import com.example.asacpubliclibrary.utils.PreferenceUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ANMainActivity extends BaseActivity {

	/* =============================控件变量============================== */
	private ImageView splashImage;

	/* =============================网络对象============================== */
	
	private LoginClient loginClient;
	
	private TransportClient transportClient;
	
	/* =============================系统变量============================== */

	private long startTime;
	/**
	 * Minimum time the splash stays up, in milliseconds, measured from startTime with
	 * elapsedRealtime, which keeps counting during sleep and ignores wall-clock changes.
	 */
	long minSplashDuration = 1000;
	
	/**
	 * Destination codes for navigateTo: the login screen, the main screen, or gesture lock
	 * verification.
	 */
	private final int stateLogin = 1;
	private final int stateMain = 2;
	private final int stateAuto = 3;
	
	private Intent launchIntent = null;
	@SuppressLint("HandlerLeak")
	public Handler handler = new MainHandler(this);

	

	@Override
	public View createSplashView() {
		// Fullscreen is set on the window before the layout is inflated, so the splash fills the
		// screen without the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		View splashView = View.inflate(this, R.layout.activity_appstart, null);
		splashImage = (ImageView) splashView.findViewById(R.id.iv_startup);
		return splashView;
	}

	@Override
	public void initData() {
		// Kept so the launching intent's portal extras can be read; portal data can also arrive
		// later through onActivityResult.
		launchIntent = getIntent();
		// initClients must run first because both login paths below use the LoginClient it
		// creates.
		initClients();
		// Start of the splash timer; navigateTo subtracts this from the time at which login
		// completes.
		startTime = SystemClock.elapsedRealtime();
		
		// A non-empty "iportal.uid" means the portal app launched this screen with the user's
		// data, so there is no need to start the portal login screen.
		if(launchIntent != null && !TextUtils.isEmpty(launchIntent.getStringExtra("iportal.uid"))) {
			loginWithIportal(launchIntent);
		}else{
			checkIportalLogin();
		}
	}
	
	/**
	 * 打开iportal，获取用户信息
	 */
	private void checkIportalLogin() {
		// Without the portal app there is no source of credentials, so the screen explains what to
		// install and closes.
		if(SystemUtil.isAppInstalled("cn.edu.seu.iportal", ANMainActivity.this)){
			Intent intent = new Intent();
			ComponentName cn = new ComponentName("cn.edu.seu.iportal","com.sudytech.iportal.api.LoginActivity");
			intent.setComponent(cn);
			// Request code 128 is not checked on return; onActivityResult decides only by whether
			// the returned data carries "iportal.uxid".
			startActivityForResult(intent, 128);
		}else{
			ToastUtil.show(context, "请安装示例大学APP，并且在APP中登录并添加协同云应用，才能正常使用协同云系统");
			finish();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result without "iportal.uxid" ends the activity with an error toast, including a
		// cancelled one where data is null.
		if(data != null && data.getStringExtra("iportal.uxid") != null){
			loginWithIportal(data);
		}else{
			ToastUtil.show(context, "用户认证失败,请在示例大学微门户添加协同云客户端");
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * iportal登录成功，回调
	 */
	private void onLoginSuccess(AuthInfoNew info, Intent intent) {
		// The uxid becomes a directory name in "db/<uxid>/anyshare.db". A value such as "../x" or
		// "a/b" would place the database outside the user's own folder, so it is refused before
		// anything is stored.
		if (!isSinglePathSegment(intent.getStringExtra("iportal.uxid"))) {
			ToastUtil.show(context, "用户认证失败,请在示例大学微门户添加协同云客户端");
			finish();
			return;
		}
		// Preferences are written before initTransportClient and saveUserInfo because both read
		// the account, user id and token back from them.
		PreferenceUtil.setAccount(context, intent.getStringExtra("iportal.uxid"));
		PreferenceUtil.putString("username", intent.getStringExtra("iportal.uname"), context);
		PreferenceUtil.setUserId(context, info.mUserid);
		PreferenceUtil.setTokenId(context, info.mTokenid);
		initTransportClient();
		saveUserInfo();
		SdcardFileUtil sdFileUtil = new SdcardFileUtil(context);
		// The user directory must be set before clearOldDatabase and createFile, which resolve
		// their relative paths against it.
		sdFileUtil.setUserDir(PreferenceUtil.getAccount(context));
		
		// Runs before the database is created, so a stale per-user file is removed and a fresh one
		// is made below. It may also turn the gesture lock off, which changes the branch taken at
		// the end.
		clearOldDatabase(sdFileUtil, intent.getStringExtra("iportal.uxid"));
		try {
			/*创建db文件*/
			File dbFile = sdFileUtil.createFile("db/" + intent.getStringExtra("iportal.uxid") + "/anyshare.db");
			// DbUtil is pointed at the new file and the schema is upgraded before TransportManager
			// and UploadAPI are initialised.
			DbUtil.init(context, dbFile.getAbsolutePath());
			DbFileUtil.upgrade(context, dbFile.getAbsolutePath());
		} catch (IOException e) {
			// Without a database file the app cannot continue, so the activity simply closes.
			finish();
			return;
		}
		TransportManager.getInstance().init(context);
		UploadAPI.getInstance().init(context);
		// If clearOldDatabase has just found a legacy database it has disabled the lock, so the
		// user goes straight to the main screen.
		if (PreferenceUtil.isLockEnabled(context)) {
			navigateTo(stateAuto);
		} else {
			navigateTo(stateMain);
		}
		
	}

	/**
	 * 保存用户信息
	 */
	public void saveUserInfo() {
		UserManager manager = new UserManager(context);
		// Saves the record keyed by account and host, then reads back the local row id for the
		// same pair and stores it as the current local user.
		manager.saveUser(PreferenceUtil.getAccount(context), PreferenceUtil.getUserId(context),
				PreferenceUtil.getTokenId(context), PreferenceUtil.getHost(context));
		int id = manager.queryUserId(PreferenceUtil.getAccount(context), PreferenceUtil.getHost(context));
		/*保存当前用户的id*/
		PreferenceUtil.setLocalUserId(context, id);
		manager.close();
	}
	
	/**
	 *  初始化传输client
	 */
	private void initTransportClient() {
			// Ports come from the "eacp" and "efast" preferences written in initClients; the
			// GlobalConstants values apply only when those keys are absent.
			transportClient = new TransportClient(context,
					PreferenceUtil.getUserId(context), PreferenceUtil.getTokenId(context), PreferenceUtil.getHost(context), 
					PreferenceUtil.getString("eacp", GlobalConstants.EACP_PORT, context), 
					PreferenceUtil.getString("efast", GlobalConstants.EFAST_PORT, context));
			// 设置回调
			transportClient.setCallback(new TransportCallback(this));
	}
	

	/**
	 * 释放activiy
	 */
	@Override
	protected void onDestroy() {
		loginClient = null;
		if (handler != null) {
			// Passing null drops every pending message and callback on the handler, so none of
			// them run against a destroyed activity.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
	
	/**
	 * 跳到登录
	 */
	final void gotoLogin() {
		Intent intent = new Intent(context, LoginActivity.class);
		// Finishing after starting the target takes the splash off the back stack, so Back never
		// returns to it.
		startActivity(intent);
		finish();
		exitAnimation();
	}

	/**
	 * 跳到主界面
	 */
	final void gotoMain() {
		Intent intent = new Intent(context, MainActivity.class);
		startActivity(intent);
		finish();
		exitAnimation();
	}
	
	/**
	 * 导航到对应的activity
	 * @param state 不同的状态对应不同的activity，每种状态代表一种事件
	 */
	private void navigateTo(int state) {
		// Example: if login completes 300 ms after initData, usedTime is 300 and the move is
		// handed to a DelayedNavigator thread with that time. At 1500 ms the switch below runs at
		// once.
		long usedTime = SystemClock.elapsedRealtime() - startTime;
		// ensure show the activity_appstart 
		if(usedTime < minSplashDuration) {
			new Thread(new DelayedNavigator(this, usedTime, state)).start();
		}
		else {
			switch (state) {
			case stateMain:
				gotoMain();
				break;
			case stateLogin:
				gotoLogin();
				break;
			case stateAuto:
				gotoGestureLock();
				break;
			default:
				break;
			}
		}
		
	}
	
	@Override
	public void gotoGestureLock() {
		Intent intent = new Intent(context, GestureVerifyActivity.class);
		intent.putExtra("action", 1032);
		startActivity(intent);
		finish();
	}

	// 不允许返回键返回
	@Override
	public void onBackPressed() {
	}

	/* =============================功能函数============================== */

	/**
	 * 判断名称是否为单一目录名
	 */
	private static boolean isSinglePathSegment(String name) {
		// Accepts only a non-empty name that is not "." or ".." and has no slash, backslash or
		// NUL. "abc" passes; "a/b", ".." and null fail.
		return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}

		/**
	 * 清除老版本数据库
	 * 如果老版本数据库存在，则删除数据库
	 */
	private void clearOldDatabase(SdcardFileUtil sdFileUtil, String uxid) {
		File oldFile = sdFileUtil.getFile("anyshare.db");
		File oldJFile = sdFileUtil.getFile("anyshare.db-journal");
		File newFile = sdFileUtil.getFile("db/" + uxid + "/anyshare.db");
		File newJFile = sdFileUtil.getFile("db/" + uxid + "/anyshare.db-journal");
		// Nothing is deleted unless the legacy top-level anyshare.db exists. In that case the lock
		// is turned off, the cache is cleared, and the legacy and per-user database files are
		// removed together with their journals.
		if (oldFile != null && oldFile.exists()) {  //老数据库
			PreferenceUtil.setLockEnabled(context, false);
			CacheUtil cUtil =new CacheUtil(context);
			cUtil.clear();//清除缓存

			oldFile.delete();// 删除老的anyshare.db
			if (oldJFile != null && oldJFile.exists()) {
				oldJFile.delete();// 删除老的anyshare.db-journal
			}
			if (newFile != null && newFile.exists()) {
				newFile.delete();// 删除新的anyshare.db
			}
			if (newJFile != null && newJFile.exists()) {
				newJFile.delete();// 删除新的anyshare.db-journal
			}
		}
	}
	
	/*
	 * ======================== login =======================
	 */

	private void initClients() {
		// Host and both ports are written on every start, overwriting earlier values, and the
		// LoginClient is built from what was just stored.
		PreferenceUtil.setHost(context, "pan.campus.example");
		PreferenceUtil.putString("eacp", "9999", context);
		PreferenceUtil.putString("efast", "9124", context);
		
		loginClient=new LoginClient(context, PreferenceUtil.getHost(context), PreferenceUtil.getString("eacp", "9999", context));
	}

	private void loginWithIportal(final Intent intent) {
		JSONObject paramsJson = buildIportalParams(intent);
		//通过门户回传信息登陆
		loginClient.login(context, paramsJson, new LoginCallback(this, intent));
	}
	
	/**
	 * 组装通过门户登陆的参数
	 */
	private JSONObject buildIportalParams(Intent intent){
		// Copies nine portal extras under the same key names. JSONObject.put with a null value
		// removes the key, so extras missing from the intent are left out of the request rather
		// than sent as null.
		JSONObject paramsJson = new JSONObject();
		try {
			paramsJson.put("iportal.uid", intent.getStringExtra("iportal.uid"));
			paramsJson.put("iportal.uxid", intent.getStringExtra("iportal.uxid"));
			paramsJson.put("iportal.uname", intent.getStringExtra("iportal.uname"));
			paramsJson.put("iportal.ip", intent.getStringExtra("iportal.ip"));
			paramsJson.put("iportal.group", intent.getStringExtra("iportal.group"));
			paramsJson.put("iportal.nonce", intent.getStringExtra("iportal.nonce"));
			paramsJson.put("iportal.timestamp", intent.getStringExtra("iportal.timestamp"));
			paramsJson.put("iportal.device", intent.getStringExtra("iportal.device"));
			paramsJson.put("iportal.signature3", intent.getStringExtra("iportal.signature3"));
		} catch (JSONException e) {
		}
		return paramsJson;
	}

}
