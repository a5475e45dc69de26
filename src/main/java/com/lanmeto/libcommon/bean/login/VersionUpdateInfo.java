/*
 * Holds a version-check answer; result is compared with the three RESULT_ constants, and every
 * string field starts empty rather than null.
 */
package com.lanmeto.libcommon.bean.login;

import java.io.Serializable;

/**
 * 版本升级信息
 */
public class VersionUpdateInfo implements Serializable {
    public  static String RESULT_OK = "ok";//当前已是最新的版本
    public  static String RESULT_FORCED = "forced";//强制更新
    public  static String RESULT_OPTIONAL = "optional";//可进行版本升级

    public String result = "";
    public String latest = "";
    public String downloadurl = "";
    public String ostype = "";
    public String URL = "";
}
