package com.lanmeto.transport.global.bean

import com.lanmeto.libcommon.annotations.Endpoint
import com.lanmeto.libcommon.http.entity.RequestBaseBean

/**
 * 根据路径获取文件（夹）详情
 */
@Endpoint("file?method=getinfobypath")
data class FileGetInfoByPathBean(
    val namepath: String = ""
) : RequestBaseBean()
