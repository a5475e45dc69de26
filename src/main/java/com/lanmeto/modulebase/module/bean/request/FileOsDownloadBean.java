package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Asks for the signed request that downloads a file version from the data server reached as reqhost.
 */
@Endpoint("file?method=osdownload")
public class FileOsDownloadBean extends RequestBaseBean {
    public String docid;
    public String reqhost;
    public String rev;

    public FileOsDownloadBean(String docid, String reqhost, String rev) {
        this.docid = docid;
        this.reqhost = reqhost;
        this.rev = rev;
    }
}
