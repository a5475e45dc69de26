/*
 * Decides, from the server's revision metadata for one queued item, whether that item should be
 * downloaded, and reports failures of that metadata lookup. On success the item's otag and
 * watermark type are refreshed and compared against cached download tasks under the same parent.
 * An item that needs downloading goes on to a permission check through ItemDownloadCallback. A
 * skipped item is removed from presenter.pendingDownloads and the queue is advanced. On failure
 * the error kind selects a toast, a tip dialog whose dismiss listener advances the queue, a silent
 * return, or emptying the whole queue, and all progress state lives on the shared
 * DocListPresenter.
 */
package com.lanmeto.anyshare.download.batch;

import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.transport.bean.Five_DownloadTaskData;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocRevisionInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Metadata callback for download conflict handling.
 */
class DownloadCheckCallback implements FileApiClient2.MetadataCallback {
    /**
     * Owner of the download queue, counters and flags; every branch below reads or changes its
     * fields.
     */
    final DocListPresenter presenter;
    /**
     * The queued item being checked; its otag and waterMarkType are overwritten on success before
     * any comparison uses them.
     */
    final Five_ANObjectItem item;
    /**
     * Passed unchanged to onTaskFinished and processDownloadQueue, and read again through this
     * object by ItemDownloadCallback and the tip dismiss listeners.
     */
    final boolean isSingle;

    DownloadCheckCallback(DocListPresenter presenter, Five_ANObjectItem item, boolean isSingle) {
        this.presenter = presenter;
        this.item = item;
        this.isSingle = isSingle;
    }

    @Override
    public void onSuccess(DocRevisionInfo info) {
        // The fresh revision has to be stored first, because both the cached-task comparison and
        // the empty-otag checks below read it.
        item.otag = info.rev;
        // The watermark type is kept as the string "2" when the server requires a watermarked
        // download and "0" otherwise. A mismatch with a cached task's value forces a re-download
        // even when the revision is unchanged.
        if (info.needDownloadWatermark) {
            item.waterMarkType = "2";
        } else {
            item.waterMarkType = "0";
        }
        // Both lookups are keyed by mParentDocId, which PermissionResultListener sets to the
        // current folder's docid when it queues the item.
        ArrayList<String> parentDocIds = DownloadManager.getInstance().getPathsById(item.mParentDocId);
        ArrayList<Five_DownloadTaskData> parentTasks = presenter.downloadTaskDb.getTasksByParentPath(item.mParentDocId);
        //2-1 如果存在同id的缓存信息，判断从接口返回的version和本地缓存里同id任务的version，不一致重新下载
        boolean isDownloadAgain = false;
        // The cached-task comparison runs only when the item has an id, a revision and a name, its
        // docid is among the parent's known paths, and the parent has cached tasks.
        if (
                (!TextUtils.isEmpty(item.docid) && (!TextUtils.isEmpty(item.otag))
                && (!TextUtils.isEmpty(item.docname)) && (parentDocIds.contains(item.docid))
                && (!ListUtils2.isEmpty(parentTasks)))) {

            for (Five_DownloadTaskData task : parentTasks) {
                // Example: server rev r2 against cached rev r1 passes the cached task to
                // insertTask and, unless the item is downloading right now, marks it for
                // re-download. Equal revs with watermark "2" against "0" also pass it to
                // insertTask and mark it.
                if (item.docid.equals(task.objectItem.docid)) {
                    if (!item.otag.equals(task.objectItem.otag)) {
                        DownloadManager.getInstance().insertTask(task);
                        //下载中的任务不自动更新
                        if (DownloadManager.getInstance().isDownloading(item)) {
                        } else {
                            isDownloadAgain = true;
                        }
                    } else if (!item.waterMarkType.equals(task.objectItem.waterMarkType)) {
                        DownloadManager.getInstance().insertTask(task);
                        isDownloadAgain = true;
                    }
                }
            }
        }

        // Downloads when isDownloadAgain is set. It also downloads when id, revision and name are
        // all present, the docid is not among the parent's known paths, and the item is not
        // already downloading with the same watermark type. Any other case leaves the queue
        // without a request.
        if (!(TextUtils.isEmpty(item.docid) || TextUtils.isEmpty(item.otag)
                || TextUtils.isEmpty(item.docname) || parentDocIds.contains(item.docid) ||
                (DownloadManager.getInstance().isDownloading(item) && item.waterMarkType.equals(DownloadManager.getInstance().findItem(item).waterMarkType))) || isDownloadAgain) {
            //2-2这种情况直接下载文件
            presenter.showToast = false;
            // The queue continues from ItemDownloadCallback once the permission result arrives.
            presenter.docService.checkPermission(item.docid, AppConstants.CHECK_PERM_FOR_DOWNLOAD, new ItemDownloadCallback(this));
        } else {
            // A skipped item still has to report the smaller queue and start the next item, or the
            // batch would stop at this entry.
            presenter.pendingDownloads.remove(item);
            presenter.onTaskFinished(presenter.pendingDownloads.size(), isSingle);
            presenter.processDownloadQueue(isSingle);
        }

    }

