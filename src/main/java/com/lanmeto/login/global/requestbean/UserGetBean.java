/*
 * Request bean bound to the user get endpoint, with no own fields.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("user?method=get")
public class UserGetBean extends RequestBaseBean {

}
