// Stand-in for the Tencent IM SDK's TIMGroupManager (stubs/): in-memory groups of this process (create, join,
// quit, members). Join and quit send a TIMGroupTipsElem to the group. Callbacks run on the main looper.
package com.tencent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class TIMGroupManager {
	private static final TIMGroupManager INSTANCE = new TIMGroupManager();
	private static final Map<String, Set<String>> GROUPS = new HashMap<>();
	private static final AtomicInteger SEQ = new AtomicInteger();

	public static TIMGroupManager getInstance() {
		return INSTANCE;
	}

	public void createGroup(String type, List<String> members, String name, final TIMValueCallBack<String> cb) {
		String me = TIMManager.getInstance().identifier;
		if (me == null) {
			TIMManager.post(() -> cb.onError(6014, "not logged in"));
			return;
		}
		// The group id is made locally from the clock and a counter, whereas the real Tencent IM
		// service assigns group ids on its server.
		final String id = "group" + System.currentTimeMillis() + "_" + SEQ.incrementAndGet();
		Set<String> set = new LinkedHashSet<>(members);
		set.add(me);
		synchronized (GROUPS) {
			GROUPS.put(id, set);
		}
		TIMManager.post(() -> cb.onSuccess(id));
	}

	/** Groups live only in this process, so an id not created here (e.g. by an earlier run) is taken as existing. */
	public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
		String me = TIMManager.getInstance().identifier;
		if (me == null) {
			TIMManager.post(() -> cb.onError(6014, "not logged in"));
			return;
		}
		synchronized (GROUPS) {
			Set<String> set = GROUPS.get(groupId);
			if (set == null) {
				GROUPS.put(groupId, set = new LinkedHashSet<>());
			}
			set.add(me);
		}
		tip(groupId, TIMGroupTipsType.Join, me);
		TIMManager.post(cb::onSuccess);
	}

	public void quitGroup(String groupId, TIMCallBack cb) {
		String me = TIMManager.getInstance().identifier;
		boolean removed;
		synchronized (GROUPS) {
			Set<String> set = GROUPS.get(groupId);
			removed = me != null && set != null && set.remove(me);
		}
		if (!removed) {
			TIMManager.post(() -> cb.onError(10007, "not a member of " + groupId));
			return;
		}
		tip(groupId, TIMGroupTipsType.Quit, me);
		TIMManager.post(cb::onSuccess);
	}

	public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
		final List<TIMGroupMemberInfo> list = new ArrayList<>();
		synchronized (GROUPS) {
			Set<String> set = GROUPS.get(groupId);
			if (set == null) {
				TIMManager.post(() -> cb.onError(10010, "no group " + groupId));
				return;
			}
			for (String user : set) {
				list.add(new TIMGroupMemberInfo(user));
			}
		}
		TIMManager.post(() -> cb.onSuccess(list));
	}

	private void tip(String groupId, TIMGroupTipsType type, String user) {
		TIMMessage msg = new TIMMessage();
		msg.addElement(new TIMGroupTipsElem(type, user));
		new TIMConversation(TIMConversationType.Group, groupId).deliver(user, msg);
	}
}
