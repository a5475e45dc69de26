/*
 * Renames a document on the server and, on success, carries the new name into the local caches,
 * the database, the transfer tasks and the history store. rename checks the name's UTF-8 byte
 * length, posts a FileRenameBean, and splits on the callback status. Success updates the caller's
 * item in place and then calls updateListInfo; an error goes to handleException, which picks a
 * toast per error code. When a StatusListener is given, it sees loading start and end and finally
 * an onSucceed event once every local store has been updated.
 */
package com.lanmeto.modulebase.download

import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.HttpHelper.ResultCallback
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.network.retrofit.Resource.Status
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.StringUtil
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.libcommon.utils.ValuesUtil
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.cache.ObjectCache
import com.lanmeto.modulebase.cache2.CommonHistoryStore
import com.lanmeto.modulebase.cache2.DownloadHistoryDbHelper
import com.lanmeto.modulebase.cache2.DownloadTaskDbHelper
import com.lanmeto.modulebase.cache3.DocumentDao
import com.lanmeto.modulebase.constant.FileComponentEvent
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.FileRenameBean
import com.lanmeto.modulebase.transport.TransportProviderHolder

object RenameComponent {

    /**
     * 重命名
     */
    @JvmStatic
    fun rename(newName: String, anObjectItem: ANObjectItem) {
        // Delegates with a null listener, so results surface only as toasts and local updates.
        return rename(newName, anObjectItem, null)
    }

    /**
     * 重命名
     */
    @JvmStatic
    fun rename(newName: String, anObjectItem: ANObjectItem, statusListener: StatusListener?) {
        // The limit counts UTF-8 bytes, not characters: 100 Chinese characters take 300 bytes and
        // are rejected here before any request is sent.
        if (StringUtil.getStringUtf8BytesLength(newName) > 255) {
            ToastUtils.showMessage(R.string.file_name_too_long_rename)
            return
        }

        // The flag constant asks the server how to treat a name clash; a clash comes back as an
        // error code handled by handleException.
        val bean = FileRenameBean(anObjectItem.docid, newName, AppConstants.CHECK_NAME_IF_SAME_THROW_EXCEPTION)
        HttpHelper.defaultBuilder()
            .port(SharedPreference.getEfast())
            .build()
            .postObject(bean, object : ResultCallback<String>() {
                override fun onResult(resource: Resource<String>) {
                    when (resource.status) {
                        Status.SUCCESS -> {
                            statusListener?.onLoadingEnd()
                            // The caller's object is changed before updateListInfo because the
                            // transport providers and the history store below read the new name
                            // from it.
                            anObjectItem.docname = newName
                            anObjectItem.display = anObjectItem.docname
                            updateListInfo(anObjectItem, statusListener)
                        }
                        Status.ERROR -> {
                            statusListener?.onLoadingEnd()
                            val exception: ApiException = resource.exception
                            handleException(exception, anObjectItem)
                        }
                        Status.LOADING -> {
                            statusListener?.onLoadingStart()
                        }
                        else -> {}
                    }
                }
            })
    }

    private fun updateListInfo(selectedItem: ANObjectItem, statusListener: StatusListener?) {
        // Helpers are created on every call, so this object keeps no state between renames.
        val dbdownload = DownloadTaskDbHelper()
        val dbhis = DownloadHistoryDbHelper()
        val commonHistoryStore = CommonHistoryStore()
        val documentDao = DocumentDao()
        val item = dbdownload.getTask(selectedItem.docid)
        // Edits go to a clone so the download-task and history overrides below leave the caller's
        // item untouched.
        var cloneItem: ANObjectItem = selectedItem.clone()
        // A stored download task overwrites the clone's name and otag; a download-history entry,
        // checked next, overrides both when present.
        if (item != null) {
            val item2 = item.objectItem
            cloneItem.docname = item2.docname
            cloneItem.display = item2.docname
            cloneItem.otag = item2.otag
        }
        val selectItem = dbhis.getItem(selectedItem.docid)
        if (selectItem != null) {
            cloneItem.docname = selectItem.docname
            cloneItem.display = selectItem.docname
            cloneItem.otag = selectItem.otag
        }
        // The cache gets the clone's display and otag, plus the renamed original's docname as the
        // last argument.
        ObjectCache.getInstance().renameFile(cloneItem.docid, cloneItem.doctype, cloneItem.display, cloneItem.otag, selectedItem.docname)
        documentDao.updateItem(cloneItem)
        // Upload, download and finished transfer tasks receive the original item, not the clone,
        // so they see the new name.
        TransportProviderHolder.getInstance().transportProvider.renameDownloadTask(selectedItem)
        TransportProviderHolder.getInstance().transportProvider.renameUploadTask(selectedItem)
        TransportProviderHolder.getInstance().transportProvider.renameFinishedTask(selectedItem)
        commonHistoryStore.updateNames(selectedItem.docid, selectedItem.display, selectedItem.docname)
        // Event code 1 carries the renamed item to the listener only after every local store has
        // been updated.
        statusListener?.onSucceed(FileComponentEvent(1, selectedItem))
    }

