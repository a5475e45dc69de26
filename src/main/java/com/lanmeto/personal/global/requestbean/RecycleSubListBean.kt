package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * One page of a recycle bin: name filters, sort order ("asc"/"desc") by a field ("time"/"name").
 */
@Endpoint(value = "recycle?method=list")
data class RecycleSubListBean(
    val docid: String = "",
    val filters: ArrayList<String>? = null,
    val sort: String? = null,
    val by: String? = null,
    val start: Int = 0,
    val limit: Int = -1
) : RequestBaseBean()
