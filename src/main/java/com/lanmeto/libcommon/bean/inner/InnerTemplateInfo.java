/*
 * Serializable template of permission-setting options: whether an owner may be set and is set by
 * default, the owner's default and allowed permissions, and whether and for how many days validity
 * is limited. Private fields are reached only through plain getters and setters that store values
 * without any checks.
 */
package com.lanmeto.libcommon.bean.inner;

import java.io.Serializable;

/**
 *  权限设置 模版信息
 */
public class InnerTemplateInfo implements Serializable {

    /**
     * Public and preset, so a new instance reports "userdoc" until a caller overwrites it.
     */
    public String doctype = "userdoc";
    //是否允许设置负责人
    private boolean allowowner;
    //默认是否设置负责人
    private boolean defaultowner;
    //负责人默认权限
    private int defaultperm;
    //允许设置的权限
    private int allowperm;
    //是否允许限制有效期
    private boolean limitexpiredays;
    //有效期天数
    private int allowexpiredays;

    /**
     * Returns whatever was last set, or 0 if never set; nothing ties this to isLimitexpiredays.
     */
    public int getAllowexpiredays() {
        return allowexpiredays;
    }

    public int getAllowperm() {
        return allowperm;
    }

    public int getDefaultperm() {
        return defaultperm;
    }

    public boolean isAllowowner() {
        return allowowner;
    }

    public boolean isDefaultowner() {
        return defaultowner;
    }

    public boolean isLimitexpiredays() {
        return limitexpiredays;
    }

    public void setAllowexpiredays(int allowexpiredays) {
        this.allowexpiredays = allowexpiredays;
    }

    public void setAllowowner(boolean allowowner) {
        this.allowowner = allowowner;
    }

    public void setAllowperm(int allowperm) {
        this.allowperm = allowperm;
    }

    public void setDefaultowner(boolean defaultowner) {
        this.defaultowner = defaultowner;
    }

    public void setDefaultperm(int defaultperm) {
        this.defaultperm = defaultperm;
    }

    public void setLimitexpiredays(boolean limitexpiredays) {
        this.limitexpiredays = limitexpiredays;
    }

}
