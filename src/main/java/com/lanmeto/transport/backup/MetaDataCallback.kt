/*
 * Adapts the string result of an HttpHelper request to a ConvertCallBack<FileInfo>. A successful
 * body is parsed into FileInfo, a parse failure becomes an ApiException via handleException, and
 * an error resource passes its exception on.
 */
package com.lanmeto.transport.backup

import com.lanmeto.libcommon.bean.FileInfo
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import org.json.JSONException

class MetaDataCallback(
    private val callback: ConvertCallBack<FileInfo>
) : HttpHelper.ResultCallback<String>() {

    override fun onResult(resource: Resource<String>) {
        if (resource.status == Resource.Status.SUCCESS) {
            try {
                val fileInfo = FileInfo(resource.data)
                callback.onSuccess(fileInfo)
            } catch (e: JSONException) {
                e.printStackTrace()
                callback.onError(ApiException.handleException(e))
            }
        } else if (resource.status == Resource.Status.ERROR) {
            // Any status other than SUCCESS or ERROR calls neither callback method.
            callback.onError(resource.exception)
        }
    }

}
