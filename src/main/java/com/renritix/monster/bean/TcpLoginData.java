/*
 * Holds the account ID and token for a TCP login; both are fixed at construction.
 */
package com.renritix.monster.bean;

/** Body of the TCP login request. */
public class TcpLoginData {

	private int accountID;
	private String token;

	public TcpLoginData(int accountID, String token) {
		this.accountID = accountID;
		this.token = token;
	}

	public int getAccountID() {
		return accountID;
	}

	public String getToken() {
		return token;
	}
}
