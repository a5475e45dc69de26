/*
 * Static date helpers built on SimpleDateFormat and Calendar in the device's default time zone.
 * They format Dates into fixed patterns, read year, month and day back out, build end-of-day
 * millisecond values, and turn second-based timestamps into relative Chinese labels. Every call
 * creates its own formatter, so no formatter is shared between threads. getLinkDefaultTime chains
 * getDateYear, getDateMonth and getDateDay into getTimeMillis, and getTimeDdifference reuses
 * checkSameDay and getStandardTimeWithHM.
 */
package com.lanmeto.libcommon.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具类
 */
@SuppressLint("SimpleDateFormat")
public class TimeUtil {

    /**
     * 判断是否同一天
     */
    public static boolean checkSameDay(Date timeNew, Date timeOld) {
        // Both dates are cut to yyyy-MM-dd in the default time zone, so 23:59 and 00:01 of the
        // next day differ although they are two minutes apart.
        SimpleDateFormat sdfoFormat = new SimpleDateFormat("yyyy-MM-dd");

        String newTime = sdfoFormat.format(timeNew);
        String oldTime = sdfoFormat.format(timeOld);

        if (newTime.equals(oldTime)) {
            return true;
        }
        return false;
    }


    /**
     * 获取当天 04:00:00.001 的毫秒
     */
    public static long getDayBegin() {
        // Fields are set on the current local date, so before 04:00 the result lies later today
        // rather than in the past.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 4);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 1);
        return cal.getTimeInMillis();
    }

