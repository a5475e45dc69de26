package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Metadata of a file version; without rev, of the current version.
 */
@Endpoint("file?method=metadata")
public class MetaDataBean extends RequestBaseBean {
    public String docid;
    public String rev;

    public MetaDataBean(String docid) {
        this.docid = docid;
    }

    public MetaDataBean(String docid, String rev) {
        this.docid = docid;
        this.rev = rev;
    }
}
