/*
 * Request bean carrying only the document id whose path is wanted; the constructor stores it as
 * given, null included.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * The name path of a document.
 */
@Endpoint("file?method=convertpath")
public class FileConvertPathBean extends RequestBaseBean {
    public String docid;

    public FileConvertPathBean(String docid) {
        this.docid = docid;
    }
}
