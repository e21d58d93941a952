package com.renritix.monster.bean;

/** WeChat's answer to an auth code: the user's openid and an access token. */
public class WeChatRsp {

	private String openid;
	private String access_token;

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
}
