/*
 * Builds a document's internal link and opens the internal link screen through a chain of
 * asynchronous posts. innerLink converts the document id to a name path, checks that the current
 * user is not frozen, then asks whether the user owns the document. Non-owners navigate with just
 * the link and item. Owners go through the template, owner list and permission list before
 * navigating with one bundle. Each step starts only in the callback of the one before it.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lanmeto.anyshare.global.requestbean.PermGetBean
import com.lanmeto.anyshare.global.requestbean.PermGetInternalLinkTemplateBean
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.bean.inner.InnerTemplateInfo
import com.lanmeto.libcommon.bean.inner.Ownerinfo
import com.lanmeto.libcommon.bean.inner.Perminfo
import com.lanmeto.libcommon.bean.login.UserInfo
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.login.global.requestbean.UserGetBean
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.constant.ExtraConstant
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileConvertPathBean
import com.lanmeto.modulebase.module.bean.request.OwnerCheckBean
import com.lanmeto.modulebase.module.bean.request.OwnerGetBean
import org.json.JSONObject

/**
 * 内链：链接是内链前缀加文档的名称路径。所有者看到可编辑的所有者和权限（"bundle"），其他人只看到链接
 */
object DeleteHelper {

    @JvmStatic
    fun innerLink(context: Context, item: ANObjectItem, statusListener: StatusListener?) {
        statusListener?.onLoadingEnd()
        // Only this conversion goes to the SharedPreference.getEfast() port; later requests use
        // the getEacp() default. The link is the prefix followed directly by the namepath field
        // with no separator, and optString gives an empty path when that field is absent.
        request(FileConvertPathBean(item.docid), SharedPreference.getEfast()) { path ->
            val link = SharedPreference.getInternalLinkPrefix() + JSONObject(path).optString("namepath")
            // Only a frozen user is stopped here. A failed user lookup still goes on to the owner check.
            request(UserGetBean(), failed = { checkInnerLink(context, item, link) }) {
                // The whole response is parsed as UserInfo. A frozen user gets one toast joined
                // from two strings, and the chain stops there.
                if (Gson().fromJson(it, UserInfo::class.java).freezestatus) {
                    ToastUtils.showMessage(ValuesUtil.getString(R.string.no_inner_operation_6) + ValuesUtil.getString(R.string.the_user_has_been_frozen))
                } else {
                    checkInnerLink(context, item, link)
                }
            }
        }
    }

    private fun checkInnerLink(context: Context, item: ANObjectItem, link: String) {
        request(OwnerCheckBean(item.docid)) {
            // The response must contain isowner. A non-owner reaches the link screen without the
            // bundle, so it receives only the link and item extras.
            if (JSONObject(it).getBoolean("isowner")) {
                openInnerTemplate(context, item, link)
            } else {
                ARouter.getInstance().build("/inner/InnerLinkActivity")
                    .withString(ExtraConstant.InnerLinkActivity.innerLinkKey, link)
                    .withSerializable(ExtraConstant.InnerLinkActivity.chooseShareKey, item)
                    .navigation(context)
            }
        }
    }

    /**
     * 400003: the server has no template; the screen opens with fixed defaults.
     */
    private fun openInnerTemplate(context: Context, item: ANObjectItem, link: String) {
        val byDefault = InnerTemplateInfo().apply {
            setAllowperm(127)
            setDefaultperm(71)
            setLimitexpiredays(false)
            setAllowexpiredays(-1)
            setAllowowner(true)
            setDefaultowner(false)
        }
        // The defaults are used only for URI_ERROR_OR_METHOD_NO_SUPPORT. Any other failure shows
        // the server's errorMsg directly, not through showError.
        request(PermGetInternalLinkTemplateBean(), failed = {
            if (it.errorCode == ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT) openInnerLink(context, item, link, byDefault) else ToastUtils.showMessage(it.errorMsg)
        }) { openInnerLink(context, item, link, Gson().fromJson(it, InnerTemplateInfo::class.java)) }
    }

    /**
     * Owners, then permissions; both go to the screen with the template, which carries the item's doctype.
     */
    private fun openInnerLink(context: Context, item: ANObjectItem, link: String, template: InnerTemplateInfo) {
        // Sets the doctype on whichever template was chosen, server or default, before it goes
        // into the bundle.
        template.doctype = item.doctype
        // Owners are fetched first, and permissions only after the owners arrive; both responses
        // end up in one bundle.
        request(OwnerGetBean(item.docid)) { owners ->
            request(PermGetBean(item.docid)) { perms ->
                val bundle = Bundle()
                bundle.putString(ExtraConstant.InnerLinkActivity.innerLinkKey, link)
                bundle.putSerializable(ExtraConstant.InnerLinkActivity.chooseShareKey, item)
                bundle.putSerializable("innerTemplateInfo", template)
                // ownerinfos and perminfos are read from the responses as JSON strings and parsed
                // by Gson into lists. The TypeToken lets Gson know the element type.
                bundle.putParcelableArrayList("ownerInfoList", Gson().fromJson<ArrayList<Ownerinfo>>(
                    JSONObject(owners).getString("ownerinfos"), object : TypeToken<ArrayList<Ownerinfo>>() {}.type))
                bundle.putParcelableArrayList("permInfoList", Gson().fromJson<ArrayList<Perminfo>>(
                    JSONObject(perms).getString("perminfos"), object : TypeToken<ArrayList<Perminfo>>() {}.type))
                ARouter.getInstance().build("/inner/InnerLinkActivity")
                    .withBundle(ExtraConstant.InnerLinkActivity.bundleKey, bundle)
                    .navigation(context)
            }
        }
    }

    /**
     * Shared post helper that builds a new client per call on the given port. SUCCESS passes the
     * raw response string to ok. ERROR passes the exception to failed, which defaults to
     * showError. Any other status is ignored.
     */
    private fun request(bean: Any, port: String = SharedPreference.getEacp(),
                        failed: (ApiException) -> Unit = { showError(it) }, ok: (String) -> Unit) {
        HttpHelper.defaultBuilder().port(port).build().postObject(bean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.SUCCESS -> ok(resource.data)
                    Resource.Status.ERROR -> failed(resource.exception)
                    else -> {
                    }
                }
            }
        })
    }

    private fun showError(error: ApiException) {
        // A missing document gets a local message; every other error shows the server's errorMsg.
        if (error.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
            ToastUtils.showMessage(R.string.share_file_or_folder_not_exists)
        } else {
            ToastUtils.showMessage(error.errorMsg)
        }
    }

    /**
     * 服务器不支持该操作（400003）
     */
    @JvmStatic
    fun handleUnsupported(context: Context, item: ANObjectItem) {
        ToastUtils.showMessage(R.string.operation_service_no_support)
    }
}
