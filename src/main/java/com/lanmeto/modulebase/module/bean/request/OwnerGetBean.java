/*
 * Request bean carrying only the id of the document whose owners are listed, stored as given.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * The owners of a document.
 */
@Endpoint("owner?method=get")
public class OwnerGetBean extends RequestBaseBean {
    public String docid;

    public OwnerGetBean(String docid) {
        this.docid = docid;
    }
}
