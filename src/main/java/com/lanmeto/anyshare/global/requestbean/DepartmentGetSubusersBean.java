/*
 * Request bean carrying a depid for the getsubusers endpoint; the constructor stores it unchecked,
 * so null passes through.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("department?method=getsubusers")
public class DepartmentGetSubusersBean extends RequestBaseBean {


    public String depid;


    public DepartmentGetSubusersBean(String depid) {
        this.depid = depid;
    }
}
