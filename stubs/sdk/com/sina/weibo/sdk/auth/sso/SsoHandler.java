// Stand-in for the Weibo SDK's SsoHandler (stubs/): the Weibo sign-in service, not available here; every sign-in
// answers that the user cancelled (on the main looper).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(listener::onCancel);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
