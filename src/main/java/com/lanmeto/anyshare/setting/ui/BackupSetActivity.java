/*
 * Runs the image backup settings screen. The backup switch turns backup on or off through the
 * ImgBackupManager singleton, and a second switch, shown only while backup is on, limits backup to
 * Wi-Fi. Turning backup on needs a confirmation, then an online user lookup that refuses frozen
 * users, then a check of the user's backup folders before backup starts or resumes. A frozen user,
 * a lost network or a failed folder lookup goes through resetBackupSwitch. Turning backup off
 * forces Wi-Fi only back on, sets backup status 4 and posts FileEvent(7) on EventBus.
 */
package com.lanmeto.anyshare.setting.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.global.AppConfig;
import com.lanmeto.anyshare.global.AppEvent;
import com.lanmeto.anyshare.imgbackup.logic.BackupImgUtils;
import com.lanmeto.anyshare.imgbackup.logic.ImgBackupManager;
import com.lanmeto.anyshare.imgbackup.ui.SelectImageBackupActivity;
import com.lanmeto.anyshare.util.NetworkUtils;
import com.lanmeto.anyshare.util.ToastUtil;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.bean.login.UserInfo;
import com.example.asacpubliclibrary.client.AuthClient;
import com.example.asacpubliclibrary.client.FolderClient;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.greenrobot.eventbus.EventBus;

/**
 * 图像备份设置界面
 */
