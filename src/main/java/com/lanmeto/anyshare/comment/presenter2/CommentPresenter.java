/*
 * Drives the comment screen by loading, deleting and sending comments through one FileApiClient2
 * built from stored login values. Each call sets a loading mode on the CommentView, checks the
 * network, and starts a request whose callback first hides the loading state and then reports to
 * the view. Failure callbacks map the error kind to a toast: a "load, delete or send failed"
 * pattern filled with a reason string, or the request-timed-out text for unmatched kinds. If the
 * network is gone by the time a failure arrives, no toast is shown. Loading differs from the other
 * two because it also reports failures to the view through onLoadFailed.
 */
package com.lanmeto.anyshare.comment.presenter2;

import android.content.Context;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表的Presenter
 */
public class CommentPresenter {

    private Context context;
    private CommentView view;
    private FileApiClient2 client;

    public CommentPresenter(Context context, CommentView view) {
        this.context = context;
        this.view = view;
        // The user id, token, domain and the two ports are read from preferences once, here. The
        // ports are stored under "eacp" and "efast", with TransportConfig defaults when they are
        // absent.
        client = new FileApiClient2(context, AppPreferences.getUserId(context),
                AppPreferences.getTokenId(context),
                AppPreferences.getDomain(context), AppPreferences.getStringValue(
                        "eacp", TransportConfig.DEFAULT_PORT,
                        context), AppPreferences.getStringValue(
                        "efast",
                        TransportConfig.DEFAULT_SECURE_PORT, context));
    }

