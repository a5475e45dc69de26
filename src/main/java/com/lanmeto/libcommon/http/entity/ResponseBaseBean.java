package com.lanmeto.libcommon.http.entity;

import java.io.Serializable;

/**
 * 公共响应参数实体类
 */
public class ResponseBaseBean implements Serializable {
}
