/*
 * Wraps Android logging: info lines are written only when BuildConfig.LOG_DEBUG is true, and error
 * lines are always written.
 */
package com.renritix.monster.util;

import android.util.Log;

import com.renritix.monster.BuildConfig;

public class LogUtil {

	public static void i(String tag, String msg) {
		if (BuildConfig.LOG_DEBUG)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable t) {
		Log.e(tag, msg, t);
	}
}
