/*
 * Static helpers that turn epoch values and Date objects into display strings, split dates into
 * fields, and compute day spans and fixed clock times. Each formatter builds a new
 * SimpleDateFormat per call in the device's default time zone, except the under-an-hour branch of
 * formatDuration, which uses UTC. formatTimeAgoShort relies on isSameDay and formatHourMinute for
 * its same-day cases.
 */
package com.lanmeto.libcommon.zfive.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	/**
	 * MM/dd的时间格式
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String formatTimeAgoShort(long timeStamp) {

		// The stamp is in seconds, hence the factor of 1000.
		Date updatetime = new Date(timeStamp * 1000);
		Date now = new Date();
		String time = "";
		try {
			long millisecond = now.getTime() - updatetime.getTime();
			long minute = millisecond / (1000 * 60);
			long day = millisecond / (1000 * 60 * 60 * 24);
			long year = day / 365;
			// day counts whole 24-hour periods, so day > 1 means at least 48 hours ago, and year >
			// 1 needs at least 730 days before the year is shown. A stamp 3 days old gives day 3
			// and year 0, and prints MM/dd.
			if (day > 1) {
				if (year > 1) {
					return new SimpleDateFormat("yyyy/MM/dd").format(updatetime);
				} else {
					return new SimpleDateFormat("MM/dd").format(updatetime);
				}
			} else {
				// Within the last 48 hours, only a stamp on today's calendar date gets relative or
				// HH:mm text; one from yesterday prints MM/dd. For example, 5 minutes ago gives
				// minute 5 and the minutes text, while 2 hours ago today prints HH:mm.
				if (isSameDay(updatetime, now)) {
					if (minute < 1) {
						time += "刚刚";
					} else if (minute < 10) {
						time = minute + " 分钟前";
					} else {
						time = formatHourMinute(updatetime);
					}
				} else {
					return new SimpleDateFormat("MM/dd").format(updatetime);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "未知时间";
		}
		return time;

	}


	/**
	 * 获取时间戳转化为距今时间
	 * 
	 * @param timeStamp
	 * @return
	 */
	public static String formatElapsed(long timeStamp) {

		Date updatetime = new Date(timeStamp * 1000);
		Date now = new Date();
		String time = "";
		try {
			long millisecond = now.getTime() - updatetime.getTime();
			long minute = millisecond / (1000 * 60);
			long hour = millisecond / (1000 * 60 * 60);
			long day = millisecond / (1000 * 60 * 60 * 24);
			long year = day / 365;
			// Thresholds are strict. 90 minutes gives hour 1, which is not > 1, so it falls
			// through to minutes and prints 90. Likewise 36 hours gives day 1 and prints 36 hours.
			if (day > 1) {
				if (year < 1) {
					time = day + " 天前";
				} else {
					time = year + " 年前";
				}
			} else {
				if (hour > 1) {
					time = hour + " 小时前";
				} else {
					if (minute > 1) {
						time = minute + " 分钟前";
					} else {
						time = " 刚刚";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "未知时间";
		}
		return time;

	}

	/**
	 * 获得指定日期的年份
	 * 
	 * @param date
	 * @return
	 */
	public static int getYear(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		// Reads the year in the default time zone by formatting just that field and parsing the
		// digits back.
		return Integer.parseInt(sdf.format(date));
	}

	/**
	 * 获得指定日期的月份
	 * 
	 * @param date
	 * @return
	 */
	public static int getMonth(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM");
		// Same approach; the result is 1 to 12, not Calendar's zero-based month.
		return Integer.parseInt(sdf.format(date));
	}

	/**
	 * 获得指定日期的天号
	 * 
	 * @param date
	 * @return
	 */
	public static int getDayOfMonth(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd");
		return Integer.parseInt(sdf.format(date));
	}

	/**
	 * 格式化时间到“分”
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateTime(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
		return sdf.format(date);
	}

	/**
	 * 格式化时间到“时:分”
	 * 
	 * @param date
	 * @return
	 */
	public static String formatHourMinute(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		return sdf.format(date);
	}

	/**
	 * 格式化时间到“天”
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDate(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 格式化时间到“天”
	 * 
	 * @param date
	 * @return
	 */
	public static String formatDateOnly(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * 获取日期之间的天数
	 * 
	 * @param smdate
	 * @param bdate
	 * @return
	 */
	public static long daysBetween(long smdate, long bdate) {
		long between_days =0;
		// Integer division truncates toward zero, so 36 hours apart gives 1, and a bdate earlier
		// than smdate gives a negative count.
		between_days = (bdate - smdate)/(1000 * 60 * 60 * 24);
		return between_days;

	}

	/**
	 * 格式化时间长度
	 * 
	 * @param dateTemp
	 * @return
	 */
	public static String formatDuration(long dateTemp) {
		try {
			// Input is milliseconds. One hour or more prints HH:mm:ss, and subtracting the raw
			// zone offset cancels the shift the formatter applies, so 3,723,000 ms prints
			// 01:02:03. Zero or negative input prints "00:00".
			if (dateTemp > 0 && dateTemp >= 1000 * 60 * 60) {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
				return sdf.format(new Date(dateTemp - TimeZone.getDefault().getRawOffset())).toString();
			} else if (dateTemp > 0 && dateTemp < 1000 * 60 * 60) {
				SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
				// UTC stops the epoch-based Date from being shifted by the local offset, so
				// 125,000 ms prints 02:05.
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				return sdf.format(new Date(dateTemp)).toString();
			} else {
				return "00:00";
			}

		} finally {

		}
	}

	/**
	 * 比较两个时间是否为同一天
	 * 
	 * @param updatetime
	 * @param now
	 * @return
	 */
	public static boolean isSameDay(Date updatetime, Date now) {
		// Compares calendar dates in the default time zone and ignores the time of day.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd");

		if (ft.format(updatetime).equals(ft.format(now))) {

			return true;
		}
		return false;
	}

	/**
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return day 的 23:59:59 毫秒数
	 */
	public static long endOfDayMillis(int year, int month, int day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// month is 1-based because it is parsed as text. SimpleDateFormat is lenient by default,
		// so out-of-range parts roll over: month 13 becomes January of the next year.
		String ds = "" + year + "-" + month + "-" + day + " 23:59:59";
		Date date = null;
		try {
			date = sdf.parse(ds);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	/**
	 * 判断当前时间是否处于白天（按系统的12/24小时制设置读取）
	 * 
	 * @param context
	 * @return
	 */
	public static boolean is24HourFormat(Context context) {
		// The result is true when the current local hour counts as daytime. The 12/24-hour setting
		// only chooses how the hour is read, and a missing setting is treated as 24-hour.
		boolean is24Hour = true;
		// 判断系统设置使用12小时还是24小时
		String timeFormat = Settings.System.getString(
				context.getContentResolver(),
				Settings.System.TIME_12_24);
		if (timeFormat == null) {
			timeFormat = "24";
		}
		Date now = new Date(System.currentTimeMillis());
		Calendar mCalendar = Calendar.getInstance();// 获得当前时间的时间信息
		if (timeFormat != null) {
			if (timeFormat.equals("24")) {

				int nowHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				// Daytime here is 06:00 up to but not including 18:00.
				if (nowHour >= 6 && nowHour < 18) {// 手机时间为白天
					is24Hour = true;
				} else {
					is24Hour = false;
				}

			} else {
				SimpleDateFormat sdfhour = new SimpleDateFormat("hh");
				// hh prints 12 for noon and midnight, so % 12 maps both to 0. In the AM half,
				// hours 7 to 11 give true; in the PM half, noon (0) through 6 give true and 7 to
				// 11 give false.
				int sHour = Integer.parseInt(sdfhour.format(now)) % 12;
				if (mCalendar.get(Calendar.AM_PM) == 0) {
					if (sHour > 6) {
						is24Hour = true;
					} else {
						is24Hour = false;
					}
				} else {
					if (sHour > 6) {
						is24Hour = false;
					} else {
						is24Hour = true;
					}
				}
			}
		}
		return is24Hour;
	}

	/**
	 * 返回今天凌晨四点的毫秒数
	 * 
	 * @return
	 */
	public static long getFourAmMillis() {
		long timeInMillis = 0;
		Calendar calendar = Calendar.getInstance();
		// Moves today's date, in the default time zone, to 04:00:00 plus 1 ms, so the result can
		// lie before or after the current time.
		calendar.set(Calendar.HOUR_OF_DAY, 4);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		// 毫秒ms
		calendar.set(Calendar.MILLISECOND, 1);

		timeInMillis = calendar.getTimeInMillis();

		return timeInMillis;
	}

}
