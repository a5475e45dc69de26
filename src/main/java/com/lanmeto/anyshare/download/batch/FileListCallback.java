/*
 * Turns a folder listing response into the presenter's current item list, or falls back to cached
 * items when the listing fails. Both paths first clear isLoadingDir and drop responses whose
 * parentPath no longer matches the docid of the presenter's current folder. Successful results are
 * mapped to Five_ANObjectItem, tagged with download state and handed to saveListAsync. Failures
 * delete the folder's cache on not-found or no-permission and call loadCachedItems with a message
 * chosen by error kind, with NetworkStateCallback supplying the message for disconnects.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

/**
 * Callback for file list fetch with cache merging.
 */
class FileListCallback implements FileApiClient2.ListCallback {
    final DocListPresenter presenter;
    /**
     * Docid of the requested folder, compared with the current folder to throw away stale
     * responses.
     */
    final String parentPath;

    FileListCallback(DocListPresenter presenter, String parentPath) {
        this.presenter = presenter;
        this.parentPath = parentPath;
    }

    @Override
    public void onSuccess(ArrayList<DocInfo> result) {
        presenter.isLoadingDir = false;
        //看看和当前的docpath是否一致
        if (presenter.getCurrentItem() != null && !(presenter.getCurrentItem()).docid.equals(parentPath)) {
            return;
        }
        // An empty listing empties both this folder's cache and the visible list.
        if (ListUtils2.isEmpty(result)) {
            presenter.docCache.deleteByParentPath(parentPath);
            presenter.currentItems.clear();
            presenter.fileView.showList(presenter.currentItems);
            presenter.fileView.refreshList();
            return;
        }
        ArrayList<Five_ANObjectItem> docItems = new ArrayList<>();
        for (DocInfo item : result) {
            Five_ANObjectItem anObjectItem = new Five_ANObjectItem();
            anObjectItem.docid = item.docId;
            anObjectItem.display = item.name;
            anObjectItem.otag = item.rev;
            anObjectItem.size = item.size;
            anObjectItem.mModified = item.modified;
            anObjectItem.client_mtime = item.clientMtime;
            // Each item takes its doctype from the page, not from the response.
            anObjectItem.doctype = presenter.pageDocType;
            anObjectItem.attr = item.attr;
            anObjectItem.mParentPath = parentPath;
            anObjectItem.modified = item.modified;
            // A size of -1 marks a directory.
            if (item.size == -1) {
                anObjectItem.mIsDirectory = true;
            } else {
                anObjectItem.mIsDirectory = false;
            }
            anObjectItem.docname = item.name;
            docItems.add(anObjectItem);
        }
        // The existing list object is reused when present, so other holders of the same reference
        // see the new contents.
        if (presenter.currentItems != null) {
            presenter.currentItems.clear();
        } else {
            presenter.currentItems = new ArrayList<>();
        }
        presenter.currentItems.addAll(docItems);
        //看缓存状态
        if (!ListUtils2.isEmpty(presenter.currentItems)) {
            for (int i = 0; i < presenter.currentItems.size(); i++) {
                Five_ANObjectItem item = presenter.currentItems.get(i);
                // isCache mirrors whether DownloadManager reports the item as downloading right
                // now.
                item.isCache = DownloadManager.getInstance().isDownloading(item);
            }
        }
        // Unlike the empty case, this path calls neither showList nor refreshList itself.
        presenter.saveListAsync(parentPath, docItems);
    }

    @Override
    public void onFailure(FileInfo fileInfo) {
        presenter.isLoadingDir = false;
        // The loading page is hidden before the stale check, so it also goes away for an ignored
        // response.
        presenter.fileView.hideLoadingPage();
        presenter.fileView.refreshList();
        //看看和当前path是否一致
        if (presenter.getCurrentItem() != null && !(presenter.getCurrentItem()).docid.equals(parentPath)) {
            return;
        }
        if (fileInfo == null) {
            return;
        }
        // Kind -1001 leaves the list as it is and shows nothing more.
        if (fileInfo.kind == -1001) {
            //网络连接出错
        } else if (fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
            String info = ResourceUtil.getString(R.string.get_file_list_not_exists, presenter.context);
            ToastUtils2.showToast(presenter.context, info);
            presenter.docCache.deleteByParentPath(parentPath);
            presenter.loadCachedItems(parentPath, info);
        } else if (fileInfo.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
            String info = ResourceUtil.getString(R.string.no_permission_do_operation, presenter.context);
            ToastUtils2.showToast(presenter.context, info);
            presenter.docCache.deleteByParentPath(parentPath);
            presenter.loadCachedItems(parentPath, info);
        } else {
            NetworkUtils2.NetworkStateListener listener = new NetworkStateCallback(this);
            // checkNetwork receives the listener for the disconnect cases. When it returns true
            // and the kind is -10000 the timeout message is used; otherwise the server's error
            // name is used.
            if (NetworkUtils2.checkNetwork(presenter.context, listener) && fileInfo != null && fileInfo.kind == -10000) {
                presenter.loadCachedItems(parentPath, presenter.context.getResources().getString(R.string.login_config_server_timeout));
            } else {
                presenter.loadCachedItems(parentPath, fileInfo.name);
            }
        }
    }
}
