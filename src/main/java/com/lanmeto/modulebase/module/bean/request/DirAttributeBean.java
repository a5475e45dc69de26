/*
 * Request bean whose constructor stores the one folder id sent to the endpoint named in its
 * annotation; the value is not checked.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Attributes of a folder.
 */
@Endpoint("dir?method=attribute")
public class DirAttributeBean extends RequestBaseBean {
    public String docid;

    public DirAttributeBean(String docid) {
        this.docid = docid;
    }
}
