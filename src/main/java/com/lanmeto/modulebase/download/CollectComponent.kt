/*
 * Toggles a document's collected state on the server. It builds an uncollect request when the item
 * is already collected and a collect request otherwise, then posts it through HttpHelper to the
 * port from SharedPreference.getEfast(). The callback maps LOADING to onLoadingStart. SUCCESS and
 * ERROR both call onLoadingEnd first, then show either a success toast and event or an error toast
 * chosen by error code. Nothing in this object writes the item's collected flag.
 */
package com.lanmeto.modulebase.download

import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileCollectBean
import com.lanmeto.modulebase.module.bean.request.FileUnCollectBean
import kotlin.jvm.JvmStatic

object CollectComponent {

    @JvmStatic
    fun collect(anObjectItem: ANObjectItem) {
        // Overload for callers that need no feedback; passing null makes every listener call below
        // a no-op, leaving only the toasts.
        CollectComponent.collect(anObjectItem, null)

    }

    @JvmStatic
    fun collect(anObjectItem: ANObjectItem, listener: StatusListener?) {

        // Read once before the request, so the success toast matches the direction actually sent
        // even if the item's flag changes while the request is in flight.
        val isCollected = anObjectItem.collected

        // Both beans carry only the docid, so the bean type alone decides the direction of the
        // call.
        val params: RequestBaseBean = if (isCollected) {
            FileUnCollectBean(anObjectItem.docid)
        } else {
            FileCollectBean(anObjectItem.docid)
        }

        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(params,
                        object : HttpHelper.ResultCallback<String>() {
                            override fun onResult(resource: Resource<String>) {
                                when (resource.status) {
                                //请求成功就要发送消息到
                                    Resource.Status.SUCCESS -> {
                                        // onLoadingEnd fires only after the response arrives, never
                                        // when the request is sent.
                                        listener?.onLoadingEnd()
                                        // A true isCollected means an uncollect was sent, so the
                                        // removal tip is shown; false shows the added tip.
                                        ToastUtils.showMessage(if (isCollected)R.string.collect_remove_collect_tip else R.string.collect_add_collect_tip)
                                        // The listener receives a FileComponentEvent built with
                                        // code 5 and the same item that was toggled.
                                        listener?.onSucceed(
                                                FileComponentEvent(5,anObjectItem))
                                    }

                                    Resource.Status.ERROR -> {
                                        listener?.onLoadingEnd()
                                       // The two known codes format a folder- or file-specific
                                       // template, picked by mIsDirectory, with the item's
                                       // docname; any other code shows the server's errorMsg
                                       // unchanged.
                                       when(resource.exception.errorCode) {
                                           ErrorCodeConstants.NO_PERMISSION_DO_OPERATION ->
                                               ToastUtils.showMessage(
                                                       String.format(
                                                               if (anObjectItem.mIsDirectory) ValuesUtil.getString(
                                                                       R.string.collect_collect_no_permission_folder)
                                                               else
                                                                   ValuesUtil.getString(
                                                                           R.string.collect_collect_no_permission_file),
                                                               anObjectItem.docname))
                                           ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS ->
                                               ToastUtils.showMessage(
                                                       String.format(
                                                               if (anObjectItem.mIsDirectory) ValuesUtil.getString(
                                                                       R.string.collect_collect_not_exist_folder)
                                                               else
                                                                   ValuesUtil.getString(
                                                                           R.string.collect_collect_not_exist_file),
                                                               anObjectItem.docname))
                                           else -> ToastUtils.showMessage(resource.exception.errorMsg)

                                       }
                                    }
                                    // A LOADING status only starts the listener's loading state;
                                    // the matching onLoadingEnd comes with SUCCESS or ERROR.
                                    Resource.Status.LOADING -> {
                                       listener?.onLoadingStart()
                                    }
                                }

                            }
                        })
    }

}
