/*
 * Request bean with a docid, a request host and a usehttps flag, all set once by the constructor
 * without checks.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=previewoss")
public class FilePreviewOssBean extends RequestBaseBean {

    public String docid;
    public String reqhost;
    public boolean usehttps;

    public FilePreviewOssBean(String docid, String reqhost,boolean usehttps) {
        this.docid = docid;
        this.reqhost = reqhost;
        this.usehttps = usehttps;
    }
}
