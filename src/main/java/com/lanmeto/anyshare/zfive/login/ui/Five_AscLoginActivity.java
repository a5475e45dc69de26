/*
 * Signs in through a bundled HTML page shown in a WebView that reaches this activity through the
 * "jsobj" bridge. The page calls callJS, which calls the page's login function with device JSON
 * and a locale tag. The page then calls save(uid, token), which stores the credentials, refreshes
 * the token and fetches the user info. onLoginSuccess writes the profile to AppPreferences and
 * saves the session to AccountDb. It then opens a per-account database and cache directory, starts
 * the backup and transfer managers, and switches to the main activity. loginHelper exists only
 * when initView finds a non-empty domain and eacp code, and save does nothing without it.
 */
package com.lanmeto.anyshare.zfive.login.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.DatabaseHelper;
import com.lanmeto.anyshare.zfive.util.DeviceIdUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Five_AscLoginActivity extends BaseActivity {
	private FrameLayout container;
	private WebView webView;
	private long lastBackTime;
	private LoginClient loginHelper;

	/**
	 * Reads account, user id, token and domain from AppPreferences, so it has to run after
	 * onLoginSuccess has stored them. The easy-lock flag is copied from what AccountDb reports for
	 * that account and domain.
	 */
	public void saveSessionInfo() {
		AccountDb accountDb = new AccountDb(activityContext);
		accountDb.saveUser(AppPreferences.getAccount(activityContext), AppPreferences.getUserId(activityContext), AppPreferences.getTokenId(activityContext), AppPreferences.getDomain(activityContext));
		AppPreferences.setEasyLock(activityContext, accountDb.isLocked(AppPreferences.getAccount(activityContext), AppPreferences.getDomain(activityContext)));
		accountDb.init();

	}


	@Override
	public View createContentView() {
		View view = View.inflate(activityContext, R.layout.zfive_activity_asclogin, null);
		container = (FrameLayout) view.findViewById(R.id.fl_webview_parent);
		// Built with the application context and added to the container. initView configures it
		// later, so createContentView must run first.
		webView = new WebView(getApplicationContext());
		container.addView(webView);
		return view;
	}

	/**
	 * Called by the page. Bridge methods run on a WebView background thread, not the UI thread.
	 */
	@JavascriptInterface
	public void save(String uid, String token) {
		// Without a domain and eacp code no client exists, so the page's credentials are ignored.
		if (loginHelper == null) {
			return;
		}
		AppPreferences.setUserId(activityContext, uid);
		AppPreferences.setTokenId(activityContext, token);
		// Refreshes the token first and then fetches the user info. The flow continues in
		// onLoginSuccess.
		loginHelper.refreshToken(activityContext, uid, token);
		loginWithCredentials(uid, token);
	}


	@SuppressWarnings("deprecation")
	@Override
	public void initView() {
		KeyboardResizeHelper.assistActivity(this);
		String domainUrl = AppPreferences.getDomain(activityContext);
		// When no value is stored under "eacp", TransportConfig.DEFAULT_PORT is used.
		String eacpCode = AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext);
		// The client is created only once, and only when both values are non-empty.
		if(loginHelper == null && !TextUtils.isEmpty(domainUrl) && !TextUtils.isEmpty(eacpCode)){
			loginHelper = new LoginClient(activityContext,domainUrl, eacpCode);
		}
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		webView.clearCache(true);
		webView.clearHistory();

		WebSettings settings = webView.getSettings();
		webView.requestFocusFromTouch();

		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDisplayZoomControls(false);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.supportMultipleWindows();
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setAllowFileAccess(false);
		settings.setSavePassword(false);
		settings.setNeedInitialFocus(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setDefaultTextEncodingName("utf-8");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// Exposes this activity as jsobj, so only the @JavascriptInterface methods save and callJS
		// are callable from the page.
		webView.loadUrl("file:///android_asset/webpage/asc/asclogin.html");
		webView.addJavascriptInterface(this, "jsobj");
		webView.setWebViewClient(new WebViewClient());

	}

	@JavascriptInterface
	public void callJS() {
		// Posted to the view because callJS arrives on the bridge thread, and WebView calls must
		// be made on its own thread.
		webView.post(new Runnable() {

			@Override
			public void run() {
				// Produces a call such as login('{"devicetype":...}','en-us'), with each argument
				// wrapped in single quotes.
				webView.loadUrl("javascript:login(" + new StringBuilder("'").append(buildLoginParams()).append("','").append(getLocaleTag()).append("'").toString() + ")");
			}
		});
	}

	private String buildLoginParams() {
		String devId = DeviceIdUtils.getDeviceId(activityContext);
		String osName = Build.MANUFACTURER;
		String osMod = Build.MODEL;
		JSONObject json = new JSONObject();
		try {
			json.put("devicetype", osMod);
			json.put("name", osName);
			json.put("ostype", 2);
			json.put("udid", devId);
			json.put("version", DeviceUtils.getVersionName(activityContext));
		} catch (JSONException e) {
			// On a JSON error the page receives an empty string instead of device parameters.
			return "";
		}
		return json.toString();

	}

	private String getLocaleTag() {
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		// For example, Locale zh_CN gives "zh-cn". A locale with no country gives a trailing dash,
		// such as "en-".
		return language.concat("-").concat(country).toLowerCase();
	}
	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A second press within 2000 ms exits. lastBackTime starts at 0, so the first press always
		// shows the toast and records the time.
		if(currentTime - lastBackTime > 2 * 1000){
			lastBackTime = currentTime;
			ToastUtils2.showToastSafely(activityContext, R.string.out_login_commit);
		} else{
			super.onBackPressed();
		}
	}


	@Override
	protected void onDestroy() {
		container.removeAllViews();
		webView.stopLoading();
		webView.removeAllViews();
		webView.destroy();
		webView = null;
		container = null;
		super.onDestroy();

	}

	private void loginWithCredentials(String uid , String token){

		loginHelper.getUserInfo(uid, token, new LoginClient.UserInfoCallback() {

			@Override
			public void onSuccess(Five_UserInfo userInfo) {
				onLoginSuccess(userInfo);
			}

			@Override
			public void onFailure(Exception error, String msg) {
				// On failure the server message is shown and the user stays on the login page.
				ToastUtils2.showToast(activityContext, msg);
			}
		});
	}

	private void onLoginSuccess(Five_UserInfo userInfo){

		// These values must be stored before saveSessionInfo, which reads them back from
		// AppPreferences.
		AppPreferences.setAccount(activityContext,userInfo.account);
		AppPreferences.setUserId(activityContext,userInfo.userid);
		AppPreferences.setStringValue("username", userInfo.name,activityContext);
		AppPreferences.setStringValue("useremail", userInfo.mail,activityContext);
		AppPreferences.setIntValue("usertype", userInfo.usertype,activityContext);
		List<Five_UserInfo.Directdepinfos> depinfos = userInfo.directdepinfos;
		// Only the first direct department is recorded.
		if(null != depinfos && depinfos.size()>0){
			Five_UserInfo.Directdepinfos isNull = depinfos.get(0);
			AppPreferences.setStringValue("depid", isNull.depid,activityContext);
			AppPreferences.setStringValue("departmentName", isNull.name,activityContext);
		}
		saveSessionInfo();

		//初始化数据库
		FileCacheManager cacheManager = new FileCacheManager(activityContext);
		// Clearing the old database runs before the per-account file is created, so a freshly
		// deleted file is recreated empty.
		clearOldDatabase(cacheManager, userInfo.account);
		try {
			// The path is per account, "db/<account>/anyshare.db". On IOException the error is
			// shown and login stops here.
			File dbFile = cacheManager.createCacheFile("db/" + userInfo.account + "/anyshare.db");
			DatabaseManager.getInstance(activityContext, dbFile.getAbsolutePath());
			DatabaseHelper.getHelper(activityContext, dbFile.getAbsolutePath());
		} catch (IOException e) {
			ToastUtils2.showToast(activityContext, String.valueOf(e.getMessage()));
			return;
		}
		// Uses the account just stored in AppPreferences, which equals userInfo.account.
		cacheManager.ensureCacheDir(AppPreferences.getAccount(activityContext));

		// Started only after the database has been opened above, because an IOException returns
		// before reaching this point.
		BackupImgManager.getInstance().connect(activityContext);
		DownloadManager.getInstance().bind(activityContext);
		UploadManager.getInstance().bind(activityContext);

		startActivity(new Intent(Five_AscLoginActivity.this, Five_MainActivity.class));
		Five_AscLoginActivity.this.finish();
		overrideNextTransition();
	}

	

	/**
	 * Acts only when a root-level "anyshare.db" exists. In that case it clears the cache through
	 * the app-level FileCacheManager and deletes that file, its journal and the per-account
	 * database. When there is no root file, nothing is deleted.
	 */
	private void clearOldDatabase(FileCacheManager cacheManager, String account) {
		File oldDb1 = cacheManager.getCacheFile("anyshare.db");
		File oldDb2 = cacheManager.getCacheFile("anyshare.db-journal");
		File oldDb3 = cacheManager.getCacheFile("db/" + account + "/anyshare.db");
		if (null != oldDb1 && oldDb1.exists()) {
			com.lanmeto.anyshare.zfive.util.FileCacheManager cm = new com.lanmeto.anyshare.zfive.util.FileCacheManager(activityContext);
			cm.clearCache();
			oldDb1.delete();
			if (null != oldDb2 && oldDb2.exists()) {
				oldDb2.delete();
			}
			if (null != oldDb3 && oldDb3.exists()) {
				oldDb3.delete();
			}
		}
	}

}
