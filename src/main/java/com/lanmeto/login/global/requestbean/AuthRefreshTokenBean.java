/*
 * Request bean for auth1 refreshtoken that holds the user and token ids from the constructor, plus
 * expirestype, which starts at 2 and is sent with that value unless reassigned first.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth1?method=refreshtoken")
public class AuthRefreshTokenBean extends RequestBaseBean {

	public String userid, tokenid;
	public int expirestype = 2;

	public AuthRefreshTokenBean(String userid, String tokenid) {
		super();
		this.userid = userid;
		this.tokenid = tokenid;
	}
}
