/*
 * Request bean whose single field, the document id set by the constructor, is all the annotated
 * favourites endpoint receives.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Adds a document to the favourites.
 */
@Endpoint("favorites?method=add")
public class FileCollectBean extends RequestBaseBean {
    public String docid;

    public FileCollectBean(String docid) {
        this.docid = docid;
    }
}
