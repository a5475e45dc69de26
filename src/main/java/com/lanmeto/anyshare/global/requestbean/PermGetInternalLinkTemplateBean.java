/*
 * Fieldless request bean whose @Endpoint string, for the internal link template, is its only
 * content.
 */
package com.lanmeto.anyshare.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("perm1?method=getinternallinktemplate")
public class PermGetInternalLinkTemplateBean extends RequestBaseBean {
}
