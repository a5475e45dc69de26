package com.lanmeto.libcommon.http.entity;

import java.io.Serializable;

/**
 * 公共请求参数实体类
 */
public class RequestBaseBean implements Serializable {
}
