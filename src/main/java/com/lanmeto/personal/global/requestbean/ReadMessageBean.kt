package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * Marks the messages msgids as read.
 */
@Endpoint(value = "message?method=read2")
data class ReadMessageBean(
    val msgids: ArrayList<String> = ArrayList()
) : RequestBaseBean()
