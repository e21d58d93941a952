/*
 * Handles the sign-in exchange with WeChat's SDK. onCreate and onNewIntent pass the launching
 * intent to the api, which calls back onReq or onResp. authWeChat registers the app id and sends
 * an authorization request for user info. A successful authorization response passes its code to
 * LoginManager, unless UKConstant.isShare is set. Any response finishes the activity.
 */
package com.renritix.monster.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.renritix.monster.avsdk.activity.MyBaseActivity;
import com.renritix.monster.data.loader.UKConstant;
import com.renritix.monster.service.LoginManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's entry into the app: sends the sign-in request and receives WeChat's answers.
 */
public class WXEntryActivity extends MyBaseActivity implements IWXAPIEventHandler {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api is created here, so authWeChat and onNewIntent rely on onCreate having run.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this one, not the intent
		// that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	public void authWeChat() {
		api.registerApp(APP_ID);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The package name goes out as the request's state value.
		req.state = getPackageName();
		api.sendReq(req);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!UKConstant.isShare && resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			LoginManager.getInstance().loginWithWeChat(((SendAuth.Resp) resp).code);
		}
		// The activity finishes on every response, including errors and share results.
		finish();
	}
}
