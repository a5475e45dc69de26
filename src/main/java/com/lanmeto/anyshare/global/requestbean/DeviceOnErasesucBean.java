/*
 * Request bean carrying a device udid for the endpoint named in @Endpoint; the constructor stores
 * the value unchanged and does not check it.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("device?method=onerasesuc")
public class DeviceOnErasesucBean extends RequestBaseBean {

    /**
     * udid : 设备udid
     */

    public String udid;

    
    public DeviceOnErasesucBean(String udid) {
        this.udid = udid;
    }
}
