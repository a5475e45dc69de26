package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Ends an upload: the version rev of docid becomes the file's current version. editedrev is the
 * version the upload was edited from (empty for a new file).
 */
@Endpoint("file?method=osendupload")
public class OsEndUploadBean extends RequestBaseBean {
    public String docid;
    public String rev;
    public String editedrev;

    public OsEndUploadBean(String docid, String rev, String editedrev) {
        this.docid = docid;
        this.rev = rev;
        this.editedrev = editedrev;
    }
}
