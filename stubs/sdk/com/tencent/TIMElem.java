// Stand-in for the Tencent IM SDK's TIMElem (stubs/): one element of a message.
package com.tencent;

public abstract class TIMElem {
	public abstract TIMElemType getType();
}
