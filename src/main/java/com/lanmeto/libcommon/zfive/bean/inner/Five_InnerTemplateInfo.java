/*
 * Serializable template of allowed and default settings: a permission value, an expiry-day count,
 * owner flags and whether expiry days are limited. Every private field is reached only through its
 * plain getter and setter, while doctype is public.
 */
package com.lanmeto.libcommon.zfive.bean.inner;

import java.io.Serializable;

public class Five_InnerTemplateInfo implements Serializable {
    /**
     * Preset to "userdoc" for every new instance; callers may overwrite it directly.
     */
    public String doctype = "userdoc";

    private int allowperm;
    private int allowexpiredays;
    private boolean allowowner;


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

    /**
     * Declared after the accessors but used by them like the fields above; all start at 0 or
     * false.
     */
    private int defaultperm;
    private boolean defaultowner;
    private boolean limitexpiredays;
}
