/*
 * Start screen that decides which screen the app opens next. initView shows the agreement dialog
 * on the first run and then hands off to initStorage. initStorage may ask the user to accept a
 * server passed in by a link or another app, applies the launch data, and resumes the saved
 * session. resumeSession and loginWithCredentials check the stored server and credentials through
 * the injected LoginProvider and prepare the per-account database and folder. They then pass one
 * ACTION_ code to navigateAfterDelay, which keeps the logo up for at least three seconds before
 * opening login, splash, gesture check or main. The sessionResumeHandled and serverLinkAnswered
 * flags keep the asynchronous paths from running the resume or the server prompt twice.
 */
package com.lanmeto.anyshare;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.base.ErrorCodeService;
import com.lanmeto.anyshare.intent.AuthProviderFactory;
import com.lanmeto.anyshare.intent.LoginHelper;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureVerifyActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.login.AuthInfoNew;
import com.lanmeto.libcommon.bean.login.UserInfo;
import com.lanmeto.libcommon.global.Config;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.global.interf.EmptyCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.LogUtils;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SqliteUtil;
import com.lanmeto.libcommon.utils.StorageUtil;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.zfive.util.DatabaseManager;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CacheDatabaseHelper;
import com.lanmeto.modulebase.cache2.LoginRecordsDbHelper;
import com.lanmeto.modulebase.dialog.AgreementDialogFragment;
import com.lanmeto.modulebase.module.bean.request.FileOptionBean;
import com.lanmeto.modulebase.module.function.ServerChecker;
import com.lanmeto.modulebase.provider.LoginProvider;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/main/AppStartActivity")
public class AppStartActivity extends BaseActivity {

    /**
     * Logo image that applyBrandLogo chooses by package name.
     */
    @BindView(R.id.iv_startup)
    ImageView iv_startup;

    /**
     * Codes passed to navigateAfterDelay to pick the next screen; its switch has one case for each
     * of the five, and any other value does nothing.
     */
    private final int ACTION_LOGIN = 1;
    private final int ACTION_MAIN = 2;
    private final int ACTION_GESTURE = 3;
    private final int ACTION_SPLASH = 4;
    private final int ACTION_ASC_LOGIN = 5;

    /**
     * Minimum time, in milliseconds, that the start screen stays up, counted from startTime.
     */
    private static final long MIN_SPLASH_MILLIS = 3000L;

    /**
     * Set by ARouter.inject in initView from the route named here; gotoMain asks it whether the
     * network is ready.
     */
    @Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;

    /**
     * Credentials read from preferences by resumeSession and reused in its changePassword
     * callback.
     */
    private String tokenId;
    private String userId;
    /**
     * Message to forward to the next screen, taken from a custom-scheme link or from the
     * hasMessage extras; hasPendingMessage is cleared when gotoMain or gotoGestureVerify passes it
     * on, so it is delivered once.
     */
    private String messageId;
    private String messageType;
    private boolean hasPendingMessage = false;
    /**
     * elapsedRealtime at the point initStorage starts loading; it is the base of the minimum
     * splash time.
     */
    private long startTime;
    /**
     * Set when handleIntentData has started resumeSession itself, so the LoginHelper callback in
     * initStorage skips a second call.
     */
    private boolean sessionResumeHandled = false;
    /**
     * Set once the user answers the server-link dialog, so later entries into initStorage skip the
     * prompt.
     */
    private boolean serverLinkAnswered = false;

    /**
     * Injected like netServiceHelper; every server call on the resume path goes through it.
     */
    @Autowired(name = "/login/LoginProvider")
    LoginProvider loginProvider;

    /**
     * Opened by openDatabase; stays null if the file can't be created, and resumeSession checks
     * for that before recording the server.
     */
    private LoginRecordsDbHelper database;

