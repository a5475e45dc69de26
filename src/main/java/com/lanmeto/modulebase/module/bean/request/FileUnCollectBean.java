/*
 * Request bean whose one field, the document id set by the constructor, names the entry the
 * annotated endpoint drops from favourites.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Removes a document from the favourites.
 */
@Endpoint("favorites?method=delete")
public class FileUnCollectBean extends RequestBaseBean {
    public String docid;

    public FileUnCollectBean(String docid) {
        this.docid = docid;
    }
}
