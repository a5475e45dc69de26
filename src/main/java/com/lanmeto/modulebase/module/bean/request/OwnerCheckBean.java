/*
 * Request bean whose one field, set by the constructor, is the id of the document whose ownership
 * is checked.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Whether the user owns a document.
 */
@Endpoint("owner?method=check")
public class OwnerCheckBean extends RequestBaseBean {
    public String docid;

    public OwnerCheckBean(String docid) {
        this.docid = docid;
    }
}
