package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.File;

/**
 * Starts a multipart upload of file as name into the folder docid (or as a new version of the file
 * docid, edited from rev); the reply carries the new docid, rev, name and uploadid.
 */
@Endpoint("file?method=osinitmultiupload")
public class OsInitMultiUploadBean extends RequestBaseBean {
    public String docid;
    public long length;
    public String name;
    public transient File file;
    public long client_mtime;
    public int ondup;
    public String rev;

    public OsInitMultiUploadBean(String docid, long length, String name, File file, long client_mtime, int ondup, String rev) {
        this.docid = docid;
        this.length = length;
        this.name = name;
        this.file = file;
        this.client_mtime = client_mtime;
        this.ondup = ondup;
        this.rev = rev;
    }
}
