/*
 * Request bean for auth1 validatesecuritydevice. It holds a third-party id and a nested Params
 * object, so the serialized body puts account and key under a params key next to thirdpartyid.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import java.io.Serializable;

@Endpoint("auth1?method=validatesecuritydevice")
public class AuthValidateSecurityDeviceBean extends RequestBaseBean {
	public static class Params implements Serializable {
		public String account;
		public String key;

		public Params(String account, String key) {
			super();
			this.account = account;
			this.key = key;
		}
	}

	public String thirdpartyid;
	public Params params;

	public AuthValidateSecurityDeviceBean(String thirdpartyid, Params params) {
		super();
		this.thirdpartyid = thirdpartyid;
		this.params = params;
	}
}
