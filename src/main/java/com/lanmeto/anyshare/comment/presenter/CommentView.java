/*
 * Callbacks the comment presenter drives: loading shown and hidden, loaded comments, submit and
 * delete results, and load failure with an exit flag.
 */
package com.lanmeto.anyshare.comment.presenter;

import com.lanmeto.anyshare.comment.bean.Comment;

import java.util.ArrayList;

public interface CommentView {
    void showLoading(int loadingType);

    void hideLoading();

    void onCommentsLoaded(ArrayList<Comment> comments);

    void onCommentSubmitted();

    void onCommentDeleted(String docId, long commentId);

    void showLoadFailed(boolean exit);
}
