/*
 * Request bean carrying only the id of the file to lock; the constructor stores it unchanged.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Locks a file.
 */
@Endpoint("autolock?method=trylock")
public class LockTryLockBean extends RequestBaseBean {
    public String docid;

    public LockTryLockBean(String docid) {
        this.docid = docid;
    }
}
