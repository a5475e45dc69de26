/*
 * Request bean tied by its Endpoint annotation to the entrydoc getdoctype call, sending docid as
 * its only parameter.
 */
package com.lanmeto.libcommon.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("entrydoc?method=getdoctype")
public class EntrydocGetDoctypeBean extends RequestBaseBean {
    public String docid;

    public EntrydocGetDoctypeBean(String docid) {
        this.docid = docid;
    }
}
