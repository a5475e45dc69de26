/*
 * Request bean for a rename: the constructor takes the document id, the new name and the
 * name-clash mode in that order and stores them unchanged.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Renames a file or folder; ondup as for DirCreateBean.
 */
@Endpoint("file?method=rename")
public class FileRenameBean extends RequestBaseBean {
    public String docid;
    public String name;
    public int ondup;

    public FileRenameBean(String docid, String name, int ondup) {
        this.docid = docid;
        this.name = name;
        this.ondup = ondup;
    }
}
