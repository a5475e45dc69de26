package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * The document's link as it stands (an empty link when none is open).
 */
@Endpoint("link?method=getdetail")
public class LinkGetDetailBean extends RequestBaseBean {
    public String docid;

    public LinkGetDetailBean(String docid) {
        this.docid = docid;
    }
}
