/*
 * Carries the masked number and the remaining countdown seconds. The constructor keeps the first
 * and last three characters with five asterisks between them, e.g. "12345678901" becomes
 * "123*****901", and uses all asterisks when the number is empty.
 */
package com.lanmeto.anyshare.login.logic;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 验证码信息
 */

public class SmsVcodeInfo implements Serializable
{

    public String number;
    public String safeNumber;

    public int interval;

    public SmsVcodeInfo(String number, int interval)
    {
        this.number = number;
        this.interval = interval;
        if (TextUtils.isEmpty(number))
        {
            safeNumber = "***********";
        } else
        {
            String start = number.substring(0, 3);
            String end = number.substring(number.length() - 3);
            safeNumber = start.concat("*****").concat(end);
        }
    }
}