    /**
     * @param docId 文件的docId
     * @param exitIfClosed 评论功能关闭时是否退出页面
     * @param isRefresh 是否为刷新
     */
    public void loadComments(final String docId, final boolean exitIfClosed,
            final boolean isRefresh) {

        // A refresh skips setting a loading mode. hideLoading is still called on every path below,
        // whether or not loading was shown.
        if (!isRefresh)
            view.setLoadingMode(0);
        // Without a network no request is made. The view gets hideLoading and onLoadFailed(false),
        // and no toast is shown.
        if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
            //加载评论列表
            client.getComments(docId, new FileApiClient2.GetCommentsCallback() {

                @Override
                public void onSuccess(String rawJson) {
                    // Loading is hidden before parsing, so it is already hidden when a parse error
                    // leads to onLoadFailed.
                    view.hideLoading();
                    ArrayList<Five_Comment> comments = new ArrayList<Five_Comment>();
                    try {
                        JSONObject json = new JSONObject(rawJson);
                        // getInt throws JSONException when "mode" is missing or not a number,
                        // which sends control to the catch below. Only mode 0 counts as closed;
                        // any other value goes on to read the list.
                        int mode = json.getInt("mode");// 文件评论功能当前状态
                        if (mode == 0) {// 评论功能已关闭
                            String error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_load_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_function_close,
                                                    context));
                            ToastUtils2.showToast(context, error_info);
                            // Only a closed comment function, here or code 403142 below, passes
                            // exitIfClosed through. Every other failure passes false.
                            view.onLoadFailed(exitIfClosed);
                        } else {
                            JSONArray comms_json = json
                                    .getJSONArray("comments");// 评论列表
                            // Every entry must have all six keys of a usable type. A single bad
                            // entry throws and discards the whole list, not just that entry.
                            for (int i = 0; i < comms_json.length(); i++) {
                                JSONObject comment_json = comms_json
                                        .getJSONObject(i);
                                Five_Comment comm = new Five_Comment(
                                        comment_json.getLong("id"),// 评论id
                                        comment_json.getString("commentatorid"),// 评论者id
                                        comment_json.getString("commentator"), // 评论者name
                                        comment_json.getString("comment"), // 评论内容
                                        comment_json.getString("answerto"), // 回复对象name
                                        comment_json.getLong("time") // 评论时间(微秒)
                                        );
                                comments.add(comm);
                            }
                            // An empty "comments" array still reaches onCommentsLoaded, with an
                            // empty list.
                            view.onCommentsLoaded(comments);// 成功加载完毕
                        }

                    } catch (JSONException e) {
                        // A parse error is reported as a failed load, and no toast is shown.
                        comments.clear();
                        view.onLoadFailed(false);
                        return;
                    }

                }

                @Override
                public void onFailure(FileInfo fileInfo) {
                    view.hideLoading();
                    // The network is checked again at failure time. If it has dropped, the view
                    // gets onLoadFailed(false) with no toast, whatever the error kind.
                    if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
                        // Only the default case uses this text; every known kind builds its own
                        // message.
                        String toast = ResourceUtil.getString(
                                R.string.toast_request_time_out, context);
                        switch (fileInfo.kind) {
                        case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:// 文件评论功能已关闭，视为操作失败
                            // The reason string is the single format argument applied to the
                            // comment_load_failed pattern. Every specific failure case in this
                            // class builds its message the same way, using its own pattern.
                            String error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_load_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_function_close,
                                                    context));
                            ToastUtils2.showToast(context, error_info);
                            view.onLoadFailed(exitIfClosed);
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:// 文件不存在，视为操作失败
                            // error_info is declared in the case above. The switch body is one
                            // scope, so this case can assign it without declaring it again.
                            error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_load_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_file_not_exist,
                                                    context));
                            ToastUtils2.showToast(context, error_info);
                            view.onLoadFailed(false);
                            break;
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:// 权限不足
                            error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_load_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_no_peimission,
                                                    context));
                            ToastUtils2.showToast(context, error_info);
                            view.onLoadFailed(false);
                            break;
                        default:
                            ToastUtils2.showToast(context, toast);
                            view.onLoadFailed(false);
                            break;
                        }
                    } else {
                        view.onLoadFailed(false);
                    }

                }
            });
        } else {
            view.hideLoading();
            view.onLoadFailed(false);
        }
    }

    /**
     * @param docId 文件的docId
     * @param commentId 删除的评论的id
     */
    public void deleteComment(final String docId, final long commentId) {
        // Deleting uses loading mode 2, loading uses 0, and sending uses 1.
        view.setLoadingMode(2);
        // Without a network, loading is only hidden. The view gets no failure callback and no
        // toast.
        if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
            client.deleteComment(docId, commentId,
                    new FileApiClient2.DeleteCommentCallback() {

                        @Override
                        public void onSuccess() {
                            view.hideLoading();
                            // Both ids are handed back so the view can remove that one comment
                            // without reloading the list.
                            view.onCommentDeleted(docId, commentId);

                        }

                        @Override
                        public void onFailure(FileInfo fileInfo) {
                            // Unlike loading, a failed delete never calls a failure method on the
                            // view. The only feedback is a toast, and none at all when the network
                            // is gone.
                            view.hideLoading();
                            if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
                                String string = ResourceUtil.getString(
                                        R.string.toast_request_time_out, context);
                                switch (fileInfo.kind) {
                                // Both "function not open" kinds fall through to the same
                                // comment_function_close message.
                                case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN_DELETE:
                                case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:// 评论功能已关闭，视为操作失败
                                    String error_info = String
                                            .format(ResourceUtil.getString(
                                                    R.string.comment_delete_failed,
                                                    context), ResourceUtil
                                                    .getString(
                                                            R.string.comment_function_close,
                                                            context));
                                    ToastUtils2.showToast(context, error_info);
                                    break;
                                case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS://文件不存在
                                    error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_delete_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_file_not_exist,
                                                    context));
                                    ToastUtils2.showToast(context, error_info);
                                    break;
                                case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION://错误权限不足
                                    error_info = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_delete_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_no_peimission,
                                                    context));
                                    ToastUtils2.showToast(context, error_info);
                                    break;
                                default:
                                    ToastUtils2.showToast(context, string);
                                    break;
                                }
                            }
                        }
                    });
        } else {
            view.hideLoading();
        }

    }

    /**
     * @param docId 文件的docId
     * @param answerToId 答复对象id
     * @param content 内容
     */
    public void sendComment(final String docId, String answerToId, String content) {
        // answerToId is the reply target and is forwarded unchanged to submitComment.
        view.setLoadingMode(1);
        // Without a network, loading is only hidden, with no toast and no view callback.
        if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
            client.submitComment(docId, answerToId, content, new FileApiClient2.SubmitCommentCallback() {

                @Override
                public void onSuccess() {
                    view.hideLoading();
                    // No result is passed, so the view has to decide on its own whether to reload
                    // to show the new comment.
                    view.onCommentSent();
                }

                @Override
                public void onFailure(FileInfo fileInfo) {
                    view.hideLoading();
                    if (NetworkUtils2.isNetworkAvailable(context)) {// 是否有网络
                        // string starts as the timed-out text and is overwritten only by the
                        // matched cases. That is why the default case shows the timed-out message.
                        String string = ResourceUtil.getString(
                                R.string.toast_request_time_out, context);
                        switch (fileInfo.kind) {
                        case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:// 文件评论功能已关闭，视为操作失败
                            string = String
                                    .format(ResourceUtil.getString(
                                            R.string.comment_send_failed,
                                            context), ResourceUtil
                                            .getString(
                                                    R.string.comment_function_close,
                                                    context));
                            ToastUtils2.showToast(context, string);
                            break;
                        case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS://文件不存在
                            string = String
                            .format(ResourceUtil.getString(
                                    R.string.comment_send_failed,
                                    context), ResourceUtil
                                    .getString(
                                            R.string.comment_file_not_exist,
                                            context));
                            ToastUtils2.showToast(context, string);
                            break;
                        case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION://权限不足
                            string = String
                            .format(ResourceUtil.getString(
                                    R.string.comment_send_failed,
                                    context), ResourceUtil
                                    .getString(
                                            R.string.comment_no_peimission,
                                            context));
                            ToastUtils2.showToast(context, string);
                            break;
                        // An illegal-parameters error on send is reported with the
                        // comment_no_emoji reason.
                        case ErrorCodeConstants.URI_ILLEGAL_PARAMS://不能使用emoji表情
                            string = String
                            .format(ResourceUtil.getString(
                                    R.string.comment_send_failed,
                                    context), ResourceUtil
                                    .getString(
                                            R.string.comment_no_emoji,
                                            context));
                            ToastUtils2.showToast(context, string);
                            break;
                        default:
                            ToastUtils2.showToast(context, string);
                            break;
                        }
                    }

                }
            });
        } else {
            view.hideLoading();
        }

    }

}
