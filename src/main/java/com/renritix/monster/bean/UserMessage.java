package com.renritix.monster.bean;

/**
 * A follow message: subMsg is the user who followed, dt the time in epoch ms.
 */
public class UserMessage {

	private UserInfo subMsg;
	private long dt;
	private ResultCodeMsg rcm;

	public UserInfo getSubMsg() {
		return subMsg;
	}

	public long getDt() {
		return dt;
	}

	public void setRcm(ResultCodeMsg rcm) {
		this.rcm = rcm;
	}
}
