/*
 * Sends three comment requests for a document (load, delete and submit) to the port returned by
 * SharedPreference.getEfast(), and reports the outcome through the CommentView it was built with.
 * Each method first calls showLoading with its own type: 0 for load, 1 for submit and 2 for
 * delete. For a load, the indicator is skipped when isHide is set. Each method then checks the
 * network and posts a request bean. The callback hides loading and either passes results to the
 * view or shows a toast chosen by the server error code. Only loadComments reports failure through
 * showLoadFailed; delete and submit report errors by toast alone.
 */
package com.lanmeto.anyshare.comment.presenter;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.bean.Comment;
import com.lanmeto.anyshare.global.requestbean.FileDeleteCommentBean;
import com.lanmeto.anyshare.global.requestbean.FileGetCommentBean;
import com.lanmeto.anyshare.global.requestbean.FileSubmitCommentBean;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentPresenter {


    /**
     * The only state; every result and every loading change goes through this view.
     */
    private CommentView view;

    public CommentPresenter(Context context, CommentView view) {
        this.view = view;
    }

    /**
     * isHide suppresses only the loading indicator; hideLoading is still called on the success,
     * error and offline paths. exitIfClosed reaches the view only when the comment function is
     * reported closed.
     */
    public void loadComments(String docId, boolean exitIfClosed, boolean isHide) {
        if (!isHide) view.showLoading(0);
        // With no network nothing is sent, and the failed state is shown without the exit flag.
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            // The port is read from SharedPreference.getEfast() at call time, so a changed setting
            // takes effect on the next load.
            HttpHelper.defaultBuilder()
                    .port(SharedPreference.getEfast())
                    .build()
                    .postObject(new FileGetCommentBean(docId), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> response) {
                            // Statuses other than SUCCESS and ERROR match neither branch and leave
                            // the view untouched.
                            if (response.status == Resource.Status.SUCCESS) {
                                view.hideLoading();
                                // The list is built fresh for each response, so the view receives
                                // a new ArrayList every time.
                                ArrayList<Comment> comments = new ArrayList<>();
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(response.data);
                                    // mode 0 is handled like error 403142: the function-closed
                                    // message is shown, followed by showLoadFailed(exitIfClosed).
                                    int mode = jsonObject.getInt("mode");
                                    if (mode == 0) {
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_load_failed),
                                                ValuesUtil.getString(R.string.comment_function_close)));
                                        view.showLoadFailed(exitIfClosed);
                                        return;
                                    }
                                    // Each entry needs id, commentatorid, commentator, comment,
                                    // answerto and time. getString and getLong throw JSONException
                                    // on a missing key, so a single incomplete entry fails the
                                    // whole load.
                                    JSONArray jsonArray = jsonObject.getJSONArray("comments");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject comment = jsonArray.getJSONObject(i);
                                        // Values go to the Comment constructor in the order id,
                                        // commentatorid, commentator, comment, answerto, time.
                                        // Time keeps the raw server value, which the adapter
                                        // divides by 1000 when displaying it.
                                        Comment commentBean = new Comment(comment.getLong("id"),
                                                comment.getString("commentatorid"),
                                                comment.getString("commentator"),
                                                comment.getString("comment"),
                                                comment.getString("answerto"),
                                                comment.getLong("time"));

                                        comments.add(commentBean);
                                    }
                                } catch (JSONException e) {
                                    // After any parse error, entries already read are dropped, and
                                    // the view is shown the failed state.
                                    comments.clear();
                                    view.showLoadFailed(false);
                                    return;
                                }

                                // Reached only after every entry has parsed; an empty comments
                                // array yields an empty list, not a failure.
                                view.onCommentsLoaded(comments);
                            } else if (response.status == Resource.Status.ERROR) {
                                // Loading is hidden before the network re-check, so it disappears
                                // even when the handler returns early.
                                view.hideLoading();
                                // The network is checked again after an error; if it is now
                                // unavailable, the failed state is shown without any toast.
                                if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                                    view.showLoadFailed(false);
                                    return;
                                }
                                String errorStr = ValuesUtil.getString(R.string.toast_request_time_out);
                                // Known codes put a specific reason into comment_load_failed; any
                                // other code shows the timeout text. Only 403142 passes exitIfClosed
                                // through.
                                switch (response.exception.errorCode) {
                                    // These cases use the same reason strings as delete and
                                    // submit, but wrap them in comment_load_failed and follow them
                                    // with showLoadFailed.
                                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_load_failed)
                                                        , ValuesUtil.getString(R.string.comment_file_not_exist)));
                                        view.showLoadFailed(false);
                                        break;
                                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_load_failed)
                                                , ValuesUtil.getString(R.string.comment_no_peimission)));
                                        view.showLoadFailed(false);
                                        break;
                                    case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_load_failed)
                                                , ValuesUtil.getString(R.string.comment_function_close)));
                                        view.showLoadFailed(exitIfClosed);
                                        break;
                                    default:
                                        ToastUtils.showMessage(errorStr);
                                        view.showLoadFailed(false);
                                        break;
                                }
                            }
                        }
                    });
        } else {
            view.hideLoading();
            view.showLoadFailed(false);
        }
    }

    /**
     * Uses loading type 2. On success the view gets back the same docId and commentId, so it can
     * drop that comment without reloading; on any error the view only has loading hidden and a
     * toast is shown.
     */
    public void deleteComment(String docId, long commentId) {
        view.showLoading(2);
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            HttpHelper.defaultBuilder()
                    .port(SharedPreference.getEfast())
                    .build()
                    .postObject(new FileDeleteCommentBean(docId, commentId), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> response) {
                            if (response.status == Resource.Status.SUCCESS) {
                                view.hideLoading();
                                // The callback captures the method's docId and commentId, which
                                // Java allows because they are never reassigned.
                                view.onCommentDeleted(docId, commentId);
                            } else if (response.status == Resource.Status.ERROR) {
                                view.hideLoading();
                                // If the network is gone by the time the error arrives, handling
                                // ends silently after loading is hidden.
                                if (!NetWorkCheckUtils.checkBeforeSendReq()) return;
                                String errorStr = ValuesUtil.getString(R.string.toast_request_time_out);
                                // Each known code formats its reason into comment_delete_failed;
                                // other codes show the timeout text.
                                switch (response.exception.errorCode) {
                                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_delete_failed)
                                                , ValuesUtil.getString(R.string.comment_file_not_exist)));
                                        break;
                                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_delete_failed)
                                                , ValuesUtil.getString(R.string.comment_no_peimission)));
                                        break;
                                    // Both function-closed codes share one message, so delete
                                    // reports the same reason whichever one the server sends.
                                    case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN_DELETE:
                                    case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_delete_failed)
                                                , ValuesUtil.getString(R.string.comment_function_close)));
                                        break;
                                    default:
                                        ToastUtils.showMessage(errorStr);
                                        break;
                                }
                            }
                        }
                    });
        } else {
            // With no network nothing is sent, and the view only has its loading hidden, with no
            // message.
            view.hideLoading();
        }
    }


    /**
     * answerToId is passed unchanged to the request. The view is only told that the submit
     * succeeded, and gets no comment data.
     */
    public void submitComment(String docId, String answerToId, String content) {
        // Uses loading type 1; the content string is sent as given, with no trimming or length
        // check here.
        view.showLoading(1);
        if (NetWorkCheckUtils.checkBeforeSendReq()) {
            HttpHelper.defaultBuilder()
                    .port(SharedPreference.getEfast())
                    .build()
                    .postObject(new FileSubmitCommentBean(docId, answerToId, content), new HttpHelper.ResultCallback<String>() {
                        @Override
                        public void onResult(@NonNull Resource<String> response) {
                            // Success carries no parsed data; the response body is not read.
                            if (response.status == Resource.Status.SUCCESS) {
                                view.hideLoading();
                                view.onCommentSubmitted();
                            } else if (response.status == Resource.Status.ERROR) {
                                view.hideLoading();
                                // As in deleteComment, if the network is lost by the time of the
                                // error, the toast is skipped.
                                if (!NetWorkCheckUtils.checkBeforeSendReq())
                                    return;
                                // errorStr starts as the timeout text and is kept for the default
                                // case; only URI_ILLEGAL_PARAMS replaces it.
                                String errorStr = ValuesUtil.getString(R.string.toast_request_time_out);
                                switch (response.exception.errorCode) {
                                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_send_failed)
                                                , ValuesUtil.getString(R.string.comment_file_not_exist)));
                                        break;
                                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_send_failed)
                                                , ValuesUtil.getString(R.string.comment_no_peimission)));
                                        break;
                                    case ErrorCodeConstants.COMMENT_FUNCTION_NOT_OPEN:
                                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.comment_send_failed)
                                                , ValuesUtil.getString(R.string.comment_function_close)));
                                        break;
                                    // Illegal request parameters are reported with the emoji
                                    // message, formatted into comment_send_failed like the other
                                    // codes.
                                    case ErrorCodeConstants.URI_ILLEGAL_PARAMS:
                                        errorStr = String.format(ValuesUtil.getString(R.string.comment_send_failed)
                                                , ValuesUtil.getString(R.string.comment_no_emoji));
                                        ToastUtils.showMessage(errorStr);
                                        break;
                                    default:
                                        ToastUtils.showMessage(errorStr);
                                        break;
                                }
                            }
                        }
                    });
        } else {
            // Offline, the submit is dropped and the view only has loading hidden; the content is
            // not kept here.
            view.hideLoading();
        }
    }

}