    /**
     * 判断白天和夜晚
     *
     * @param context
     */
    public static boolean judgeDayandNightByCurrentTime(Context context) {
        // The setting holds "12" or "24"; when it is unset, the read returns null and the 24-hour
        // rules are used.
        final String timeMarks = Settings.System.TIME_12_24;

        String timeFormat = android.provider.Settings.System.getString(context.getContentResolver(), timeMarks);
        Calendar calendar = Calendar.getInstance();
        if (timeFormat == null) {
            timeFormat = "24";
        }
        if (timeFormat != null) {
            if (timeFormat.equals("24")) {
                // 24-hour mode counts hours 6 to 17 as day, that is 06:00 to 17:59.
                int H = calendar.get(Calendar.HOUR_OF_DAY);
                if (6 <= H && H < 18) {
                    return true;
                } else {
                    return false;
                }
            } else {
                Date date = new Date(System.currentTimeMillis());
                // In 12-hour mode the hour is read as 00 to 11 and combined with AM_PM.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("KK");
                String time = simpleDateFormat.format(date);
                int hour = Integer.parseInt(time);
                // AM_PM is 0 for morning. In the morning, hours 7 to 11 are day; in the afternoon,
                // KK values 0 to 6 are day. 12-hour mode therefore treats 07:00 to 18:59 as day.
                if (calendar.get(Calendar.AM_PM) == 0) {
                    if (hour <= 6) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    if (hour <= 6) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * 年-月-日 23：59：59 转毫秒
     *
     * @param year
     * @param month
     * @param day
     */
    public static long getTimeMillis(int year, int month, int day) {
        // month is 1-based, as "MM" parses it, and single digits are accepted. For example (year,
        // 3, 5) builds "year-3-5 23:59:59", parsed as the last second of that day in the default
        // zone. Because the formatter is lenient by default, a month of 13 rolls into the next
        // year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String completeTime = year + "-" + month + "-" + day + " 23:59:59";
        Date date = null;
        try {
            date = sdf.parse(completeTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 年-月-日 时间 转毫秒
     *
     * @param year
     * @param month
     * @param day
     * @param time HH:mm:ss
     */
    public static long getTimeMillis(int year, int month, int day,String time) {
        // time must be HH:mm:ss; it is appended after a space to the same year-month-day text as
        // in the overload above.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String completeTime = year + "-" + month + "-" + day + " " + time;
        Date date = null;
        try {
            date = sdf.parse(completeTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * 获取年
     *
     * @param inputDate
     */
    public static int getDateYear(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return Integer.parseInt(sdf.format(inputDate));
    }

    /**
     * 获取月
     *
     * @param inputDate
     */
    public static int getDateMonth(Date inputDate) {
        // Year, month and day are obtained by formatting in the default zone and parsing the
        // digits, so this returns 1 to 12, unlike Calendar.MONTH, which starts at 0.
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        return Integer.parseInt(sdf.format(inputDate));
    }

    /**
     * 获取天
     *
     * @param inputDate
     */
    public static int getDateDay(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        return Integer.parseInt(sdf.format(inputDate));
    }


    /**
     * 标准时间 2018/05/19  11:20
     */
    public static String getStandardTime(Date inputDate) {
        // Two spaces separate date and time in this pattern and in getStandardTimeWithYMDHMS.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        return sdf.format(inputDate);
    }

    /**
     * 标准时间 2018/05/19
     */
    public static String getStandardTimeWithYMD(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(inputDate);
    }

    /**
     * 标准时间 11:20
     */
    public static String getStandardTimeWithHM(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(inputDate);
    }

    /**
     * 标准时间 2018/05/19  11:20:20
     */
    public static String getStandardTimeWithYMDHMS(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss");
        return sdf.format(inputDate);
    }

    /**
     * 标准分享时间 2018-05-19 11:20
     */
    public static String getStandardTimeWithYMDHMForShare(Date inputDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(inputDate);
    }

    /**
     * 时间戳转天数
     *
     * @param timestamp
     */
    public static String getTimeDiff(long timestamp) {
        // The argument is in seconds and is scaled to milliseconds here.
        long second = timestamp * 1000;
        Date currentTime = new Date(second);
        Date curDate = new Date();
        try {
            // Each unit is truncated, and day > 1 means at least two whole days. 25 hours gives
            // day 1, so the hours branch returns "25 小时前"; 50 hours gives "2 天前", and 400 days
            // gives year 1 and "1 年前". Under two minutes, and any future timestamp, returns " 刚刚"
            // with a leading space.
            long time = curDate.getTime() - currentTime.getTime();
            long minute = time / 60000;
            long hours = time / (60 * 60 * 1000);
            long day = time / (24 * 60 * 60 * 1000);
            long year = day / 365;
            if (day > 1) {
                if (year < 1) {
                    return day + " 天前";
                }
                return year + " 年前";
            } else {
                if (hours > 1) {
                    return hours + " 小时前";
                }
                if (minute > 1) {
                    return minute + " 分钟前";
                }
                return " 刚刚";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "未知时间";
        }
    }

    /**
     * 时间戳转天数
     *
     * @param timestamp
     */
    public static String getTimeDdifference(long timestamp) {
        long second = timestamp * 1000;
        Date createTime = new Date(second);
        Date curDate = new Date();
        try {
            long time = curDate.getTime() - createTime.getTime();
            long minute = time / 60000;
            long day = time / (24 * 60 * 60 * 1000);
            long year = day / 365;
            // year > 1 needs at least 730 days, so a 400-day-old item still shows MM/dd.
            if (day > 1) {
                if (year > 1) {
                    return new SimpleDateFormat("yyyy/MM/dd").format(createTime);
                }
                return new SimpleDateFormat("MM/dd").format(createTime);
            } else {
                // Within two days, only today's items get relative text: under 1 minute "刚刚", 1 to
                // 9 minutes "N 分钟前", and later ones today HH:mm. Yesterday's items show MM/dd.
                if (checkSameDay(createTime, curDate)) {
                    if (minute < 1) {
                        return "刚刚";
                    } else if (minute < 10) {
                        return minute + " 分钟前";
                    } else {
                        return getStandardTimeWithHM(createTime);
                    }
                }
                return new SimpleDateFormat("MM/dd").format(createTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "未知时间";
        }
    }

    /**
     * 毫秒时间戳的默认（到当天 23:59:59）结束时间
     *
     * @param timestamp
     */
    public static long getLinkDefaultTime(long timestamp) {
        // timestamp is in milliseconds here, unlike the second-based getTimeDiff; the date is
        // split in the default zone and rebuilt at 23:59:59.000 of that day.
        Date invalidTime = new Date(timestamp);
        long defaultLinkValidTime = getTimeMillis(getDateYear(invalidTime), getDateMonth(invalidTime), getDateDay(invalidTime));
        return defaultLinkValidTime;
    }

    /**
     * 时间转化为视频时间格式 hh:mm:ss
     *
     * @param milliSecond
     */
    public static String getVideoTimeFormat(long milliSecond) {
        try {
            // For an hour or more, the raw zone offset is subtracted so that formatting in the
            // default zone shows the elapsed time: 3,725,000 ms gives "01:02:05". HH is the hour
            // of day, so 24 hours or more start again from 00.
            if (milliSecond > 0 && milliSecond >= 3600 * 1000L) {
                SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");
                return hms.format(new Date(milliSecond - TimeZone.getDefault().getRawOffset()));
            }
            if (milliSecond > 0 && milliSecond < 3600 * 1000L) {
                // Under an hour, mm:ss in UTC reads the duration directly: 65,000 ms gives
                // "01:05". Zero or negative input returns "00:00".
                SimpleDateFormat hms = new SimpleDateFormat("mm:ss");
                hms.setTimeZone(TimeZone.getTimeZone("UTC"));
                return hms.format(new Date(milliSecond));
            }
            return "00:00";
        } finally {

        }
    }

    public static long getDaysInterval(long starttime, long endtime) {
        long before = starttime;
        long after = endtime;
        // Whole days are truncated toward zero: 36 hours gives 1, and an end before the start
        // gives a negative count.
        long days = (after - before) / (1000 * 60 * 60 * 24);
        return days;
    }
}
