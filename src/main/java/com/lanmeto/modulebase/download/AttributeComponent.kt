/*
 * Opens the attribute screen for one or more selected items, checking with the server first where
 * needed. A single item whose parent path is not "root" is first looked up with a file or
 * directory attribute request. Control reaches goToAttributeActivity only when that lookup
 * succeeds, or at once for multi-selection and for children of "root". goToAttributeActivity then
 * posts a path-conversion request for the first item and, on success, routes to the attribute
 * activity with a bundle and the resolved location. The optional StatusListener hears about
 * loading start and end; both requests use the port from SharedPreference.getEfast().
 */
package com.lanmeto.modulebase.download

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.HttpHelper.ResultCallback
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.network.retrofit.Resource.Status
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.DirAttributeBean
import com.lanmeto.modulebase.module.bean.request.FileAttributeBean
import com.lanmeto.modulebase.module.bean.request.FileConvertPathBean
import org.json.JSONObject

object AttributeComponent {

    /**
     * 属性
     * @param items
     */
    @JvmStatic
    fun attribute(context: Context, items: ArrayList<ANObjectItem>) {
        // Delegates with a null listener, so only the toasts report progress and errors.
        return attribute(context, items, null)
    }


    /**
     * 属性
     * @param items
     */
    @JvmStatic
    fun attribute(context: Context, items: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        // items.first() throws NoSuchElementException on an empty list, so callers must pass at
        // least one item; multi-selection or a child of "root" skips the existence check.
        if (items.size > 1 || "root" == items.first().mParentPath) {
            goToAttributeActivity(context, items, statusListener)
        } else {
            val item: ANObjectItem = items.first()
            // A size above -1 marks a file: size 0 builds FileAttributeBean, while size -1 builds
            // DirAttributeBean.
            val bean: RequestBaseBean = if (item.size > -1) FileAttributeBean(item.docid) else DirAttributeBean(
                item.docid
            )
            HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(bean, object : ResultCallback<String?>() {
                    override fun onResult(resource: Resource<String?>) {
                        when (resource.status) {
                            Status.SUCCESS -> {
                                // The attribute response body is never read; success only confirms
                                // the item still exists before the location lookup starts.
                                goToAttributeActivity(context, items, statusListener)
                            }
                            Status.ERROR -> {
                                statusListener?.onLoadingEnd()
                                val exception: ApiException = resource.exception
                                // A missing object gets a localized file or folder message
                                // containing the item name, chosen by the same size rule; any
                                // other error shows the server's message.
                                if (exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                    ToastUtils.showMessage(
                                        ValuesUtil.getFormatString(
                                            if (items[0].size > -1) R.string.recyclebin_delete_file_not_exist else R.string.recyclebin_delete_folder_not_exist,
                                            items[0].docname
                                        )
                                    )
                                } else {
                                    ToastUtils.showMessage(exception.errorMsg)
                                }
                            }
                            Status.LOADING -> {
                                // Only this first request reports LOADING, so the onLoadingEnd
                                // calls in goToAttributeActivity close the indicator opened here.
                                statusListener?.onLoadingStart()
                            }
                            else -> {
                            }
                        }
                    }
                })
        }
    }

    private fun goToAttributeActivity(context: Context, selectItems: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        val bundle = Bundle()
        // Only a single selection fills the bundle; for several items the bundle stays empty and
        // the activity gets just the location and the selection.
        if (selectItems.size == 1) {
            val item: ANObjectItem = selectItems.first()
            val docIds = arrayOf(item.mParentPath.replace(":", "?") + "/*")
            bundle.putStringArrayList("docids", ArrayList(docIds.asList()))
            bundle.putString("doctype", item.doctype)
            bundle.putString("typeName", item.typeName)
        }
        // The conversion always uses the first item's docid, even for a multi-selection whose
        // location is then replaced by an empty string.
        val bean = FileConvertPathBean(selectItems.first().docid)
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .build()
            .postObject(bean, object : ResultCallback<String?>() {
                override fun onResult(resource: Resource<String?>) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            statusListener?.onLoadingEnd()
                            // JSONObject throws if data is null or not valid JSON; optString gives
                            // an empty string when "namepath" is absent.
                            val jsonObject = JSONObject(resource.data)
                            val nameStr: String = jsonObject.optString("namepath")
                            // Removes every backslash from the returned path, e.g. "x\/y" becomes
                            // "x/y".
                            val result: String = nameStr.replace("\\", "")
                            ARouter.getInstance()
                                .build("/file/AttributeActivity")
                                .with(bundle)
                                .withString("location", if (selectItems.size > 1) "" else result)
                                .withSerializable("selected", selectItems)
                                .navigation(context)
                        }
                        Status.ERROR -> {
                            // Ends loading before the toast so the indicator does not stay up
                            // after a failed path lookup.
                            statusListener?.onLoadingEnd()
                            ToastUtils.showMessage(resource.exception.errorMsg)
                        }
                        else -> {
                        }
                    }
                }
            })

    }

}
