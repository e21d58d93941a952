// Stand-in for the Tencent IM SDK's TIMConversation (stubs/): a group conversation; sent messages go to every
// TIMMessageListener of the process and into the group's history.
package com.tencent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMConversation {
	private static final Map<String, List<TIMMessage>> HISTORY = new HashMap<>();
	private final TIMConversationType type;
	private final String peer;

	TIMConversation(TIMConversationType type, String peer) {
		this.type = type;
		this.peer = peer;
	}

	public TIMConversationType getType() {
		return type;
	}

	public String getPeer() {
		return peer;
	}

	public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
		String me = TIMManager.getInstance().identifier;
		if (me == null) {
			TIMManager.post(() -> cb.onError(6014, "not logged in"));
			return;
		}
		deliver(me, msg);
		TIMManager.post(() -> cb.onSuccess(msg));
	}

	void deliver(String sender, TIMMessage msg) {
		msg.sent(sender, this);
		synchronized (HISTORY) {
			List<TIMMessage> list = HISTORY.get(peer);
			if (list == null) {
				HISTORY.put(peer, list = new ArrayList<>());
			}
			list.add(0, msg);
		}
		TIMManager.getInstance().dispatch(msg);
	}

	/** Answers the newest {@code count} messages of the group, newest first; {@code last} is not used. */
	public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
		List<TIMMessage> list;
		synchronized (HISTORY) {
			List<TIMMessage> all = HISTORY.containsKey(peer) ? HISTORY.get(peer) : Collections.<TIMMessage>emptyList();
			list = new ArrayList<>(all.subList(0, Math.min(count, all.size())));
		}
		final List<TIMMessage> result = list;
		TIMManager.post(() -> cb.onSuccess(result));
	}

	public void setReadMessage(TIMMessage msg) {
	}
}
