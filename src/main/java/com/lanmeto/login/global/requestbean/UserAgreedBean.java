package com.lanmeto.login.global.requestbean;

import com.lanmeto.libcommon.annotations.Endpoint;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;

/**
 * @ClassName UserAgreedBean
 * @Description 用户协议
 */
@Endpoint("user?method=agreedtotermsofuse")
public class UserAgreedBean extends RequestBaseBean {

}
