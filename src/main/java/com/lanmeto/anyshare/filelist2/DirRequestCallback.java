/*
 * Applies a directory listing fetched by FileListPresenter.onTextEntered to the presenter. Each
 * entry becomes an ANObjectItem in presenter.items, and observeDirItems then stores and shows the
 * list. On failure it falls back to the rows stored locally for the same path. Both the success
 * and failure paths drop replies for a folder that is no longer current.
 */
package com.lanmeto.anyshare.filelist2;

import android.support.annotation.NonNull;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.DocSummary;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.libcommon.utils.CommonUtils;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import java.util.ArrayList;

class DirRequestCallback implements ConvertCallBack<ArrayList<DocSummary>> {
  final FileListPresenter presenter;
  /**
   * The directory id that was requested; it is compared with the current folder's docid to detect
   * stale replies.
   */
  final String path;

  DirRequestCallback(FileListPresenter presenter, String path) {
    this.presenter = presenter;
    this.path = path;
  }

  /**
   * This is called from requestDirList's worker-thread runnable, so view updates are posted to the
   * main thread here or made in observeDirItems.
   */
  @Override
  public void onSuccess(@NonNull ArrayList<DocSummary> docList) {
    // Cleared first, even for stale replies, so that insertItem accepts new items again.
    presenter.loadingDir = false;
    if (presenter.getCurrentDir() != null && !presenter.getCurrentDir().docid.equals(path)) {
      return;
    }

    // An empty folder also deletes its stored rows, so later offline loads do not show entries
    // that are gone.
    if (CommonUtils.isNullOrEmpty(docList)) {
      presenter.fileStore.deleteByParentPath(path);
      if (presenter.items != null) {
        presenter.items.clear();
      }
      MainThread.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          presenter.view.sortAndShowItems(new ArrayList<ANObjectItem>());
        }
      });
      return;
    }

    ArrayList<ANObjectItem> fileModels = new ArrayList<>();
    for (DocSummary docSummary : docList) {
      ANObjectItem i = new ANObjectItem();
      i.docid = docSummary.docId;
      i.display = docSummary.docName;
      i.otag = docSummary.revision;
      i.size = docSummary.size;
      i.mModified = docSummary.modified;
      i.client_mtime = docSummary.clientMtime;
      if (presenter.getCurrentDir() != null) {
        // Entries inherit the doctype of the current folder.
        i.doctype = presenter.getCurrentDir().doctype;
      }
      i.attr = docSummary.attr;
      i.mParentPath = path;
      i.modified = docSummary.modified;
      // The list reply gives folders a size of -1.
      i.mIsDirectory = docSummary.size == -1;
      i.docname = docSummary.docName;
      i.isCache = TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(i);
      fileModels.add(i);
    }

    if (presenter.items != null) {
      presenter.items.clear();
    } else {
      presenter.items = new ArrayList<>();
    }
    presenter.items.addAll(fileModels);
    presenter.observeDirItems(path, fileModels);
  }

  @Override
  public void onError(@NonNull ApiException apiException) {
    presenter.loadingDir = false;
    // The refresh spinner stops even when the reply turns out to be stale.
    MainThread.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        presenter.view.finishRefresh();
      }
    });
    if (presenter.getCurrentDir() != null && !presenter.getCurrentDir().docid.equals(path)) {
      return;
    }

    // Error code -1001 is dropped without a message or a local fallback.
    if (apiException.errorCode == -1001) {
      return;
    } else if (apiException.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
      final String errorMsg = ValuesUtil.getString(R.string.get_file_list_not_exists);
      MainThread.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          ToastUtils.showMessage(errorMsg);
        }
      });
      // The folder's stored rows are deleted before the local fallback, because the server reports
      // the folder as missing.
      presenter.fileStore.deleteByParentPath(path);
      presenter.loadLocalDir(path, errorMsg);
    } else if (apiException.errorCode == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {
      final String errorMsg = ValuesUtil.getString(R.string.no_permission_do_operation);
      MainThread.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          ToastUtils.showMessage(errorMsg);
        }
      });
      presenter.fileStore.deleteByParentPath(path);
      presenter.loadLocalDir(path, errorMsg);
    } else if (NetWorkCheckUtils.checkBeforeSendReq(new RetryCheckCallback(this))
        && apiException.errorCode == -10000) {
      // The network check runs before the code test. On a bad connection, RetryCheckCallback does
      // its local fallback and the generic branch below runs as well. When the check passes, code
      // -10000 gets the timeout message.
      String errorMsg = presenter.context.getResources().getString(R.string.login_config_server_timeout);
      presenter.loadLocalDir(path, errorMsg);
    } else {
      presenter.loadLocalDir(path, apiException.errorMsg);
    }
  }
}