public class BackupSetActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private ASTextView titleView;
    @ViewInject(R.id.cb_backup_switch)
    private CheckBox backupSwitch;
    @ViewInject(R.id.rl_only_wifi)
    private RelativeLayout onlyWifiLayout;
    @ViewInject(R.id.cb_only_wifi_switch)
    private CheckBox onlyWifiSwitch;

    private BackupImgUtils backupImgUtils;
    /**
     * Built with the user id, token, host and two service addresses from preferences; backupImages
     * passes it to each queryFolder call.
     */
    private FolderClient shareClient;
    private AuthClient userInfoClient;

    /**
     * username gives the path of the user's backup folder, and accountId is the key for whether
     * that folder still needs checking.
     */
    private String username;
    private String accountId;

    @Override
    public View createContentView() {
        View view = View.inflate(context, R.layout.activity_backup_set, null);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void initViews() {

        titleView.setText(ResourceUtil.getString(R.string.backup_img_title, context));

        accountId = PrefsUtil.getUserId(context);
        shareClient = new FolderClient(context, accountId,
                PrefsUtil.getTokenId(context),
                PrefsUtil.getHost(context),
                PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context),
                PrefsUtil.getString("efast", AppConfig.DEFAULT_EFAST, context));

        userInfoClient = new AuthClient(context,
                PrefsUtil.getHost(context),
                PrefsUtil.getString("eacp", AppConfig.DEFAULT_EACP, context));

        backupImgUtils = new BackupImgUtils(context);

        username = PrefsUtil.getString("username", "", context);

        // Both switches are set from the stored state before any listener is attached, so
        // restoring them neither opens the dialog nor changes any setting.
        boolean isBackup = ImgBackupManager.getInstance().isBackupOn();
        backupSwitch.setChecked(isBackup);
        boolean isOnlyWifi = ImgBackupManager.getInstance().isOnlyWifi();
        onlyWifiSwitch.setChecked(isOnlyWifi);
        setOnlyWifiVisible(isBackup);

        // Only turning the switch on while backup is stored as off takes the confirmation path.
        // Every other change, including the setChecked(false) calls from the cancel button and
        // resetBackupSwitch, runs the turn-off branch.
        backupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                VdsAgent.onCheckedChanged(this, compoundButton, isCheck);

                // 备份未开启时打开开关，先弹框确认
                if (!ImgBackupManager.getInstance().isBackupOn() && isCheck) {
                    // With cancel and outside touches disabled, the user has to pick one of the
                    // two buttons, so the switch ends up either confirmed or unchecked.
                    CustomDialog.Builder builder = new CustomDialog.Builder(context, -1, -1, -1, -1, null);
                    builder.setMessage(ResourceUtil.getString(R.string.backup_img_dialog_message, context));
                    builder.setTitle(ResourceUtil.getString(R.string.dialog_title_prompt, context));
                    builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, context),
                    new android.content.DialogInterface.OnClickListener(){
                        @Override
                        @Instrumented
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);

                            dialog.dismiss();

                            // Backup is stored as on before the network and folder checks, so a
                            // later failure has to undo it through resetBackupSwitch.
                            ImgBackupManager.getInstance().setBackupOn(true);
                            setOnlyWifiVisible(true);

                            clearUserDataAndRestart();
                        }
                    });
                    builder.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel, context),
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                @Instrumented
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    VdsAgent.onClick(this, dialog, which);

                                    dialog.dismiss();
                                    // Unchecking here re-enters this listener with backup off, so
                                    // the turn-off branch also resets the Wi-Fi option and the
                                    // status.
                                    backupSwitch.setChecked(false);
                                }
                            });
                    builder.setCanceledOnTouchOutside(false);
                    builder.setCancelable(false);
                    builder.create().show();

                } else {
                    // Turning backup off also sets Wi-Fi only back to true, both on screen and in
                    // the manager, sets backup status 4 and posts FileEvent(7) on the default
                    // EventBus.
                    ImgBackupManager.getInstance().setBackupOn(false);
                    setOnlyWifiVisible(false);
                    onlyWifiSwitch.setChecked(true);
                    ImgBackupManager.getInstance().setOnlyWifi(true);
                    ImgBackupManager.getInstance().setBackupStatus(4);
                    EventBus.getDefault().post(new AppEvent.FileEvent(7));
                }
            }
        });

        onlyWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                VdsAgent.onCheckedChanged(this, compoundButton, isCheck);
                // Stores the choice first, then notifyWifiOnlyChanged may broadcast it.
                ImgBackupManager.getInstance().setOnlyWifi(isCheck);
                notifyWifiOnlyChanged(isCheck);
            }
        });
    }

    /**
     * 开启备份前检查用户是否被冻结，未冻结则开始备份
     */
    public void clearUserDataAndRestart() {
        // Without a network, backup is not started and the switch is reset; with one, the user
        // record is fetched first.
        if (NetworkUtils.isNetworkConnected(context)) {
            userInfoClient.getUserInfo(PrefsUtil.getUserId(context),
                    PrefsUtil.getTokenId(context),
                    new AuthClient.UserInfoCallback() {
                        @Override
                        public void onSuccess(UserInfo userInfo) {
                            // Only a user record reporting freezestatus blocks backup; a null
                            // record or a failed request both go on to backupImages.
                            if (userInfo != null && userInfo.freezestatus) {
                                resetBackupSwitch();
                                String text = ResourceUtil.getString(R.string.backup_im_no_open_the_user_has_been_frozen, context);
                                ToastUtil.show(context, text);
                            } else {
                                //备份图片
                                backupImages();
                            }
                        }

                        @Override
                        public void onError(Exception e, String s) {
                            backupImages();
                        }
                    });
        } else {
            resetBackupSwitch();
        }
    }

    /**
     * 查询备份文件夹并开始备份
     */
    public void backupImages() { // 备份文件夹尚未校验
        // needCheckBackupFolder chooses between the full folder lookup and resuming straight away.
        if (PrefsUtil.needCheckBackupFolder(context, accountId)) {
            if (NetworkUtils.isNetworkConnected(context)) {
                // First looks up the user's folder by username and stores its docid, then looks up
                // a fixed subfolder under it. The manager is initialised and a full backup started
                // only after that second step.
                backupImgUtils.queryFolder(shareClient, username, true, true, new BackupImgUtils.FolderOperationCallback() {
                    @Override
                    public void onFolderReady(ANObjectItem anObjectItem) {
                        PrefsUtil.saveUserDocId(context, anObjectItem.docid, PrefsUtil.getUserId(context));
                        backupImgUtils.queryFolder(shareClient, username + "/\u6211\u7684\u76f8\u518c", false, true, new BackupImgUtils.FolderOperationCallback() {
                            @Override
                            public void onFolderReady(ANObjectItem anObjectItem) {
                                // A size above -1 stores an empty album id, while -1 or less
                                // stores the found docid; for example, size 0 saves "" and size -1
                                // saves the docid. Both paths then call init and
                                // startBackup(true).
                                if (anObjectItem.size > -1) {
                                    PrefsUtil.saveAlbumDocId(context, "", PrefsUtil.getUserId(context));
                                    ImgBackupManager.getInstance().init(context);
                                    ImgBackupManager.getInstance().startBackup(true);
                                } else {
                                    PrefsUtil.saveAlbumDocId(context, anObjectItem.docid, PrefsUtil.getUserId(context));
                                    ImgBackupManager.getInstance().init(context);
                                    ImgBackupManager.getInstance().startBackup(true);
                                }
                            }

                            @Override
                            public void onSkipped() {
                                PrefsUtil.saveAlbumDocId(context, "", PrefsUtil.getUserId(context));
                                ImgBackupManager.getInstance().init(context);
                                ImgBackupManager.getInstance().startBackup(true);
                            }

                            @Override
                            public void onFailed() {
                                resetBackupSwitch();
                            }
                        });
                    }

                    @Override
                    public void onSkipped() {
                    }

                    @Override
                    public void onFailed() {
                        resetBackupSwitch();
                    }
                });
            } else {//没有网络
                resetBackupSwitch();
            }
        } else {// 备份文件夹已校验过
            // When the folders were already checked, the manager is initialised and resumeBackup
            // continues the backup instead of starting a new one.
            ImgBackupManager.getInstance().init(context);
            ImgBackupManager.getInstance().resumeBackup();
        }

    }

    /**
     * If the switch is checked, unchecking it fires the listener's turn-off branch first, which
     * already stores backup as off, resets Wi-Fi only and posts the event; the next two lines then
     * repeat the off state.
     */
    private void resetBackupSwitch() {
        backupSwitch.setChecked(false);
        ImgBackupManager.getInstance().setBackupOn(false);
        setOnlyWifiVisible(false);
    }

    @OnClick({
            R.id.ll_back,
            R.id.rl_backup_select
    })
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.rl_backup_select:
                // Opens the selection screen. The cast needs context to be a BackupSetActivity,
                // and playEnterAnimation runs after startActivity.
                startActivity(new Intent(context, SelectImageBackupActivity.class));
                ((BackupSetActivity) context).playEnterAnimation();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }


    /**
     * 是否显示仅WiFi选项
     *
     * @param isVisble true 显示
     */
    private void setOnlyWifiVisible(boolean isVisble) {
        if (isVisble) {
            onlyWifiLayout.setVisibility(View.VISIBLE);
        } else
            onlyWifiLayout.setVisibility(View.GONE);

    }

    private void notifyWifiOnlyChanged(boolean isOnlyWifi) {
        // The broadcast goes out only while Wi-Fi is connected, with wifi_only carrying the new
        // value; otherwise the change is only stored.
        if (NetworkUtils.isWifiConnected(context)) {
            Intent intent = new Intent("com.lanmeto.anyshare.imgbackup_wifi_setting_change_action");
            intent.putExtra("wifi_only", isOnlyWifi);
            context.sendBroadcast(intent);
        }

    }


}
