/*
 * Request body for the auth1 getbythirdparty endpoint. The constructor turns each org.json
 * argument into text and parses that text into a Gson JsonObject, so the bean holds Gson trees
 * that Gson later writes out as nested JSON; a null params or deviceinfo throws here.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

@Endpoint("auth1?method=getbythirdparty")
public class AuthGetByThirdPartyBean extends RequestBaseBean {

	public String thirdpartyid;
	public JsonObject params;
	public JsonObject deviceinfo;

	public AuthGetByThirdPartyBean(String thirdpartyid, JSONObject params, JSONObject deviceinfo) {
		super();
		this.thirdpartyid = thirdpartyid;

		Gson gson = new Gson();
		this.params = gson.fromJson(params.toString(), JsonObject.class);
		this.deviceinfo = gson.fromJson(deviceinfo.toString(), JsonObject.class);

	}
}
