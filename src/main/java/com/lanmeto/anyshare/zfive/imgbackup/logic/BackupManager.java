/*
 * Keeps a persisted queue of photo and video upload tasks and runs them one at a time, head first.
 * loadMediaGroups scans media into folder-to-file maps, and BackupHandler and ScanResultCallback
 * feed those into buildUploadTasks, which stores new tasks and may call startBackup. startBackup
 * makes sure the target folder ids exist in preferences, creating them through chained callbacks
 * when missing, and then startFirstTask hands the head of taskList to a BackupTask. The shared
 * taskListener receives that task's status changes, persists them, removes ended or dropped tasks
 * and restarts the queue, which keeps taskList, runningTasks and the task store in step.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.backup.db.BackupTaskDao;
import com.lanmeto.anyshare.backupsettings.WifiBackupSettings;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.transport.bean.Five_UploadTaskData;
import com.lanmeto.anyshare.zfive.transport.bean.UploadExtraInfo;
import com.lanmeto.anyshare.zfive.transport.logic.TaskListener;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.FileCacheManager;
import com.lanmeto.libcommon.zfive.util.RandomUtil;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Every network hook overridden below does nothing unless the per-user backup-start flag is set;
 * onDestroy does not check it and onUploadFinished is empty.
 */
public class BackupManager extends BackupTaskBase {
    BackupMediaScanner mediaLoader;
    FileApiClient2 apiClient;
    /**
     * Image scan result from loadMediaGroups, folder name to files; buildUploadTasks reads it, so
     * the scan must have finished first.
     */
    HashMap<String, List<Five_UploadFileInfo>> imageGroups;
    /**
     * loadMediaGroups stores the flat video list here as one entry keyed by the user id.
     */
    HashMap<String, List<Five_UploadFileInfo>> videoGroups;
    /**
     * Pending queue mirrored from the task store; index 0 is the task startFirstTask runs and the
     * one updateTaskState changes.
     */
    private ArrayList<Five_UploadTaskData> taskList = new ArrayList<>();
    /**
     * Live BackupTask per task id; startFirstTask starts nothing while this holds an entry, so at
     * most one upload runs.
     */
    private LinkedHashMap<String, BackupTask> runningTasks = new LinkedHashMap<>();
    /**
     * Receives status changes from the running BackupTask and keeps the queue, the store and the
     * posted UI events consistent.
     */
    private TaskListener<Five_UploadTaskData> taskListener = new TaskListener<Five_UploadTaskData>() {
        @Override
        public void onChanged(Five_UploadTaskData data) {
            if (data == null) {
                return;
            }
            // Handled statuses: 1 progress, 3 task ended, 4 only rebroadcast, 5 failure, 6 upload
            // session data; any other value is ignored.
            switch (data.status) {
                case 1:
                    // Progress reaches the store and the UI only while the per-user backup-start
                    // flag is set.
                    if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
                        taskStore.updateTaskProgress(data.taskId, data);
                        EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_CHANGED, data));
                    }
                    break;
                case 3:
                    // The task leaves the store and runningTasks before startBackup(false) below,
                    // so startFirstTask finds nothing running and picks the next head.
                    taskStore.deleteTask(data.taskId);
                    runningTasks.remove(data.taskId);
                    // Removal by equality comes first; if the listener's object does not compare
                    // equal, the head is dropped only when its taskId matches.
                    if (taskList.contains(data)) {
                        taskList.remove(data);
                    } else if (taskList.size() > 0 && taskList.get(0).taskId.equals(data.taskId)) {
                        taskList.remove(0);
                    }
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.ITEM_ADDED, data.parentItem));
                    EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_ENDED, data));
                    if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
                        BackupImgManager.getInstance().startBackup(false);
                    }
                    break;
                case 4:
                    EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_CHANGED, data));
                    break;
                case 5: {
                    // A failed task no longer counts as running, which lets a later startFirstTask
                    // start the head again.
                    runningTasks.remove(data.taskId);
                    int errorCode = data.errorCode;
                    switch (errorCode) {
                        // These codes show a toast and call updateTaskState(4). The task stays
                        // at the head in memory and in the store.
                        case ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH:
                            ToastUtils2.showToastSafely(context, R.string.backup_img_fail_quota_is_insufficient);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED: {
                            String message = String.format(ResourceUtil.getString(R.string.toast_upload_fail_filesize_beyond,
                                    context), data.getFileInfo().filePath, FileCacheManager.formatFileSize(data.uploadedSize));
                            ToastUtils2.showToast(context, message);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        }
                        // This code shows the failed task's own message text instead of a string
                        // resource.
                        case ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH:
                            ToastUtils2.showToast(context, data.errorMsg);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        case ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN:
                            ToastUtils2.showToastSafely(context, R.string.the_user_has_been_frozen);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        case ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH:
                            ToastUtils2.showToastSafely(context, R.string.asc_user_not_auth_upload);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        case ErrorCodeConstants.FILE_UPLOAD_TYPE_FORBIDDEN: {
                            String message = String.format(ResourceUtil.getString(R.string.toast_upload_fail_filetype_forbidden,
                                    context), data.getFileInfo().filePath);
                            ToastUtils2.showToast(context, message);
                            BackupImgManager.getInstance().updateTaskState(4);
                            break;
                        }
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS: {
                            // Target folder is gone: forget it and restart the task from scratch
                            AppPreferences.setMyimgDocid(context, "", AppPreferences.getUserId(context));
                            taskStore.resetTask(data.taskId);
                            data.status = 0;
                            data.sizeProgress = "0MB/0MB";
                            data.progress = 0;
                            // An empty uploadId makes startUpload take the uploadPicture path, so
                            // the file is uploaded from the start instead of resuming parts.
                            UploadExtraInfo extra = new UploadExtraInfo();
                            extra.currentPartNo = 0;
                            extra.partInfo = null;
                            extra.isEnded = false;
                            extra.uploadId = "";
                            extra.partDocId = "";
                            extra.rev = "";
                            data.setExtraInfo(extra);
                            data.progress = 0;
                            data.progress = 0;
                            // The reset data is written to index 0 and the queue restarted only
                            // when the queue is non-empty; startFirstTask still checks the
                            // backup-start flag.
                            if (taskList != null && taskList.size() > 0) {
                                taskList.set(0, data);
                                BackupImgManager.getInstance().startBackup(false);
                            }
                            break;
                        }
                        default: {
                            // Tasks failing with these codes stay in the queue
                            if (errorCode != ErrorCodeConstants.DEVICE_IS_DISABLED && errorCode != ErrorCodeConstants.DEVICE_IS_ERASED && errorCode != ErrorCodeConstants.ACCOUNT_IP_LIMITED && errorCode != ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS
                                    && errorCode != ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN && errorCode != ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED && errorCode != ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE
                                    && errorCode != ErrorCodeConstants.ADMIN_IDCARD_UNENABLE && errorCode != -10000) {
                                if (taskList.contains(data)) {
                                    taskList.remove(data);
                                }
                                taskStore.deleteTask(data.taskId);
                                EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_ENDED, data));
                            }
                            // The restart runs for kept and dropped tasks alike; a kept task still
                            // at the head is uploaded again by it.
                            if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
                                BackupImgManager.getInstance().startBackup(false);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 6:
                    if (!TextUtils.isEmpty(data.parentDir)) {
                        taskStore.updateTitle(data.taskId, data.parentDir);
                        EventBus.getDefault().post(new TaskEvents.UploadErrorEvent(TaskEvents.UploadErrorEvent.TASK_RENAMED, data, data.parentDir));
                    }
                    // Upload session state is saved whenever this case runs, so startUpload can
                    // resume with uploadFile from the stored partNo. getExtraInfo() must not return
                    // null here.
                    taskStore.updateUploadInfo(data.taskId, data.getExtraInfo().uploadId, data.getExtraInfo().partDocId,
                            data.getExtraInfo().rev, data.getExtraInfo().currentPartNo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Persistent copy of the queue; taskList is rebuilt from it by the constructor, reloadTaskList
     * and startBackup(true).
     */
    private BackupTaskDao taskStore;
    /**
     * Per-user settings store for the wifi-only flag and the per-type enabled flags.
     */
    private WifiBackupSettings autoBackupStore;

    /**
     * Used for the ensureBackupFolder lookups, while apiClient handles folder creation and album
     * timestamps.
     */
    private SearchClient docClient;
    /**
     * Must match the value BackupHandler tests for, which is 1.
     */
    private final static int MSG_SCAN_DONE = 1;
    /**
     * Byte threshold: files strictly larger are flagged as large, and it is passed to every
     * BackupTask upload call.
     */
    private int partMinSize;

    public BackupManager(Context mContext) {
        super(mContext);
        taskStore = new BackupTaskDao(context);
        autoBackupStore = new WifiBackupSettings(context);
        mediaLoader = new BackupMediaScanner(context);
        // Both clients take user id, token, domain and ports from preferences once, here at
        // construction.
        apiClient = new FileApiClient2(context, AppPreferences.getUserId(context),
                AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        docClient = new SearchClient(context,
                AppPreferences.getUserId(context),
                AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, context),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context));
        // When the preference is unset the default is 4 * 1024 * 1024 = 4194304 bytes.
        partMinSize = AppPreferences.getIntValue("part_min_size", 4 * 1024 * 1024, context);
        // Loading from the store lets queued tasks carry over to a new manager instance.
        taskList = taskStore.queryTasks();
    }

    /**
     * Starts the head only when the queue is non-empty, backup is switched on and nothing runs.
     * Its status is chosen by network: 8 when wifi-only is set without wifi, else 7 with no
     * network at all, else 1. startUpload persists all three, but only 1 starts a job; for example
     * wifi-only on mobile data gives 8 and no upload.
     */
    private void startFirstTask() {
        if (taskList.size() == 0)
            return;
        if (!AppPreferences.isBackupStart(context, AppPreferences.getUserId(context)))
            return;
        if (runningTasks.size() >= 1)
            return;
        Five_UploadTaskData task = taskList.get(0);
        if (isWifiOnly() && !NetworkUtils2.isWifiConnected(context)) {
            task.status = 8;
        } else if (!NetworkUtils2.isNetworkAvailable(context)) {
            task.status = 7;
        } else {
            task.status = 1;
        }
        startUpload(task);
    }


    @Override
    public void onUploadFinished() {
    }

    @Override
    public void destroy() {
        super.destroy();
        ListUtils2.clear(imageGroups);
        ListUtils2.clear(videoGroups);
        taskStore.close();
        autoBackupStore.close();
    }

    /**
     * onDestroy cancels and resets running jobs before both in-memory collections are emptied;
     * stored tasks remain, so reloadTaskList would bring them back.
     */
    public void clearTasks() {
        onDestroy();
        runningTasks.clear();
        taskList.clear();
    }

    /**
     * Returns the live list, not a copy; reloadTaskList and startBackup(true) replace the field,
     * so a list obtained earlier stops tracking the queue.
     */
    public ArrayList<Five_UploadTaskData> getTaskList() {
        return taskList;
    }

    public boolean isWifiOnly() {
        return autoBackupStore.isWifiOnly(AppPreferences.getUserId(context));
    }

    /**
     * A settings row with default flags is added only for a user without one, so repeated calls
     * add no rows.
     */
    public void ensureSettings() {
        if (!autoBackupStore.hasUser(AppPreferences.getUserId(context))) {
            autoBackupStore.insert(AppPreferences.getUserId(context), false, false, true);
        }
    }

    public void reloadTaskList() {
        taskList = taskStore.queryTasks();
    }

    private boolean fileExists(String path) {
        File f = new File(path);
        return f.exists();
    }
    @Override
    public void onStart() {
        if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
            if (isWifiOnly() && !NetworkUtils2.isWifiConnected(context)) {
                BackupImgManager.getInstance().updateTaskState(8);
            } else {
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    BackupImgManager.getInstance().startBackup(false);
                } else {
                    BackupImgManager.getInstance().updateTaskState(7);
                }
            }
        }
    }

    @Override
    public void onStop() {
        if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
            // Uses 8 rather than 4; in this class's updateTaskState only 4 clears the backup-start
            // flag.
            BackupImgManager.getInstance().updateTaskState(8);
        }
    }

    @Override
    public void onMobileRestored() {
        if (!AppPreferences.isBackupStart(context, AppPreferences.getUserId(context)))
            return;

        // Only marks the head as 7; unlike onNetworkAllowed it does not restart the queue.
        BackupImgManager.getInstance().updateTaskState(7);
    }

    @Override
    public void onNetworkAllowed() {
        if (!AppPreferences.isBackupStart(context, AppPreferences.getUserId(context)))
            return;
        BackupImgManager.getInstance().updateTaskState(7);
        BackupImgManager.getInstance().startBackup(false);
    }

    @Override
    public void onDestroy() {
        // Iterates over a copy of the values because the loop removes map entries, and removing
        // while iterating the values view would throw ConcurrentModificationException.
        synchronized (runningTasks) {
            List<BackupTask> workings = !runningTasks.isEmpty() ? new ArrayList<BackupTask>(runningTasks.values()) : null;

            if (workings != null) {
                for (BackupTask task : workings) {
                    task.cancel();
                    task.clearDispatcher();
                    Five_UploadTaskData data = task.getTaskData();
                    // Status 0 is stored so the task can be picked up again from the store; store
                    // exceptions are ignored so the remaining jobs are still cancelled.
                    data.status = 0;
                    try {
                        taskStore.updateTaskProgress(data.taskId, data);
                    } catch (Exception e) {
                    }
                    if (runningTasks.containsKey(data.taskId)) {
                        runningTasks.remove(data.taskId);
                    }
                }
            }
        }
    }
    @Override
    public void onWifiOnlyChanged() {
        if (AppPreferences.isBackupStart(context, AppPreferences.getUserId(context))) {
            BackupImgManager.getInstance().updateTaskState(8);
        }
    }

    public void setBackupEnabled(boolean enabled, String type) {
        autoBackupStore.setBackupEnabled(AppPreferences.getUserId(context), enabled, type);
    }

    public void setWifiOnly(boolean wifiOnly) {
        autoBackupStore.setWifiOnly(AppPreferences.getUserId(context), wifiOnly);
    }


    public boolean isBackupEnabled(String type) {
        return autoBackupStore.isBackupEnabled(AppPreferences.getUserId(context), type);
    }

    /**
     * The handler binds to the calling thread's Looper, so scan-done handling runs on that thread.
     * Only "image" and "video" start a scan; other types do nothing. An exception while starting,
     * including a missing Looper, is printed and swallowed, and no scan-done message follows.
     */
    public void loadMediaGroups(final boolean autoStart, String type) {
        try {
            final Handler handler = new BackupHandler(this, autoStart, type);

            if ("image".equals(type)) {
                mediaLoader.loadPictures(new BackupMediaScanner.PictureListCallback() {
                    @Override
                    public void onPicturesLoaded(HashMap<String, List<Five_UploadFileInfo>> result) {
                        // The map is stored before the message is sent, so BackupHandler sees this
                        // result when it calls buildUploadTasks.
                        imageGroups = result;
                        handler.sendEmptyMessage(MSG_SCAN_DONE);
                    }
                });
            } else if ("video".equals(type)) {
                mediaLoader.loadVideos(new BackupMediaScanner.VideoListCallback() {
                    @Override
                    public void onVideosLoaded(List<Five_UploadFileInfo> files) {
                        HashMap<String, List<Five_UploadFileInfo>> map = new HashMap<>();
                        // The single key comes from SharedPreference's user id and later becomes
                        // each video task's parentName.
                        map.put(SharedPreference.getUserId(), files);
                        videoGroups = map;
                        handler.sendEmptyMessage(MSG_SCAN_DONE);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * type must be "image" or "video" with its map already filled by loadMediaGroups. shouldStart
     * is fixed before any task is added: true when the queue was empty or autoStart was asked for.
     * All new tasks are inserted in one batch; afterwards taskList is refreshed either through
     * startBackup(true) or through reloadTaskList.
     */
    public void buildUploadTasks(ArrayList<String> existingKeys, boolean autoStart, String type) {
        List<Five_UploadTaskData> uploadItems = new ArrayList<>();
        boolean shouldStart = taskList.size() == 0 || autoStart;
        Set<String> folderNames = null;
        HashMap<String, List<Five_UploadFileInfo>> galleryMap = new HashMap<>();
        if ("image".equals(type)) {
            folderNames = imageGroups.keySet();
            galleryMap = imageGroups;
        } else if ("video".equals(type)) {
            folderNames = videoGroups.keySet();
            galleryMap = videoGroups;
        }
        for (String folderName : folderNames) {
            List<Five_UploadFileInfo> mediaItems = galleryMap.get(folderName);
            for (Five_UploadFileInfo picData : mediaItems) {
                File picFile = new File(picData.fileName);
                // Skip key is path plus modification time with no separator, so path
                // "/sdcard/a.jpg" with time 12345 gives "/sdcard/a.jpg12345"; it must equal a key
                // from loadAlbumTimestamps to be skipped. The time comes from fileName while the
                // text part uses filePath.
                String identifier = picData.filePath + picFile.lastModified();
                if (existingKeys.contains(identifier))
                    continue;
                Five_UploadTaskData uploadItem = new Five_UploadTaskData();
                // Strict comparison: with the 4194304 default, a file of exactly 4194304 bytes is
                // not flagged as large.
                if (picData.fileSize > partMinSize) {
                    uploadItem.setLargeFile(true);
                } else {
                    uploadItem.setLargeFile(false);
                }
                uploadItem.setStatus(0);
                uploadItem.sizeProgress = "0MB/0MB";
                uploadItem.setProgress(0);
                // This id later addresses the task in the store, in runningTasks and in the
                // listener.
                uploadItem.setTaskId("" + RandomUtil.timeBasedId());
                uploadItem.setFileInfo(picData);
                uploadItem.parentName = folderName;
                // timestamp holds the same lastModified value that was used in the skip key.
                uploadItem.timestamp = picFile.lastModified();
                uploadItem.onDup = 2;
                uploadItems.add(uploadItem);
            }
        }
        // startBackup(true) re-queries the store, so the inserted tasks are in taskList before the
        // head is chosen.
        if (taskStore.insertTasks(uploadItems, type) && shouldStart) {
            startBackup(true);
        } else {
            reloadTaskList();
        }
    }

    /**
     * Resolves the upload target in up to three stages before starting the head. With the album id
     * stored it starts at once; with only the user doc id it creates the album folder; with
     * neither it looks up the user's folder, saves its id and calls itself again, which then takes
     * the album-creation branch. withQuery reloads taskList from the store first.
     */
    public void startBackup(boolean withQuery) {
        if (withQuery)
            taskList = taskStore.queryTasks();
        if (AppPreferences.getMyimgDocid(context, AppPreferences.getUserId(context)).length() > 0) {
            startFirstTask();
        } else if (AppPreferences.getUserdocDocid(context, AppPreferences.getUserId(context)).length() > 0) {
            mediaLoader.createAlbumFolder(apiClient, new BackupMediaScanner.FolderCallback() {
                @Override
                public void onFolderCreated(Five_ANObjectItem folderItem) {
                    EventBus.getDefault().post(new TaskEvents.TaskEvent(TaskEvents.TaskEvent.ITEM_ADDED, folderItem));
                    startFirstTask();
                }

                @Override
                public void onFolderError(FileInfo error) {
                    // A null error has no kind to inspect, so backup is stopped with state 4.
                    if (error == null) {
                        BackupImgManager.getInstance().updateTaskState(4);
                        return;
                    }
                    // On a same-name clash the existing folder is looked up under the username
                    // with a fixed folder name. A size above -1 from that lookup leads to
                    // createSecondAlbum and another startBackup; otherwise the found docid is
                    // stored as the album id and the head starts.
                    if (error.kind == ErrorCodeConstants.EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE || error.kind == ErrorCodeConstants.EXIST_SAME_TYPE_AND_SAME_NAME_FILE) {
                        String username = AppPreferences.getStringValue("username", "", context);
                        mediaLoader.ensureBackupFolder(docClient, username + "/我的相册", false, false, new BackupMediaScanner.BackupCallback() {
                            @Override
                            public void onItemReady(Five_ANObjectItem item) {
                                if (item.size > -1) {
                                    mediaLoader.createSecondAlbum(apiClient, item.docid, new BackupMediaScanner.SimpleCallback() {
                                        @Override
                                        public void onComplete() {
                                            startBackup(false);
                                        }
                                    });
                                } else {
                                    AppPreferences.setMyimgDocid(context, item.docid, AppPreferences.getUserId(context));
                                    startFirstTask();
                                }
                            }

                            // Skip and failure callbacks change no state and start nothing, so the
                            // queue stays as it was.
                            @Override
                            public void onSkip() {
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                        return;
                    }
                    if (error.kind == ErrorCodeConstants.QUOTA_IS_NOT_ENOUGH) {
                        ToastUtils2.showToastSafely(context, R.string.backup_img_fail_quota_is_insufficient);
                        BackupImgManager.getInstance().updateTaskState(4);
                    } else if (error.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                        ToastUtils2.showToastSafely(context, R.string.the_user_has_been_frozen);
                        BackupImgManager.getInstance().updateTaskState(4);
                    } else if (error.kind == ErrorCodeConstants.SERVICE_QUOTA_IS_NOT_ENOUGH) {
                        ToastUtils2.showToast(context, error.name);
                        BackupImgManager.getInstance().updateTaskState(4);
                    } else if (error.kind == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        ToastUtils2.showToastSafely(context, R.string.asc_user_not_auth_upload);
                        BackupImgManager.getInstance().updateTaskState(4);
                    } else if (error.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        // Clearing the user doc id makes the next startBackup look that folder up
                        // again instead of retrying album creation.
                        AppPreferences.setUserdocDocid(context, "", AppPreferences.getUserId(context));
                        ToastUtils2.showToastSafely(context, R.string.backup_img_userdoc_close);
                        BackupImgManager.getInstance().updateTaskState(4);
                    } else {
                        ToastUtils2.showToast(context, error.name);
                        BackupImgManager.getInstance().updateTaskState(4);
                    }
                }
            });
        } else {
            String username = AppPreferences.getStringValue("username", "", context);
            mediaLoader.ensureBackupFolder(docClient, username, true, false, new BackupMediaScanner.BackupCallback() {
                @Override
                public void onItemReady(Five_ANObjectItem item) {
                    // Saving the id before the recursive call is what makes that call take the
                    // album-creation branch instead of repeating this lookup.
                    AppPreferences.setUserdocDocid(context, item.docid, AppPreferences.getUserId(context));
                    startBackup(false);
                }

                @Override
                public void onSkip() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    /**
     * Persists and broadcasts the chosen status first, so statuses 7 and 8 reach the store and UI
     * although no job starts for them. The job is added to runningTasks before its upload begins.
     * A stored uploadId resumes with uploadFile from the saved part number; otherwise
     * uploadPicture starts fresh with the task's onDup value.
     */
    private void startUpload(Five_UploadTaskData task) {
        taskStore.updateTaskProgress(task.taskId, task);
        EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_CHANGED, task));
        if (task.status != 1) {
            return;
        }
        BackupTask job = new BackupTask(task, context, taskStore);
        runningTasks.put(task.taskId, job);
        File sourceFile = new File(task.getFileInfo().fileName);
        job.setDispatcher(taskListener);
        UploadExtraInfo params = task.getExtraInfo();
        if (params != null && !TextUtils.isEmpty(params.uploadId)) {
            job.uploadFile(params.partDocId, sourceFile, params.rev, task.getFileInfo().filePath, params.uploadId, partMinSize, params.currentPartNo);
        } else {
            job.uploadPicture(task, sourceFile, task.onDup, partMinSize);
        }
    }

    /**
     * Applies a state to the head only; with an empty queue nothing happens, not even the flag
     * change. State 4 also clears the per-user backup-start flag, which stops startFirstTask and
     * the listener's restarts until the flag is set again. The job leaves runningTasks before
     * stopWithState, then the head is persisted and broadcast.
     */
    public void updateTaskState(int state) {
        if (taskList.size() == 0)
            return;
        if (state == 4) {
            AppPreferences.setBackupStart(context, AppPreferences.getUserId(context), false);
        }
        Five_UploadTaskData task = taskList.get(0);
        task.status = state;
        BackupTask job = runningTasks.get(task.taskId);
        runningTasks.remove(task.taskId);
        if (job != null) {
            job.stopWithState(state);
        }
        taskStore.updateTaskProgress(task.taskId, task);
        taskList.set(0, task);
        EventBus.getDefault().post(new TaskEvents.UploadEvent(TaskEvents.UploadEvent.TASK_CHANGED, task));
    }

}
