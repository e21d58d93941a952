package com.renritix.monster.util;

import android.content.Context;

import com.renritix.monster.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page through WeChat. Callers set UKConstant.isShare first, so WXEntryActivity takes the
 * answer as a share result and not as a sign-in.
 */
public class WXShare {

	private static WXShare instance;

	private final IWXAPI api;

	private WXShare(Context context) {
		api = WXAPIFactory.createWXAPI(context, WXEntryActivity.APP_ID, false);
		api.registerApp(WXEntryActivity.APP_ID);
	}

	public static synchronized WXShare getInstance(Context context) {
		if (instance == null) {
			instance = new WXShare(context.getApplicationContext());
		}
		return instance;
	}

	/** toTimeline: to the Moments timeline, else to a chat. */
	public void shareWebPage(boolean toTimeline, String url, String title, String description) {
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
