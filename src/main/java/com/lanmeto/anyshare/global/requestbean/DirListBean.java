/*
 * Request bean for listing a directory by its docid.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("dir?method=list")
public class DirListBean extends RequestBaseBean {

    /**
     * by : time
     * sort : desc
     * attr : true
     */

    public String docid;
    /**
     * These defaults stay unless reassigned: the constructor sets only docid, and all the fields
     * are public.
     */
    public String by = "time";
    public String sort = "desc";
    public boolean attr = true;


    public DirListBean(String docid) {
        this.docid = docid;
    }
}
