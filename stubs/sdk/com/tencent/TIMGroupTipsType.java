// Stand-in for the Tencent IM SDK's TIMGroupTipsType (stubs/): group events sent as tips.
package com.tencent;

public enum TIMGroupTipsType {
	Join, Quit
}
