/*
 * Hosts a login page from bundled assets in a platform WebView and finishes login natively from
 * its JavaScript calls. initView injects loginProvider, configures the WebView, loads
 * asclogin.html and exposes JsBridge as "jsobj". The page calls callJS to get device info and a
 * locale tag through its login function, then calls save with a user id and code. save stores
 * these and asks loginProvider for the profile. On success, saveUserInfo writes the profile to
 * SharedPreference, removes an old database and opens the per-account one. If that works, it
 * routes to the main screen.
 */
package com.lanmeto.login.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.UUIDUtils;
import com.lanmeto.libcommon.utils.UserManager;
import com.lanmeto.login.R;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CacheDatabaseHelper;
import com.lanmeto.modulebase.provider.LoginProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 登录界面
 */
@Route(path = "/login/AscLoginActivity")
public class AscLoginActivity extends BaseActivity {

    /**
     * Null until ARouter.inject runs at the top of initView.
     */
    @Autowired(name = "/login/LoginProvider")
    LoginProvider loginProvider;

    private FrameLayout webViewParent;
    private WebView webView;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * Set by initUserDatabase and read right after it in saveUserInfo to choose between the main
     * screen and a failure toast.
     */
    private boolean userDatabaseOpened;


    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void initView() {

        ARouter.getInstance().inject(this);

        KeyboardResizeHelper.attach(this);

        // Session cookies, cache and history are cleared so each login page opens without leftover
        // web state.
        CookieSyncManager.createInstance(getApplicationContext());//Create a singleton CookieSyncManager within a context
        CookieSyncManager.getInstance().startSync();// sync the cookie manager 同步。
        CookieManager.getInstance().removeSessionCookie();// 移除
        webView.clearCache(true);
        webView.clearHistory();
        WebSettings webSettings = webView.getSettings();
        webView.requestFocusFromTouch();
        webSettings.setJavaScriptEnabled(true);//Webview调用JavaScript的方法
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        // Cached copies are used whenever present, even stale ones, and the network is used only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        //删除不同版本可能存在的android接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //加载web的登录界面
        webView.loadUrl("file:///android_asset/webpage/asc/asclogin.html");
        // Page scripts reach JsBridge under the name "jsobj" and call callJS and save on it.
        webView.addJavascriptInterface(new JsBridge(), "jsobj");
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_asclogin, null);

        webViewParent = view.findViewById(R.id.fl_webview_parent);
        // initView configures this WebView and onDestroy destroys it, so this method must run
        // before either of them.
        webView = new WebView(getApplicationContext());

