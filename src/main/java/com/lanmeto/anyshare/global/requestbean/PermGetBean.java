/*
 * Request bean carrying the docid for the perm1 get endpoint named in @Endpoint.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("perm1?method=get")
public class PermGetBean extends RequestBaseBean {

    public String docid;

    public PermGetBean(String docid) {
        this.docid = docid;
    }
}
