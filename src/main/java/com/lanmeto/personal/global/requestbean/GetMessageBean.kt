package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * Fetches the user's messages; no fields are sent.
 */
@Endpoint(value = "message?method=get")
class GetMessageBean : RequestBaseBean()
