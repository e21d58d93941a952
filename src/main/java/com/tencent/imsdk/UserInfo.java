/*
 * A singleton issues friend requests through the shared IMMsfCoreProxy: it pages through the
 * friend openid list, and it fetches profile details or online status for a given list of openids.
 * Each method builds a protobuf request body and sends it under a command made of the SDK type
 * plus a fixed suffix. An anonymous WrapCmdListener parses the protobuf reply, turns it into
 * strings, IMUserInfo or IMUserStatus objects, and hands the list to the caller's listener.
 * Transport errors are passed on unchanged.
 */
package com.tencent.imsdk;

import com.tencent.mobileqq.pb.ByteStringMicro;
import com.tencent.mobileqq.pb.InvalidProtocolBufferMicroException;
import com.tencent.openqq.IMAvatarType;
import com.tencent.openqq.IMError;
import com.tencent.openqq.IMGetFriendInfoListener;
import com.tencent.openqq.IMGetFriendListListener;
import com.tencent.openqq.IMGetFriendStatusListener;
import com.tencent.openqq.IMStatus;
import com.tencent.openqq.IMUserGender;
import com.tencent.openqq.IMUserInfo;
import com.tencent.openqq.IMUserStatus;
import com.tencent.openqq.protocol.im_open.get_friend_list;
import com.tencent.openqq.protocol.im_open.im_open_common;

import java.util.ArrayList;
import java.util.List;

public class UserInfo {
	/**
	 * Created when the class loads; the private constructor leaves get() as the only way to reach
	 * it.
	 */
	static UserInfo inst = new UserInfo();
	
	private final static String tag = "MSF.C.UserInfo";
	
	public static UserInfo get() {
		return inst;
	}

	private UserInfo() {
	}

	public final static int friend_list_per_req_num = 20;

	/**
	 * Upper bound on the number of page replies getFriendList handles before it gives up with
	 * TIMEOUT.
	 */
	public final static int friend_list_max_req_cnt = 125;

	/**
	 * Only the first page is requested here. Each later page is requested from the listener's
	 * onSucc with the same listener, so openIdList grows across pages and the caller is notified
	 * once.
	 */
	public void getFriendList(final IMGetFriendListListener listener) {		
		WrapCmdListener<IMGetFriendListListener> req_listener = new WrapCmdListener<IMGetFriendListListener>(
				listener) {
			// Paging state shared between replies: start_index holds the server's next_start, and
			// called_cnt counts the replies received.
			int start_index = 0;
			// Page size sent with every request, including the first one, which is built below.
			public int req_num = 20;
			
			int seq = 0;
			private int called_cnt = 0 ;
			private List<String> openIdList=new ArrayList<String>();

			@Override
			public void onSucc(byte[] ret) {				
				// Counted before parsing, so every reply counts toward the cap, whichever branch
				// it takes.
				called_cnt++;

				get_friend_list.RspBody rsp = new get_friend_list.RspBody();

				try {
					rsp.mergeFrom(ret);
				} catch (InvalidProtocolBufferMicroException e) {
					e.printStackTrace();
				}				
				seq = (int)rsp.seq.get();
				start_index = (int) rsp.next_start.get();	
				List<ByteStringMicro> _openIdList = rsp.openid.get();
				for(ByteStringMicro s0 : _openIdList)
				{
					String s = s0.toStringUtf8();
					openIdList.add(s);
				}

				// A value of 1 in over marks the final page; the list then holds the ids of every
				// page in arrival order.
				if (rsp.over.get() == 1) {
					listener.onSucc(openIdList);
					return ;
				}
				else
				{					
					// Example: once 125 replies have come in and none has over set, TIMEOUT is
					// reported and the ids gathered so far are never passed to the listener.
					if (called_cnt >= friend_list_max_req_cnt) 
					{
						listener.onError(IMError.TIMEOUT, "");
						return ;
					}
					// fetch the next page starting where the server left off
					get_friend_list.ReqBody body = new get_friend_list.ReqBody();
					body.seq.set(0);
					body.start_index.set(start_index);
					body.req_num.set(req_num);											
					  IMMsfCoreProxy mpc = IMMsfCoreProxy.get();
   		        	  String cmd = mpc.getSdkType()+".pbgetfriendlist";
   		        	  mpc.request(cmd, body.toByteArray(), this);
				}				
			}

			@Override
			public void onError(IMError errCode, String msg) {
				listener.onError(errCode, msg);
			}
		};

		get_friend_list.ReqBody body = new get_friend_list.ReqBody();
		body.seq.set(0);
		body.start_index.set(0);
		body.req_num.set(req_listener.req_num);																
		IMMsfCoreProxy mpc = IMMsfCoreProxy.get();
	    String cmd = mpc.getSdkType()+".pbgetfriendlist";
	    mpc.request(cmd, body.toByteArray(), req_listener);		
	}
	
