/*
 * Request bean naming a docid and a numeric commentid. The constructor takes docid first, even
 * though commentid is declared first.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=deletecomment")
public class FileDeleteCommentBean extends RequestBaseBean {

    public long commentid;
    public String docid;

    public FileDeleteCommentBean(String docid, long commentid) {
        this.docid = docid;
        this.commentid = commentid;
    }
}
