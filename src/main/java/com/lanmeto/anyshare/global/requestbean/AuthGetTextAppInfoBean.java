/*
 * Request bean for the endpoint named in @Endpoint. It carries apptype 1 and a JSON object whose
 * scope is set in the constructor.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

import org.json.JSONException;
import org.json.JSONObject;

@Endpoint("auth1?method=getextappinfo")
public class AuthGetTextAppInfoBean extends RequestBaseBean {

    public int apptype = 1;


    /**
     * scope : api_h5login
     */

    private JSONObject params = new JSONObject();

    public AuthGetTextAppInfoBean() {
        try {
            params.put("scope", "api_h5login");
        } catch (JSONException e) {
            // A JSONException is only printed, and construction still completes.
            e.printStackTrace();
        }
    }
}
