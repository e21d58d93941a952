// Stand-in for the Tencent IM SDK's TIMMessage (stubs/): a list of elements; sender and conversation are set when sent.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
	private final List<TIMElem> elems = new ArrayList<>();
	private String sender;
	private TIMConversation conversation;

	public int addElement(TIMElem elem) {
		elems.add(elem);
		return 0;
	}

	public long getElementCount() {
		return elems.size();
	}

	public TIMElem getElement(int i) {
		return elems.get(i);
	}

	public String getSender() {
		return sender;
	}

	public TIMConversation getConversation() {
		return conversation;
	}

	public boolean isSelf() {
		return sender != null && sender.equals(TIMManager.getInstance().identifier);
	}

	public TIMMessageStatus status() {
		return conversation == null ? TIMMessageStatus.Sending : TIMMessageStatus.SendSucc;
	}

	void sent(String sender, TIMConversation conversation) {
		this.sender = sender;
		this.conversation = conversation;
	}
}
