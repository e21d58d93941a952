// Stand-in for the Weibo SDK demo's AccessTokenKeeper (stubs/): keeps the Weibo token in SharedPreferences.
package com.sina.weibo.sdk.demo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Has no clear method, unlike the Weibo demo's keeper, which can also erase the stored token.
 */
public class AccessTokenKeeper {
	private static final String PREFS = "weibo_access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putString("phone_num", token.getPhoneNum())
				.putLong("expires_time", token.getExpiresTime())
				.apply();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(sp.getString("uid", ""), sp.getString("access_token", ""),
				sp.getString("phone_num", ""), sp.getLong("expires_time", 0));
	}
}
