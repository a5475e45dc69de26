/*
 * Downloads one file through the shared transport provider and opens it with the device's default
 * app, showing a progress bar meanwhile. initView either opens an already cached copy at once or
 * starts or resumes a download. EventBus download events, filtered to this file's docid, then
 * drive progress updates, opening on completion, or a toast and finish on failure. Before opening,
 * the file is recorded in history and static fields on UploadTaskHelper are set from the local
 * copy. Pressing back cancels the task.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.OpenFileByDefaultUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.cache2.DownloadTaskDbHelper;
import com.lanmeto.modulebase.download.BatchAttributeHelper;
import com.lanmeto.modulebase.message.TaskMessages;
import com.lanmeto.modulebase.transport.TransportProviderHolder;
import com.lanmeto.modulebase.upload.UploadTaskHelper;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/file/OtherFileDownOpenActivity")
public class OtherFileDownOpenActivity extends BaseActivity {


    @BindView(R.id.pb_download)
    public ProgressBar pb_download;//下载进度条

    /**
     * History store that receives the file each time it is opened.
     */
    private CommonHistoryStore fileRecorder;

    @BindView(R.id.ll_loading)
    public LinearLayout ll_loading;//加载布局

    private ANObjectItem fileItem;


    private DownloadTaskDbHelper downloadHelper;

    @Override
    public void initView() {
        fileRecorder = new CommonHistoryStore();
        downloadHelper = new DownloadTaskDbHelper();

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            fileItem = (ANObjectItem) bundle.getSerializable("file");
            // The provider's record for this file; null when it has never been downloaded.
            ANObjectItem cachedItem = TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(fileItem);

            // A fresh download is needed when the provider does not report the item as queued, or
            // when its watermark type differs from the one in the intent, e.g. "2" in the intent
            // against "0" in the provider.
            boolean shouldReDownload = false;
            if (!TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(fileItem)) {
                shouldReDownload = true;
            }else if(!fileItem.waterMarkType.equals(TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(fileItem).waterMarkType)){
                shouldReDownload = true;
            }

            // Opens straight away only when a provider record exists and no fresh download is
            // needed.
            if (cachedItem != null && !shouldReDownload) {
                // A size of zero is filled from the cached file's length, so the history entry
                // written while opening carries a real size.
                if (fileItem.size == 0) {
                    File file = ObjectCache.getInstance().getFile(cachedItem.docid, cachedItem.doctype, cachedItem.display, cachedItem.otag);
                    if (file.exists()) {
                        fileItem.size = file.length();
                    }
                }

                showDownloadProgress(100);

                openFileAfterDownload();
                finish();
            } else {
                // Otherwise progress restarts at zero and the download is resumed by docid if the
                // provider already has a running task, or queued as a one-item batch.
                showDownloadProgress(0);

                if (TransportProviderHolder.getInstance().getTransportProvider().isItemDownloading(fileItem)) {
                    TransportProviderHolder.getInstance().getTransportProvider().startTaskById(fileItem.docid);
                } else {
                    BatchAttributeHelper.download(activityContext, new java.util.ArrayList<>(java.util.Collections.singletonList(fileItem)), null);
                }
            }
        }
    }

    /**
     * 打开已下载的文件
     */
    private void openFileAfterDownload() {
        // Reads the provider's record again so the open uses the downloaded item's name, type and
        // otag.
        ANObjectItem cachedItem = TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(fileItem);

        if (cachedItem == null) {
            return;
        }

        // For watermark type "2" the name and display are switched to the watermarked name, so the
        // cache path below points at the watermarked copy.
        if (cachedItem.waterMarkType.equals("2")) {
            cachedItem.docname = cachedItem.getWaterMarkName();
            cachedItem.display = cachedItem.docname;
        }

        // Records the open file in static state on UploadTaskHelper: a running flag, the parent
        // item, the cached file's modification time and its directory.
        UploadTaskHelper.uploadRunning = true;
        UploadTaskHelper.currentParentItem = fileItem;
        UploadTaskHelper.lastUploadTime = ObjectCache.getInstance().getFile(cachedItem.docid,cachedItem.doctype,cachedItem.display,cachedItem.otag).lastModified();
        UploadTaskHelper.currentUploadDir = ObjectCache.getInstance().buildPath(cachedItem.docid, cachedItem.doctype, cachedItem.display, cachedItem.otag);

        if (fileItem != null) {
            fileRecorder.insert(fileItem);
        }

        ObjectCache cache = ObjectCache.getInstance();
        File target = cache.getFile(cachedItem.docid, cachedItem.doctype, cachedItem.display, cachedItem.otag);
        OpenFileByDefaultUtils.INSTANCE.openFile(activityContext, target);
    }

    /**
     * 显示下载进度
     */
    private void showDownloadProgress(int progress) {
        pb_download.setProgress(progress);
    }

    @Override
    public void onBackPressed() {
        // Cancels the download by docid so leaving the screen does not leave the task running;
        // super.onBackPressed is not called.
        if (fileItem != null) {
            TransportProviderHolder.getInstance().getTransportProvider().cancelTask(fileItem.docid);
        }
        finish();
        overridePreviousTransition();
    }


    @Override
    public View createContentView() {
        View view = View.inflate(activityContext, R.layout.activity_onther_file_down_open, null);
        // Registers for download events once, guarded so a repeated call does not register twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return view;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before clearing fileItem so no event reaches the handler after fileItem
        // becomes null.
        EventBus.getDefault().unregister(this);
        fileItem = null;
        super.onDestroy();
    }

    /**
     * 下载任务状态变化时更新页面
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TaskMessages.DownloadCommand event) {
        // Events for other tasks are ignored; events with a null task pass this filter.
        if(event.task != null && !TextUtils.equals(event.task.taskId, fileItem.docid))
            return;

        switch (event.type) {
            // Progress events without a task are ignored.
            case TaskMessages.DownloadCommand.TASK_UPDATED: // 下载进度
                if (event.task != null) {
                    showDownloadProgress(event.task.progress);
                }
                break;
            // Completion opens the file and closes this screen even when the event carries no
            // task.
            case TaskMessages.DownloadCommand.TASK_FINISHED: // 下载完成
                showDownloadProgress(100);

                openFileAfterDownload();
                finish();
                break;

            case TaskMessages.DownloadCommand.TASK_FAILED: // 下载失败
                // A failure event without a task is ignored and the screen stays open.
                if (event.task == null) {
                    return;
                }
                // Known error codes map to specific messages; any other code shows the server's
                // error text. Every failure with a task closes the screen.
                switch (event.task.errorCode) {
                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                        ToastUtils.showMessage(String.format(activityContext.getResources().getString(R.string.dialog_download_no_permission_do_operation), event.task.objectItem.display));
                        break;
                    case ErrorCodeConstants.FILE_ADDING_WATERMARK:
                    case ErrorCodeConstants.START_ADDING_WATERMARK:
                        ToastUtils.showMessage(R.string.watermark_making_please_wait);
                        break;
                    case ErrorCodeConstants.FILE_ADD_WATERMARK_FAILURE:
                        ToastUtils.showMessage(R.string.watermark_make_fail_not_open,event.task.objectItem.display);
                        break;
                    case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                        ToastUtils.showMessage(String.format(activityContext.getResources().getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel), event.task.objectItem.display));
                        break;
                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                        ToastUtils.showMessage(String.format(activityContext.getResources().getString(R.string.dialog_download_object_requested_not_exists), event.task.objectItem.display));
                        break;
                    case ErrorCodeConstants.FILE_NAME_TOO_LONG:
                        ToastUtils.showMessage(R.string.file_name_too_long_open);
                        break;
                    case ErrorCodeConstants.FILE_PATH_TOO_LONG:
                        ToastUtils.showMessage(R.string.file_path_too_long_open);
                        break;
                    case ErrorCodeConstants.LARGE_FILE_TRANSFER_LIMITED:
                        // The message names the file and the transfer size limit formatted as a
                        // readable size.
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.toast_open_fail_filesize_beyond), event.task.objectItem.docname, SdcardFileUtil.formetFileSize(event.task.fileTransportLimitSize)));
                        break;
                    case ErrorCodeConstants.ANTIVIRUS_CODE:
                        ToastUtils.showMessage(R.string.scanning_virus_try_later);
                        break;
                    case ErrorCodeConstants.DOWNLOAD_FAILED_EXCEEDED_LIMIT:
                        ToastUtils.showMessage(R.string.download_failed_exceeded_limit);
                        break;
                    default:
                        ToastUtils.showMessage(event.task.errormsg);
                        break;
                }
                finish();
                break;

            // Waiting for network shows the task's message and closes the screen, but only when
            // the event carries a task.
            case TaskMessages.DownloadCommand.TASK_WAITING_FOR_NETWORK: // 下载出错
                if (event.task != null) {
                    ToastUtils.showMessage(event.task.errormsg);
                    finish();
                }

                break;

        }
    }

}
