package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.google.gson.JsonObject;

/**
 * Asks for the request that joins the uploaded parts; partinfo maps each part number to [etag, size].
 */
@Endpoint("file?method=oscompleteupload")
public class OsCompleteUploadBean extends RequestBaseBean {
    public String docid;
    public String rev;
    public String uploadid;
    public JsonObject partinfo;
    public String reqhost;

    public OsCompleteUploadBean(String docid, String rev, String uploadid, JsonObject partinfo, String reqhost) {
        this.docid = docid;
        this.rev = rev;
        this.uploadid = uploadid;
        this.partinfo = partinfo;
        this.reqhost = reqhost;
    }
}
