/*
 * Holds a value to display and the seconds left before another code may be requested, and the
 * constructor builds the masked form of that value.
 */
package com.lanmeto.login.logic;

import android.text.TextUtils;

import java.io.Serializable;

public class SmsVcodeInfo implements Serializable {
    public String number;
    /**
     * safeNumber保留前3位和后3位，中间用*****代替
     */
    public String safeNumber;
    /**
     * 距离下次获取验证码还需要的时间，单位s
     */
    public int interval;

    public SmsVcodeInfo(String number, int interval) {
        this.number = number;
        this.interval = interval;
        // For example, "abcdefgh" gives "abc*****fgh" and "abcd" gives "abc*****bcd", because the
        // two ends overlap. A null or empty value gives eleven asterisks, and a value shorter than
        // three characters makes substring throw.
        if(TextUtils.isEmpty(number)) {
            this.safeNumber = "***********";
        } else {
            String prefix = number.substring(0, 3);
            String surfix = number.substring(number.length() - 3);
            this.safeNumber = prefix.concat("*****").concat(surfix);
        }
    }
}
