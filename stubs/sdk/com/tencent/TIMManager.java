// Stand-in for the Tencent IM SDK's TIMManager (stubs/): in-process login, message listeners and conversations.
// Callbacks run on the main looper. forceOffline() is for tests only. A listener belongs to the user logged in when it
// was added, and a message is not delivered back to the listeners of its sender.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
	private static final TIMManager INSTANCE = new TIMManager();
	private final Map<TIMMessageListener, String> listeners = Collections.synchronizedMap(new LinkedHashMap<>());
	private TIMUserStatusListener statusListener;
	volatile String identifier;

	public static TIMManager getInstance() {
		return INSTANCE;
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** Succeeds for a user with an identifier and a non-empty sig, which then becomes the sender of messages. */
	public void login(int sdkAppId, TIMUser user, String userSig, final TIMCallBack cb) {
		if (TextUtils.isEmpty(userSig) || TextUtils.isEmpty(user.getIdentifier())) {
			post(() -> cb.onError(70001, "empty user or sig"));
			return;
		}
		identifier = user.getIdentifier();
		post(cb::onSuccess);
	}

	public void setUserStatusListener(TIMUserStatusListener listener) {
		statusListener = listener;
	}

	/** Test hook: the account logged in elsewhere; logs out and tells the status listener. */
	public void forceOffline() {
		identifier = null;
		final TIMUserStatusListener l = statusListener;
		if (l != null) {
			post(l::onForceOffline);
		}
	}

	public void addMessageListener(TIMMessageListener listener) {
		listeners.put(listener, identifier);
	}

	public void removeMessageListener(TIMMessageListener listener) {
		listeners.remove(listener);
	}

	public TIMConversation getConversation(TIMConversationType type, String peer) {
		return new TIMConversation(type, peer);
	}

	void dispatch(final TIMMessage msg) {
		post(() -> {
			List<Map.Entry<TIMMessageListener, String>> all;
			synchronized (listeners) {
				all = new ArrayList<>(listeners.entrySet());
			}
			for (Map.Entry<TIMMessageListener, String> l : all) {
				if (!msg.getSender().equals(l.getValue())) {
					l.getKey().onNewMessages(Collections.singletonList(msg));
				}
			}
		});
	}
}
