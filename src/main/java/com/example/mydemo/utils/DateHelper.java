/*
 * Formats epoch seconds as month-day hour:minute text, and tells whether one timestamp is more
 * than 300 past another.
 */
package com.example.mydemo.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
	public final static long DIS_INTERVAL = 300l;
	public static String getStringFormat(long seconds)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd HH:mm");
		// Date takes milliseconds, so 60 seconds becomes 60000.
		Date date = new java.sql.Date(seconds * 1000);
		return sdf.format(date);
	}
	/**
	 * 是否相差大于5分钟
	 * @param first
	 * @param last
	 */
	public static boolean isLongInterval(long first, long last)
	{
		// Only first minus last is checked, so a later last gives false.
		if(first - last > DIS_INTERVAL)
			return true;
		return false;
	}
}
