/*
 * Reduces a document-type request's text response to one doctype string for a ConvertCallBack:
 * success is parsed as JSON, errors are forwarded, and any other status produces no callback.
 */
package com.lanmeto.transport.upload

import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import org.json.JSONException
import org.json.JSONObject

class DocTypeCallback(private val callback: ConvertCallBack<String>) :
    HttpHelper.ResultCallback<String>() {
    override fun onResult(resource: Resource<String>) {
        if (resource.status == Resource.Status.SUCCESS) {
            try {
                val json = JSONObject(resource.data)
                // Falls back to userdoc when the response has no doctype key.
                val doctype = json.optString("doctype", "userdoc")
                callback.onSuccess(doctype)
            } catch (e: JSONException) {
                e.printStackTrace()
                // A body that is not valid JSON is reported as an error, so the caller still gets
                // exactly one callback.
                callback.onError(ApiException.handleException(e))
            }
        } else if (resource.status == Resource.Status.ERROR) {
            callback.onError(resource.exception)
        }
    }
}
