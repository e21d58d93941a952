// Stand-in for the Tencent IM SDK's TIMMessageListener (stubs/): receives the messages sent in the process.
package com.tencent;

import java.util.List;

public interface TIMMessageListener {
	boolean onNewMessages(List<TIMMessage> msgs);
}
