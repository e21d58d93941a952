/*
 * Static helpers: per-key first-run flags kept in the "pref" preferences, the app's version name,
 * dip-to-pixel conversion, and showing or hiding the soft keyboard.
 */
package com.renritix.monster.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Util {

	/** True only the first time it is asked for this key. */
	public static boolean isFirstRun(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
		// A missing key defaults to true. commit writes false synchronously, so the next call,
		// even right after, returns false.
		boolean first = sp.getBoolean(key, true);
		if (first) {
			sp.edit().putBoolean(key, false).commit();
		}
		return first;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string when the package info cannot be found.
			return "";
		}
	}

	public static int dipToPx(Context context, float dip) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dip at density 1.5 is 4.5,
		// plus 0.5 is 5.0, which gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static void setShowInputManager(Activity activity, View view) {
		// The view must have focus, because showSoftInput acts on the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The view's window token identifies which window's keyboard is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
