// Stand-in for the XG push SDK's XGPushManager (stubs/): registration answers a device token derived from the
// package name and the device's android id (stable per app and device), on the main looper.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class XGPushManager {
	public static void registerPush(Context context, final XGIOperateCallback callback) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		StringBuilder token = new StringBuilder();
		try {
			byte[] d = MessageDigest.getInstance("SHA-1")
					.digest((context.getPackageName() + "/" + androidId).getBytes(StandardCharsets.UTF_8));
			for (byte b : d) {
				token.append(String.format("%02x", b));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(token.toString(), 0));
	}
}