    @Override
    public void initView() {
        // Must come first: it fills netServiceHelper and loginProvider before any later step can
        // reach them.
        ARouter.getInstance().inject(this);
        focusCheckEnabled = false;
        initErrorCodes();
        applyBrandLogo();

        // An http or https launch is started again as a fresh task, so this instance stops here
        // and neither dialog nor login runs in it.
        if (handleWebIntent()) {
            return;
        }

        // The flag defaults to true, so the agreement dialog shows until the user accepts once;
        // accepting writes false, and later starts go straight to initStorage.
        if (SharedPreference.getBoolean("server_agrrement", true)) {
            AgreementDialogFragment agreementDialogFragment = new AgreementDialogFragment();
            agreementDialogFragment.setCancelClickListener((view, dialog) -> {
                dialog.dismiss();
                // Refusing records that privacy was not accepted and closes the whole app.
                SharedPreference.putBoolean("agree_private", false);
                AppManager.getInstance().AppExit();
                return null;
            }).setSureClickListener((view, dialog) -> {
                dialog.dismiss();
                LogUtils.d(AppStartActivity.class.getSimpleName(), "=== 同意隐私");
                SharedPreference.putBoolean("server_agrrement", false);
                SharedPreference.putBoolean("agree_private", true);
                initStorage();
                return null;
            }).setCanceledOnTouchOutside(false);
            // Not cancellable, so the back key or a tap outside can't skip the choice.
            agreementDialogFragment.setCancelable(false);
            agreementDialogFragment.show(getSupportFragmentManager());
        } else {
            initStorage();
        }
    }

