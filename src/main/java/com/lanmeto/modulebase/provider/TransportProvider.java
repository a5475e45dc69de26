/*
 * Declares the transfer service contract on ARouter's IProvider for upload and download tasks. A
 * task is addressed either by its String taskId or by the ANObjectItem it transfers. New tasks
 * enter as UploadTaskData or DownloadTaskData, singly or in lists. The contract also covers bulk
 * pause, resume and clear operations, saving and restoring task state, backup control, and binding
 * through an Android ServiceConnection.
 */
package com.lanmeto.modulebase.provider;

import android.content.Context;
import android.content.ServiceConnection;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.android.arouter.facade.template.IProvider;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.modulebase.bean.transport.DownloadTaskData;
import com.lanmeto.modulebase.bean.transport.UploadTaskData;

import java.util.ArrayList;
import java.util.List;

public interface TransportProvider extends IProvider {

    void bindService(Context ctx,
                     ServiceConnection connection);

    void releaseTransport();

    void saveTaskState();

    void restoreTasks();

    void startTransport();

    void pauseAllTasks();

    void resumeAllTasks();

    void clearFinishedTasks();

    void clearDownloads();

    void clearUploads();

    void clearTransportCache();

    boolean hasActiveTasks();

    void markItem(@NonNull ANObjectItem item,
                  boolean isMark);

    ArrayList<String> getTaskIdsForFolder(String parentPath);

    void prioritizeTask(@NonNull String taskId);

    void prioritizeItem(@NonNull ANObjectItem item);

    void cancelTask(@NonNull String taskId);

    void startTaskById(@NonNull String taskId);

    void addUploadTask(@NonNull UploadTaskData task);

    void retryTask(@NonNull String taskId);

    void pauseUploadTasks(@NonNull List<UploadTaskData> list);

    ANObjectItem findParentItem(@NonNull ANObjectItem item);

    boolean isItemUploading(@NonNull ANObjectItem item);

    boolean isItemDownloading(@NonNull ANObjectItem item);

    void stopItemTransfer(@NonNull ANObjectItem item);

    void removeItemTasks(@NonNull ANObjectItem item);

    void clearAllTasks();

    void removeItems(@NonNull List<ANObjectItem> list);

    void refreshTasks();

    boolean isItemQueued(@NonNull ANObjectItem item);

    void startItemUpload(@NonNull ANObjectItem item);

    void cancelItemTasks(@NonNull ANObjectItem item);

    void addUploadTasks(List<UploadTaskData> list);

    void removeTask(@NonNull String taskId);

    void stopTask(@NonNull String taskId);

    void resumeTask(@NonNull String taskId);

    void addDownloadTasks(List<DownloadTaskData> list);

    void setTaskPaused(@NonNull String taskId,
                       boolean state);

    void setWifiOnly(boolean enable);

    ANObjectItem findItemByTask(@NonNull ANObjectItem item);

    @NonNull
    ArrayList<UploadTaskData> getUploadTasks();

    @NonNull
    ArrayList<DownloadTaskData> getDownloadTasks();

    /**
     * Unlike the list getters, this lookup may return null, so callers must check the result
     * before use.
     */
    @Nullable
    DownloadTaskData getDownloadTask(String id);

    void deleteDownloading(List<DownloadTaskData> list);

    void startAllUploadTasks();

    void pauseAllUploadTasks();

    void toggleUploadTask(@NonNull String taskId);

    void deleteUploadTasks(List<UploadTaskData> list);

    void renameDownloadTask(@NonNull ANObjectItem item);

    void renameUploadTask(@NonNull ANObjectItem item);

    void renameFinishedTask(@NonNull ANObjectItem item);

    void startBackup();

    void restartBackup();

    /**
     * Only stopBackup takes an argument, a boolean named image; startBackup and restartBackup take
     * none.
     */
    void stopBackup(boolean image);
}
