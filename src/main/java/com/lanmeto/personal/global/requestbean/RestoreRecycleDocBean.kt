package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.global.AppConstants
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * Restores docid to its folder; ondup decides a name clash (1 fail, 2 rename, 3 overwrite).
 */
@Endpoint(value = "recycle?method=restore")
data class RestoreRecycleDocBean(
    val docid: String = "",
    val ondup: Int = AppConstants.CHECK_NAME_IF_SAME_THROW_EXCEPTION
) : RequestBaseBean()
