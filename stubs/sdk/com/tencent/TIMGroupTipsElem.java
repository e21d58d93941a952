// Stand-in for the Tencent IM SDK's TIMGroupTipsElem (stubs/): tip sent to a group when a member joins or quits.
package com.tencent;

public class TIMGroupTipsElem extends TIMElem {
	private final TIMGroupTipsType tipsType;
	private final String opUser;

	TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser) {
		this.tipsType = tipsType;
		this.opUser = opUser;
	}

	public TIMGroupTipsType getTipsType() {
		return tipsType;
	}

	public String getOpUser() {
		return opUser;
	}

	@Override
	public TIMElemType getType() {
		return TIMElemType.GroupTips;
	}
}
