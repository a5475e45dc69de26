package com.lanmeto.anyshare.zfive.setting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import com.alibaba.android.arouter.launcher.ARouter;

import org.greenrobot.eventbus.EventBus;

import com.lanmeto.anyshare.AppStartActivity;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.account.db.AccountDb;
import com.lanmeto.anyshare.backupsettings.WifiSetupStore;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.messagelist.MessagePresenter;
import com.lanmeto.libcommon.utils.GlideCacheUtil;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_ANLockActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient;
import com.lanmeto.libcommon.docapi.FileTransferClient;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.docapi.MessageClient;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.QuotaInfo;
import com.lanmeto.libcommon.utils.BadgeUtil;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.Five_BadgeView;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

/**
 * 参数设置界面
 *
 */


public class Five_SettingFragment extends Five_BaseFragment {
    private static final int MSG_UPDATE_CACHE = 1001;
    private static final int MSG_UPDATE_WIFI = 1002;

    @BindView(R.id.iv_user)
    public ImageView iv_user;

    @BindView(R.id.tv_personal_account)
    public Five_ASTextView tv_personal_account;

    @BindView(R.id.tv_gesture_state)
    public Five_ASTextView tv_gesture_state;
    @BindView(R.id.finger_gesture_password)
    public Five_ASTextView finger_gesture_password;

    @BindView(R.id.tv_version_information)
    public Five_ASTextView tv_version_information;

    @BindView(R.id.tv_cache_total)
    public Five_ASTextView tv_cache_total;

    @BindView(R.id.tv_personal_name)
    public Five_ASTextView tv_personal_name;

    @BindView(R.id.tv_userquota)
    public Five_ASTextView tv_userquota;

    @BindView(R.id.pb_userquota)
    public ProgressBar pb_userquota;

    @BindView(R.id.ll_clear_cache)
    public LinearLayout ll_clear_cache;

    @BindView(R.id.cb_personal_setting_wifi)
    public CheckBox cb_personal_setting_wifi;

    @BindView(R.id.rl_mymessage_sum)
    public RelativeLayout rl_mymessage_sum;

    private FileApiClient infoLoader;
    private LoginClient sessionManager;
    private FileCacheManager cacheCleaner;
    private AccountDb logoutCleaner;
    private MessageClient unreadPoller;

    private WifiSetupStore wifiSettingManager;

    private String tokenId, userId, quotaFormat;

    private Resources resources;

