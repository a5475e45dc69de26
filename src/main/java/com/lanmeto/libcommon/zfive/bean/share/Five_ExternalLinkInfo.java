/*
 * Serializable bean for external-link settings: four int values and three boolean flags, each read
 * and written through a plain getter and setter that stores any value as given, negatives and zero
 * included. Without a serialVersionUID, Java derives one from the class shape, so adding or
 * renaming a field stops older serialized copies from reading back.
 */
package com.lanmeto.libcommon.zfive.bean.share;

import java.io.Serializable;

public class Five_ExternalLinkInfo implements Serializable{
    private int allowaccesstimes;
    private int allowexpiredays;
    private int defaultperm;
    private int allowperm;
    private boolean accesspassword;
    private boolean limitaccesstimes;

    public int getAllowaccesstimes() {
        return allowaccesstimes;
    }

    public int getAllowexpiredays() {
        return allowexpiredays;
    }

    public int getAllowperm() {
        return allowperm;
    }

    public int getDefaultperm() {
        return defaultperm;
    }

    public boolean isAccesspassword() {
        return accesspassword;
    }

    public boolean isLimitaccesstimes() {
        return limitaccesstimes;
    }

    public boolean isLimitexpiredays() {
        return limitexpiredays;
    }

    public void setAccesspassword(boolean accesspassword) {
        this.accesspassword = accesspassword;
    }

    public void setAllowaccesstimes(int allowaccesstimes) {
        this.allowaccesstimes = allowaccesstimes;
    }

    public void setAllowexpiredays(int allowexpiredays) {
        this.allowexpiredays = allowexpiredays;
    }

    public void setAllowperm(int allowperm) {
        this.allowperm = allowperm;
    }

    public void setDefaultperm(int defaultperm) {
        this.defaultperm = defaultperm;
    }

    public void setLimitaccesstimes(boolean limitaccesstimes) {
        this.limitaccesstimes = limitaccesstimes;
    }

    public void setLimitexpiredays(boolean limitexpiredays) {
        this.limitexpiredays = limitexpiredays;
    }

    /**
     * Declared after the accessors that use it; Java field order does not affect them, and like
     * the other flags it defaults to false.
     */
    private boolean limitexpiredays;


}
