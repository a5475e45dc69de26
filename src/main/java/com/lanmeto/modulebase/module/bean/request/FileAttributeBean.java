/*
 * Request bean holding only the id of the file to describe, set once by the constructor and sent
 * to the annotated endpoint.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Attributes of a file.
 */
@Endpoint("file?method=attribute")
public class FileAttributeBean extends RequestBaseBean {
    public String docid;

    public FileAttributeBean(String docid) {
        this.docid = docid;
    }
}
