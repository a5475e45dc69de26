/*
 * Request bean carrying a docid, the answertoid value and the comment text, each stored by the
 * constructor exactly as passed, without checks or trimming.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=submitcomment")
public class FileSubmitCommentBean extends RequestBaseBean {

    public String docid;
    public String answertoid;
    public String comment;

    public FileSubmitCommentBean(String docid, String answertoid, String comment) {
        this.docid = docid;
        this.answertoid = answertoid;
        this.comment = comment;
    }
}
