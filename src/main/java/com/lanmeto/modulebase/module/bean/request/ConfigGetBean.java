package com.lanmeto.modulebase.module.bean.request;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.global.request.UrlSegment;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * Asks the application server for its configuration (https among it). No fields of its own.
 */
@Endpoint(UrlSegment.ConfigGet)
public class ConfigGetBean extends RequestBaseBean {

}
