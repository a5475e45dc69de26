package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Whether userid holds perm (a bit value, e.g. 8 create) on docid; the reply's result is 0 when it does.
 */
@Endpoint("perm1?method=check")
public class CheckPermissionBean extends RequestBaseBean {
    public String docid;
    public String userid;
    public int perm;

    public CheckPermissionBean(String docid, String userid, int perm) {
        this.docid = docid;
        this.userid = userid;
        this.perm = perm;
    }
}
