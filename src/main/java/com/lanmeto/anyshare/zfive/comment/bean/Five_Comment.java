/*
 * Serializable value holding one comment on a file, filled once through the constructor; its
 * public fields can still be changed afterwards.
 */
package com.lanmeto.anyshare.zfive.comment.bean;

import java.io.Serializable;

/**
 * 一条文件评论
 */
public class Five_Comment implements Serializable {
    public long id;// 评论id
    public String commentatorid;// 评论者id
    public String commentator;// 评论者name
    public String comment;// 评论内容
    public String answerto;// 回复对象name
    public long time;// 评论时间(微秒)

    public Five_Comment(long id, String commentatorid, String commentator, String comment, String answerto, long time) {
        // Arguments are stored as given, with no checks or conversion.
        this.id = id;
        this.commentatorid = commentatorid;
        this.commentator = commentator;
        this.comment = comment;
        this.answerto = answerto;
        this.time = time;
    }
}
