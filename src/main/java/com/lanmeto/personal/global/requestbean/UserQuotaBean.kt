package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * Fetches the user's space quota and usage; no fields are sent.
 */
@Endpoint(value = "quota?method=getuserquota")
class UserQuotaBean : RequestBaseBean()
