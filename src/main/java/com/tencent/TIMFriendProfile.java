/*
 * Copies a native friend profile into plain Java strings: the identifier and allow-type string are
 * kept as they are, while the nickname and remark arrive as bytes and are decoded as UTF-8. If
 * decoding throws, the fields not yet set keep their "" defaults.
 */
package com.tencent;

import com.tencent.imcore.FriendProfile;

import java.io.UnsupportedEncodingException;

public class TIMFriendProfile {
	private String identifier="" ;
	private String nickName ="";
	private String allowType ="" ;
	private String remark ="";

	public TIMFriendProfile(FriendProfile profile){
		this.identifier = profile.getSIdentifier();
		this.allowType = profile.getSAllowType();
		try {
			this.nickName = new String(profile.getSNickname(), "utf-8");
			this.remark = new String(profile.getSRemark(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	public String getIdentifier() 
	{
		return identifier;
	}
	public String getNickName() 
	{
		return nickName;
	}
	public TIMFriendAllowType getAllowType() 
	{
		// Compares the stored string with each constant's getType value in turn; a string that
		// matches none of the three yields null, not a default.
		return allowType.equals(TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY.getType())?TIMFriendAllowType.TIM_FRIEND_ALLOW_ANY
				:allowType.equals(TIMFriendAllowType.TIM_FRIEND_DENY_ANY.getType())?TIMFriendAllowType.TIM_FRIEND_DENY_ANY
						:allowType.equals(TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM.getType())?TIMFriendAllowType.TIM_FRIEND_NEED_CONFIRM:null;
	}
	public String getRemark() 
	{
		return remark;
	}

}
