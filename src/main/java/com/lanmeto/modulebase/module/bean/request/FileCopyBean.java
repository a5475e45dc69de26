/*
 * Request bean for a file copy: the constructor takes the source file id, the target folder id and
 * the name-clash mode in that order, and stores each unchanged.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Copies a file into destparent; ondup as for FileMoveBean.
 */
@Endpoint("file?method=copy")
public class FileCopyBean extends RequestBaseBean {
    public String docid;
    public String destparent;
    public int ondup;

    public FileCopyBean(String docid, String destparent, int ondup) {
        this.docid = docid;
        this.destparent = destparent;
        this.ondup = ondup;
    }
}
