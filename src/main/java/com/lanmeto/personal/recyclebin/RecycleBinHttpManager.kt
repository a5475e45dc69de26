/*
 * Wraps the recycle-bin HTTP calls, such as listing, suggesting a name, deleting, restoring and
 * getting a folder's size. Each public method builds a request bean, posts it through HttpHelper
 * under this instance's tag, and turns the Resource status into the caller's callback; LOADING is
 * ignored. The root listing posts to the port from SharedPreference.getEacp() and every other
 * request uses getEfast(). The sub-listing chains two requests: it fetches the retention days
 * first, then the list, and jsonToRecycleDoc uses those days to work out each entry's remaining
 * save time.
 */
package com.lanmeto.personal.recyclebin

import android.content.Context
import android.text.TextUtils
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.global.interf.EmptyCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.NetWorkCheckUtils
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.personal.R
import com.lanmeto.personal.global.requestbean.DeleteRecycleDocBean
import com.lanmeto.anyshare.global.requestbean.DirSizeBean
import com.lanmeto.personal.global.requestbean.RecycleRootListBean
import com.lanmeto.personal.global.requestbean.RecycleSubListBean
import com.lanmeto.personal.global.requestbean.RestoreRecycleDocBean
import com.lanmeto.personal.global.requestbean.SaveDaysBean
import com.lanmeto.personal.global.requestbean.SuggestNameBean
import com.lanmeto.personal.recyclebin.bean.RecycleDoc
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject

/**
 * The tag is attached to every request through clientTag, so one cancelHttpRequest call reaches
 * all requests this instance has sent.
 */
class RecycleBinHttpManager(private val mContext: Context, private val tag: String) {


    fun getMContext(): Context {
        return mContext
    }

    fun getTag(): String {
        return tag
    }

    /**
     * Cancels by the shared tag, so it covers every request started here that HttpHelper still
     * tracks, including the second step of a chained sub-listing.
     */
    fun cancelHttpRequest() {
        HttpHelper.cancel(tag)
    }

    /**
     * Passes -2 as saveDays. If the response has no "servertime", the days are not used; otherwise
     * -2 is negative, so every entry's savetime becomes -2.
     */
    fun getRecycleRootList(callback: ConvertCallBack<ArrayList<RecycleDoc>>) {
        if (!checkNetWorkBeforeSendReq(callback)) return
        val requestBean = RecycleRootListBean()
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEacp()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> {
                        // The non-null assertion throws if a successful response carries no body.
                        val recycleDoc = jsonToRecycleDoc(resource.data!!, -2)
                        callback.onSuccess(recycleDoc)
                    }
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }

