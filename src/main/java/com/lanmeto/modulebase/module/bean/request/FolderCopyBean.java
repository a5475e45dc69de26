/*
 * Request bean for a folder copy: the constructor takes the source folder id, the target folder id
 * and the name-clash mode in that order, storing each as given.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Copies a folder into destparent; ondup as for FileMoveBean (3 merges).
 */
@Endpoint("dir?method=copy")
public class FolderCopyBean extends RequestBaseBean {
    public String docid;
    public String destparent;
    public int ondup;

    public FolderCopyBean(String docid, String destparent, int ondup) {
        this.docid = docid;
        this.destparent = destparent;
        this.ondup = ondup;
    }
}