        webViewParent.addView(webView);
        return view;
    }

    @Override
    public void onBackPressed() {
        //重写onBackPressed方法,对登录界面时，双击退出操作
        long timePressed = System.currentTimeMillis();
        // With a 2000 ms window, a press at 0 ms shows the toast and one at 1500 ms exits. A press
        // at 2500 ms instead shows the toast again and restarts the window.
        if (timePressed - lastBackPressTime > 2000) {
            lastBackPressTime = timePressed;
            ToastUtils.showMessage(R.string.out_login_commit);
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onDestroy() {
        //进行Webview的销毁工作：
        webViewParent.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webViewParent = null;
        super.onDestroy();
    }

    /**
     * Returns the device JSON as a string for the page's login function, or an empty string if
     * building it fails.
     */
    private String buildDeviceInfoJson() {
        String sameUUID = UUIDUtils.getSameUUID(activityContext);
        String deviceName = Build.MANUFACTURER;    //取得手机厂商
        String deviceType = Build.MODEL;   //取得手机产品名
        String version = SystemUtil.getVersionName();
        JSONObject deviceInfoJson = new JSONObject();
        try {
            deviceInfoJson.put("devicetype", deviceType);
            deviceInfoJson.put("name", deviceName);
            deviceInfoJson.put("ostype",  2);
            deviceInfoJson.put("udid", sameUUID);
            deviceInfoJson.put("version", version);
        } catch (JSONException e) {
            return "";
        }
        return deviceInfoJson.toString();
    }

    private String getLocaleTag() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        // Joins the language and country with "-" and lowercases the result: locale zh_CN gives
        // "zh-cn". With no country the result ends in a dash, such as "en-".
        return language.concat("-").concat(country).toLowerCase();
    }


    public class JsBridge {
        @JavascriptInterface
        public void save(String userid, String tempcode) {
            AscLoginActivity.this.save(userid, tempcode);
        }

        @JavascriptInterface
        public void callJS() {
            // The post moves the call to the UI thread, where the WebView must be used. It then
            // calls the page's login with the device JSON and the locale tag as quoted strings.
            webView.post(() -> webView.loadUrl("javascript:login('" + buildDeviceInfoJson() + "','" + getLocaleTag() + "')"));
        }
    }

    /**
     * Stores the id and code as user id and token before either request is made. It then calls
     * requestCode with no callback and starts the profile request right away, without waiting for
     * it.
     */
    @JavascriptInterface
    public void save(String userid, String tempcode) {

        SharedPreference.setUserId(userid);
        SharedPreference.setTokenId(tempcode);

        loginProvider.requestCode(userid, tempcode,null);
        loginAndFetchUser(userid, tempcode);
    }

    private void loginAndFetchUser(String userid, String tempcode) {
        loginProvider.loadUserInfo(userid, tempcode, new ConvertCallBack<UserInfo>() {
            @Override
            public void onSuccess(@NonNull UserInfo userInfo) {
                saveUserInfo(userInfo);
            }

            @Override
            public void onError(@NonNull ApiException e) {
                // On failure only a toast appears, and the user stays on the login page.
                ToastUtils.showMessage("登录失败，获取用户信息失败");
            }
        });
    }

    /**
     * Order matters here. initUserDatabase and the directory creation read the account from
     * SharedPreference, so setAccount must come first, and the old database is removed before the
     * new one is opened.
     */
    private void saveUserInfo(UserInfo userInfo) {
        //账号
        SharedPreference.setAccount(userInfo.account);
        SharedPreference.setUserId(userInfo.userid);
        //用户名
        SharedPreference.putString("username", userInfo.name);
        SharedPreference.putString("useremail", userInfo.mail);
        SharedPreference.putInt("usertype", userInfo.usertype);

        List<UserInfo.Directdepinfos> directdepinfos = userInfo.directdepinfos;
        // Only the first department is stored. With none, "depid" and "departmentName" keep
        // whatever value they already had.
        if(directdepinfos != null && directdepinfos.size() >0){
            UserInfo.Directdepinfos directdepinfos1 = directdepinfos.get(0);

            SharedPreference.putString("depid",directdepinfos1.depid);
            SharedPreference.putString("departmentName",directdepinfos1.name);

        }


        SdcardFileUtil sdcardFileUtil =  new SdcardFileUtil();
        deleteOldDatabases(sdcardFileUtil, userInfo.account);

        initUserDatabase(sdcardFileUtil);
        //创建用户目录
        sdcardFileUtil.creatSDDir(SharedPreference.getAccount());

        //登录成功进入到主页面
        if (userDatabaseOpened) {
            navigateToMain();
        } else {
            ToastUtils.showMessage("登录失败");
        }

    }

    private void navigateToMain() {
        //将传递过来的文件发送给主页面
        Intent mIntent = getIntent();
        // The list is null when the launching intent had no "uploadFileInfos" extra, and it is
        // passed on as is.
        ArrayList<Parcelable> uploadfileinfos = mIntent.getParcelableArrayListExtra("uploadFileInfos");
        ARouter.getInstance().build("/main/MainActivity").withParcelableArrayList("uploadFileInfos",uploadfileinfos).navigation();
        finish();
        overrideNextTransition();
    }

    /**
     * 更新用户信息并刷新锁定状态
     */
    public void refreshUserLock() {
        // Writes the stored account, user id, token and domain to UserManager, then saves the lock
        // flag it reports for that account and domain.
        UserManager userManager = new UserManager();
        userManager.updateUser(SharedPreference.getAccount(),
                SharedPreference.getUserId(), SharedPreference.getTokenId(),SharedPreference.getDomain());
        SharedPreference.setLock(userManager.getIsLock(SharedPreference.getAccount(), SharedPreference.getDomain()));
        userManager.close();
    }

    public void initUserDatabase(SdcardFileUtil sdcardFileUtil) {
        refreshUserLock();
        File dbFile = null;
        // Reset first, so any failure below leaves the flag false and saveUserInfo reports a
        // failed login.
        userDatabaseOpened = false;
        try {
            // The database lives in the account's folder, for example "db/u1/anyshare.db" for
            // account "u1". Both database singletons are opened on that same path.
            dbFile = sdcardFileUtil.creatSDFile("db/" + SharedPreference.getAccount() + "/anyshare.db");
            SqliteUtil.getInstance(dbFile.getAbsolutePath());
            CacheDatabaseHelper.getInstance(dbFile.getAbsolutePath());
            userDatabaseOpened = true;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 存在旧的anyshare.db时，清除缓存并删除旧的数据库文件
     */
    private void deleteOldDatabases(SdcardFileUtil sdcardFileUtil, String account) {
        // Acts only when a root-level anyshare.db exists: it clears the account cache and deletes
        // that file, its journal and the account's own database. Without the root file nothing is
        // deleted, so later logins keep the per-account database.
        File anyshareFile = sdcardFileUtil.checkSDFileExist("anyshare.db");
        File dbFileJournal = sdcardFileUtil.checkSDFileExist("anyshare.db-journal");
        File nFile = sdcardFileUtil.checkSDFileExist("db/" + account + "/anyshare.db");
        if (anyshareFile != null && anyshareFile.exists()) {
            ObjectCache.getInstance().clearAccountCache();//清除账户所有缓存
            anyshareFile.delete();
            if (dbFileJournal != null && dbFileJournal.exists())
                dbFileJournal.delete();
            if (nFile != null && nFile.exists())
                nFile.delete();
        }
    }
}