    private fun handleException(exception: ApiException, selectedItem: ANObjectItem) {
        // Uses the same size rule as elsewhere: a size above -1 is treated as a file and picks the
        // file variant of each message.
        val isFile = selectedItem.size > -1
        when (val errorCode: Int = exception.errorCode) {
            //资源名称超过最大字符
            ErrorCodeConstants.URI_ILLEGAL_PARAMS -> {
                ToastUtils.showMessage(R.string.rename_failure_long_name)
            }
            //资源名称非法
            ErrorCodeConstants.NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS -> {
                ToastUtils.showMessage(R.string.illegal_filename)
            }
            //用户无重命名权限
            ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                val msg = ValuesUtil.getFormatString(if (isFile) R.string.rename_file_fail_no_permission_do_operation else R.string.rename_folder_fail_no_permission_do_operation, selectedItem.docname)
                ToastUtils.showMessage(msg)
            }
            //文件加锁了
            ErrorCodeConstants.FILE_IS_LOCKED -> {
                val causeMsg = exception.causeMsg
                var userName: String = ""
                if (causeMsg != null && causeMsg.length > 0) {
                    try {
                        // The user name is the text from four characters past the end of "locked"
                        // up to one character before the second marker; if "locked" sits at index
                        // 5, the name starts at 15. A bad range throws and leaves the name empty.
                        userName = causeMsg.substring(causeMsg.indexOf("locked") + "locked".length + 4, causeMsg.indexOf("错误提供者") - 1)
                    } catch (e: Exception) {
                        userName = ""
                    }
                }

                var formatString = ValuesUtil.getString(R.string.toast_file_locked)
                // The format arguments are the document name first and the user name second, and
                // the result is then prefixed with the generic no-rename text.
                formatString = String.format(formatString, selectedItem.docname, userName)
                formatString = ValuesUtil.getString(R.string.no_rename_operation) + formatString
                ToastUtils.showMessage(formatString)
            }
            //名称重复
            in 403039..403041 -> {
                val id = if (isFile) R.string.rename_file_fail_file_name_exists else R.string.rename_file_fail_folder_name_exists
                ToastUtils.showMessage(ValuesUtil.getString(id))
            }
            //403065 <!--用户权限低于文件-->
            in 403065..403065 -> {
                val temp = if (isFile) R.string.rename_file_fail_file_user_permission_low_than_file else R.string.rename_folder_fail_file_user_permission_low_than_folder
                val errorStr = String.format(ValuesUtil.getString(temp), selectedItem.docname)
                ToastUtils.showMessage(errorStr)
            }
            //网络安全空间重命名
            ErrorCodeConstants.OPEN_IN_OUT_NETWORK_EXCHANGE -> {
                ToastUtils.showMessage(R.string.open_in_out_network_exchange_rename)
            }
            //冻结用户操作
            ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN -> {
                var errorStr = ValuesUtil.getString(R.string.no_rename_operation)
                errorStr += ValuesUtil.getString(R.string.the_user_has_been_frozen)
                ToastUtils.showMessage(errorStr)
            }
            //冻结资源操作
            ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN -> {
                var errorStr = ValuesUtil.getString(R.string.no_rename_operation)
                errorStr += ValuesUtil.getString(R.string.the_folder_create_has_been_frozen)
                ToastUtils.showMessage(errorStr)
            }
            //非三权用户不允许重命名
            ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH -> {
                ToastUtils.showMessage(R.string.asc_user_not_auth_rename)
            }
            //非文档所有者不允许重命名
            ErrorCodeConstants.ASC_DOC_AUTHOR_NOT_REALNAME_AUTH -> {
                ToastUtils.showMessage(R.string.asc_doc_author_not_auth_rename)
            }
            //资源类型被管理员禁止重命名
            ErrorCodeConstants.FILE_RENAME_TYPE_FORBIDDEN_BY_ADMIN -> {
                val errorStr = String.format(ValuesUtil.getString(R.string.toast_rename_fail_filetype_forbidden_by_admin), selectedItem.docname)
                ToastUtils.showMessage(errorStr)
            }
            //404006 <!--资源不存在-->
            ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                val id = if (isFile) R.string.rename_file_fail_file_is_not_exists else R.string.rename_folder_fail_file_is_not_exists
                ToastUtils.showMessage(ValuesUtil.getString(id))
            }
            else -> {
                // Any unlisted code falls back to the server's own error text.
                ToastUtils.showMessage(exception.errorMsg)
            }
        }
    }
}
