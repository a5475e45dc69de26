package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Whether a file is locked, and by whom.
 */
@Endpoint("autolock?method=getlockinfo")
public class FileLockInfoBean extends RequestBaseBean {
    public String docid;

    public FileLockInfoBean(String docid) {
        this.docid = docid;
    }
}
