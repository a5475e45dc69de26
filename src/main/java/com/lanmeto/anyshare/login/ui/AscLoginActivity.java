/*
 * Runs the login page in a WebView and connects it to native code through the "jsobj" JavaScript
 * interface. The page calls callJS to get a device-info JSON string and a locale code passed into
 * its own login() function. It then calls save with a user name and token, which stores them and
 * asks AuthClient for the user's profile. On success the profile goes into preferences and
 * analytics, older database files are removed, and a per-account database is prepared. Only when
 * the databaseReady flag confirms that step does the activity open the Five or the standard main
 * activity and finish.
 */
package com.lanmeto.anyshare.login.ui;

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
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.login.db.UserManager;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.transport.logic.TransportManager;
import com.lanmeto.anyshare.transport.logic.UploadAPI;
import com.lanmeto.anyshare.util.CacheUtil;
import com.lanmeto.anyshare.util.DbFileUtil;
import com.lanmeto.anyshare.util.DeviceIdUtil;
import com.lanmeto.anyshare.util.FingerprintUtil;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.anyshare.zfive.imgbackup.logic.FiveImgBackupManager;
import com.lanmeto.anyshare.zfive.login.db.Five_UserManager;
import com.lanmeto.anyshare.zfive.transport.logic.FiveTransportManager;
import com.lanmeto.anyshare.zfive.transport.logic.Five_UploadAPI;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FiveDbFileUtil;
import com.lanmeto.libcommon.util.SystemUtil;
import com.lanmeto.libcommon.zfive.util.DatabaseUtil;
import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.bean.upload.UploadFileInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.collection.GrowingIO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AscLoginActivity extends BaseActivity {
    private FrameLayout webViewContainer;
    private WebView webView;
    /**
     * Built from the stored host and the "eacp" preference, either in initViews or on the first
     * save call; it stays null while either value is empty.
     */
    private AuthClient loginClient;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; it starts at 0, so
     * the first press always shows the toast.
     */
    private long lastBackPressTime;
    /**
     * Written only by prepareDatabase; onLoginSuccess reads it right after that call and stops
     * before cleaning files and navigating when it is false.
     */
    private boolean databaseReady;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_asclogin, null);
        webViewContainer = (FrameLayout) view.findViewById(R.id.fl_webview_parent);
        // The WebView is made with the application context and added to the container by hand;
        // onDestroy detaches it from that container before destroying it.
        webView = new WebView(getApplicationContext());//手动创建WebView
        webViewContainer.addView(webView);
        return view;
    }

    @Override
    public void initViews() {
        ActivityTracker.track(this);
        String username = PrefsUtil.getHost(context);
        String psw_decode = PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context);
        // Same condition as in save: with an empty host or "eacp" value the client is left null
        // here and save tries again later.
        if (loginClient == null && !TextUtils.isEmpty(username) && !TextUtils.isEmpty(psw_decode)) {
            loginClient = new AuthClient(context, username, psw_decode);
        }
        // Session cookies, cache and history are cleared before the page loads, so the page does
        // not start with cookies or cached responses from an earlier session.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie(); //清除会话Cookie
        webView.clearCache(true);//清除缓存
        webView.clearHistory();//清除历史记录
        WebSettings ws = webView.getSettings();
        webView.requestFocusFromTouch();// 支持获取手势焦点
        ws.setJavaScriptEnabled(true);// 设置支持Javascript
        ws.setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSupportZoom(false); // 不支持缩放
        ws.setBuiltInZoomControls(false); // 设置内置的缩放控件
        ws.setDisplayZoomControls(false);// 隐藏原生的缩放控件
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); // 单列布局
        ws.supportMultipleWindows(); // 多窗口
        ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // 优先使用缓存
        ws.setAllowFileAccess(true); // 设置可以访问文件
        ws.setNeedInitialFocus(true); // 当webview调用requestFocus时为webview设置节点
        ws.setJavaScriptCanOpenWindowsAutomatically(true); // 支持通过JS打开新窗口
        ws.setLoadsImagesAutomatically(true); // 支持自动加载图片
        ws.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webView.loadUrl("file:///android_asset/webpage/asc/asclogin.html");
        // Passing this exposes only the methods marked @JavascriptInterface, callJS and save, to
        // page scripts under the name "jsobj".
        webView.addJavascriptInterface(this, "jsobj");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 由页面脚本调用，把设备信息和语言传给页面的 login()
     */
    @JavascriptInterface
    public void callJS() {
        // JavaScript interface methods run on a WebView background thread, and loadUrl must be
        // called on the UI thread, so the call is posted to the view.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Both values are wrapped in single quotes as string arguments, for example
                // login('{"devicetype":"X","name":"Y","ostype":2,...}','en-us').
                webView.loadUrl("javascript:login('" + buildDeviceInfoJson()
                        + "','" + getLocaleCode() + "')");
            }
        });
    }

    /**
     * Builds a JSON object with model, manufacturer, a fixed ostype of 2, the device id and the
     * app version name; if JSONObject throws, the page receives an empty string.
     */
    private String buildDeviceInfoJson() {
        String deviceId = DeviceIdUtil.getDeviceId(context);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        JSONObject obj = new JSONObject();
        String deviceInfoJson = "";
        try {
            obj.put("devicetype", model);
            obj.put("name", manufacturer);
            obj.put("ostype", 2);
            obj.put("udid", deviceId);
            obj.put("version", SystemUtil.getVersionName(context));
            deviceInfoJson = obj.toString();
        } catch (JSONException e) {
        }
        return deviceInfoJson;
    }

    /**
     * Joins language and country and lowercases the result: a zh_CN locale gives "zh-cn", and a
     * locale with no country gives "en-".
     */
    private String getLocaleCode() {
        String language = Locale.getDefault().getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        return language.concat("-").concat(countryCode).toLowerCase();
    }

    /**
     * Called by the page after it signs in; psw is stored as the token id and passed to AuthClient
     * along with the user name.
     */
    @JavascriptInterface
    public void save(String username, String psw) {
        if (loginClient == null) {
            String host = PrefsUtil.getHost(context);
            String eacp = PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context);
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(eacp)) {
                loginClient = new AuthClient(context, host, eacp);
            }
        }
        // Without a stored host and "eacp" value there is no client, so the call returns without
        // storing anything or showing a message.
        if (loginClient == null) {
            return;
        }
        // The user id stored here is the name from the page; onLoginSuccess later replaces it with
        // the profile's userid, and saveUser replaces it again.
        PrefsUtil.setUserId(context, username);
        PrefsUtil.setTokenId(context, psw);
        loginClient.setCredentials(context, username, psw);
        fetchUserInfo(username, psw);
    }

    private void fetchUserInfo(final String username, final String psw) {
        // On failure the server's message is shown as a toast and the page stays open. On success
        // onLoginSuccess continues the login.
        loginClient.fetchUserInfo(username, psw,
                new AuthClient.UserInfoCallback() {
                    @Override
                    public void onSuccess(UserInfo userInfo) {
                        onLoginSuccess(userInfo);
                    }

                    @Override
                    public void onFailure(Exception e, String s) {
                        ToastUtil.showText(context, s);
                    }
                });
    }

    /**
     * The preferences are written first because prepareDatabase and the two user-saving methods
     * read account, user id, token and host back from PrefsUtil.
     */
    private void onLoginSuccess(UserInfo userInfo) {
        PrefsUtil.setAccount(context, userInfo.account);
        PrefsUtil.setUserId(context, userInfo.userid);
        PrefsUtil.putString("username", userInfo.name, context);
        PrefsUtil.putString("useremail", userInfo.mail, context);
        PrefsUtil.putString("usertype", userInfo.usertype, context);

        GrowingIO growingIO = GrowingIO.getInstance();
        growingIO.setCS1("user_id", userInfo.userid);
        growingIO.setCS3("user_name", userInfo.name);

        List<UserInfo.Directdepinfos> directdepinfos = userInfo.directdepinfos;
        // Only the first department is used. A null or empty list leaves any earlier "depid" and
        // "departmentName" values untouched.
        if (directdepinfos != null && directdepinfos.size() > 0) {
            UserInfo.Directdepinfos depinfo = directdepinfos.get(0);
            PrefsUtil.putString("depid", depinfo.depid, context);
            PrefsUtil.putString("departmentName", depinfo.name, context);

            growingIO.setCS2("company_id", depinfo.depid);
            growingIO.setCS4("company_name", depinfo.name);
        }
        SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(context);
        String account = userInfo.account;
        // Deletion must come before preparation. Otherwise the per-account file that
        // prepareDatabase creates could be removed straight away when a root anyshare.db exists.
        deleteOldDatabase(sdcardFileUtil, account);//删除旧的数据库
        prepareDatabase(sdcardFileUtil);//准备数据库
        if (!databaseReady) {
            return;
        }
        sdcardFileUtil.cleanUserFiles(PrefsUtil.getAccount(context));
        enterMainActivity();//进入主页
    }

    /**
     * 进入主页
     */
    private void enterMainActivity() {
        // Both branches run the same sequence with different managers and target activities. The
        // upload list given to this activity is forwarded only when present, and finish removes
        // the login screen from the back stack.
        if (FingerprintUtil.isFiveVersion(context)) {
            FiveImgBackupManager.getInstance().init(context);
            FiveTransportManager.getInstance().init(context);
            Five_UploadAPI.getInstance().init(context);
            Intent intent = new Intent(this, Five_MainActivity.class);
            ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
            if (uploadFileInfos != null) {
                intent.putExtra("uploadFileInfos", uploadFileInfos);
            }
            startActivity(intent);
            finish();
            finishTransition();
        } else {
            ImgBackupManager.getInstance().init(context);
            TransportManager.getInstance().init(context);
            UploadAPI.getInstance().init(context);
            Intent intent = new Intent(this, MainActivity.class);
            ArrayList<UploadFileInfo> uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
            if (uploadFileInfos != null) {
                intent.putExtra("uploadFileInfos", uploadFileInfos);
            }
            startActivity(intent);
            finish();
            finishTransition();
        }
    }


    /**
     * 准备当前用户的数据库
     */
    public void prepareDatabase(SdcardFileUtil sdcardFileUtil) {
        // The user row is saved first, and that also replaces the stored user id. If the file
        // cannot be created, the database utilities stay uninitialised and enterMainActivity
        // is not run afterwards.
        databaseReady = false;
        // The path depends on the stored account, so for account "u01" the file is
        // "db/u01/anyshare.db". Each branch initialises its own DatabaseUtil and file utility with
        // that same path.
        if (FingerprintUtil.isFiveVersion(context)) {
            clearUserDataAndRestart();
            File file;
            try {
                file = sdcardFileUtil.createFile("db/" + PrefsUtil.getAccount(context) + "/anyshare.db");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            DatabaseUtil.init(context, file.getAbsolutePath());
            FiveDbFileUtil.init(context, file.getAbsolutePath());
            databaseReady = true;
        } else {
            saveUser();
            File file;
            try {
                file = sdcardFileUtil.createFile("db/" + PrefsUtil.getAccount(context) + "/anyshare.db");
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            com.lanmeto.libcommon.util.DatabaseUtil.init(context, file.getAbsolutePath());
            DbFileUtil.init(context, file.getAbsolutePath());
            databaseReady = true;
        }
    }

    /**
     * 若存在旧的 anyshare.db，清除缓存并删除它、它的 journal 文件以及当前用户目录下的 anyshare.db
     */
    private void deleteOldDatabase(SdcardFileUtil sdcardFileUtil, String currentUserName) {
        // All three files are resolved by SdcardFileUtil from relative names. Nothing is deleted
        // unless the root anyshare.db exists, in which case the cache is cleared before any file
        // is removed.
        File dbFile = sdcardFileUtil.getFile("anyshare.db");
        File journalFile = sdcardFileUtil.getFile("anyshare.db-journal");
        File login3_2_7DbFile = sdcardFileUtil.getFile("db/" + currentUserName + "/anyshare.db");
        if (dbFile != null && dbFile.exists()) {
            CacheUtil cacheUtil = new CacheUtil(context);
            cacheUtil.clear();
            //已有一份数据库，删除之前的数据库
            dbFile.delete();
            if (journalFile != null && journalFile.exists()) {
                journalFile.delete();
            }
            if (login3_2_7DbFile != null && login3_2_7DbFile.exists()) {
                login3_2_7DbFile.delete();
            }
        }
    }

    /**
     * Saves the current account, user id, token and host through Five_UserManager. It then stores
     * the id that manager returns for the account and host as the user id, and closes it. The Five
     * branch of prepareDatabase uses this method.
     */
    public void clearUserDataAndRestart() {
        Five_UserManager userManager = new Five_UserManager(context);
        userManager.saveUser(PrefsUtil.getAccount(context), PrefsUtil.getUserId(context), PrefsUtil.getTokenId(context), PrefsUtil.getHost(context));
        PrefsUtil.setUserId(context, userManager.getUserId(PrefsUtil.getAccount(context), PrefsUtil.getHost(context)));
        userManager.close();
    }

    /**
     * Same steps as clearUserDataAndRestart but with UserManager; the non-Five branch of
     * prepareDatabase uses it.
     */
    public void saveUser() {
        UserManager userManager = new UserManager(context);
        userManager.saveUser(PrefsUtil.getAccount(context), PrefsUtil.getUserId(context), PrefsUtil.getTokenId(context), PrefsUtil.getHost(context));
        PrefsUtil.setUserId(context, userManager.getUserId(PrefsUtil.getAccount(context), PrefsUtil.getHost(context)));
        userManager.close();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // A second press within 2000 ms leaves. Presses at 10000 and 11500 ms exit, while presses
        // at 10000 and 12500 ms show the toast again and reset the timer.
        if (currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            ToastUtil.showResource(context, R.string.out_login_commit);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        //先销毁布局
        webViewContainer.removeAllViews();
        //再销毁webview
        //停止加载，清除内容，销毁WebView
        webView.stopLoading();
        webView.removeAllViews();
        // The view is detached from its container first, then stopped, emptied and destroyed. Both
        // fields are nulled before super.onDestroy runs.
        webView.destroy();
        webView = null;
        webViewContainer = null;
        super.onDestroy();
    }
}
