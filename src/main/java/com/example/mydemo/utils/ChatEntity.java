/*
 * Holds one element of a chat message together with its sender's name, send time, conversation
 * type, send status and whether the current user sent it. The setters fill every field, but only
 * the element and the time have getters here.
 */
package com.example.mydemo.utils;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessageStatus;

/** One element of a received chat message, as the chat list shows it. */
public class ChatEntity {
	private TIMElem elem;
	private boolean isSelf;
	private long time;
	private TIMConversationType type;
	private String senderName;
	private TIMMessageStatus status;

	public TIMElem getElem() {
		return elem;
	}

	public void setElem(TIMElem elem) {
		this.elem = elem;
	}

	public void setIsSelf(boolean isSelf) {
		this.isSelf = isSelf;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setType(TIMConversationType type) {
		this.type = type;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setStatus(TIMMessageStatus status) {
		this.status = status;
	}
}
