/*
 * Shows a long Toast with the given text in a single call.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showLongText(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
