/*
 * Request bean carrying just the docid for the getcomment endpoint named in @Endpoint.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=getcomment")
public class FileGetCommentBean extends RequestBaseBean {

    public String docid;

    public FileGetCommentBean(String docid) {
        this.docid = docid;
    }
}
