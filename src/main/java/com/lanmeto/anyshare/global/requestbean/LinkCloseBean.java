/*
 * Request bean carrying the docid that the link close endpoint in @Endpoint acts on.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("link?method=close")
public class LinkCloseBean extends RequestBaseBean {

    public String docid;


    public LinkCloseBean(String docid) {
        this.docid = docid;
    }
}
