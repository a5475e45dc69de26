/*
 * Request bean with no fields of its own, mapped to the ping endpoint.
 */
package com.lanmeto.libcommon.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("ping")
public class PingBean extends RequestBaseBean{
}
