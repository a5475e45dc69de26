/*
 * Request bean for auth1 modifypassword that carries the account, the old and new passwords and a
 * nested VcodeInfo, which Gson writes as an object under vcodeinfo.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.utils.MD5Utils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

@Endpoint("auth1?method=modifypassword")
public class AuthModifyPasswordBean extends RequestBaseBean {
	public String account, oldpwd, newpwd;

	public static class VcodeInfo implements Serializable {
		public String uuid, vcode;
		public boolean ismodify;

		public VcodeInfo(String uuid, String vcode, boolean ismodify) {
			super();
			this.uuid = uuid;
			this.vcode = vcode;
			this.ismodify = ismodify;
		}
	}

	public VcodeInfo vcodeinfo;

	public AuthModifyPasswordBean(String account, String oldpwd, String newpwd, VcodeInfo vcodeinfo) {
		super();

		this.account = account;
		this.oldpwd = oldpwd;
		this.newpwd = newpwd;
		this.vcodeinfo = vcodeinfo;
	}

	/**
	 * Serializes this whole bean with Gson, appends a fixed suffix string and returns MD5Utils'
	 * digest of that text, so every field, including the nested vcodeinfo, affects the result. If
	 * MD5 is unavailable, it prints the stack trace and returns an empty string.
	 */
	public String sign() {
		try {
			return MD5Utils.getMD5(new Gson().toJson(this) + "vendor.example");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