    private int quotaPercent;
    private Five_BadgeView unreadBadge;
    private com.lanmeto.libcommon.zfive.util.FileCacheManager sizeFormatter;
    private boolean clearingCache = false;

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CACHE:
                    String tips = String.format(ResourceUtil.getString(R.string.system_current_cache, context), getCacheSizeText());
                    tv_cache_total.setText(tips);
                    break;
                case MSG_UPDATE_WIFI:
                    boolean wifiOnly = (boolean) msg.obj;
                    cb_personal_setting_wifi.setChecked(wifiOnly);
                    break;
            }
        }
    };

    // 显示后台线程计算出的缓存大小
    public Handler cacheSizeHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String cacheTip = (String) msg.obj;
            tv_cache_total.setText(cacheTip);
        }
    };

    @Override
    protected View createView() {
        View rootView = View.inflate(activity, R.layout.zfive_fragment_setting, null);
        tokenId = AppPreferences.getTokenId(context);
        userId = AppPreferences.getUserId(context);
        return rootView;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initData() {
        ARouter.getInstance().inject(this);

        resources = context.getResources();
        tv_version_information.setText(R.string.five_versionName);
        wifiSettingManager = wifiSettingManager == null ? new WifiSetupStore(context) : wifiSettingManager;
        if (!wifiSettingManager.hasUser(userId)) {
            wifiSettingManager.insert(userId, true, true);
        }

        cb_personal_setting_wifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiSetupStore wsm = new WifiSetupStore(context);
                boolean wifiOnly = wsm.isWifiOnly(AppPreferences.getUserId(context));
                if (wifiOnly) {
                    CommonDialog.Builder builder = new CommonDialog.Builder(context ,
                            -1,
                            -1,
                            context.getResources().getColor(R.color.icon_color),
                            -1,
                            null);
                    builder.setMessage(resources.getString(R.string.dialog_message_wifi));
                    builder.setTitle(resources.getString(R.string.dialog_title_prompt));
                    builder.setPositiveButton(resources.getString(R.string.dialog_button_sure),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    sendWifiChangeBroadcast(false);
                                    wifiSettingManager.setWifiOnly(userId, false);

                                }
                            });

                    builder.setNegativeButton(resources.getString(R.string.dialog_button_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    cb_personal_setting_wifi.setChecked(true);
                                }
                            });
                    builder.setCancelable(false);
                    builder.setCanceledOnTouchOutside(false);
                    builder.create().show();
                } else {
                    sendWifiChangeBroadcast(true);
                    wifiSettingManager.setWifiOnly(userId, true);
                }
            }
        });

        BackupImgManager.getInstance().ensureSettings();

        unreadBadge = new Five_BadgeView(context, rl_mymessage_sum);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP && ImageUtils.isFingerprintAvailable(FingerprintManagerCompat.from(context), context)) {
            finger_gesture_password.setText(ResourceUtil.getString(R.string.lock_finger_gesture_password, context));
        }
    }

    @OnClick({R.id.rl_gesture_password, R.id.rl_backup_set, R.id.rl_mymessage, R.id.tv_outapp, R.id.ll_personal_userinfo,R.id.rl_language_set, R.id.ll_clear_cache})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.rl_gesture_password:
                openGesturePassword();
                break;
            case R.id.rl_backup_set:
                openBackupSet();
                break;
            case R.id.tv_outapp:
                showLogoutDialog();
                break;
            case R.id.ll_personal_userinfo:
                openPersonalInfo();
                break;
            case R.id.rl_language_set:
                openLanguageSet();
                break;
            case R.id.rl_mymessage:
                openShareMessages();
                break;
            case R.id.ll_clear_cache:
                if (!clearingCache) {
                    showClearCacheDialog();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {

        infoLoader = null;
        sizeFormatter = null;
        wifiSettingManager = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_gesture_state.setText(AppPreferences.isEasyLock(context) ? resources.getString(R.string.setting_gesture_on) :
                resources.getString(R.string.setting_gesture_off));

        unreadPoller = unreadPoller == null ?
                new MessageClient(context, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context))
                : unreadPoller;

        MessagePresenter.loadUnreadCount(context, unreadPoller, new MessagePresenter.UnreadCountListener() {
            @Override
            public void onCount(int count) {
                AppPreferences.setIntValue("unread_message_num", count, context);
                updateUnreadCount(AppPreferences.getIntValue("unread_message_num", 0, context));
            }
        });
        updateUnreadCount(AppPreferences.getIntValue("unread_message_num", 0, context));
    }

    @Override
    protected void onFragmentVisible() {
        infoLoader = infoLoader == null ?
                new FileApiClient(context, userId, tokenId, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context))
                : infoLoader;
        sessionManager = sessionManager == null ?
                new LoginClient(context, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context))
                : sessionManager;

        cacheCleaner = cacheCleaner == null ? new FileCacheManager(context) : cacheCleaner;
        sizeFormatter = sizeFormatter == null ? new com.lanmeto.libcommon.zfive.util.FileCacheManager(context) : sizeFormatter;

        String username = AppPreferences.getStringValue("account", "", context);
        tv_personal_account.setText(username);

        String realName = AppPreferences.getStringValue("username", "", context);
        tv_personal_name.setText(realName);

        boolean wifiOnly = wifiSettingManager.isWifiOnly(userId);
        cb_personal_setting_wifi.setChecked(wifiOnly);
        tv_gesture_state.setText(AppPreferences.isEasyLock(context) ? resources.getString(R.string.setting_gesture_on) :
                resources.getString(R.string.setting_gesture_off));

        if (TextUtils.isEmpty(quotaFormat)) {
            quotaFormat = getResources().getString(R.string.fragment_personal_seting);
            quotaPercent = 0;
        }

        updateQuota(AppPreferences.getUsedQuota(context), AppPreferences.getTotalQuota(context));
        loadAccountInfo();

        new Thread(){
            @Override
            public void run() {
                super.run();
                String tips = String.format(getResources().getString(R.string.system_current_cache), getCacheSizeText());
                Message message=Message.obtain();
                message.obj=tips;
                cacheSizeHandler.sendMessage(message);
            }
        }.start();

        unreadPoller = unreadPoller == null ?
                new MessageClient(context, AppPreferences.getDomain(context), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context))
                : unreadPoller;

        MessagePresenter.loadUnreadCount(context, unreadPoller, new MessagePresenter.UnreadCountListener() {
            @Override
            public void onCount(int count) {
                AppPreferences.setIntValue("unread_message_num", count, context);
                updateUnreadCount(AppPreferences.getIntValue("unread_message_num", 0, context));
            }
        });
        updateUnreadCount(AppPreferences.getIntValue("unread_message_num", 0, context));
    }

    private void openShareMessages() {
        Intent intent = new Intent(context, Five_ShareMessageActivity.class);
        startActivity(intent);

        if (activity instanceof Five_MainActivity) {
            ((Five_MainActivity) activity).closeMenu();
        }
    }

    private void sendWifiChangeBroadcast(boolean wifiOnly) {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            Intent intent1 = new Intent("com.lanmeto.anyshare.wifi_setting_change_action");
            intent1.putExtra("wifi_only", wifiOnly);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
        }
    }

    private void showLogoutDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(context ,
                -1,
                -1,
                context.getResources().getColor(R.color.icon_color),
                -1,
                null);

        builder.setMessage(resources.getString(R.string.dialog_message_outlogin));
        builder.setTitle(resources.getString(R.string.dialog_title_out));
        builder.setNegativeButton(resources.getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(resources.getString(R.string.dialog_button_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GlideCacheUtil.getInstance().clearImageAllCache(context);

                        AppPreferences.setIntValue("token_expires", -1, context);
                        sessionManager.logout(context);
                        AppPreferences.setEasyLock(context, false);
                        AppPreferences.setFingerLock(context, false);

                        logoutCleaner = new AccountDb(context);
                        logoutCleaner.updatePin(AppPreferences.getAccount(context), AppPreferences.getDomain(context), "");
                        logoutCleaner.updateLock(AppPreferences.getAccount(context), AppPreferences.getDomain(context), 0);

                        logoutCleaner.init();
                        AppPreferences.setUserId(context, "");
                        AppPreferences.setStringValue("useremail", "", context);
                        AppPreferences.setStringValue("username", "", context);
                        AppPreferences.setIntValue("usertype", 1, context);
                        AppPreferences.setStringValue("depid", "", context);
                        AppPreferences.setStringValue("departmentName", "", context);
                        AppPreferences.setIntValue("unread_message_num", 0, context);
                        BadgeUtil.setBadgeCount(0);

                        clearAllTransfers();
                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.CANCEL_PENDING_TRANSFERS));
                        clearCommonHistory();
                        cacheCleaner.clearCache();
                        uiHandler.sendEmptyMessage(MSG_UPDATE_CACHE);
                        BackupImgManager.getInstance().disconnect();

                        if (FileTransferClient.uploadRetryFlag) {
                            UploadManager.getInstance().unbind();
                            DownloadManager.getInstance().unbind();
                        } else {
                            DownloadManager.getInstance().unbind();
                            UploadManager.getInstance().unbind();
                        }

                        Intent intent = new Intent(context, AppStartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }

    private void showClearCacheDialog() {
        GlideCacheUtil.getInstance().clearImageAllCache(context);

        clearingCache = true;
        CommonDialog.Builder builder = new CommonDialog.Builder(context ,
                -1,
                -1,
                context.getResources().getColor(R.color.icon_color),
                -1,
                null);
        builder.setMessage(resources.getString(R.string.dialog_message_clear_cache));
        builder.setTitle(resources.getString(R.string.dialog_title_prompt));
        builder.setPositiveButton(resources.getString(R.string.dialog_button_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DownloadManager.getInstance().start();
                        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT));
                        clearCommonHistory();


                        new Thread() {
                            @Override
                            public void run() {
                                cacheCleaner.clearCache();
                                uiHandler.sendEmptyMessage(MSG_UPDATE_CACHE);
                                super.run();
                            }
                        }.start();

                        EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.CANCEL_PENDING_TRANSFERS));
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.dialog_button_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCanceledOnTouchOutside(false);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface de) {
                clearingCache = false;
            }
        });
        builder.create().show();
    }

    private String getCacheSizeText() {
        String account = AppPreferences.getStringValue("account", "defualt", context);
        long cacheSize = sizeFormatter.getCacheFileSize(account);
        return com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(cacheSize);
    }

    public void clearCommonHistory() {
        HistoryDbHelper dbHelper = new HistoryDbHelper(context);
        dbHelper.clearItems();
    }

    public void clearAllTransfers() {
        DownloadManager.getInstance().start();
        UploadManager.getInstance().start();
        BackupImgManager.getInstance().clearTasks();
        EventBus.getDefault().post(
                new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT));
    }

    private void loadAccountInfo() {
        infoLoader.getUserQuota(new FileApiClient.QuotaCallback() {
            @Override
            public void onSuccess(QuotaInfo info) {
                AppPreferences.setUsedQuota(context, info.totalUsed);
                AppPreferences.setTotalQuota(context, info.totalQuota);
                updateQuota(info.totalUsed, info.totalQuota);
            }

            @Override
            public void onFailure(Exception ex, String procedure) {
            }
        });
    }

    private void openGesturePassword() {
        Intent intent = new Intent(context, Five_ANLockActivity.class);
        startActivityForResult(intent, 0x1131);

        if (activity instanceof Five_MainActivity) {
            ((Five_MainActivity) activity).closeMenu();
        }
    }

    private void openBackupSet() {
        Intent intent = new Intent(context, Five_BackupSetActivity.class);
        startActivity(intent);

        if (activity instanceof Five_MainActivity) {
            ((Five_MainActivity) activity).closeMenu();
        }
    }

    private void openLanguageSet() {
        ARouter.getInstance().build("/personal/LanguageSetActivity").navigation();

        if (activity instanceof Five_MainActivity) {
            ((Five_MainActivity) activity).closeMenu();
        }
    }

    private void openPersonalInfo() {
        Intent intent = new Intent(context, Five_PersonalActivity.class);
        startActivity(intent);

        if (activity instanceof Five_MainActivity) {
            ((Five_MainActivity) activity).closeMenu();
        }
    }

    public void updateUnreadCount(int unreadCount) {
        EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.UNREAD_COUNT_CHANGED, unreadCount));
        updateUnreadBadge(unreadCount);
        BadgeUtil.setBadgeCount(unreadCount);
    }

    /**
     * 更新容量显示范围
     *
     * @param used  已用容量
     * @param total 总容量
     */
    public void updateQuota(long used, long total) {
        if (total != 0) {
            float tmp = (float) used / (float) total * 100;
            String quotaUsedStr = com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(used);
            String quotaTotalStr = com.lanmeto.libcommon.zfive.util.FileCacheManager.formatFileSizeDecimal(total);
            String quotaString = String.format(quotaFormat, quotaUsedStr, quotaTotalStr);
            tv_userquota.setText(quotaString);

            if (tmp < 1f) {
                quotaPercent = tmp == 0 ? 0 : 1;
            } else {
                quotaPercent = (int) tmp;
            }
            pb_userquota.setProgress(quotaPercent);
        } else {
            String quotaUsedStr = "0KB";
            String quotaTotalStr = "0KB";
            String quotaString = String.format(quotaFormat, quotaUsedStr, quotaTotalStr);
            tv_userquota.setText(quotaString);
            quotaPercent = 0;
            pb_userquota.setProgress(quotaPercent);
        }
    }

    public void updateUnreadBadge(int unreadCount) {
        if (unreadCount > 0) {
            if (unreadCount > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText(unreadCount + "");
            }
            unreadBadge.setTextSize(12);
            unreadBadge.setTextColor(Color.WHITE);
            unreadBadge.setBadgePosition(2);
            unreadBadge.setAlpha((float) 1);
            unreadBadge.setBadgeMargin(0, 5);
            unreadBadge.setBadgeBackgroundColor(getResources().getColor(R.color.icon_color));
            unreadBadge.show();
        } else {
            unreadBadge.hide();
        }

    }

    public void updateWifiSetting(boolean wifiOnly) {
        wifiSettingManager = wifiSettingManager == null ? new WifiSetupStore(context) : wifiSettingManager;
        wifiSettingManager.setWifiOnly(userId, wifiOnly);

        uiHandler.removeMessages(MSG_UPDATE_WIFI);
        Message msg = uiHandler.obtainMessage(MSG_UPDATE_WIFI);
        msg.obj = wifiOnly;
        uiHandler.sendMessage(msg);
    }
}
