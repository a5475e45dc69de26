/*
 * Request bean for auth1 revoketoken whose only own field is the token id passed to the
 * constructor.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth1?method=revoketoken")
public class AuthRevokeTokenBean extends RequestBaseBean {
	public String tokenid;

	public AuthRevokeTokenBean(String tokenid) {
		super();
		this.tokenid = tokenid;
	}
}
