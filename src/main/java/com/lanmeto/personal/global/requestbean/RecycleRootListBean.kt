package com.lanmeto.personal.global.requestbean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * Lists the document libraries whose recycle bins the user manages; no fields are sent.
 */
@Endpoint(value = "managedoc?method=get")
class RecycleRootListBean : RequestBaseBean()
