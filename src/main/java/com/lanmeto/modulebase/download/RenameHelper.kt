/*
 * Opens the share screen for a document after two asynchronous lookups. outLink fetches the
 * external link template. openShare then asks LinkManager for the document's link details and
 * navigates with the item, the template and the details as serializable extras. An unsupported
 * template request falls back to built-in defaults; other failures in either step end in a toast
 * with no navigation.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.alibaba.android.arouter.launcher.ARouter
import com.lanmeto.anyshare.global.requestbean.PermGetExternalLinkTemplate
import com.lanmeto.anyshare.link.LinkManager
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.share.ExternalLinkInfo
import com.lanmeto.libcommon.bean.share.LinkInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.global.interf.ConvertCallBack
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.constant.ExtraConstant
import com.lanmeto.modulebase.listener.StatusListener

/**
 * 外链：取外链模板，再取文档的外链，然后打开分享页面
 */
object RenameHelper {

    @JvmStatic
    fun outLink(context: Context, item: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onLoadingEnd()
        // The loading state ends before the request is sent. The template request goes to the
        // getEacp() port, and its response arrives already typed as ExternalLinkInfo.
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build()
            .postObject(PermGetExternalLinkTemplate(), object : HttpHelper.ResultCallback<ExternalLinkInfo>() {
                override fun onResult(resource: Resource<ExternalLinkInfo>) {
                    // Statuses other than SUCCESS and ERROR are ignored. For errors, the two
                    // negative codes get local string resources and any other code shows the
                    // server's message.
                    when (resource.status) {
                        Resource.Status.SUCCESS -> openShare(context, item, resource.data)
                        // 400003: the server has no template; sharing opens with fixed defaults.
                        Resource.Status.ERROR -> when (resource.exception.errorCode) {
                            // The built-in template goes down the same openShare path as one
                            // returned by the server.
                            ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT -> openShare(context, item, ExternalLinkInfo().apply {
                                setAccesspassword(false)
                                setLimitaccesstimes(false)
                                setAllowaccesstimes(10)
                                setLimitexpiredays(false)
                                setAllowexpiredays(30)
                                setAllowperm(7)
                                setDefaultperm(3)
                            })
                            -1001 -> ToastUtils.showMessage(R.string.network_connect_failure)
                            -10000 -> ToastUtils.showMessage(R.string.login_config_server_timeout)
                            else -> ToastUtils.showMessage(resource.exception.errorMsg)
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    /**
     * The share screen gets the item, the template and the link (closed when none is open).
     */
    private fun openShare(context: Context, item: ANObjectItem, template: ExternalLinkInfo) {
        // Requests the getdetail action for the document with a null third argument. Success
        // navigates, and errors become toasts.
        LinkManager.sendLinkRequest("getdetail", item.docid, null, object : ConvertCallBack<LinkInfo> {
            override fun onSuccess(response: LinkInfo) {
                ARouter.getInstance().build("/share/ShareActivity")
                    .withSerializable(ExtraConstant.ShareActivity.fileKey, item)
                    .withSerializable(ExtraConstant.ShareActivity.externalLinkInfoKey, template)
                    .withSerializable(ExtraConstant.ShareActivity.linkInfoKey, response)
                    .navigation(context)
            }

            override fun onError(exception: ApiException) {
                // Each listed code picks a string resource for the one toast below. The else
                // branch instead shows the server's errorMsg and returns from onError, so the
                // outer showMessage never runs for it.
                ToastUtils.showMessage(when (exception.errorCode) {
                    // An item whose size is -1 gets the folder wording; any other size gets the
                    // file wording.
                    ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> if (item.size == -1L) R.string.share_no_folder_owner_permission else R.string.share_no_file_owner_permission
                    ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR -> R.string.share_no_share_permission
                    ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> R.string.share_file_or_folder_not_exists
                    ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> R.string.the_user_has_been_frozen
                    ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> R.string.the_folder_create_has_been_frozen
                    ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> R.string.asc_user_not_auth_share
                    ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> R.string.asc_doc_author_not_auth_share
                    -10000 -> R.string.login_config_server_timeout
                    else -> return ToastUtils.showMessage(exception.errorMsg)
                })
            }
        })
    }
}
