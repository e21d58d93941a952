/*
 * Singleton that signs the user in by phone, WeChat or Weibo, then signs the same account into the
 * Tencent IM SDK. Each entry point fills in credentials and runs an AsyncTask that calls UserHttp
 * off the main thread. The task posts the returned UserInfo as loginMsg to a MyHandler, which
 * treats code "0" as success, stores the user in GlobalVariable and calls loginIM. loginIM reports
 * onLogining, onLoginSuccess or onLoginFail to the one registered LoginListener. The public
 * context field must be assigned before getAccount, loginWith or a forced-offline callback runs,
 * because each of them dereferences it.
 */
package com.renritix.monster.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.renritix.monster.avsdk.activity.MainTabActivity;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.bean.WeChatRsp;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.http.UserHttp;
import com.renritix.monster.util.ToastUtil;

/**
 * 登录管理
 *
 */
public class LoginManager {

	
	
	static LoginManager instance;
	public static final int LOGIN_TYPE_PHONE=1,LOGIN_TYPE_WECHAT=2;
	
	/**
	 * onLoginFail receives the server's UserInfo when its code is not "0". It receives null when
	 * the request produced nothing or the IM login failed.
	 */
	public interface LoginListener{
		public void onLogining();
		public void onLoginFail(UserInfo uInfo);
		public void onLoginSuccess();
	}
	/**
	 * Creates the single instance on the first call; every later call returns that same object,
	 * since the constructor is private.
	 */
	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}
	
	/**
	 * 登录监听
	 */
	LoginListener loginListener;
	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}
	
	/**
	 * 上次登录使用的用户名
	 * @return 没有时为null
	 */
	public String getAccount(){
		// Uses the same preferences file and key that loginWith writes, so this returns the last
		// mobile number passed to loginWith.
		SharedPreferences sp=context.getSharedPreferences("LoginManger_userinfo", Context.MODE_PRIVATE);
		return sp.getString("user", null); //默认为null
		
	}
	
	final int loginMsg=0x0,
			loginWeChatMsg=0x1;
	/**
	 * Two separate handler instances are used: LoginTask posts to mHandler, while the WeChat and
	 * Weibo tasks post to handler, and both run the same loginMsg logic. They are created with the
	 * instance, so they bind to the looper of the thread that first calls getInstance.
	 */
	MyHandler mHandler=new MyHandler();
	
	private MyHandler handler=new MyHandler();
	public class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case loginMsg:
					UserInfo user=(UserInfo) msg.obj;
					// With no listener registered the result is dropped entirely, so the user is
					// neither stored nor signed into IM.
					if (loginListener==null) {
						return;
					}
					// Only code "0" counts as success. The user must be stored before loginIM
					// runs, because loginIM reads it back from GlobalVariable.
					if (user!=null && "0".equals(user.getCode())) {
							GlobalVariable.getInstance().setUserInfo(user);
						loginIM();
					} else {
						loginListener.onLoginFail(user);
					}
	
					break;
					
				case loginWeChatMsg:
					break;
				default:
					break;
			}
		}
	}
	
	public Context context;
	
	UserHttp mHttp;
	
	/**
	 * Shared between the login methods and the tasks. It holds the request before the background
	 * call, and LoginTask replaces it with the server's reply.
	 */
	UserInfo user;

	LoginTask rTask;

	private LoginManager(){
		mHttp=new UserHttp(null);
	}
	
	/**
	 * 登录方式
	 * {@value #LOGIN_TYPE_PHONE}
	 * {@value #LOGIN_TYPE_WECHAT}
	 */
	int loginType;
	/**
	 * 手机登录
	 * @param mobile 手机号
	 * @param pwd 密码
	 */
	public void loginWith(String mobile,String pwd){
		// A null or empty number returns silently: no task runs and no listener callback fires.
		if (mobile==null || mobile.equals("")) {
			return;
		}
		// The number is saved before the request, so getAccount returns it even if the login then
		// fails.
		SharedPreferences sp=context.getSharedPreferences("LoginManger_userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString("user", mobile);
		editor.commit();	
		
		loginType=LOGIN_TYPE_PHONE;
		
		
		user=new UserInfo();
		user.setMobile(mobile);
		user.setPwd(pwd);

		LoginTask t=new LoginTask();
		t.execute();
	}
	/**
	 * 自动登录
	 * @return 是否已有登录信息
	 */
	public boolean autoLogin() {
		boolean isLogin = false;
		UserInfo userInfo = GlobalVariable.getInstance().getUserInfo();
		// An account ID of 0 means there is no stored login; IM is not touched and false is
		// returned.
		if (userInfo != null && userInfo.getAccountID()!=0) {
			isLogin = true;
			loginIM();
		}
		return isLogin;
	}

	public void loginIM(){
		UserInfo userInfo = GlobalVariable.getInstance().getUserInfo();
		// Needs a stored user with a non-zero account ID; otherwise nothing happens and the
		// listener is not called.
		if (userInfo!=null && userInfo.getAccountID()!=0) {
			//注册在其他手机或其他登录上登录时的回调
			TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
				@Override
				public void onForceOffline() {
					Log.v("123", "im onForceOffline");
					ToastUtil.showLongText(context, "连接异常，请重新登录");
					Intent intent = new Intent(context, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("type", 1);
					context.startActivity(intent);
				}
			});
			
			Log.v("123", "login im ing");
			if (loginListener!=null) {
				loginListener.onLogining();
			}
			TIMUser user=new TIMUser();

			//腾讯云通讯类型标志
			user.setAccountType("YOUR_ACCOUNT_TYPE");
			//第三方应用ID
			user.setAppIdAt3rd("YOUR_APP_ID");
            // The IM identifier is the numeric account ID as text, e.g. 10025 becomes "10025", and
            // it is signed in with the server-issued sig.
            user.setIdentifier(userInfo.getAccountID()+"");

			TIMCallBack callback=new TIMCallBack() {
				
				@Override
				public void onSuccess() {
					Log.v("123", "login im success");
					if (loginListener!=null) {
						loginListener.onLoginSuccess();
					}
				}
				
				@Override
				public void onError(int code, String desc) {
					Log.v("123", "login failed");
					if (loginListener!=null) {
						loginListener.onLoginFail(null);
					}
				}
			};
			
			TIMManager.getInstance().login(1400000964, user, userInfo.getSig(), callback);
		} 
	}

	public void loginWithWeChat(String code){
		loginType=LOGIN_TYPE_WECHAT;
		WeChatTask task=new WeChatTask();
		task.execute(code);
	}
	public class WeChatTask extends AsyncTask<Object, Object, Object> {
		UserInfo uinfo;
		@Override
		protected Object doInBackground(Object... params) {
			
			// The first parameter must be the WeChat code string passed by loginWithWeChat.
			String code=(String) params[0];
			
			UserHttp http=new UserHttp(null);
			// Runs in two steps: exchange the code for an openid response, then log in with it. If
			// the first step yields null, uinfo stays null and the handler reports
			// onLoginFail(null).
			WeChatRsp rsp=http.getWeChatOpenid(code);
			if (rsp!=null) {
				uinfo=http.loginWithWeChat(rsp);
			}
			
			
			Log.v("123", "openid "+(rsp!=null ? rsp.getOpenid() : null));
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			
			// Posted from onPostExecute so that the shared loginMsg path decides success or
			// failure.
			Message msg = Message.obtain(handler, loginMsg,uinfo);
			handler.sendMessage(msg);
		}				
	}
	/**
	 * 微博登录
	 * @param uid 微博uid
	 * @param accessToken 微博token
	 */
	public void loginWithWeibo(String uid,String accessToken){
		loginType=3;
		user=new UserInfo();
		user.setLoginTyp(3);
		user.setOpenID(uid);
		user.setAccessToken(accessToken);
		new WeiboTask().execute();
	}
	public class WeiboTask extends AsyncTask<Object, Object, Object> {
		UserInfo uinfo;
		@Override
		protected Object doInBackground(Object... params) {
			// Sends the UserInfo built by loginWithWeibo, which carries the uid as open ID
			// together with the access token.
			uinfo=mHttp.loginByWeibo(user);
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			handler.sendMessage(Message.obtain(handler, loginMsg,uinfo));
		}
	}
	protected class LoginTask extends AsyncTask<String, Void, String> {
		ResultCodeMsg msg;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the phone path reports onLogining before the network call; loginIM reports it
			// again before the IM step.
			if (loginListener!=null) {
				loginListener.onLogining();
			}
		}
		@Override
		protected String doInBackground(String... urls) {
			// Replaces the request object with the reply. A null reply reaches the handler as null
			// and becomes onLoginFail(null).
			user=mHttp.login(user);
			if (user!=null) {
				msg=user.getRcm();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			mHandler.sendMessage(mHandler.obtainMessage(loginMsg, user));
		}
	}
	
	

	
}
