// Stand-in for the Weibo SDK's AuthInfo (stubs/): the app's key, redirect URL and scope for the sign-in service.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
	}
}
