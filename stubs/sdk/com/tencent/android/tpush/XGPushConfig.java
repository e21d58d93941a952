// Stand-in for the XG push SDK's XGPushConfig (stubs/): push settings; nothing to set here.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
	public static void enableDebug(Context context, boolean debug) {
	}
}
