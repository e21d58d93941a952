// Stand-in for the Tencent IM SDK's TIMMessageStatus (stubs/): state of a message, from TIMMessage.status().
package com.tencent;

public enum TIMMessageStatus {
	Sending, SendSucc
}
