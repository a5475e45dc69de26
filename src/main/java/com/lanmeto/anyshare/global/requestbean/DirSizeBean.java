/*
 * Request bean carrying the single docid that the size endpoint in @Endpoint is given.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("dir?method=size")
public class DirSizeBean extends RequestBaseBean {

    public String docid;

    public DirSizeBean(String docid) {
        this.docid = docid;
    }
}