    /**
     * Unlike the list methods, this sends without a network check, and a null docid throws before
     * any request is made.
     */
    fun getSuggestName(recycleDoc: RecycleDoc, callback: ConvertCallBack<String>) {
        val docId = recycleDoc.docid
        val requestBean = SuggestNameBean(docId!!)
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> try {
                        val jsonObject = JSONObject(resource.data)

                        callback.onSuccess(jsonObject.getString("name"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A body without a string "name" is reported as an error instead of being
                        // passed on as an empty value.
                        callback.onError(ApiException(e.toString()))
                    }
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }

    /*
      请求之前检查网络以及网络服务是否可用
    */
    private fun checkNetWorkBeforeSendReq(back: ConvertCallBack<ArrayList<RecycleDoc>>): Boolean {
        // Callers return early when this is false; the reason reaches back.onError through
        // whichever OnCheckBad hook fires.
        return NetWorkCheckUtils.checkBeforeSendReq(object : NetWorkCheckUtils.OnCheckBad {
            override fun onNetDisconnect() {
                back.onError(ApiException(ValuesUtil.getString(R.string.login_config_nonetwork)))
            }

            override fun onConServiceDisconnect() {
                back.onError(ApiException(ValuesUtil.getString(R.string.login_config_server_notvalid)))
            }
        })
    }

    fun getSubRecycleDocList(docId: String, keyWord: String?, sort: String?, by: String?, start: Int, limit: Int, callback: ConvertCallBack<ArrayList<RecycleDoc>>) {
        if (!checkNetWorkBeforeSendReq(callback)) return
        // A null or empty keyword leaves filters null, so the request carries no filter; otherwise
        // the keyword becomes a one-element filter list.
        var filters: ArrayList<String>? = null
        if (!TextUtils.isEmpty(keyWord)) {
            filters = ArrayList()
            filters.add(keyWord!!)
        }
        val requestBean = RecycleSubListBean(docId, filters, sort, by, start, limit)
        // The retention days are fetched before the list. If that request fails, its error goes to
        // the caller and the list is never requested.
        getSaveDays(docId, object : ConvertCallBack<Int> {
            override fun onSuccess(saveDays: Int) {
                HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
                    override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                        when (resource.status) {
                            Resource.Status.SUCCESS -> {
                                // The days are captured from the first response and used for every
                                // entry in this page.
                                val recycleDoc = jsonToRecycleDoc(resource.data!!, saveDays)
                                callback.onSuccess(recycleDoc)
                            }
                            Resource.Status.ERROR -> callback.onError(resource.exception)
                            Resource.Status.LOADING -> {
                            }
                        }
                    }
                })
            }

            override fun onError(e: ApiException) {
                callback.onError(e)
            }

        })
    }

    /**
     * A body without an integer "days" gives -1 instead of an error, so the listing still loads
     * and jsonToRecycleDoc copies -1 into each savetime.
     */
    private fun getSaveDays(docId: String, callback: ConvertCallBack<Int>) {
        val requestBean = SaveDaysBean(docId)
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> try {
                        val jsonObject = JSONObject(resource.data)
                        callback.onSuccess(jsonObject.getInt("days"))
                    } catch (e: JSONException) {
                        callback.onSuccess(-1)
                    }
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }

    fun deleteRecycleDoc(recycleDoc: RecycleDoc, callback: EmptyCallBack) {
        val docId = recycleDoc.docid
        // A null docid throws here, before any request is sent.
        val requestBean = DeleteRecycleDocBean(docId!!)
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> callback.onSuccess()
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }

    fun restoreRecycleDoc(recycleDoc: RecycleDoc, ondup: Int, callback: EmptyCallBack) {
        val docId = recycleDoc.docid
        // ondup is passed into the request bean unchanged; this code gives it no meaning of its
        // own.
        val requestBean = RestoreRecycleDocBean(docId!!, ondup)
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> callback.onSuccess()
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }

    fun getDirSize(recycleDoc: RecycleDoc, callback: ConvertCallBack<Long>) {
        val docId = recycleDoc.docid
        val requestBean = DirSizeBean(docId!!)
        HttpHelper.defaultBuilder().clientTag(tag).port(SharedPreference.getEfast()).build().postObject(requestBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: com.lanmeto.libcommon.network.retrofit.Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> try {
                        val jsonObject = JSONObject(resource.data)
                        // "totalsize" is read as a Long. A missing or non-numeric field becomes an
                        // ApiException through the catch below.
                        callback.onSuccess(jsonObject.getLong("totalsize"))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        callback.onError(ApiException(e.toString()))
                    }
                    Resource.Status.ERROR -> callback.onError(resource.exception)
                    Resource.Status.LOADING -> {
                    }
                }
            }
        })
    }


    /**
     * Reads two response shapes. Without "servertime", the "docinfos" array is read as is. With
     * it, "dirs" come before "files" and each entry gets servertime and savetime. A JSON error is
     * only printed, and the caller gets whatever was added before it, possibly an empty list, as a
     * success.
     */
    private fun jsonToRecycleDoc(json: String, saveDays: Int): ArrayList<RecycleDoc> {
        val datas = ArrayList<RecycleDoc>()
        try {
            val jsonObject = JSONObject(json)
            val type = object : TypeToken<ArrayList<RecycleDoc>>() {}.type
            val gson = Gson()
            if (!jsonObject.has("servertime")) {
                val recycleDocs = gson.fromJson<ArrayList<RecycleDoc>>(jsonObject.getString("docinfos"), type)
                datas.addAll(recycleDocs)
            } else {
                val serverTime = jsonObject.getLong("servertime")
                val recycleDocs1 = gson.fromJson<ArrayList<RecycleDoc>>(jsonObject.getString("dirs"), type)
                val recycleDocs2 = gson.fromJson<ArrayList<RecycleDoc>>(jsonObject.getString("files"), type)
                datas.addAll(recycleDocs1)
                datas.addAll(recycleDocs2)
                // Runs only for the servertime shape and covers directories and files alike.
                for (recycleDoc in datas) {
                    var tempSaveDays: Int
                    recycleDoc.servertime = serverTime
                    // a negative saveDays is passed through unchanged
                    tempSaveDays = saveDays - ((serverTime - recycleDoc.modified) / 1000000 / 60 / 60 / 24).toInt() - 1
                    // Zero counts as a real retention period: with saveDays 0 the result is at
                    // most -1, so it is clamped to 0.
                    if (saveDays > -1) {
                        if (tempSaveDays < 0) {
                            tempSaveDays = 0
                        }
                    } else {
                        tempSaveDays = saveDays
                    }
                    // savetime is therefore 0 or more for a known retention period, or the
                    // negative value that was passed in, such as -1 or -2.
                    recycleDoc.savetime = tempSaveDays.toLong()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return datas
    }


}
