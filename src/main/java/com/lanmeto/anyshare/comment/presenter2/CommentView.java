/*
 * Callbacks through which CommentPresenter drives the comment screen: loading mode, loaded list,
 * failure with exit flag, sent and deleted comments.
 */
package com.lanmeto.anyshare.comment.presenter2;

import com.lanmeto.anyshare.zfive.comment.bean.Five_Comment;

import java.util.ArrayList;

public interface CommentView {

    public void onCommentDeleted(String docid, long commentId);

    public void onCommentsLoaded(ArrayList<Five_Comment> comments);

    public void setLoadingMode(int mode);

    public void onLoadFailed(boolean exit);

    public void onCommentSent();

    public void hideLoading();
}
