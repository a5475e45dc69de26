/*
 * Request bean naming a docid and the single tag to remove; it is the counterpart of DirAddTagBean
 * and has the same two fields.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("dir?method=deletetag")
public class DirDeleteTagBean extends RequestBaseBean {

    public String docid;
    public String tag;


    public DirDeleteTagBean(String docid, String tag) {
        this.docid = docid;
        this.tag = tag;
    }
}
