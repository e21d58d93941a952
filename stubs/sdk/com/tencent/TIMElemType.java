// Stand-in for the Tencent IM SDK's TIMElemType (stubs/): kinds of message elements the app meets.
package com.tencent;

public enum TIMElemType {
	Text, Face, GroupTips
}
