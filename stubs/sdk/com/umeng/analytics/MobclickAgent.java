// Stand-in for the Umeng analytics SDK's MobclickAgent (stubs/): analytics calls have no effect here.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onKillProcess(Context context) {
	}
}
