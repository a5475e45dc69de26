/*
 * Keeps server connection settings in mutable static fields shared by the whole process, plus a
 * fixed part-size threshold.
 */
package com.lanmeto.libcommon.global;

public class Config {

    /**
     * Starts empty; the ports are strings, and PARTMINSIZE is 4 * 1024 * 1024 = 4194304 bytes.
     */
    public static String serverAddress = "";

    /**
     * gateway 端口号
     */
    public static String applicationServicePort = "9999";

    /**
     * docsrv 端口号
     */
    public static String dataServicePort = "9124";

    /**
     * 隐私政策url
     */
    public static String privacyPolicyUrl = "";

    /**
     * 用户协议url
     */
    public static String userAgreementUrl = "";
    /**
     * 分片最小字节数
     */
    public static final int PARTMINSIZE = 4 * 1024 * 1024;

}
