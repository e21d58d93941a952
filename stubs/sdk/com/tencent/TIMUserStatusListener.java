// Stand-in for the Tencent IM SDK's TIMUserStatusListener (stubs/): told when the user is forced offline.
package com.tencent;

public interface TIMUserStatusListener {
	void onForceOffline();
}
