package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Asks for the signed requests that upload the given parts ("1", "1-3") of a multipart upload.
 */
@Endpoint("file?method=osuploadpart")
public class OsUploadPartBean extends RequestBaseBean {
    public String docid;
    public String rev;
    public String uploadid;
    public String parts;
    public String reqhost;

    public OsUploadPartBean(String docid, String rev, String uploadid, String parts, String reqhost) {
        this.docid = docid;
        this.rev = rev;
        this.uploadid = uploadid;
        this.parts = parts;
        this.reqhost = reqhost;
    }
}
