/*
 * Handles the result of the comment permission check that CommentCallback starts for one document.
 * Every outcome first resets the loading text on the presenter's view. Success opens
 * Five_CommentActivity for the item. Denial, or a no-permission error, shows the "unable to
 * comment" message with the item name and a no-permission reason. A not-exists error shows the
 * same message with a file-missing reason, and any other error shows the server-timeout toast. On
 * errors, nothing at all is shown while the network is unavailable.
 */
package com.lanmeto.anyshare.download.batch;

import android.content.Intent;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.comment.ui.Five_CommentActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

class CommentResultCallback implements FileApiClient2.PermissionCallback {

    /**
     * Gives access to the presenter's context and view, and to the item being commented on,
     * through the CommentCallback that created this object.
     */
    private final CommentCallback callback;

    CommentResultCallback(CommentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDenied() {
        // Builds the same text as the NO_PERMISSION_DO_OPERATION case in onError: the item name
        // and the no-permission reason are filled into the comment_unable_comment format.
        callback.presenter.fileView.resetLoadingText();
        ToastUtils2.showToast(
                callback.presenter.context,
                String.format(
                        ResourceUtil.getString(
                                R.string.comment_unable_comment,
                                callback.presenter.context),
                        callback.item.docname,
                        ResourceUtil.getString(
                                R.string.comment_no_peimission,
                                callback.presenter.context)));
    }

    @Override
    public void onSuccess() {
        callback.presenter.fileView.resetLoadingText();
        Intent intent = new Intent(
                callback.presenter.context,
                Five_CommentActivity.class);// 评论详情页面
        // The activity gets only the document id and name, under these two keys, and is started
        // from the presenter's context.
        intent.putExtra("docid_comment", callback.item.docid);
        intent.putExtra("filename_comment", callback.item.docname);
        callback.presenter.context.startActivity(intent);
    }

    @Override
    public void onError(FileInfo fileInfo) {
        callback.presenter.fileView.resetLoadingText();
        // Without a network, only the loading text is reset and no toast is shown.
        if (NetworkUtils2.isNetworkAvailable(callback.presenter.context)) {
            switch (fileInfo.kind) {
                case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                    //显示无权限
                    ToastUtils2.showToast(
                            callback.presenter.context,
                            String.format(
                                    ResourceUtil.getString(
                                            R.string.comment_unable_comment,
                                            callback.presenter.context),
                                    callback.item.docname,
                                    ResourceUtil.getString(
                                            R.string.comment_no_peimission,
                                            callback.presenter.context)));
                    break;

                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                    //已删除
                    ToastUtils2.showToast(
                            callback.presenter.context,
                            String.format(
                                    ResourceUtil.getString(
                                            R.string.comment_unable_comment,
                                            callback.presenter.context),
                                    callback.item.docname,
                                    ResourceUtil.getString(
                                            R.string.comment_file_not_exist,
                                            callback.presenter.context)));
                    break;

                // Any other error kind falls back to the generic server-timeout toast.
                default:
                    ToastUtils2.showToastSafely(callback.presenter.context,
                            R.string.login_config_server_timeout);
                    break;
            }
        }
    }
}
