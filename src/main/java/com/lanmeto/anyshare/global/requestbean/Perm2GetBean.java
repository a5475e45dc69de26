/*
 * Request bean carrying the docid for the perm2 get endpoint named in @Endpoint.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("perm2?method=get")
public class Perm2GetBean extends RequestBaseBean {

    public String docid;


    public Perm2GetBean(String docid) {
        this.docid = docid;
    }
}