    /**
     * Asks the data service, on the port from getEfast, for file options and stores part_min_size,
     * never below 4 MiB (4,194,304 bytes). A reply of 2 MiB is raised to 4 MiB, 8 MiB is kept, and
     * a missing key or an unparsable body gives 4 MiB.
     */
    private void loadPartMinSize() {
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(new FileOptionBean(), new HttpHelper.ResultCallback<String>(){
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        // Only SUCCESS and ERROR are handled; any other status leaves the stored
                        // value unchanged.
                        switch (resource.status) {
                            case SUCCESS:
                                try {
                                    JSONObject jsonObject = new JSONObject(resource.data);
                                    int partMinSize = jsonObject.optInt("partminsize", 4 * 1024 * 1024);
                                    partMinSize = partMinSize > (4 * 1024 * 1024) ? partMinSize : (4 * 1024 * 1024);
                                    SharedPreference.putInt("part_min_size", partMinSize);
                                } catch (JSONException e) {
                                    SharedPreference.putInt("part_min_size", 4 * 1024 * 1024);
                                }
                                break;
                            case ERROR:
                                SharedPreference.putInt("part_min_size", 4 * 1024 * 1024);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View createContentView() {
        // The full-screen flag is set on the window before the layout is inflated and returned as
        // the content.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return View.inflate(this, R.layout.activity_appstart, null);
    }

    /**
     * Back does nothing here; the screen only goes away through a goto method, the relaunch in
     * handleWebIntent, or the app exit on refusal.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Passes the uploadFileInfos list and the isDisallowable flag from the launch intent on to the
     * login route, then closes this screen with no transition animation.
     */
    private void gotoLogin() {
        ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
        boolean isDisallowable = getIntent().getBooleanExtra("isDisallowable", false);
        ARouter.getInstance().build("/login/LoginActivity")
                .withParcelableArrayList("uploadFileInfos", uploadFileInfos)
                .withBoolean("isDisallowable", isDisallowable)
                .navigation();
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * When isFiveVersion is true, only uploadFileInfos is forwarded. Otherwise the main route gets
     * uploadFileInfos, isDisallowable and, once, any pending message.
     */
    private void gotoMain() {
        if (SystemUtil.isFiveVersion()) {

            // If the network isn't ready, the same three bind calls run later from the connection
            // callback instead of now.
            if (netServiceHelper.isNetworkReady()) {
                BackupImgManager.getInstance().connect(activityContext);
                DownloadManager.getInstance().bind(activityContext);
                UploadManager.getInstance().bind(activityContext);
            } else {
                netServiceHelper.setConnectionCallback(new NetServiceHelperProvider.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        BackupImgManager.getInstance().connect(activityContext);
                        DownloadManager.getInstance().bind(activityContext);
                        UploadManager.getInstance().bind(activityContext);
                    }
                });
            }
            ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
            ARouter.getInstance().build("/zfive/main/Five_MainActivity").
                    withParcelableArrayList("uploadFileInfos", uploadFileInfos).
                    navigation();
            finish();
            overrideNextTransition();
        } else {
            ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
            boolean isDisallowable = getIntent().getBooleanExtra("isDisallowable", false);
            Postcard postcard = ARouter.getInstance().build("/main/MainActivity")
                    .withParcelableArrayList("uploadFileInfos", uploadFileInfos).
                            withBoolean("isDisallowable", isDisallowable);
            // Cleared before forwarding so the same message isn't delivered again.
            if (hasPendingMessage) {
                hasPendingMessage = false;
                postcard.withBoolean("hasMessage", true)
                        .withString("messageType", messageType)
                        .withString("messageId", messageId);
            }
            postcard.navigation();
            finish();
            overrideNextTransition();
        }
    }

    private void gotoSplash() {
        Intent intent = new Intent(activityContext, SplashActivity.class);
        startActivity(intent);
        finish();
        overrideNextTransition();
    }

    /**
     * Forwards only uploadFileInfos, not isDisallowable or a pending message.
     */
    private void gotoAscLogin() {
        ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
        ARouter.getInstance().build("/login/AscLoginActivity").
                withParcelableArrayList("uploadFileInfos", uploadFileInfos).
                navigation();
        finish();
        overrideNextTransition();
    }

    /**
     * For the package name compared here, it shows that package's logo and overwrites the stored
     * domain and both ports with fixed values, which resumeSession reads later. Any other package
     * only gets the default logo.
     */
    private void applyBrandLogo() {
        if ("com.lanmeto.anysharecloud".equals(activityContext.getPackageName())) {
            iv_startup.setImageResource(R.drawable.img_anysharecloud_logo);
            SharedPreference.setDomain("yunpan.example");
            SharedPreference.putString("eacp", Config.applicationServicePort);
            SharedPreference.putString("efast", Config.dataServicePort);
        } else {
            iv_startup.setImageResource(R.drawable.icon_anyshare_cn);
        }
    }

    private void initErrorCodes() {
        bindBackgroundService(ErrorCodeService.class);
    }

    /**
     * Creates or finds the login-records file at db/<tableName>/<databaseName> in storage; on an
     * IOException the trace is printed and database stays null.
     */
    private void openDatabase() {
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
            String path = "db/" + LoginRecordsDbHelper.tableName + "/" + LoginRecordsDbHelper.databaseName;
            File file = sdcardFileUtil.creatSDFile(path);
            database = new LoginRecordsDbHelper(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the saved session and picks the next screen. Without a domain or eacp port it goes to
     * login. Otherwise it records the server and runs logout and loadPartMinSize. With no userId
     * or tokenId, the package checked in applyBrandLogo goes to splash on the first open or to its
     * own login, and other packages go to login. With both it calls requestCode and then
     * changePassword, whose result leads to loginWithCredentials.
     */
    private void resumeSession() {
        userId = SharedPreference.getUserId();
        tokenId = SharedPreference.getTokenId();
        String domain = SharedPreference.getDomain();
        String eacp = SharedPreference.getString("eacp", Config.applicationServicePort);
        String efast = SharedPreference.getString("efast", Config.dataServicePort);

        // With no server stored there is nothing to resume, so the user is sent to login.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(eacp)) {
            navigateAfterDelay(ACTION_LOGIN);
            return;
        }

        openDatabase();
        if (database != null) {
            database.addServerRecord(domain);
        }

        // Both outcomes only clear ServerChecker's checking flag; nothing later in this method
        // waits for the call.
        loginProvider.logout(new EmptyCallBack() {
            @Override
            public void onSuccess() {
                ServerChecker.setChecking(false);
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                ServerChecker.setChecking(false);
            }
        });

        // Runs in the background; its result only lands in preferences and doesn't affect
        // navigation.
        loadPartMinSize();

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(tokenId)) {
            if ("com.lanmeto.anysharecloud".equals(activityContext.getPackageName())) {
                // The preference defaults to true, so with no stored value the splash screen is
                // chosen.
                if (SharedPreference.getBoolean("app_is_first_open", true)) {
                    navigateAfterDelay(ACTION_SPLASH);
                } else {
                    navigateAfterDelay(ACTION_ASC_LOGIN);
                }
            } else {
                navigateAfterDelay(ACTION_LOGIN);
            }
            return;
        }

        // No callback is passed, so the result of this call has no effect on navigation.
        loginProvider.requestCode(userId, tokenId, null);

        loginProvider.changePassword(userId, tokenId, new EmptyCallBack() {
            @Override
            public void onSuccess() {
                loginWithCredentials(userId, tokenId);
            }

            @Override
            public void onError(@NonNull ApiException exception) {
                // For these account, device and network codes no navigation is started from here.
                // Any other error code still goes on to loginWithCredentials with the stored
                // credentials, the same as on success.
                switch (exception.errorCode) {
                    case ErrorCodeConstants.DISABLED_OR_PAST_USER:
                    case ErrorCodeConstants.DEVICE_IS_DISABLED:
                    case ErrorCodeConstants.DEVICE_IS_ERASED:
                    case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                    case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                    case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                    case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                    case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                    case ErrorCodeConstants.USER_IS_DISABLED:
                    case ErrorCodeConstants.ADMIN_IDCARD_UNENABLE:
                        break;
                    default:
                        loginWithCredentials(userId, tokenId);
                }
            }
        });
    }

    /**
     * Waits out the rest of MIN_SPLASH_MILLIS since startTime, then runs the chosen screen change
     * on the main thread. For example, 1,200 ms elapsed gives an 1,800 ms timer, while 4,000 ms
     * elapsed gives -1,000, clamped to 0 so the switch runs at once.
     */
    @SuppressLint("CheckResult")
    private void navigateAfterDelay(int action) {
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long remaining = MIN_SPLASH_MILLIS - elapsed;
        remaining = (remaining > 0) ? remaining : 0;
        Observable.timer(remaining, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    switch (action) {
                        case ACTION_LOGIN:
                            gotoLogin();
                            break;
                        case ACTION_MAIN:
                            gotoMain();
                            break;
                        case ACTION_GESTURE:
                            // With files waiting to upload, the gesture check is skipped and main
                            // opens directly; an empty or absent list goes to gesture
                            // verification.
                            ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                            if (uploadFileInfos != null && uploadFileInfos.size() > 0) {
                                gotoMain();
                            } else {
                                gotoGestureVerify();
                            }
                            break;
                        case ACTION_SPLASH:
                            gotoSplash();
                            break;
                        case ACTION_ASC_LOGIN:
                            gotoAscLogin();
                            break;
                    }
                });
    }

    /**
     * Runs the loading sequence again after storage permission is granted; serverLinkAnswered
     * keeps its value, so an answered link prompt isn't shown again.
     */
    @Override
    public void onStorageGranted() {
        initStorage();
    }

    /**
     * Opens gesture verification with action 1032. When isFiveVersion is true no message extras
     * are passed; otherwise a pending message is forwarded once. Neither branch overrides the
     * transition.
     */
    public void gotoGestureVerify() {
        if (SystemUtil.isFiveVersion()) {
            Intent intent = new Intent(activityContext, Five_GestureVerifyActivity.class);
            intent.putExtra("action", 1032);
            startActivity(intent);
            finish();
        } else {
            Postcard postcard = ARouter.getInstance().build("/personal/gesture/GestureVerifyActivity").
                    withInt("action", 1032);
            if (hasPendingMessage) {
                hasPendingMessage = false;
                postcard.withBoolean("hasMessage", true)
                        .withString("messageType", messageType)
                        .withString("messageId", messageId);
            }
            postcard.navigation();
            finish();
        }
    }

    /**
     * Main loading sequence, entered after the agreement, after the server-link answer or after a
     * storage grant. The link prompt comes first, and startTime is set only after any dialog
     * closes. handleIntentData runs before LoginHelper.login, so a sessionResumeHandled it sets is
     * already in place when the login callback checks it.
     */
    public void initStorage() {
        // While the server-link dialog is open this returns; both dialog buttons call initStorage
        // again with serverLinkAnswered set.
        if (!serverLinkAnswered && askServerLink()) {
            return;
        }
        SdcardFileUtil.createDir(StorageUtil.getPrimaryStoragePath() + "/" + "云盘AnyShare");
        SdcardFileUtil.createDir(SharedPreference.getDefaultDownloadPlace());
        SharedPreference.putBoolean("share_upload_is_show", false);
        SharedPreference.setGuideUiIsShow(false);
        SharedPreference.setIsInnerLocation(false);

        // The permission dialog is shown, but loading continues without waiting for it.
        if (!SdcardFileUtil.isSDCardAvailable()) {
            ImageUtils.showPermissionDialog(activityContext, this, 4);
        }

        // Set here, after the agreement and link dialogs, so time spent in those dialogs doesn't
        // count toward the minimum splash time.
        startTime = SystemClock.elapsedRealtime();

        Intent intent = getIntent();
        handleIntentData(intent);

        // A non-null authInfo from the auth provider replaces the stored ids before resumeSession
        // reads them; null keeps whatever is stored.
        LoginHelper.login(intent, AuthProviderFactory.create(activityContext), authInfo -> {
            if (authInfo != null) {
                SharedPreference.setTokenId(authInfo.mTokenid);
                SharedPreference.setUserId(authInfo.mUserid);
            }

            if (!sessionResumeHandled) {
                resumeSession();
            }
        });
    }

    /**
     * For an http or https data URI, copies messagetype, messageid and any uploadFileInfos into a
     * new launch of this activity and finishes this one. The new launch has no data URI, so there
     * this returns false and handleIntentData picks up the hasMessage extra. hasMessage is set to
     * true even when messageid is absent.
     */
    public boolean handleWebIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            if (uri != null && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
                messageType = uri.getQueryParameter("messagetype");
                messageId = uri.getQueryParameter("messageid");

                Intent appStartIntent = new Intent(activityContext, AppStartActivity.class);
                ArrayList uploadFileInfos = getIntent().getParcelableArrayListExtra("uploadFileInfos");
                if (uploadFileInfos != null) {
                    appStartIntent.putExtra("uploadFileInfos", uploadFileInfos);
                }
                appStartIntent.putExtra("hasMessage", true);
                appStartIntent.putExtra("messageType", messageType);
                appStartIntent.putExtra("messageId", messageId);
                // NEW_TASK together with CLEAR_TASK clears the existing task, so the relaunched
                // copy becomes its root.
                appStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(appStartIntent);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * A link or another app that sets the server (and a session) goes on only once the user agrees
     * to that server; refused, the start goes on without it. Returns true while the user is asked.
     */
    private boolean askServerLink() {
        final Intent intent = getIntent();
        Uri uri = intent.getData();
        // Two sources count: a custom-scheme URI with both port parameters, taking the host from
        // the URI, or loginAnyShare JSON with both ports, taking the host from ip. An unparsable
        // JSON, a missing ip or a URI without a host leaves host null, and no prompt is shown.
        String host = null;
        if (uri != null && "com.lanmeto.anyshare".equalsIgnoreCase(intent.getScheme())
                && uri.getQueryParameter("eacpport") != null && uri.getQueryParameter("efspport") != null) {
            host = uri.getHost();
        } else if (!TextUtils.isEmpty(intent.getStringExtra("loginAnyShare"))) {
            try {
                JSONObject json = new JSONObject(intent.getStringExtra("loginAnyShare"));
                if (json.has("eacpport") && json.has("efspport")) {
                    host = json.optString("ip", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (host == null) {
            return false;
        }
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext);
        builder.setTitle(R.string.dialog_title_prompt);
        // The dialog message includes the host, so the user sees which server is proposed.
        builder.setMessage(getString(R.string.link_server_confirm, host));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            // Accepting leaves the intent unchanged, so handleIntentData then applies the linked
            // server.
            serverLinkAnswered = true;
            initStorage();
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            // Removing the data URI and the extra means handleIntentData finds neither, so the
            // stored server and session stay as they were.
            intent.setData(null);
            intent.removeExtra("loginAnyShare");
            serverLinkAnswered = true;
            initStorage();
        });
        builder.create().show();
        return true;
    }

    /**
     * Applies server and session data from the launch intent in three checks: a custom-scheme URI,
     * then the hasMessage extras, then the loginAnyShare JSON. A check that starts its own login
     * or resume sets sessionResumeHandled and returns. The others fall through and leave
     * resumeSession to the LoginHelper callback.
     */
    private void handleIntentData(Intent intent) {
        if (intent != null) {
            String scheme = intent.getScheme();
            Uri uri = intent.getData();
            if (uri != null && "com.lanmeto.anyshare".equalsIgnoreCase(scheme)) {
                String host = uri.getHost();
                String eacpport = uri.getQueryParameter("eacpport");
                String efspport = uri.getQueryParameter("efspport");
                String userid = uri.getQueryParameter("userid");
                String tokenid = uri.getQueryParameter("tokenid");
                messageType = uri.getQueryParameter("messagetype");
                messageId = uri.getQueryParameter("messageid");

                // A messageid alone is enough to mark the message pending; messagetype may still
                // be null.
                if (messageId != null) {
                    hasPendingMessage = true;
                }

                String query = uri.getQuery();

                // Without the host and both ports no server is stored, and the hasMessage and
                // loginAnyShare checks below still run.
                if (host == null || eacpport == null || efspport == null) {
                    // do nothing
                } else {
                    SharedPreference.setDomain(host);
                    SharedPreference.putString("eacp", eacpport);
                    SharedPreference.putString("efast", efspport);
                    // Only the exact pair 9998 and 9123 stores false; any other pair, such as 9998
                    // with 9124, stores true.
                    if (!TextUtils.isEmpty(eacpport) && eacpport.equals("9998") && !TextUtils.isEmpty(efspport) && efspport.equals("9123")) {
                        SharedPreference.putBoolean("https_support_old_ver", false);
                    } else {
                        SharedPreference.putBoolean("https_support_old_ver", true);
                    }

                    if (userid != null && tokenid != null) {
                        SharedPreference.setUserId(userid);
                        SharedPreference.setTokenId(tokenid);
                    } else {
                        // Rebuilds the query as JSON without the two port keys; for example,
                        // eacpport=1&efspport=2&ticket=abc gives {"ticket":"abc"}. A pair with no
                        // '=' throws, is caught, and ends the loop with the keys gathered so far.
                        String[] arr = query.split("&");
                        final JSONObject params = new JSONObject();
                        try {
                            for (String str : arr) {
                                String[] sArr = str.split("=");
                                String key = sArr[0];
                                String value = sArr[1];
                                if ("eacpport".equalsIgnoreCase(key) || "efspport".equalsIgnoreCase(key)) {
                                    continue;
                                }
                                params.put(key, value);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Set before the asynchronous login so the LoginHelper callback skips
                        // resumeSession. Every outcome of getToken and loginWithAuth ends in
                        // resumeSession; only success stores the new ids.
                        sessionResumeHandled = true;
                        loginProvider.getToken(new ConvertCallBack<String>() {
                            @Override
                            public void onSuccess(@NonNull String account_token) {
                                loginProvider.loginWithAuth(account_token, params, SystemUtil.getDeviceInfo(activityContext), new ConvertCallBack<AuthInfoNew>() {
                                    @Override
                                    public void onSuccess(@NonNull AuthInfoNew authinfo) {
                                        SharedPreference.setUserId(authinfo.mUserid);
                                        SharedPreference.setTokenId(authinfo.mTokenid);
                                        resumeSession();
                                    }

                                    @Override
                                    public void onError(@NonNull ApiException apiException) {
                                        resumeSession();
                                    }
                                });
                            }

                            @Override
                            public void onError(@NonNull ApiException apiException) {
                                resumeSession();
                            }
                        });
                        // Returns so the hasMessage and loginAnyShare checks can't start a second
                        // login.
                        return;
                    }
                }
            }

            // These extras come from the relaunch in handleWebIntent. The message becomes pending
            // and resumeSession runs at once, so the LoginHelper callback is told to skip it.
            boolean hasMessage = getIntent().getBooleanExtra("hasMessage", false);
            if (hasMessage) {
                hasPendingMessage = true;
                messageType = getIntent().getStringExtra("messageType");
                messageId = getIntent().getStringExtra("messageId");
                sessionResumeHandled = true;
                resumeSession();
                return;
            }
        }

        // JSON from another app. Without ip, eacpport and efspport nothing is stored. userid and
        // tokenid are stored as given; otherwise a ticket, or failing that a params JSON string,
        // is sent to loginWithAuth, and ticket wins when both are present. With neither it returns
        // without a login of its own.
        String loginAnyShare = intent.getStringExtra("loginAnyShare");
        if (loginAnyShare != null && loginAnyShare.length() > 0) {
            try {
                JSONObject json = new JSONObject(loginAnyShare);
                if (!json.has("ip") || !json.has("eacpport") || !json.has("efspport")) {
                    return;
                }
                String ip = json.getString("ip");
                String eacpport = json.getString("eacpport");
                String efspport = json.getString("efspport");
                SharedPreference.setDomain(ip);
                SharedPreference.putString("eacp", eacpport);
                SharedPreference.putString("efast", efspport);
                if (!TextUtils.isEmpty(eacpport) && eacpport.equals("9998") && !TextUtils.isEmpty(efspport) && efspport.equals("9123")) {
                    SharedPreference.putBoolean("https_support_old_ver", false);
                } else {
                    SharedPreference.putBoolean("https_support_old_ver", true);
                }

                if (json.has("userid") && json.has("tokenid")) {
                    String userid = json.getString("userid");
                    String tokenid = json.getString("tokenid");
                    SharedPreference.setUserId(userid);
                    SharedPreference.setTokenId(tokenid);
                } else {
                    if (!json.has("ticket") && !json.has("params"))
                        return;

                    final JSONObject params;
                    if (json.has("ticket")) {
                        params = new JSONObject();
                        params.put("ticket", json.getString("ticket"));
                    } else if (json.has("params")) {
                        String paramsStr = json.getString("params");
                        // A params value that isn't valid JSON throws into the catch below before
                        // sessionResumeHandled is set, so the LoginHelper callback still calls
                        // resumeSession.
                        params = new JSONObject(paramsStr);
                    } else {
                        params = new JSONObject();
                    }

                    sessionResumeHandled = true;
                    loginProvider.getToken(new ConvertCallBack<String>() {
                        @Override
                        public void onSuccess(@NonNull String account_token) {
                            loginProvider.loginWithAuth(account_token, params, SystemUtil.getDeviceInfo(activityContext), new ConvertCallBack<AuthInfoNew>() {
                                @Override
                                public void onSuccess(@NonNull AuthInfoNew authinfo) {
                                    SharedPreference.setUserId(authinfo.mUserid);
                                    SharedPreference.setTokenId(authinfo.mTokenid);

                                    resumeSession();
                                }

                                @Override
                                public void onError(@NonNull ApiException apiException) {
                                    resumeSession();
                                }
                            });
                        }

                        @Override
                        public void onError(@NonNull ApiException apiException) {
                            resumeSession();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the user profile, then opens the gesture check or main. When getIsCjsjy is set and the
     * current time is past getCjsjylasttime, it loads nothing and navigates nowhere. With a stored
     * token it also moves that time to one day (86,400,000 ms) after TimeUtil.getDayBegin, shows a
     * timeout message and sends a local broadcast with errorcode 600001.
     */
    private void loginWithCredentials(String userid, String token) {
        if (SharedPreference.getIsCjsjy()) {
            if (System.currentTimeMillis() > SharedPreference.getCjsjylasttime()) {
                String token_id = SharedPreference.getTokenId();
                if (token_id != null && token_id.length() > 0) {
                    SharedPreference.setCjsjylasttime(TimeUtil.getDayBegin() + 86400000);
                    ToastUtils.showMessage(R.string.cjsjy_login_timeout);
                    Intent intent = new Intent("com.lanmeto.anyshare.remote_notice_action");
                    intent.putExtra("errorcode", 600001);
                    LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
                }
                return;
            }
        }

        // Success and failure end the same way: old databases are cleared, the per-account
        // database is opened, the account folder is created, and then the gesture check opens if
        // the lock is on, else main. On failure the account already stored is used.
        loginProvider.loadUserInfo(userid, token, new ConvertCallBack<UserInfo>() {
            @Override
            public void onSuccess(@NonNull UserInfo userInfo) {
                SharedPreference.setAccount(userInfo.account);
                SharedPreference.setUserId(userInfo.userid);
                SharedPreference.putString("username", userInfo.name);
                SharedPreference.putString("useremail", userInfo.mail);
                SharedPreference.putInt("usertype", userInfo.usertype);

                // Only the first direct department is stored; a null or empty list leaves the
                // earlier depid and departmentName in place.
                List<UserInfo.Directdepinfos> departmentArr = userInfo.directdepinfos;
                if (departmentArr != null && departmentArr.size() > 0) {
                    UserInfo.Directdepinfos department = departmentArr.get(0);
                    SharedPreference.putString("depid", department.depid);
                    SharedPreference.putString("departmentName", department.name);
                }

                SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
                // clearOldDatabases runs first, so the per-account file is removed before
                // initLocalDatabase opens that path.
                clearOldDatabases(sdcardFileUtil, userInfo.account);
                initLocalDatabase(sdcardFileUtil);

                //创建用户文件夹
                String userPath = SharedPreference.getAccount();
                sdcardFileUtil.creatSDDir(userPath);

                // The lock is read after clearOldDatabases, which sets it to false when a
                // root-level database is found.
                if (SharedPreference.getLock()) {
                    navigateAfterDelay(ACTION_GESTURE);
                } else {
                    navigateAfterDelay(ACTION_MAIN);
                }
            }

            @Override
            public void onError(@NonNull ApiException apiException) {
                SdcardFileUtil sdcardFileUtil = new SdcardFileUtil();
                clearOldDatabases(sdcardFileUtil, SharedPreference.getAccount());
                initLocalDatabase(sdcardFileUtil);

                //创建用户文件夹
                String userPath = SharedPreference.getAccount();
                sdcardFileUtil.creatSDDir(userPath);

                if (SharedPreference.getLock()) {
                    navigateAfterDelay(ACTION_GESTURE);
                } else {
                    navigateAfterDelay(ACTION_MAIN);
                }
            }
        });
    }

    /**
     * Opens db/<account>/anyshare.db in storage. When isFiveVersion is true it is registered with
     * DatabaseManager, otherwise with SqliteUtil, and with CacheDatabaseHelper in both cases. On
     * an IOException the trace is printed and no helper is set up.
     */
    public void initLocalDatabase(SdcardFileUtil sdcardFileUtil) {
        if (SystemUtil.isFiveVersion()) {
            try {
                String path = "db/" + SharedPreference.getAccount() + "/anyshare.db";
                File file = sdcardFileUtil.creatSDFile(path);
                DatabaseManager.getInstance(activityContext, file.getAbsolutePath());
                CacheDatabaseHelper.getInstance(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String path = "db/" + SharedPreference.getAccount() + "/anyshare.db";
                File file = sdcardFileUtil.creatSDFile(path);
                SqliteUtil.getInstance(file.getAbsolutePath());
                CacheDatabaseHelper.getInstance(file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only when a root-level anyshare.db exists. It then turns the lock off, resets
     * isFirstLogin, clears the account cache, and deletes the root database and journal plus the
     * account's database and journal. Without the root file nothing changes, even if account files
     * exist.
     */
    private void clearOldDatabases(SdcardFileUtil sdcardFileUtil, String account) {
        File oldDatabase = sdcardFileUtil.checkSDFileExist("anyshare.db");
        File oldJournal = sdcardFileUtil.checkSDFileExist("anyshare.db-journal");
        File newDatabase = sdcardFileUtil.checkSDFileExist("db/" + account + "/anyshare.db");
        File newJournal = sdcardFileUtil.checkSDFileExist("db/" + account + "/anyshare.db-journal");
        // 不为空，清空存储信息
        if (oldDatabase != null && oldDatabase.exists()) {
            // 清空Kv缓存
            SharedPreference.setLock(false);
            SharedPreference.putBoolean("isFirstLogin", false);
            ObjectCache.getInstance().clearAccountCache();
            // 清空数据库
            oldDatabase.delete();
            if (oldJournal != null && oldJournal.exists()) {
                oldJournal.delete();
            }
            if (newDatabase != null && newDatabase.exists()) {
                newDatabase.delete();
            }
            if (newJournal != null && newJournal.exists()) {
                newJournal.delete();
            }
        }
    }
}
