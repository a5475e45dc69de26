/*
 * Fieldless request bean; unlike its neighbours, it carries no @Endpoint annotation.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.http.entity.RequestBaseBean;

public class FilePlayBean extends RequestBaseBean {
}
