// Stand-in for the Tencent IM SDK's TIMGroupMemberInfo (stubs/): one member of a group.
package com.tencent;

public class TIMGroupMemberInfo {
	private final String user;

	TIMGroupMemberInfo(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}
}
