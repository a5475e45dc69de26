/*
 * Backs the photo and video auto-backup settings screen: three check boxes drive BackupImgManager,
 * whose state is read in initView to set the boxes before their listeners are attached. Turning a
 * type on asks for storage permission and a confirmation. Then startBackup checks the network and
 * whether the account is frozen, and beginBackup either resumes backup or, on a user's first
 * backup, walks AlbumBackupCallback and AlbumCreateCallback to prepare cloud folders. Turning a
 * type off, or any failure routed to disableBackup, unchecks its box, and the wifi-only row hides
 * once neither type is backing up.
 */
package com.lanmeto.anyshare.zfive.setting.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupMediaScanner;
import com.lanmeto.anyshare.zfive.util.ImageUtils;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.LoginClient;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.thread.WorkThread;
import com.lanmeto.libcommon.zfive.bean.login.Five_UserInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

/**
 * 照片移动备份
 */
public class Five_BackupSetActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;
    @BindView(R.id.cb_backup_switch)
    public CheckBox cb_backup_switch;
    @BindView(R.id.cb_backup_video_switch)
    public CheckBox cb_backup_video_switch;
    @BindView(R.id.rl_only_wifi)
    public RelativeLayout rl_only_wifi;
    @BindView(R.id.cb_only_wifi_switch)
    public CheckBox cb_only_wifi_switch;
    /**
     * The client, scanner and user name are package-visible so the two callbacks can reach them
     * through the activity; all are created in initView, so no backup call may run before it.
     */
    SearchClient cloudSession;
    private LoginClient userInfoLoader;
    BackupMediaScanner albumSyncer;
    String userName;
    private String userId;

    /**
     * 关闭指定类型的备份,两种类型都关闭时隐藏仅wifi选项
     *
     * @param type "image" 或 "video"
     */
    final void disableBackup(String type) {
        // Failure paths from startBackup, beginBackup and both callbacks route here, so the
        // loading dialog is closed in one place.
        cancelLoadingDialog();
        if ("image".equals(type)) {
            // Unchecking a box that was checked fires its listener's switch-off branch, so that
            // branch's manager calls also run.
            cb_backup_switch.setChecked(false);
            WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(false, "image"));
        }
        if ("video".equals(type)) {
            cb_backup_video_switch.setChecked(false);
            WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(false, "video"));
        }
        // The row hides only when the manager reports neither type backing up; hiding it also
        // writes the backup-start flag, see setWifiOnlyVisible.
        boolean backingImage = BackupImgManager.getInstance().isTypeBackingUp("image");
        boolean backingVideo = BackupImgManager.getInstance().isTypeBackingUp("video");
        if (!backingImage && !backingVideo) {
            setWifiOnlyVisible(false);
        }
    }

    /**
     * Notifies local receivers of the wifi-only choice, but only while a mobile-data connection is
     * active; on wifi or offline nothing is sent. Receivers must match this action string and the
     * wifi_only extra.
     */
    private void sendWifiOnlyBroadcast(boolean wifiOnly) {
        if (NetworkUtils2.isMobileConnected(activityContext)) {
            Intent intent = new Intent("com.lanmeto.anyshare.imgbackup_wifi_setting_change_action");
            intent.putExtra("wifi_only", wifiOnly);
            LocalBroadcastManager.getInstance(activityContext).sendBroadcast(intent);
        }
    }

    /**
     * Hiding the row also stores true through AppPreferences.setBackupStart for the current user,
     * so every caller that hides it writes that flag, including initView when both types are off.
     */
    private void setWifiOnlyVisible(boolean visible) {
        if (visible) {
            rl_only_wifi.setVisibility(View.VISIBLE);
        } else {
            rl_only_wifi.setVisibility(View.GONE);
            AppPreferences.setBackupStart(activityContext, AppPreferences.getUserId(activityContext), true);
        }
    }

    /**
     * 检查用户是否被冻结后开始备份
     */
    public void startBackup(final String type) {
        // Without a network the type is switched off at once. With one, the account is looked up:
        // a frozen account disables the type and shows a toast, while a null result or a failed
        // lookup still goes on to beginBackup, so a lookup error does not block backup.
        if (NetworkUtils2.isNetworkAvailable(activityContext)) {
            userInfoLoader.getUserInfo(AppPreferences.getUserId(activityContext), AppPreferences.getTokenId(activityContext), new LoginClient.UserInfoCallback() {

                @Override
                public void onSuccess(Five_UserInfo userInfo) {
                    if (userInfo != null && userInfo.freezestatus) {//用户已被冻结
                        disableBackup(type);
                        String content = ResourceUtil.getString(R.string.backup_im_no_open_the_user_has_been_frozen, activityContext);
                        ToastUtils2.showToast(activityContext, content);
                    } else {
                        beginBackup(type);
                    }
                }

                @Override
                public void onFailure(Exception ex, String message) {
                    beginBackup(type);
                }
            });
        } else {
            disableBackup(type);
        }
    }

    /**
     * A user's first backup must prepare cloud folders first: ensureBackupFolder on the user name
     * hands off to AlbumBackupCallback, which makes the album subfolder, and then
     * AlbumCreateCallback enables the type. Later backups skip that step and just connect and
     * start the manager. The loading dialog is closed here only on the later path; on the first
     * path the callbacks or disableBackup close it.
     */
    public void beginBackup(String type) {
        if (AppPreferences.isFirstBackup(activityContext, userId)) {
            if (NetworkUtils2.isNetworkAvailable(activityContext)) {
                albumSyncer.ensureBackupFolder(cloudSession, userName, true, true, new AlbumBackupCallback(this, type));
            } else {
                disableBackup(type);
            }
        } else {
            BackupImgManager.getInstance().connect(activityContext);
            BackupImgManager.getInstance().startBackup(true);
            cancelLoadingDialog();
        }
    }

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.zfive_activity_backup_set, null);
    }

    @OnClick({R.id.ll_back})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void initView() {
        tv_title.setText(ResourceUtil.getString(R.string.backup_img_title, activityContext));
        // userId is read once here for beginBackup's first-backup check, while the other calls
        // read the id from AppPreferences again.
        userId = AppPreferences.getUserId(activityContext);
        // The ports come from the eacp and efast preferences, with TransportConfig defaults; the
        // same domain and eacp port feed the login client below.
        cloudSession = new SearchClient(activityContext, userId, AppPreferences.getTokenId(activityContext), AppPreferences.getDomain(activityContext), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
        userInfoLoader = new LoginClient(activityContext, AppPreferences.getDomain(activityContext), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext));
        albumSyncer = new BackupMediaScanner(activityContext);
        userName = AppPreferences.getStringValue("username", "", activityContext);

        //刷新界面的显示
        BackupImgManager.getInstance().ensureSettings();
        // The boxes are set before any listener is attached below, so restoring the saved state
        // starts no dialog and no manager call.
        boolean switchOn = BackupImgManager.getInstance().isTypeBackingUp("image");
        cb_backup_switch.setChecked(switchOn);
        boolean videoSwitchOn = BackupImgManager.getInstance().isTypeBackingUp("video");
        cb_backup_video_switch.setChecked(videoSwitchOn);
        // The wifi-only box mirrors isWifiOnly.
        cb_only_wifi_switch.setChecked(BackupImgManager.getInstance().isWifiOnly());
        // The wifi-only row is visible when at least one type is on; when both are off it hides
        // and writes the backup-start flag.
        setWifiOnlyVisible(switchOn || videoSwitchOn);

        //照片备份开关
        cb_backup_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The confirm dialog is shown when the box turns on. Every other change takes the
                // switch-off branch.
                if (isChecked) {// 开启自动备份
                    // Without storage permission the box is unchecked again, which runs this
                    // listener once more through the switch-off branch.
                    if (!ImageUtils.hasPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ImageUtils.showPermissionDialog(activityContext, null, 4);
                        cb_backup_switch.setChecked(false);
                    } else {
                        //弹出dialog
                        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, -1, -1, activityContext.getResources().getColor(R.color.icon_color), -1, null);
                        builder.setMessage(ResourceUtil.getString(R.string.backup_img_dialog_message, activityContext));
                        builder.setTitle(ResourceUtil.getString(R.string.dialog_title_prompt, activityContext));
                        builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, activityContext),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming enables the image type on the worker thread
                                        // and shows the wifi row before startBackup; the loading
                                        // dialog stays up until the backup chain closes it.
                                        showLoadingDialog();
                                        dialog.dismiss();
                                        WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(true, "image"));
                                        setWifiOnlyVisible(true);
                                        startBackup("image");
                                    }
                                });
                        builder.setNegativeButton(
                                ResourceUtil.getString(R.string.dialog_button_cancel, activityContext),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        // Cancelling unchecks the box, which re-enters this
                                        // listener through the switch-off branch and disables the
                                        // image type.
                                        cb_backup_switch.setChecked(false);
                                    }
                                });
                        // The dialog can only be left through its two buttons, so the box never
                        // stays checked without a choice being made.
                        builder.setCancelable(false);
                        builder.setCanceledOnTouchOutside(false);
                        CommonDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    // 关闭自动备份
                    WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(false, "image"));
                    // vb tells whether video backup is still on. If it is, the row stays, the task
                    // state is set to 0 and startBackup(true) is called. If it is not, wifi-only
                    // is forced back on, the task list reloads, state 4 is set and an EventBus
                    // event hides the transport dot.
                    boolean vb = cb_backup_video_switch.isChecked();
                    setWifiOnlyVisible(vb);
                    if (!vb) {
                        cb_only_wifi_switch.setChecked(true);
                        WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setWifiOnly(true));
                        BackupImgManager.getInstance().reloadTaskList();
                        BackupImgManager.getInstance().updateTaskState(4);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT));
                    } else {
                        BackupImgManager.getInstance().updateTaskState(0);
                        BackupImgManager.getInstance().startBackup(true);
                    }
                }
            }
        });
        // Mirrors the image listener with "video" and the video dialog message. Its switch-off
        // branch checks the image box instead, so either listener hides the row and forces
        // wifi-only only when the other type is also off.
        cb_backup_video_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {// 开启自动备份
                    if (!ImageUtils.hasPermission(activityContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ImageUtils.showPermissionDialog(activityContext, null, 4);
                        cb_backup_video_switch.setChecked(false);
                    } else {
                        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, -1, -1, activityContext.getResources().getColor(R.color.icon_color), -1, null);
                        builder.setMessage(ResourceUtil.getString(R.string.backup_video_dialog_message, activityContext));
                        builder.setTitle(ResourceUtil.getString(R.string.dialog_title_prompt, activityContext));
                        builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, activityContext),
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoadingDialog();
                                        dialog.dismiss();
                                        WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(true, "video"));
                                        setWifiOnlyVisible(true);
                                        startBackup("video");
                                    }
                                });
                        builder.setNegativeButton(
                                ResourceUtil.getString(R.string.dialog_button_cancel, activityContext),
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                        cb_backup_video_switch.setChecked(false);
                                    }
                                });
                        builder.setCancelable(false);
                        builder.setCanceledOnTouchOutside(false);
                        CommonDialog dialog = builder.create();
                        dialog.show();
                    }
                } else {
                    // 关闭自动备份
                    WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setTypeEnabled(false, "video"));
                    boolean vb = cb_backup_switch.isChecked();
                    setWifiOnlyVisible(vb);
                    if (!vb) {
                        cb_only_wifi_switch.setChecked(true);
                        WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setWifiOnly(true));
                        BackupImgManager.getInstance().reloadTaskList();
                        BackupImgManager.getInstance().updateTaskState(4);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT));
                    } else {
                        BackupImgManager.getInstance().updateTaskState(0);
                        BackupImgManager.getInstance().startBackup(true);
                    }
                }
            }
        });
        // Every change of the wifi-only box is saved on the worker thread and broadcast when on
        // mobile data. initView's own setChecked runs before this listener exists, and the forced
        // setChecked(true) in the switch-off branches reaches it only if the box was off.
        cb_only_wifi_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WorkThread.getInstance().post(() -> BackupImgManager.getInstance().setWifiOnly(isChecked));
                sendWifiOnlyBroadcast(isChecked);
            }
        });
    }
}
