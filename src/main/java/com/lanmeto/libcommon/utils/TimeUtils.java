/*
 * Converts between Date, pattern strings and epoch milliseconds with SimpleDateFormat in the
 * default locale and time zone. Formatting runs from getStandardTime to dateToString. Parsing runs
 * from stringToLong to stringToDate, where a parse failure is printed and becomes null, and
 * stringToLong turns that null into 0.
 */
package com.lanmeto.libcommon.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    //日期转字符串 获取标准时间，例如 yyyy-MM-dd HH:mm
    public static String getStandardTime(Date inputDate) {
        return getStandardTime(inputDate, "yyyy-MM-dd HH:mm");
    }

    //日期转字符串 获取指定格式日期
    public static String getStandardTime(Date inputDate, String format) {
        return dateToString(inputDate, format);
    }

    //日期转字符串
    public static String dateToString(Date inputDate, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(inputDate);
    }

    //字符串转日期
    public static Date stringToDate(String str, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        Date dateTime = null;
        try {
            // parse reads from the start of str and ignores trailing text; unparseable input
            // leaves dateTime null.
            dateTime = sdf.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    //字符串转long时间戳
    public static long stringToLong(String str, String format) {
        Date date = stringToDate(str, format);
        // Unparseable text and the epoch instant both yield 0.
        if (date == null) {
            return 0;
        } else {
            return date.getTime();
        }
    }
}
