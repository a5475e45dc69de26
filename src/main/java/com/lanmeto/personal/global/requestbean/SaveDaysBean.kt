/*
 * Request bean that pairs one docid with the recycle endpoint's getretentiondays method.
 */
package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * The docid defaults to empty when none is given.
 */
@Endpoint(value = "recycle?method=getretentiondays")
data class SaveDaysBean(
    val docid: String = ""
) : RequestBaseBean()
