/*
 * Formats times and durations as text and builds relative labels from "yyyy-MM-dd HH:mm" strings.
 * Every method is static and creates its own SimpleDateFormat or Calendar, so no formatter or
 * state is shared between calls. All formatting, parsing and midnight truncation use the device's
 * default time zone and locale, read at the moment of each call.
 */
package com.renritix.monster.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTimeUtil {

	/**
	 * A null format falls back to "yyyy-MM-dd HH:mm"; an invalid pattern makes the
	 * SimpleDateFormat constructor throw IllegalArgumentException.
	 */
	public static String getDate(String format, long time) {
		if (format == null) {
			format = "yyyy-MM-dd HH:mm";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}
	
	public static String getDate(long time) {
		String format = "yyyy-MM-dd HH:mm";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * A null timestamp is passed straight to format, which rejects it with an exception.
	 */
	public static String timestampToString(Date timestamp) {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"); // 24小时格式
		return dateformat.format(timestamp);
	}

	/**
	 * 获取当前日期的字符串格式yyyy-MM-dd 格式
	 * 
	 * @return
	 */
	public static String getCurDateToString() {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd"); // 24小时格式
		// Each "current time" helper reads the clock once per call and formats it in the default
		// zone.
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return dateformat.format(curDate);
	}

	/**
	 * 获取当前时间的字符串格式yyyy-MM-dd HH:mm格式
	 * 
	 * @return
	 */
	public static String getCurTimeToStringWithSecond() {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm"); // 24小时格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return dateformat.format(curDate);
	}
	
	/**
	 * 获取当前时间的字符串格式MM-dd HH:mm格式
	 * 
	 * @return
	 */
	public static String getCurTimeToStringWithMin() {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"MM-dd HH:mm"); // 24小时格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return dateformat.format(curDate);
	}
	
	/**
	 * 获取当前时间的字符串格式yyyyMMdd_HHmm格式
	 * 
	 * @return
	 */
	public static String getCurTimeToString() {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyyMMdd_HHmm"); // 24小时格式
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		return dateformat.format(curDate);
	}

	/**
	 * 截取时间字符串的前10位(yyyy-MM-dd)
	 */

	public static String getTimeWithDay(String date) {
		// Takes the first ten characters, the yyyy-MM-dd prefix of a formatted timestamp; input
		// shorter than ten characters throws StringIndexOutOfBoundsException.
		return date.substring(0, 10);
	}

	/**
	 * nTime is a count of seconds, split into hours, minutes and seconds by integer division, e.g.
	 * 3725 gives hour 1, minute (3725-3600)/60 = 2, second 5.
	 */
	public static String convertLongTimeToStr(int nTime) {
		int secondsPerMinute = 60; // 60秒
		int secondsPerHour = 60 * secondsPerMinute; // 60分钟
		long hour = nTime / secondsPerHour;
		long minute = (nTime - hour * secondsPerHour) / secondsPerMinute;
		long second = nTime - hour * secondsPerHour - minute * secondsPerMinute;

		String strHour = null;
		String strMinute = null;
		String strSecond = null;
		if (hour < 10) {
			strHour = "0" + hour;
		} else {
			strHour = "" + hour;
		}

		if (minute < 10) {
			strMinute = "0" + minute;
		} else {
			strMinute = "" + minute;
		}

		if (second < 10) {
			strSecond = "0" + second;
		} else {
			strSecond = "" + second;
		}
		// The hour part appears only when it is non-zero, so 3725 gives "01:02:05" while 125 gives
		// "02:05".
		if (hour > 0) {
			return strHour + ":" + strMinute + ":" + strSecond;
		} else {
			return strMinute + ":" + strSecond;
		}

	}

	/**
	 * Both dates are truncated to local midnight before subtracting, so the result is always a
	 * whole number of days in seconds; one calendar day apart gives 86400 whatever the clock times
	 * were.
	 */
	public static int getGapSecondCount(Date startDate, Date endDate) {
		Calendar fromCalendar = Calendar.getInstance();
		fromCalendar.setTime(startDate);
		fromCalendar.set(Calendar.HOUR_OF_DAY, 0);
		fromCalendar.set(Calendar.MINUTE, 0);
		fromCalendar.set(Calendar.SECOND, 0);
		fromCalendar.set(Calendar.MILLISECOND, 0);

		Calendar toCalendar = Calendar.getInstance();
		toCalendar.setTime(endDate);
		toCalendar.set(Calendar.HOUR_OF_DAY, 0);
		toCalendar.set(Calendar.MINUTE, 0);
		toCalendar.set(Calendar.SECOND, 0);
		toCalendar.set(Calendar.MILLISECOND, 0);

		// The int cast wraps for gaps longer than about 24855 days.
		return (int) ((toCalendar.getTime().getTime() - fromCalendar.getTime()
				.getTime()) / (1000));

	}

	/**
	 * Returns a coarse "ago" label: a gap of two hours thirty minutes gives days 0 and hours 2, so
	 * "2小时前". Gaps of a day or more return the "MM-dd HH:mm" tail of the input instead. Future
	 * times give a negative difference, fall through every branch and return "刚刚". Unparseable
	 * input returns its first ten characters.
	 */
	public static String getComparedTimeToString(String oldDateSt) {
		SimpleDateFormat dateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		String timeString = null;
		try {
			Date oldDate = dateformat.parse(oldDateSt);
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

			long diff = curDate.getTime() - oldDate.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = ((diff / (1000 * 60)) - days * 24 * 60 - hours * 60);
			long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);
			if (days > 0) {
				timeString = oldDateSt.substring(5, oldDateSt.length());// 获取月日时分
			} else if (hours > 0) {
				timeString = hours + "小时前";
			} else if (minutes > 0) {
				timeString = minutes + "分钟前";
			} else {
				timeString = "刚刚";
			}

		} catch (ParseException e) {
			Log.i("TAG", "获取时间出错：！");
			e.printStackTrace();
			timeString = oldDateSt.substring(0, 10);
		}
		return timeString;

	}

	/**
	 * Labels a timestamp against local midnight: same day gives "HH:mm", the previous day gives
	 * "昨天 HH:mm", and anything older returns the whole input.
	 */
	public static String getTimestampString(String oldDateSt) {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeString = null;
		long create = 0;
		long diff = 0;

		try {
			Date oldDate = dateformat.parse(oldDateSt);
			Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
			diff = curDate.getTime() - oldDate.getTime();
			long days = diff / (1000 * 60 * 60 * 24);
			long hours = (diff / (1000 * 60 * 60) - (days * 24));
			long minutes = ((diff / (1000 * 60)) - days * 24 * 60 - hours * 60);
			long seconds = (diff / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - minutes * 60);

			create = dateformat.parse(oldDateSt).getTime();
			Calendar calendar = Calendar.getInstance();
			// current is milliseconds elapsed since today's local midnight. At 23:59:59 it reaches
			// 86,399,000, which still fits in int.
			long current = (calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar
					.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND)) * 1000;
			long now = calendar.getTimeInMillis();

			// At 10:00, current is 36,000,000. A creation time of 08:00 today is 7,200,000 ms old,
			// which is below current, so "08:00" is returned. A creation time of 20:00 yesterday
			// is 50,400,000 ms old, which falls between current and current plus one day, so "昨天
			// 20:00" is returned.
			if (now - create < current) {
				timeString = oldDateSt.substring(11, oldDateSt.length());
			} else if (now - create < current + 24 * 3600 * 1000) {
				timeString = "昨天 "
						+ oldDateSt.substring(11, oldDateSt.length());
			} else {
				timeString = oldDateSt.substring(0, oldDateSt.length());
			}
		} catch (ParseException e) {
			Log.i("TAG", "获取时间出错：！");
			e.printStackTrace();
			timeString = oldDateSt.substring(0, oldDateSt.length());
		}
		return timeString;
	}

	/**
	 * A boxed Long argument selects this overload and a primitive long selects the String one. It
	 * returns {day, hour, minute, second}, and leftover milliseconds are not in the array. For
	 * example, 90,061,001 ms gives {1, 1, 1, 1}. A null argument fails on unboxing.
	 */
	public static int[] formatTime(Long miliSecond) {
		Integer ss = 1000;
		Integer mi = ss * 60;
		Integer hh = mi * 60;
		Integer dd = hh * 24;

		int day = (int) (miliSecond / dd);
		int hour = (int) ((miliSecond - day * dd) / hh);
		int minute = (int) ((miliSecond - day * dd - hour * hh) / mi);
		int second = (int) ((miliSecond - day * dd - hour * hh - minute * mi) / ss);
		int milliSecond = (int) (miliSecond - day * dd - hour * hh - minute
				* mi - second * ss);
		int[] time = new int[4];
		time[0] = day;
		time[1] = hour;
		time[2] = minute;
		time[3] = second;
		StringBuffer sb = new StringBuffer();
		if (day > 0) {
			sb.append(day + "天");
		}
		if (hour > 0) {
			sb.append(hour + "小时");
		}
		if (minute > 0) {
			sb.append(minute + "分");
		}
		if (second > 0) {
			sb.append(second + "秒");
		}
		if (milliSecond > 0) {
			sb.append(milliSecond + "毫秒");
		}
		return time;
	}

	/**
	 * The result is only hour, minute and second, with the hour not zero-padded and day not
	 * included, so 90,061,001 ms gives "1:01:01" and 3,725,000 ms gives "1:02:05".
	 */
	public static String formatTime(long miliSecond) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		int dd = hh * 24;

		long day = miliSecond / dd;
		long hour = (miliSecond - day * dd) / hh;
		long minute = (miliSecond - day * dd - hour * hh) / mi;
		long second = (miliSecond - day * dd - hour * hh - minute * mi) / ss;
		long milliSecond = miliSecond - day * dd - hour * hh - minute * mi
				- second * ss;

		String strDay = (day < 10) ? ("0" + day) : ("" + day);
		String strHour = (hour < 10) ? ("0" + hour) : ("" + hour);
		String strMinute = (minute < 10) ? ("0" + minute) : ("" + minute);
		String strSecond = (second < 10) ? ("0" + second) : ("" + second);
		String strMSecond = (milliSecond < 10) ? ("0" + milliSecond)
				: ("" + milliSecond);
		strMSecond = (milliSecond < 100) ? ("0" + strMSecond) : ("" + strMSecond);
		return hour + ":" + strMinute + ":" + strSecond;
	}

}
