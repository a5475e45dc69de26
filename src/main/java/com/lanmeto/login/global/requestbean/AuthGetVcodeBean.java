/*
 * Request bean for auth1 getvcode whose only own field is the uuid given to the constructor, sent
 * as a top-level uuid key.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth1?method=getvcode")
public class AuthGetVcodeBean extends RequestBaseBean {
	public String uuid;

	public AuthGetVcodeBean(String uuid) {
		super();
		this.uuid = uuid;
	}
}
