package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Asks the data server for its file options (partminsize among them). No fields of its own.
 */
@Endpoint("file?method=osoption")
public class FileOptionBean extends RequestBaseBean {

}
