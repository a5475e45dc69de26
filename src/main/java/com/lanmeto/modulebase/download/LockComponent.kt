/*
 * Locks or unlocks a file item through two chained POST requests to the port from
 * SharedPreference.getEacp(). The public lock method first sends an ownership check, and only its
 * success callback calls the private lockOrUnlockFile. That method picks an unlock or a try-lock
 * request by comparing the item's islocked and lockerid with the stored user id. Results reach the
 * user only as toasts, and the optional StatusListener frames the work: onLoadingStart on the
 * check's LOADING state, and onLoadingEnd on the error and success paths.
 */
package com.lanmeto.modulebase.download

import com.lanmeto.libcommon.bean.ANObjectItem
import com.lanmeto.libcommon.global.ErrorCodeConstants
import com.lanmeto.libcommon.http.HttpHelper
import com.lanmeto.libcommon.http.entity.RequestBaseBean
import com.lanmeto.libcommon.network.retrofit.ApiException
import com.lanmeto.libcommon.network.retrofit.Resource
import com.lanmeto.libcommon.utils.SharedPreference
import com.lanmeto.libcommon.utils.ToastUtils
import com.lanmeto.modulebase.R
import com.lanmeto.modulebase.listener.StatusListener
import com.lanmeto.modulebase.module.bean.request.LockTryLockBean
import com.lanmeto.modulebase.module.bean.request.LockUnLockBean
import com.lanmeto.modulebase.module.bean.request.OwnerCheckBean
import org.json.JSONObject

object LockComponent {
    /**
     * 锁定/解锁
     */
    private fun lockOrUnlockFile(info: ANObjectItem, statusListener: StatusListener? = null) {
        // Unlock is sent only when the item is locked by the current user; every other case sends
        // LockTryLockBean. Example: with islocked true and lockerid "B", user "A" gets
        // LockTryLockBean and user "B" gets LockUnLockBean.
        val userId = SharedPreference.getUserId()
        val bean: RequestBaseBean =
            if (info.islocked && userId == info.lockerid) {
                LockUnLockBean(info.docid)
            } else LockTryLockBean(info.docid)
        // True only for a file locked by another user. The bean type cannot tell a plain lock from
        // a try-lock, so this flag picks the messages further down.
        val istrylock = info.islocked && userId != info.lockerid
        // This callback has no LOADING handling, so the listener's start signal comes only from
        // the ownership check in lock.
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build()
            .postObject(bean, object : HttpHelper.ResultCallback<String>() {
                override fun onResult(resource: Resource<String>) {
                    when (resource.status) {
                        Resource.Status.ERROR -> {
                            // Loading ends before any message, so the listener is released for
                            // every error code.
                            statusListener?.onLoadingEnd()
                            val error: ApiException = resource.exception
                            when (error.errorCode) {
                                ErrorCodeConstants.NO_PERMISSION_DO_OPERATION -> {
                                    ToastUtils.showMessage(R.string.file_manuallock_no_modify_permission)
                                }
                                // If the server reports the file as not locked, the unlock-success
                                // message is shown.
                                ErrorCodeConstants.FILE_IS_NO_LOCKED -> {
                                    ToastUtils.showMessage(R.string.file_manuallock_unlock_success)
                                }
                                ErrorCodeConstants.FILE_IS_NOT_UNLOCKED -> {
                                    ToastUtils.showMessage(R.string.file_manuallock_no_unlock)
                                }
                                else -> ToastUtils.showMessage(error.errorMsg)
                            }
                        }
                        Resource.Status.SUCCESS -> {
                            statusListener?.onLoadingEnd()
                            // The unlock response body is not read; lock and try-lock responses
                            // are parsed for issucceed and, when it is false, lockerid.
                            when (bean) {
                                is LockUnLockBean -> {//unlock file
                                    ToastUtils.showMessage(R.string.file_manuallock_unlock_success)
                                }
                                else -> {
                                    val isSucceed = JSONObject(resource.data)
                                    // A body without issucceed shows no message, although loading
                                    // has already ended.
                                    if (isSucceed.has("issucceed")) {
                                        when (isSucceed.getBoolean("issucceed")) {
                                            true -> ToastUtils.showMessage(
                                                when (istrylock) {
                                                    true -> R.string.file_manuallock_trylock_success
                                                    else -> R.string.file_manuallock_lock_success
                                                }
                                            )
                                            else -> {
                                                when (istrylock) {
                                                    true -> ToastUtils.showMessage(R.string.file_manuallock_service_no_support_trylock)
                                                    else -> {
                                                        // For a plain lock that returns issucceed false, the
                                                        // returned lockerid decides the message: if it
                                                        // matches the current user the file counts as
                                                        // locked, otherwise the no-support text is shown.
                                                        // Without a lockerid nothing is shown.
                                                        if (isSucceed.has("lockerid")) {
                                                            val lockerid =
                                                                isSucceed.getString("lockerid")
                                                            ToastUtils.showMessage(
                                                                when (userId == lockerid) {
                                                                    true -> R.string.file_manuallock_lock_success
                                                                    else -> R.string.file_manuallock_service_no_support_trylock
                                                                }
                                                            )
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }

            })
    }

    /**
     * Static for Java callers, and the listener is optional. The ownership check must finish
     * first, because its isowner flag decides whether a lock request is sent at all.
     */
    @JvmStatic
    @JvmOverloads
    fun lock(
        info: ANObjectItem,
        statusListener: StatusListener? = null
    ) {
        val requestBaseBean = OwnerCheckBean(info.docid)
        val requestCall = HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build()
        requestCall.postObject(requestBaseBean, object : HttpHelper.ResultCallback<String>() {
            override fun onResult(resource: Resource<String>) {
                when (resource.status) {
                    Resource.Status.ERROR -> {
                        statusListener?.onLoadingEnd()
                        // A missing object gets a fixed message; any other code shows the server's
                        // errorMsg.
                        when (resource.exception.errorCode) {
                            ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS -> {
                                ToastUtils.showMessage(R.string.share_file_or_folder_not_exists)
                            }
                            else -> ToastUtils.showMessage(resource.exception.errorMsg)
                        }
                    }
                    Resource.Status.SUCCESS -> {
                        val json = JSONObject(resource.data)
                        val isowner = json.getBoolean("isowner")
                        val userId = SharedPreference.getUserId()
                        // The request is refused only for a non-owner when the file is locked by
                        // someone else. Example: with isowner false, islocked true and lockerid
                        // "B", user "A" gets the no-owner toast, while user "B", or any unlocked
                        // item, goes on. So a try-lock request is only ever sent for an owner.
                        if (!isowner && info.islocked && userId != info.lockerid)//非所有者Owner且非加锁人，不能加锁/解锁
                        {
                            // Loading ends here because no second request follows; on the other
                            // branch the inner callback ends it on error or success.
                            statusListener?.onLoadingEnd()
                            ToastUtils.showMessage(R.string.file_manuallock_no_owner)
                        } else {
                            lockOrUnlockFile(info, statusListener)
                        }
                    }
                    Resource.Status.LOADING -> {
                        statusListener?.onLoadingStart()
                    }
                }
            }
        })
    }
}
