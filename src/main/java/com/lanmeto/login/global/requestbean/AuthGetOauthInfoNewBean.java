/*
 * Request bean bound to auth1 getoauthinfo with no own fields, the auth1 counterpart of
 * AuthGetOauthInfoBean.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth1?method=getoauthinfo")
public class AuthGetOauthInfoNewBean extends RequestBaseBean {

}
