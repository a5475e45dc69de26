/*
 * Request bean tied by its Endpoint annotation to the file getinfobypath call, sending namepath as
 * its only parameter.
 */
package com.lanmeto.libcommon.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("file?method=getinfobypath")
public class FileGetInfoByPathBean extends RequestBaseBean {
    public String namepath;

    public FileGetInfoByPathBean(String namepath) {
        this.namepath = namepath;
    }
}
