/*
 * Request bean holding a search key for the department search endpoint; the key is stored exactly
 * as passed, without trimming or checks.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("department?method=search")
public class DepartmentSearchBean extends RequestBaseBean {

    public String key;

    
    public DepartmentSearchBean(String key) {
        this.key = key;
    }
}
