package com.renritix.monster.bean;

import java.io.Serializable;

/** The "code" and "msg" of a server reply; "next" (1 = more pages) is set by the callers from data.next. */
public class ResultCodeMsg implements Serializable {

	private int code;
	private String msg;
	private int next;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}
}