	/**
	 * A single request covers every openid in the list. The reply becomes one IMUserInfo for each
	 * returned FriendInfo, in the reply's order.
	 */
	public void getFriendInfo(List<String> openIdList,IMAvatarType type,
			final IMGetFriendInfoListener listener) {

		WrapCmdListener<IMGetFriendInfoListener> req_listener = new WrapCmdListener<IMGetFriendInfoListener>(
				listener) {

			@Override
			public void onSucc(byte[] ret) {

				com.tencent.openqq.protocol.im_open.get_friend_info.RspBody rsp = new com.tencent.openqq.protocol.im_open.get_friend_info.RspBody();

				try {
					rsp.mergeFrom(ret);
				} catch (InvalidProtocolBufferMicroException e) {
					e.printStackTrace();
				}
				
				List<IMUserInfo> infoList = new ArrayList<IMUserInfo>();
				
				List<im_open_common.FriendInfo> _infoList = rsp.info.get();
				
				for(com.tencent.openqq.protocol.im_open.im_open_common.FriendInfo _info : _infoList)
				{
					IMUserInfo info = new IMUserInfo();
					info.setOpenId(_info.openid.get().toStringUtf8());
					
					info.setCountry(_info.country.get().toStringUtf8());
					info.setProvince(_info.province.get().toStringUtf8());
					info.setCity(_info.city.get().toStringUtf8());
					info.setNick(_info.nick.get().toStringUtf8());
					info.setAvatarUrl(_info.avatarurl.get().toStringUtf8());
										
					// Gender code 1 maps to MALE and 2 to FEMALE; any other value leaves UNKNOWN.
					IMUserGender gender = IMUserGender.UNKNOWN;
					switch ((int) _info.gender.get()) {
					case 1:
						gender = IMUserGender.MALE;
						break;
					case 2:
						gender = IMUserGender.FEMALE;
						break;
					default:
					}

					info.setGender(gender);
								
					infoList.add(info);
				}
				
				listener.onSucc(infoList);
				
			}

			@Override
			public void onError(IMError errCode, String msg) {
				listener.onError(errCode, msg);
			}
		};


		com.tencent.openqq.protocol.im_open.get_friend_info.ReqBody body = new com.tencent.openqq.protocol.im_open.get_friend_info.ReqBody();
		
		body.openappid.set(IMMsfCoreProxy.get().getOpenAppId());
		
		// The wire value 2 is sent for any avatar size other than SIZE_60, which is sent as 1, and
		// SIZE_140, which is sent as 3.
		int avatar_type = 2;
		
		switch(type)
		{
		case SIZE_60:
			avatar_type = 1;
			break;
		case SIZE_140:
			avatar_type = 3;
			break;
		}
		body.avatartype.set(avatar_type);
		
		// Openids are encoded as UTF-8 bytes in input order; an empty list still sends a request
		// with no ids.
		for(String openId : openIdList)
		{
			body.openid.add(ByteStringMicro.copyFromUtf8(openId));
		}

		IMMsfCoreProxy mpc = IMMsfCoreProxy.get();
        String cmd = mpc.getSdkType()+".pbgetfriendinfo";
        mpc.request(cmd, body.toByteArray(), req_listener);
	}
	
	
	/**
	 * Follows the same single-request pattern as getFriendInfo, but the reply becomes one
	 * IMUserStatus for each returned entry.
	 */
	public void getFriendStatus(List<String> openIdList,
			final IMGetFriendStatusListener listener) {

		WrapCmdListener<IMGetFriendStatusListener> req_listener = new WrapCmdListener<IMGetFriendStatusListener>(
				listener) {

			@Override
			public void onSucc(byte[] ret) {

				com.tencent.openqq.protocol.im_open.get_friend_status.RspBody rsp = new com.tencent.openqq.protocol.im_open.get_friend_status.RspBody();
				try {
					rsp.mergeFrom(ret);
				} catch (InvalidProtocolBufferMicroException e) {
					e.printStackTrace();
				}

				List<IMUserStatus> statusList = new ArrayList<IMUserStatus>();
				
				List<im_open_common.UserStatus> _statusList = rsp.userstatus.get();
				
				for(im_open_common.UserStatus _status : _statusList)
				{
					IMUserStatus status = new IMUserStatus();
					status.setOpenId(_status.openid.get().toStringUtf8());
					
					// OFFLINE is both the starting value and the default branch, so unrecognised
					// codes read as offline.
					IMStatus status_enum = IMStatus.OFFLINE;
					
					// map the server status code onto IMStatus
					switch((int) _status.status.get())
					{
					// Six codes collapse to ONLINE, and 20, 40 and 30 map to OFFLINE, INVISIBLE
					// and AWAY. For example, a code of 50 yields ONLINE.
					case 10:
					case 70:
					case 60:
					case 50:
					case 90:
					case 91:
						status_enum = IMStatus.ONLINE;
						break;
					case 20:
						status_enum = IMStatus.OFFLINE;
						break;
					case 40:
						status_enum = IMStatus.INVISIBLE;
						break;
					case 30:
						status_enum = IMStatus.AWAY;
						break;
					default:
						status_enum = IMStatus.OFFLINE;
						break;
					}
					
					status.setStatus(status_enum);
					
					statusList.add(status);
				}				
				
				listener.onSucc(statusList);
			}

			@Override
			public void onError(IMError errCode, String msg) {
				listener.onError(errCode, msg);
			}
		};


		com.tencent.openqq.protocol.im_open.get_friend_status.ReqBody body = new com.tencent.openqq.protocol.im_open.get_friend_status.ReqBody();
		
		body.openappid.set(IMMsfCoreProxy.get().getOpenAppId());
		
		for(String openId : openIdList)
		{
			body.openid.add(ByteStringMicro.copyFromUtf8(openId));
		}

		IMMsfCoreProxy mpc = IMMsfCoreProxy.get();
        String cmd = mpc.getSdkType()+".pbgetfriendstatus";
        mpc.request(cmd, body.toByteArray(), req_listener);
	}
}
