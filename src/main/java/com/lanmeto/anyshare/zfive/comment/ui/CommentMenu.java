/*
 * Shows a popup with reply, copy and delete actions for one comment and forwards the chosen action
 * to a CommentMenuListener. show records the comment, builds the PopupWindow on first use and
 * reuses it, and hides delete unless the comment's commentator matches the username read from
 * preferences at construction. A click dismisses the popup before calling the listener with the
 * comment from the latest show, so setListener must be called before any action is tapped.
 */
package com.lanmeto.anyshare.zfive.comment.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

public class CommentMenu implements View.OnClickListener {

    private View contentView;
    private PopupWindow popupWindow;
    private Five_ASTextView replyView;
    private Five_ASTextView copyView;
    private Five_ASTextView deleteView;
    private Five_Comment selectedComment;
    private CommentMenuListener listener;
    /**
     * Read once in initViews; a name stored later is not seen by this menu, so delete visibility
     * compares against the value present when the menu was built.
     */
    private String username;


    public interface CommentMenuListener {
        void onReply(Five_Comment comment);

        void onCopy(Five_Comment comment);

        void onDelete(Five_Comment comment);
    }

    public CommentMenu(Context context) {
        initViews(context);
    }

    public void setListener(CommentMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.tv_reply:
                listener.onReply(selectedComment);
                break;
            case R.id.tv_copy:
                listener.onCopy(selectedComment);
                break;
            case R.id.tv_delete:
                listener.onDelete(selectedComment);
                break;
        }
    }

    private void initViews(Context context) {
        contentView = View.inflate(context, R.layout.zfive_ll_comment_pop, null);
        replyView = (Five_ASTextView) contentView.findViewById(R.id.tv_reply);
        copyView = (Five_ASTextView) contentView.findViewById(R.id.tv_copy);
        deleteView = (Five_ASTextView) contentView.findViewById(R.id.tv_delete);
        replyView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        username = AppPreferences.getStringValue("username", "", context);
    }

    public void show(View anchor, Five_Comment comment) {
        selectedComment = comment;

        // The popup is created on the first show and kept; later calls only change the selected
        // comment, delete visibility and position.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            // A background drawable together with outside-touchable lets a touch outside the popup
            // dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
        }

        // Only the user's own comments can be deleted
        boolean isSelf = comment.commentator.equals(username);
        deleteView.setVisibility(isSelf ? View.VISIBLE : View.GONE);
        // A different background resource is used for the two-button and three-button forms,
        // switching together with delete's visibility.
        contentView.setBackgroundResource(isSelf?  R.drawable.img_reply_copy_delete: R.drawable.img_reply_copy);

        int[] position = new int[2];
        anchor.getLocationOnScreen(position);

        // The popup's top-left corner goes to the anchor's center: an anchor at (100, 400) sized
        // 600x200 places it at (400, 500).
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, position[0] + anchor.getWidth() / 2, position[1] + anchor.getHeight() / 2);
    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

}
