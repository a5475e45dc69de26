/*
 * Holds two process-wide mutable boolean flags that any class can read or set.
 */
package com.lanmeto.libcommon.global;

public class ServerStatus {
    /**
     * 网络服务器状态（后台监听连接状态） true：正常连接；false:连接超时
     */
    public static boolean isConService=true;
    /**
     *检查版本更新只做一次
     */
    public static boolean hasCheckedUpdate=false;
}
