/*
 * Request bean for auth1 logout that sends ostype fixed at 2, the same value LoginRepositoryImpl
 * puts in device info.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("auth1?method=logout")
public class AuthLoginOutBean extends RequestBaseBean {
	public int ostype = 2;
}
