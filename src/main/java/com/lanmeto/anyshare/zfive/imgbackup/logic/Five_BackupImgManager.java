/*
 * Backs up local images to the user's backup folder on the server. startBackup loads local images
 * grouped by folder into filesByFolder and can fetch the names already backed up; uploadNewImages
 * then queues a task in the task database for each image not yet on the server. uploadNextImage
 * makes sure a backup folder doc id, and before it a user doc id, is stored in preferences,
 * resolving or creating them through the two clients. uploadHeadTask then takes the first task
 * from FiveImgBackupManager's list, sets its status from the network state and starts an
 * ImgUploadTask. uploadListener reacts to each status update by removing finished tasks and some
 * failed ones, posting EventBus events, and asking FiveImgBackupManager for the next upload while
 * the per-user backup-running preference is true.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.AppConfig;
import com.lanmeto.anyshare.zfive.global.FiveGlobalEvents;
import com.lanmeto.anyshare.zfive.imgbackup.db.Five_BackupImgTaskDHHelper;
import com.lanmeto.anyshare.zfive.setting.db.Five_BackupSwitchDBHelper;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.UploadTaskListener;
import com.lanmeto.anyshare.zfive.util.CollectionUtil;
import com.lanmeto.anyshare.zfive.util.NetworkUtils;
import com.lanmeto.anyshare.zfive.util.ToastUtils;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.util.IdGenerator;
import com.lanmeto.libcommon.zfive.util.ResourceUtils;
import com.example.asacpubliclibrary.zfive.bean.Five_ANObjectItem;
import com.example.asacpubliclibrary.zfive.bean.error.ApiError;
import com.example.asacpubliclibrary.zfive.bean.upload.Five_UploadFileInfo;
import com.example.asacpubliclibrary.zfive.client.AnyShareClient;
import com.example.asacpubliclibrary.zfive.client.AnyShareFileClient;
import com.example.asacpubliclibrary.zfive.utils.AppPrefUtil;
import com.example.asacpubliclibrary.zfive.utils.Five_SdcardFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Five_BackupImgManager extends Five_BackupManagerBase {

    /**
     * Local images keyed by folder name, filled by the loadLocalImages callback in startBackup.
     * uploadNewImages iterates it and copies each key into a task's folderName, so it must be
     * filled before uploadNewImages runs. onDestroy clears it.
     */
    HashMap<String, List<Five_UploadFileInfo>> filesByFolder;

    /**
     * Shared by every ImgUploadTask that startUploadTask starts. Each onUpdate carries the task's
     * current status and, on failure, its errorCode and errorMessage; null updates are ignored.
     */
    private UploadTaskListener<Five_UploadTaskData> uploadListener = new UploadTaskListener<Five_UploadTaskData>() {
        @Override
        public void onUpdate(Five_UploadTaskData data) {
            if (data != null) {
                switch (data.status) { // 根据上传状态执行后续操作
                    case 5:  // 上传失败
                        // The codes handled first show a toast and set status 4 through
                        // FiveImgBackupManager. None of these branches deletes the failed task
                        // from the database.
                        switch (data.errorCode) { // 根据上传失败的错误码执行后续操作
                            case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH: // 配额不足
                            {
                                ToastUtils.show(context, R.string.backup_img_fail_quota_is_insufficient);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED: // 文件体积超过上限
                            {
                                // The template is filled with the failing file's name and the
                                // server's size limit, formatted by
                                // Five_SdcardFileUtil.formatFileSize.
                                String tipStr = String.format(ResourceUtils.getString(R.string.toast_upload_fail_filesize_beyond, context),
                                        data.getFileInfo().fileName,
                                        Five_SdcardFileUtil.formatFileSize(data.sizeLimit)
                                );
                                ToastUtils.show(context, tipStr);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            case ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN: // 文件类型被禁止
                            {
                                String tipStr = String.format(ResourceUtils.getString(R.string.toast_upload_fail_filetype_forbidden, context),
                                        data.getFileInfo().fileName
                                );
                                ToastUtils
                                        .show(context, tipStr);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            case ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH:
                            {
                                // The server's own errorMessage is shown directly instead of a
                                // local string resource.
                                ToastUtils
                                        .show(context, data.errorMessage);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN: // 当前账户已被冻结，暂不支持网盘使用
                            {
                                ToastUtils
                                        .show(context, R.string.the_user_has_been_frozen);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS: // 用户已关闭个人网盘空间
                            {
                                // Clears the stored backup folder doc id for this user, so the
                                // next uploadNextImage takes its folder-creation branch instead of
                                // uploading into the old id. The task stays queued and the chain
                                // continues.
                                AppPrefUtil.setBackupFolderDocId(context, "", AppPrefUtil.getUserId(context));
                                FiveImgBackupManager.getInstance()
                                        .uploadNext();
                            }
                            break;
                            case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:  //该用户未通过实名验证，暂不允许上传文件
                            {
                                ToastUtils.show(context, R.string.asc_user_not_auth_upload);
                                FiveImgBackupManager.getInstance()
                                        .updateTaskStatus(4);
                            }
                            break;
                            default:  // 其他错误试探性执行上传下一张图片
                            {
                                // Codes listed here, plus -10000, keep their task in the database.
                                // Any other code deletes the task and posts event 2004, so the
                                // queue moves past the failing image.
                                switch (data.errorCode) {
                                    case ErrorCodeConstants.DEVICE_IS_DISABLED:
                                    case ErrorCodeConstants.DEVICE_IS_ERASED:
                                    case ErrorCodeConstants.ACCOUNT_IP_LIMITED:
                                    case ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS:
                                    case ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN:
                                    case ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED:
                                    case ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE:
                                    case -10000:
                                        break;
                                    default:
                                        taskDbHelper.deleteTask(data.taskId);
                                        EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent
                                                (2004, data));
                                        break;
                                }
                                // Moves on only while the running preference is true. A status-4
                                // update clears that flag in updateTaskStatus below, which ends
                                // the chain.
                                if (AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context))) {
                                    FiveImgBackupManager.getInstance()
                                            .uploadNext();
                                }
                            }
                            break;
                        }
                        break;
                    case 1: { // 正在上传，更新进度
                        // Progress events are posted only while the running flag is true, so
                        // progress that arrives after the flag was cleared does not refresh the
                        // panel.
                        boolean isImgBackupRunning = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
                        if (isImgBackupRunning) {
                            EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent(2000, data));
                        }
                    }

                    break;
                    case 4: {
                        // Status 4 updates are forwarded as event 2000 whether or not the running
                        // flag is set.
                        EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent(2000, data));
                    }
                    break;
                    case 3: { // 上传完成
                        // The task row is deleted before the events are posted, so it is already
                        // gone when they arrive. Event 4 carries the server item that the upload
                        // produced.
                        taskDbHelper.deleteTask(data.taskId);
                        EventBus.getDefault().post(new FiveGlobalEvents.BackupStatusEvent(4, data.resultItem));
                        EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent(2004, data));

                        boolean isImgBackupRunning = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
                        if (isImgBackupRunning) {
                            FiveImgBackupManager.getInstance().uploadNext();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * These initializers read context from Five_BackupManagerBase. Java runs them after
     * super(context), so the base constructor must have stored it.
     */
    private Five_BackupImgTaskDHHelper taskDbHelper = new Five_BackupImgTaskDHHelper(context);
    private Five_BackupSwitchDBHelper switchDbHelper = new Five_BackupSwitchDBHelper(context);
    private Five_BackupImgUtils imgUtils = new Five_BackupImgUtils(context);
    /**
     * Both clients receive identical arguments. eacpClient is used for listing, creating and
     * restoring folders, and efastClient for lookups by path.
     */
    private AnyShareClient eacpClient = new AnyShareClient(
            context,
            AppPrefUtil.getUserId(context),
            AppPrefUtil.getTokenId(context),
            AppPrefUtil.getAccessToken(context),
            AppPrefUtil.getString("eacp", AppConfig.DEFAULT_EACP_ADDRESS, context),
            AppPrefUtil.getString("efast", AppConfig.DEFAULT_EFAST_ADDRESS, context));
    private AnyShareFileClient efastClient = new AnyShareFileClient(
            context,
            AppPrefUtil.getUserId(context),
            AppPrefUtil.getTokenId(context),
            AppPrefUtil.getAccessToken(context),
            AppPrefUtil.getString("eacp", AppConfig.DEFAULT_EACP_ADDRESS, context),
            AppPrefUtil.getString("efast", AppConfig.DEFAULT_EFAST_ADDRESS, context));

    public Five_BackupImgManager(Context context) {
        super(context);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void checkNetworkAndResume() {
        // The checks run in order. If NetworkUtils.shouldPause is true the task gets status 8 even
        // when connected; only a connected network that does not pause resumes uploading;
        // otherwise status 7 is set.
        boolean isNeedAutoUpload = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
        if (isNeedAutoUpload) {
            if (NetworkUtils.shouldPause(context)) {
                FiveImgBackupManager.getInstance()
                        .updateTaskStatus(8);
            } else if (NetworkUtils.isConnected(context)) {
                FiveImgBackupManager.getInstance()
                        .uploadNext();
            } else {
                FiveImgBackupManager.getInstance()
                        .updateTaskStatus(7);
            }
        }
    }

    @Override
    public void pauseBackup() {
        boolean isNeedAutoUpload = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
        if (isNeedAutoUpload) {
            // Status 8 is the same status that uploadHeadTask assigns when
            // NetworkUtils.shouldPause is true. The running flag stays set.
            FiveImgBackupManager.getInstance()
                    .updateTaskStatus(8);
        }
    }

    @Override
    public void stopBackup() {
        boolean isNeedAutoUpload = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
        if (isNeedAutoUpload) {
            // Status 7 is the same status uploadHeadTask assigns when the network is disconnected.
            // Unlike status 4, it leaves the running flag true, so checkNetworkAndResume can pick
            // the work up again later.
            FiveImgBackupManager.getInstance().updateTaskStatus(7);
        }
    }

    @Override
    public void stopAndResumeBackup() {
        boolean isNeedAutoUpload = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
        if (isNeedAutoUpload) {
            // 停止当前后台执行逻辑
            FiveImgBackupManager.getInstance().updateTaskStatus(7);
            // Order matters: the head task is first marked 7 and stop() is called on it, and only
            // then is uploading requested again.
            FiveImgBackupManager.getInstance().uploadNext();
        }
    }

    @Override
    public void pauseBackupOnLowBattery() {
        boolean isNeedAutoUpload = AppPrefUtil.isBackupRunning(context, AppPrefUtil.getUserId(context));
        if (isNeedAutoUpload) {
            // Uses the same status 8 as a network pause and also leaves the running flag true.
            FiveImgBackupManager.getInstance().updateTaskStatus(8);
        }
    }

    /**
     * 开启备份：遍历本地图片，为尚未备份的图片创建上传任务
     */
    public void startBackup(final boolean autoUpload) {
        // Runs in two asynchronous steps. loadLocalImages fills filesByFolder and then sends
        // message 1. handleMessage lists the already backed-up names only when autoUpload is true
        // and a backup folder doc id is stored.
        try {
            // The no-argument Handler is bound to the Looper of the thread that calls startBackup,
            // so handleMessage runs there and not on the thread that delivered the loadLocalImages
            // callback.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            if (autoUpload && AppPrefUtil.getBackupFolderDocId(context, AppPrefUtil.getUserId(context)).length() > 0) {
                                imgUtils.listBackedUpImages(eacpClient, AppPrefUtil.getBackupFolderDocId(context, AppPrefUtil.getUserId(context)), new Five_BackupImgUtils.ListCallback() {
                                    @Override
                                    public void onResult(ArrayList<String> albumlist) {
                                        // The listed strings are compared in uploadNewImages
                                        // against fileName plus lastModified.
                                        uploadNewImages(albumlist, autoUpload);
                                    }
                                });
                            } else {
                                // With an empty list no image is filtered out, so a task is
                                // created for every local image.
                                uploadNewImages(new ArrayList<String>(), autoUpload);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };

            imgUtils.loadLocalImages(new Five_BackupImgUtils.MapCallback() {
                @Override
                public void onResult(HashMap<String, List<Five_UploadFileInfo>> photoMap) {
                    filesByFolder = photoMap;
                    handler.sendEmptyMessage(1);
                }
            });
        } catch (Exception e) {
            // Any exception during setup is only printed, so startBackup itself never throws.
            e.printStackTrace();
        }

    }

    /**
     * 为尚未备份的图片创建上传任务
     */
    public void uploadNewImages(ArrayList<String> albumlist, boolean toTaskList) {
        List<Five_UploadTaskData> list = new ArrayList<>();
        // toTaskList is forced true when FiveImgBackupManager holds no tasks, so uploading starts
        // with an empty queue even if the caller passed false.
        if (FiveImgBackupManager.getInstance().getTasks().size() == 0) {
            toTaskList = true;
        }
        for (String key : filesByFolder.keySet()) {
            for (Five_UploadFileInfo uploadInfo : filesByFolder.get(key)) {
                File file = new File(uploadInfo.filePath);
                // 以文件名加修改时间判断图片是否已备份
                if (!albumlist.contains(uploadInfo.fileName + file.lastModified())) {
                    Five_UploadTaskData uploadTask = new Five_UploadTaskData();
                    uploadTask.setProgress(0);
                    // New tasks start at zero progress and speed, with a placeholder progress
                    // text.
                    uploadTask.progressText = "0MB/0MB";
                    uploadTask.setSpeed(0);
                    // The task id is the IdGenerator value as a string. It is the key that
                    // updateTask and deleteTask use.
                    uploadTask.setTaskId("" + IdGenerator.nextId());
                    uploadTask.setFileInfo(uploadInfo);
                    uploadTask.folderName = key;
                    uploadTask.modifiedTime = file.lastModified();
                    // onDup is passed unchanged to ImgUploadTask.start in startUploadTask.
                    uploadTask.onDup = 2;
                    list.add(uploadTask);
                }
            }
        }
        // Uploading starts only when addTasks returns true and toTaskList is set. Otherwise the
        // new tasks are only stored.
        boolean isHeadTaskNull = taskDbHelper.addTasks(list);
        if (isHeadTaskNull && toTaskList) {
            uploadNextImage();
        }
    }

    /**
     * 继续上传任务
     */
    public void uploadNextImage() {
        // Resolves its prerequisites in reverse order. With a backup folder doc id it uploads
        // right away. Without one, if a user doc id exists it creates the backup folder. Otherwise
        // it looks up the user's document by user name, stores that doc id and calls itself again,
        // which then reaches the folder branch.
        String backupPath = AppPrefUtil.getBackupFolderDocId(context, AppPrefUtil.getUserId(context));

        if (backupPath.length() > 0) {
            // 已有备份相册，上传队首任务
            uploadHeadTask();
        } else if (AppPrefUtil.getUserDocId(context, AppPrefUtil.getUserId(context)).length() > 0) { // 在个人文档中创建备份相册
            imgUtils.createBackupFolder(eacpClient, new Five_BackupImgUtils.ItemUploadCallback() {
                @Override
                public void onSuccess(Five_ANObjectItem object) {
                    // Event 4 carries the newly created folder item, and then the head task is
                    // uploaded.
                    EventBus.getDefault().post(new FiveGlobalEvents.BackupStatusEvent(4, object));
                    // 相册就绪后上传队首任务
                    uploadHeadTask();
                }

                @Override
                public void onError(ApiError exception) {
                    // Both same-name codes mean an object already occupies the path. It is
                    // therefore fetched by userName plus "/我的相册" instead of being created.
                    if (exception.code == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || exception.code == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE) {// 不存在该相册
                        String userName = AppPrefUtil
                                .getString("username", "", context);
                        imgUtils.getFolderByPath(efastClient, userName + "/我的相册", false, false, new Five_BackupImgUtils.FolderCallback() {
                            @Override
                            public void onSuccess(Five_ANObjectItem object) {
                                // A size above -1 leads to restoreFolder, after which
                                // uploadNextImage reruns from the top and rechecks the stored ids.
                                // Otherwise the found docid is stored as the backup folder and the
                                // head task is uploaded.
                                if (object.size > -1) {
                                    imgUtils.restoreFolder(eacpClient, object.docid
                                            , new Five_BackupImgUtils.DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    uploadNextImage();
                                                }
                                            });
                                } else {
                                    AppPrefUtil.setBackupFolderDocId(context
                                            , object.docid, AppPrefUtil
                                                    .getUserId(context));
                                    uploadHeadTask();
                                }

                            }

                            @Override
                            public void onFailure() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } else if (exception.code == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH) {// 配额不足
                        // Each failure from here on ends with status 4, the value that
                        // updateTaskStatus in this class treats as clearing the running flag.
                        ToastUtils.show(context, R.string.backup_img_fail_quota_is_insufficient);
                        FiveImgBackupManager.getInstance().updateTaskStatus(4);
                    } else if (exception.code == ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH) {
                        ToastUtils
                                .show(context, exception.message);
                        FiveImgBackupManager.getInstance().updateTaskStatus(4);
                    } else if (exception.code == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        // Clears the user doc id, so a later uploadNextImage goes back to looking
                        // up the user's document by user name.
                        AppPrefUtil
                                .setUserDocId(context, "", AppPrefUtil.getUserId(context));
                        ToastUtils.show(context, R.string.backup_img_userdoc_close);
                        FiveImgBackupManager
                                .getInstance()
                                .updateTaskStatus(4);
                    } else if (exception.code == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {//当前账户已被冻结，暂不支持网盘使用
                        ToastUtils.show(context, R.string.the_user_has_been_frozen);
                        FiveImgBackupManager.getInstance().updateTaskStatus(4);
                    } else if (exception.code == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {//该用户未通过实名验证，暂不允许上传文件
                        ToastUtils.show(context, R.string.asc_user_not_auth_upload);
                        FiveImgBackupManager.getInstance().updateTaskStatus(4);
                    } else {
                        ToastUtils
                                .show(context, exception.message);
                        FiveImgBackupManager
                                .getInstance().updateTaskStatus(4);
                    }
                }
            });
        } else {
            // 获取个人文档目录
            final String userName = AppPrefUtil
                    .getString("username", "", context);
            // The resulting docid is stored as the user doc id. The recursive call that follows
            // then takes the folder-creation branch.
            imgUtils.getFolderByPath(efastClient, userName, true, false, new Five_BackupImgUtils.FolderCallback() {
                @Override
                public void onSuccess(Five_ANObjectItem object) {
                    AppPrefUtil.setUserDocId(context
                            , object.docid, AppPrefUtil
                                    .getUserId(context));
                    uploadNextImage();
                }

                @Override
                public void onFailure() {

                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * 上传队列中的第一个任务
     */
    private void uploadHeadTask() {
        // 获取所有上传任务
        final ArrayList<Five_UploadTaskData> tasks = FiveImgBackupManager.getInstance().getTasks();
        // Only the first task is touched. With an empty list nothing happens and the running flag
        // is left unchanged.
        if (tasks.size() != 0) {
            // 取队列头一位任务执行上传操作
            Five_UploadTaskData headTask = tasks.get(0);
            // The status is chosen in order: 8 if NetworkUtils.shouldPause, else 7 if
            // disconnected, else 1. The row is saved and startUploadTask is called for all three,
            // but only status 1 actually uploads.
            if (NetworkUtils.shouldPause(context)) {
                headTask.status = 8;
            } else if (NetworkUtils.isDisconnected(context)) {
                headTask.status = 7;
            } else { // 开始上传
                headTask.status = 1;
            }
            // 更新上传状态
            taskDbHelper.updateTask(headTask.taskId, headTask);
            // 开始执行上传
            startUploadTask(headTask);
        }
    }

    /**
     * 开始上传任务
     */
    private void startUploadTask(Five_UploadTaskData task) {
        // The running flag is set true even for a task with status 7 or 8, so the hooks above that
        // check the flag, such as checkNetworkAndResume, still act on it later.
        AppPrefUtil.setBackupRunning(context
                , AppPrefUtil.getUserId(context), true);
        // 刷新面板上传状态
        EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent(2000, task));

        if (task.status == 1) { // 仅在状态为1时开始上传
            ImgUploadTask upload = new ImgUploadTask(task, context);
            File file = new File(task.getFileInfo().filePath);
            upload.setListener(uploadListener);
            // The target is the backup folder doc id read at this moment, together with the file
            // at filePath and the task's onDup value.
            upload.start(AppPrefUtil.getBackupFolderDocId(context, AppPrefUtil.getUserId(context)), file, task.onDup);
        }
    }

    /**
     * 更新上传任务状态
     * */
    public void updateTaskStatus(int status) {
        // 获取所有任务并选取队列的第一条，更新上传任务状态
        final ArrayList<Five_UploadTaskData> tasks = FiveImgBackupManager.getInstance().getTasks();
        // Without tasks nothing happens; for status 4 the running flag is also left unchanged.
        if (tasks.size() != 0) {
            if (status == 4) {
                AppPrefUtil.setBackupRunning(context
                        , AppPrefUtil.getUserId(context), false);
            }
            // 取队列头一位任务
            Five_UploadTaskData task = tasks.get(0);
            // A new ImgUploadTask wraps the head task and stop() is called on it. The status is
            // set before the row is saved, and event 2000 is posted last so the panel reads the
            // saved state.
            ImgUploadTask upload = new ImgUploadTask(task, context);
            task.status = status;
            upload.stop();
            taskDbHelper.updateTask(task.taskId, task);
            EventBus.getDefault().post(new FiveGlobalEvents.UploadTaskEvent(2000, task));
        }
    }

    /**
     * 获取图片上传任务
     * @return 任务列表
     */
    public ArrayList<Five_UploadTaskData> getUploadTasks() {
        return taskDbHelper.getAllTasks();
    }

    /**
     * 是否开启图片备份开关
     */
    public boolean isBackupEnabled() {
        // Both switch values are stored per user id in the switch database.
        return switchDbHelper.isBackupEnabled(AppPrefUtil.getUserId(context));
    }

    /**
     * 图片备份开关是否开启仅Wifi同步
     */
    public boolean isBackupOnWifiOnly() {
        return switchDbHelper.isWifiOnly(AppPrefUtil.getUserId(context));
    }

    public void enableBackupIfNeeded() {
        // Inserts only when no record exists for the user, so an existing choice is never
        // overwritten. The false and true arguments are the values written the first time.
        if (!switchDbHelper.hasSwitch(AppPrefUtil.getUserId(context))) {
            // 没有开关记录时写入默认值
            switchDbHelper.insertSwitch(AppPrefUtil.getUserId(context), false, true);
        }
    }

    /**
     * 开启/关闭图片备份开关
     */
    public void setBackupEnabled(boolean enable) {
        switchDbHelper.setBackupEnabled(AppPrefUtil.getUserId(context), enable);
    }

    /**
     * 开启/关闭图片备份开关是否开启仅Wifi同步
     */
    public void setBackupOnWifiOnly(boolean isWifi) {
        switchDbHelper.setWifiOnly(AppPrefUtil.getUserId(context), isWifi);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Base cleanup runs first, then the folder map is cleared and both database helpers are
        // closed.
        CollectionUtil.clear(filesByFolder);
        taskDbHelper.close();
        switchDbHelper.close();
    }
}
