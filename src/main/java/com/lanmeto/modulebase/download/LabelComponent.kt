/*
 * Opens the label-editing screen for selected items. For several items, it navigates straight to
 * /label/AddLabelActivity with the list. For exactly one item, it first posts an attribute request
 * chosen by whether the item is a file or a folder; on success it passes that item's current tags
 * to the screen. The optional StatusListener hears when loading starts and ends, and errors appear
 * as toasts, with a file- or folder-specific message when the object does not exist.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.CommonUtils
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.module.bean.request.DirAttributeBean
import com.lanmeto.modulebase.module.bean.request.FileAttributeBean
import com.lanmeto.modulebase.listener.StatusListener
import org.json.JSONObject

/**
 * 标签组件
 */
object LabelComponent {

    // 支持非Kotlin语言和Kotlin语言使用此方法
    @JvmStatic
    fun label(context: Context, items: ArrayList<ANObjectItem>) {
        // Delegates with a null listener, so no loading callbacks are made.
        label(context, items, null)
    }

    @JvmStatic
    fun label(context: Context, items: ArrayList<ANObjectItem>, statusListener: StatusListener?) {
        // Returns without any request or navigation when CommonUtils.isNullOrEmpty reports the
        // list as empty.
        if (CommonUtils.isNullOrEmpty(items)) {
            return
        }
        // Several items skip the request, so the screen opens without a tags entry in the bundle.
        if (items.size > 1) {
            val bundle = Bundle()
            bundle.putSerializable("selectedList", items)
            ARouter.getInstance().build("/label/AddLabelActivity").with(bundle).navigation(context)
        } else {
            val item = items[0]
            // A size of -1 or lower marks a folder; 0 and above is a file, so an empty file still
            // uses FileAttributeBean.
            val bean: RequestBaseBean = if (item.size > -1) FileAttributeBean(item.docid) else DirAttributeBean(item.docid)
            HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build().postObject(bean, object : HttpHelper.ResultCallback<String>() {
                override fun onResult(resource: Resource<String>) {
                    when (resource.status) {
                        Resource.Status.SUCCESS -> {
                            // Loading ends as soon as the reply arrives, before the tags are
                            // parsed or navigation happens.
                            statusListener?.onLoadingEnd()
                            val data = resource.data
                            val tags: ArrayList<String> = ArrayList()
                            val json = JSONObject(data)
                            // A reply without a tags array still opens the screen, with an empty
                            // tags list.
                            if (json.has("tags")) {
                                val tagJson = json.getJSONArray("tags")
                                for (i in 0 until tagJson.length()) {
                                    tags.add(tagJson.getString(i))
                                }
                            }
                            val bundle = Bundle()
                            bundle.putSerializable("selectedList", items)
                            bundle.putStringArrayList("tags", tags)
                            ARouter.getInstance().build("/label/AddLabelActivity").with(bundle).navigation(context)
                        }
                        Resource.Status.ERROR -> {
                            statusListener?.onLoadingEnd()
                            val error = resource.exception
                            // Only the not-exists code gets a message built from the item's
                            // docname; other errors show the server's errorMsg.
                            if (error.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                                //文件不存在
                                var dialogContent: String
                                if (item.size > -1) {
                                    dialogContent = ValuesUtil.getString(R.string.recyclebin_delete_file_not_exist)
                                    dialogContent = String.format(dialogContent, item.docname)
                                } else {
                                    dialogContent = ValuesUtil.getString(R.string.recyclebin_delete_folder_not_exist)
                                    dialogContent = String.format(dialogContent, item.docname)
                                }
                                ToastUtils.showMessage(dialogContent)
                            } else {
                                ToastUtils.showMessage(error.errorMsg)
                            }
                        }
                        // LOADING is the only status that calls onLoadingStart, while SUCCESS and
                        // ERROR both call onLoadingEnd.
                        Resource.Status.LOADING -> {
                            statusListener?.onLoadingStart()
                        }
                        else -> {
                        }
                    }
                }
            })
        }
    }
}
