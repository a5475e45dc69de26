/*
 * Popup menu with reply, copy and delete for one comment, opened by CommentActivity on a long
 * press. show stores the comment, builds the PopupWindow on first use and offers delete only when
 * the commentator equals the username stored when the popup was built. A click on any action
 * dismisses the popup and hands the stored comment to the callback, so setCallback must run before
 * the first click.
 */
package com.lanmeto.anyshare.comment.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.comment.bean.Comment;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.widget.ASTextView;

public class CommentPopup implements View.OnClickListener {
    private View contentView;
    private PopupWindow popupWindow;
    private ASTextView replyView;
    private ASTextView copyView;
    private ASTextView deleteView;
    private CommentActionCallback callback;
    private Comment selectedComment;
    /**
     * Read once in initViews, so a stored username that changes later is not seen by this popup.
     */
    private String currentUsername;

    /**
     * 通过执行该接口，activity拥有在评论框显示 回复，复制，删除点击事件的回调处理方法
     */
    public interface CommentActionCallback {
        void onReply(Comment comment);

        void onDelete(Comment comment);

        void onCopy(Comment comment);
    }

    public CommentPopup(Context context) {
        initViews(context);
    }

    public void setCallback(CommentActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // selectedComment is the comment from the latest show call.
        dismiss();
        switch (v.getId()) {
            case R.id.tv_reply:
                callback.onReply(selectedComment);
                break;
            case R.id.tv_delete:
                callback.onDelete(selectedComment);
                break;
            case R.id.tv_copy:
                callback.onCopy(selectedComment);
                break;
        }
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.ll_comment_pop, null);
        replyView = (ASTextView) contentView.findViewById(R.id.tv_reply);
        copyView = (ASTextView) contentView.findViewById(R.id.tv_copy);
        deleteView = (ASTextView) contentView.findViewById(R.id.tv_delete);
        replyView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        currentUsername = SharedPreference.getString("username", "");
    }

    /**
     * 在对应评论的中心显示点击弹出框
     */
    public void show(View anchorView, Comment comment) {
        selectedComment = comment;
        if (null == popupWindow) {
            // Built once and reused; a non-null background together with outside touch lets a
            // touch outside the popup dismiss it.
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }

        boolean isCurrentUserComment = comment.commentator.equals(currentUsername);
        deleteView.setVisibility(isCurrentUserComment ? View.VISIBLE : View.GONE);
        // The background image switches between the two-action and three-action layouts.
        contentView.setBackgroundResource(isCurrentUserComment ? R.drawable.img_reply_copy_delete : R.drawable.img_reply_copy);

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // The popup's top-left corner goes to the centre of the anchor row on screen; a row at (0,
        // 400) measuring 1080 by 120 places it at (540, 460).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth()/2, location[1] + anchorView.getHeight()/2);
    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }
}
