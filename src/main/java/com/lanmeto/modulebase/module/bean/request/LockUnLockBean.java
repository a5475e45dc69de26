/*
 * Request bean carrying only the id of the file to unlock; the constructor stores it unchanged.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Unlocks a file.
 */
@Endpoint("autolock?method=unlock")
public class LockUnLockBean extends RequestBaseBean {
    public String docid;

    public LockUnLockBean(String docid) {
        this.docid = docid;
    }
}