    @Override
    public void onFailure(FileInfo fileInfo) {
        presenter.showToast = false;
        // The first three error kinds share one shape: the item counts toward both counters and is
        // reported. A one-item batch gets a toast and returns without calling
        // processDownloadQueue. A larger batch shows a tip whose dismiss listener removes the item
        // and advances the queue.
        if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
            // With a cancel pending, every remaining queued item is dropped instead of this one
            // being reported.
            if (presenter.cancelRequested) {
                if (!ListUtils2.isEmpty(presenter.pendingDownloads)) {
                    ListUtils2.clear(presenter.pendingDownloads);
                }
            } else {
                presenter.successCount++;
                presenter.totalCount++;
                String positive = ResourceUtil.getString(R.string.dialog_title_prompt, presenter.context);
                // This message and the classification-level one name the item by display, while
                // the permission message uses docname.
                String info = String.format(ResourceUtil.getString(R.string.dialog_download_object_requested_not_exists, presenter.context), item.display);
                if (presenter.isSingleDownload) {
                    ToastUtils2.showToast(presenter.context, info);
                    presenter.pendingDownloads.remove(item);
                    presenter.onTaskFinished(presenter.pendingDownloads.size(), isSingle);
                    return;
                } else {
                    presenter.downloadMissingTip.showTip(positive, info);
                    presenter.downloadMissingTip.setListener(new RemoveItemCallback(this));
                }
            }
        } else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL) {
            //文件密级高于用户密级，不能下载
            if (presenter.cancelRequested) {
                if (!ListUtils2.isEmpty(presenter.pendingDownloads)) {
                    ListUtils2.clear(presenter.pendingDownloads);
                }
            } else {
                presenter.successCount++;
                presenter.totalCount++;
                String positive = ResourceUtil.getString(R.string.dialog_title_prompt, presenter.context);
                String info = String.format(ResourceUtil.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel, presenter.context), item.display);
                if (presenter.isSingleDownload) {
                    ToastUtils2.showToast(presenter.context, info);
                    presenter.pendingDownloads.remove(item);
                    presenter.onTaskFinished(presenter.pendingDownloads.size(), isSingle);
                    return;
                } else {
                    presenter.downloadLevelTip.showTip(positive, info);
                    presenter.downloadLevelTip.setListener(new RemoveItemRetryCallback(this));
                }
            }
        } else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
            //1、文件没有下载权限
            if (presenter.cancelRequested) {
                if (!ListUtils2.isEmpty(presenter.pendingDownloads)) {
                    ListUtils2.clear(presenter.pendingDownloads);
                }
            } else {
                presenter.successCount++;
                presenter.totalCount++;
                String positive = ResourceUtil.getString(R.string.dialog_title_prompt, presenter.context);
                String info = String.format(ResourceUtil.getString(R.string.dialog_download_no_permission_do_operation, presenter.context), item.docname);
                if (presenter.isSingleDownload) {
                    ToastUtils2.showToast(presenter.context, info);
                    presenter.pendingDownloads.remove(item);
                    presenter.onTaskFinished(presenter.pendingDownloads.size(), isSingle);
                    return;
                } else {
                    presenter.downloadDeniedTip.showTip(positive, info);
                    presenter.downloadDeniedTip.setListener(new RemoveItemDenyCallback(this));
                }
            }
        } else if (fileInfo != null && (fileInfo.kind == ErrorCodeConstants.DEVICE_IS_ERASED || fileInfo.kind == ErrorCodeConstants.DEVICE_IS_DISABLED || fileInfo.kind == ErrorCodeConstants.DISABLED_OR_PAST_USER || fileInfo.kind == ErrorCodeConstants.ACCOUNT_BINDED_WITH_OTHER_DEVICE || fileInfo.kind == ErrorCodeConstants.ADEVICE_ANDROID_IS_LIMITED || fileInfo.kind == ErrorCodeConstants.NET_CHANGE_PLEASE_RELOGIN || fileInfo.kind == ErrorCodeConstants.INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS || fileInfo.kind == ErrorCodeConstants.ACCOUNT_IP_LIMITED || fileInfo.kind == ErrorCodeConstants.ADMIN_IDCARD_UNENABLE)) {
            // Device, account and session error kinds stop here with no counter change, toast or
            // queue removal, so the item stays in pendingDownloads.
            return;
        } else {
            // With a network present the error is reported and the batch goes on. Kind -1001 or a
            // null info picks the network-failure message, -10000 picks the server-timeout
            // message, and any other kind shows the server-supplied name.
            if (NetworkUtils2.isNetworkAvailable(presenter.context)) {
                if (presenter.cancelRequested) {
                    if (!ListUtils2.isEmpty(presenter.pendingDownloads)) {
                        ListUtils2.clear(presenter.pendingDownloads);
                    }
                } else {
                    if (fileInfo == null || fileInfo.kind == -1001) {
                        ToastUtils2.showToastSafely(presenter.context, R.string.network_connect_failure);
                    } else if (fileInfo.kind == -10000) {
                        ToastUtils2.showToastSafely(presenter.context, R.string.login_config_server_timeout);
                    } else {
                        ToastUtils2.showToast(presenter.context, fileInfo.name);
                    }
                    // Unlike the dialog cases, a generic error counts the item and advances the
                    // queue at once.
                    presenter.successCount++;
                    presenter.totalCount++;
                    presenter.pendingDownloads.remove(item);
                    presenter.onTaskFinished(presenter.pendingDownloads.size(), isSingle);
                    presenter.processDownloadQueue(isSingle);
                }
            } else {
                // Without any network the rest of the batch is abandoned: the queue is emptied and
                // isTransporting is cleared.
                ToastUtils2.showToastSafely(presenter.context, R.string.login_config_server_timeout);
                presenter.pendingDownloads.clear();
                presenter.isTransporting = false;
            }
        }
    }
}
