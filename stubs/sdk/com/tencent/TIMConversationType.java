// Stand-in for the Tencent IM SDK's TIMConversationType (stubs/): only group conversations are used.
package com.tencent;

public enum TIMConversationType {
	Group
}
