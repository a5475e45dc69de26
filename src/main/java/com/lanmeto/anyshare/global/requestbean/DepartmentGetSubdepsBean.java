/*
 * Request bean carrying one depid, which the constructor stores as given, null included.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("department?method=getsubdeps")
public class DepartmentGetSubdepsBean extends RequestBaseBean {

    public String depid;

    public DepartmentGetSubdepsBean(String depid) {
        this.depid = depid;
    }

}
