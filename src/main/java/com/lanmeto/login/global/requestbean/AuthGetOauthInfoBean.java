/*
 * Request bean bound to auth getoauthinfo, not the auth1 path, with no own fields.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth?method=getoauthinfo")
public class AuthGetOauthInfoBean extends RequestBaseBean {

}
