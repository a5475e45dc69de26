/*
 * Receives whether commenting is switched on for one document. If it is on, asks docService to
 * check permission 0x02 on item.docid and passes the result to CommentResultCallback. If it is
 * off, resets the loading text and shows the switch-off toast. A failure resets the loading text,
 * and shows the timeout toast only when the network is available.
 */
package com.lanmeto.anyshare.download.batch;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;

/**
 * 检查评论回调
 */
class CommentCallback implements FileApiClient2.DocCommentCallback {
    /**
     * Package-visible so that CommentResultCallback can reach the presenter and the item.
     */
    final DocListPresenter presenter;
    final Five_ANObjectItem item;

    CommentCallback(DocListPresenter presenter, Five_ANObjectItem item) {
        this.presenter = presenter;
        this.item = item;
    }

    @Override
    public void onSuccess(boolean commentEnabled) {
        if (commentEnabled) {
            // 检查评论权限
            presenter.docService.checkPermission(item.docid, 0x02,
                    new CommentResultCallback(this));
        } else {
            presenter.fileView.resetLoadingText();
            // 评论开关关闭
            ToastUtils2.showToastSafely(presenter.context, R.string.comment_function_close);
        }
    }

    @Override
    public void onFailure(FileInfo fileInfo) {
        presenter.fileView.resetLoadingText();
        // With no network, the failure shows no toast.
        if (NetworkUtils2.isNetworkAvailable(presenter.context)) {
            ToastUtils2.showToastSafely(presenter.context, R.string.login_config_server_timeout);
        }
    }
}
