package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Moves a file into destparent; ondup 1 fails on a same name, 2 renames, 3 overwrites.
 */
@Endpoint("file?method=move")
public class FileMoveBean extends RequestBaseBean {
    public String docid;
    public String destparent;
    public int ondup;

    public FileMoveBean(String docid, String destparent, int ondup) {
        this.docid = docid;
        this.destparent = destparent;
        this.ondup = ondup;
    }
}
