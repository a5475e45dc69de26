/*
 * Request bean that pairs one docid with the recycle endpoint's delete method.
 */
package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

@Endpoint(value = "recycle?method=delete")
data class DeleteRecycleDocBean(
    val docid: String = ""
) : RequestBaseBean()
