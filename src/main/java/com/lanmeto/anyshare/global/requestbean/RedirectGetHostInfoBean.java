/*
 * Request bean with no fields, carrying only the redirect gethostinfo endpoint annotation.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("redirect?method=gethostinfo")
public class RedirectGetHostInfoBean extends RequestBaseBean {
}
