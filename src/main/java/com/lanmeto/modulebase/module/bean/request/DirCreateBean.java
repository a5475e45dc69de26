package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Creates a folder named name in the folder docid; ondup 1 fails on a same name, 2 renames.
 */
@Endpoint("dir?method=create")
public class DirCreateBean extends RequestBaseBean {
    public String docid;
    public String name;
    public int ondup;

    public DirCreateBean(String docid, String name, int ondup) {
        this.docid = docid;
        this.name = name;
        this.ondup = ondup;
    }
}
