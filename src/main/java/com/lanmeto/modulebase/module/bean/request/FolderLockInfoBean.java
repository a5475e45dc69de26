package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Whether a file inside a folder is locked by another user.
 */
@Endpoint("autolock?method=getdirlockinfo")
public class FolderLockInfoBean extends RequestBaseBean {
    public String docid;

    public FolderLockInfoBean(String docid) {
        this.docid = docid;
    }
}
