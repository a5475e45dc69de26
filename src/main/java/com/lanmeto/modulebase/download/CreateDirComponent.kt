/*
 * Creates a folder inside a target item by posting a request over HTTP, reporting progress to an
 * optional listener and showing a toast on failure. The name's byte length is checked before any
 * request is made. The callback turns each resource status into listener calls: LOADING starts
 * loading, SUCCESS ends loading and reports success, and ERROR ends loading and passes the
 * exception to handleException. handleException then picks a message from the server's error code.
 */
package com.lanmeto.modulebase.download

import android.content.Context
import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.StringUtil
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.module.bean.request.DirCreateBean
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.listener.StatusListener

object CreateDirComponent {



    /**
     * These annotations let Java callers use CreateDirComponent.createDir directly, with or
     * without the listener argument.
     */
    @JvmStatic
    @JvmOverloads
    fun createDir(
            context: Context,
            dirName: String,
            target: ANObjectItem,
            statusListener: StatusListener? = null
    ) {

        // The limit counts UTF-8 bytes, not characters. For example, 100 characters that each take
        // three bytes come to 300 bytes and are rejected, while 255 ASCII characters pass.
        if (StringUtil.getStringUtf8BytesLength(dirName) > 255) {
            ToastUtils.showMessage(R.string.file_name_too_long_create_folder)
            return
        }
        // The request identifies the parent folder by target.docid and carries the new name
        // unchanged.
        val dirCreateBean = DirCreateBean(
                target.docid,
                dirName,
                AppConstants.CHECK_NAME_IF_SAME__AUTO_RENAME
        )


        // The port is read from SharedPreference on every call, so a changed setting applies to
        // the next folder created.
        HttpHelper.defaultBuilder()
                .port(SharedPreference.getEfast())
                .build()
                .postObject(dirCreateBean, object : HttpHelper.ResultCallback<String>() {
                    override fun onResult(resource: Resource<String>) {
                        when (resource.status) {
                            Resource.Status.ERROR -> {
                                // Loading is ended before the error toast, so a listener's
                                // indicator stops on failure as well as on success.
                                statusListener?.onLoadingEnd()
                                handleException(target, resource.exception)
                            }
                            Resource.Status.SUCCESS -> {
                                statusListener?.onLoadingEnd()
                                statusListener?.onSucceed(FileComponentEvent(6))
                            }
                            Resource.Status.LOADING -> {
                                statusListener?.onLoadingStart()
                            }
                        }
                    }
                })

    }


    // Shows the message that matches the server's error code
    private fun handleException(item: ANObjectItem, apiException: ApiException) {
        // Each known code gets its own localized text, and any other code falls back to the
        // server's errorMsg as sent.
        when (apiException.errorCode) {
            ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS -> {
                ToastUtils.showMessage(R.string.illegal_filename)
            }
            ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                // The format string receives the target folder's docname, so the message names the
                // folder where creation was refused.
                ToastUtils.showMessage(
                        String.format(
                                ValuesUtil.getString(
                                        R.string.create_file_fail_o_permission_do_operation
                                ), item.docname
                        )
                )
            }

            ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> {
                // Both frozen cases join a shared prefix with a reason-specific suffix, with no
                // separator added between the two strings.
                ToastUtils.showMessage(
                        ValuesUtil.getString(R.string.no_create_operation) +
                                ValuesUtil.getString(R.string.the_user_has_been_frozen)
                )
            }
            ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> {
                ToastUtils.showMessage(
                        ValuesUtil.getString(R.string.no_create_operation) +
                                ValuesUtil.getString(R.string.the_folder_create_has_been_frozen)
                )
            }
            ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> {
                ToastUtils.showMessage(R.string.asc_user_not_auth_create)
            }
            ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> {
                ToastUtils.showMessage(R.string.asc_doc_author_not_auth_create)
            }
            ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                ToastUtils.showMessage(R.string.create_file_fail_parent_folder_is_not_exist)
            }
            else -> {
                ToastUtils.showMessage(apiException.errorMsg)
            }

        }

    }

}
