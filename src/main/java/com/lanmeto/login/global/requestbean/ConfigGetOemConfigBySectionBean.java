/*
 * Request bean for config getoemconfigbysection; section starts as "anyshare", so that section is
 * requested unless the field is reassigned.
 */
package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

@Endpoint("config?method=getoemconfigbysection")
public class ConfigGetOemConfigBySectionBean extends RequestBaseBean {
	public String section = "anyshare";
}
