/*
 * Request bean carrying only the id of the file to delete, stored by the constructor without any
 * check.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Deletes a file.
 */
@Endpoint("file?method=delete")
public class FileDeleteBean extends RequestBaseBean {
    public String docid;

    public FileDeleteBean(String docid) {
        this.docid = docid;
    }
}
