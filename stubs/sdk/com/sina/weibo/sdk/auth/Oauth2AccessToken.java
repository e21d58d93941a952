// Stand-in for the Weibo SDK's Oauth2AccessToken (stubs/): a Weibo access token read from the sign-in result.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Holds no refresh token, unlike the Weibo SDK class, which also has getRefreshToken.
 */
public class Oauth2AccessToken {
	private final String uid;
	private final String token;
	private final String phoneNum;
	private final long expiresTime;

	public Oauth2AccessToken(String uid, String token, String phoneNum, long expiresTime) {
		this.uid = uid;
		this.token = token;
		this.phoneNum = phoneNum;
		this.expiresTime = expiresTime;
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		return new Oauth2AccessToken(values.getString("uid", ""), values.getString("access_token", ""),
				values.getString("phone_num", ""), System.currentTimeMillis() + expiresIn * 1000);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
