/*
 * A singleton sends a video signalling buffer to one peer as a SharpVideoMsg inside a version-3
 * UniPacket, and registers push listeners for the matching server pushes. The two public send
 * methods differ only in the type byte, and that byte picks the command name.
 */
package com.tencent.imsdk.av;

import com.qq.jce.wup.UniPacket;
import com.tencent.imsdk.IMMsfCoreProxy;
import com.tencent.mobileqq.msf.core.MsfCore;
import com.tencent.openqq.IMCmdListener;
import com.tencent.openqq.IMPushListener;
import com.tencent.openqq.IMReqListener;
import com.tencent.sharp.protocol.SharpSvrPack.SharpVideoMsg;

import java.util.ArrayList;

public class SharpUin {
	
	static SharpUin inst = new SharpUin();
	
	private final static String tag = "IMSdk.SharpUin";
	
	private SharpUin() {
		
	}
	
	public static SharpUin get() 
	{
		return inst;
	}
	
	/**
	 * Type 1 selects the c2s command and type 4 selects the s2cack command; any other type leaves
	 * cmd null. The packet's request id comes from MsfCore.getNextSeq().
	 */
	public void requestSharpSvr(byte type,long uin,byte[] video_buf, IMReqListener listener)
	{
		SharpVideoMsg body = new SharpVideoMsg() ;
		body.ver = 0;
		String cmd = null;
		if (type == 1) {
			cmd = IMMsfCoreProxy.get().getSdkType()+".SharpSvr.c2s";
		} 
		else if (type == 4) {
			cmd = IMMsfCoreProxy.get().getSdkType()+".SharpSvr.s2cack";
		}
		body.type = type;
		body.from_uin = IMMsfCoreProxy.get().uin;
		body.to_uin = new ArrayList<Long>();
		body.to_uin.add(uin);
		body.video_buff = video_buf;
		
        UniPacket packet = new UniPacket();
        packet.useVersion3();
        packet.setRequestId(MsfCore.getNextSeq());
        packet.setServantName("SharpSvr");
        packet.setFuncName("SharpVideoMsg");
        packet.put("SharpVideoMsg", body);
        		
		// No reply listener is passed, so listener.onSucc runs as soon as the request is handed
		// over, not when the server answers.
		IMMsfCoreProxy.get().request(cmd,packet.encode(),(IMCmdListener)null);	
		listener.onSucc();

	}
	
	
	public void requestSharpSvr(long uin,byte[] video_buf, IMReqListener listener)
	{
		requestSharpSvr((byte)1,uin,video_buf,listener);
	}
	
	public void responseSharpSvr(long uin,byte[] video_buf, IMReqListener listener)
	{
		requestSharpSvr((byte)4,uin,video_buf,listener);
	}
	
	
	/**
	 * Registers for the s2c push channel; setSharpSvrRspListener below does the same for the c2s
	 * ack channel.
	 */
	public void setSharpSvrPushListener(IMPushListener listener) {
		IMMsfCoreProxy.get().setPushListener("OnlinePush.SharpSvr.s2c734",listener);
	}
	
	public void setSharpSvrRspListener(IMPushListener listener) {
		IMMsfCoreProxy.get().setPushListener("OnlinePush.SharpSvr.c2sack734",listener);
	}
}
