/*
 * Request bean carrying only the id of the folder to delete, stored by the constructor without any
 * check.
 */
package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Deletes a folder.
 */
@Endpoint("dir?method=delete")
public class FolderDeleteBean extends RequestBaseBean {
    public String docid;

    public FolderDeleteBean(String docid) {
        this.docid = docid;
    }
}
