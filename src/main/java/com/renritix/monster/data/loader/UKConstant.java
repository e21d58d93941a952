/*
 * Builds the server endpoint URLs from a host read from the HOST_IP system property, and assembles
 * the common request parameters that describe the device, the app and the signed-in user. The
 * static fields are initialized once, in declaration order, when the class loads. So HOST_IP must
 * be set as a system property before first use, and later changes to HOST_IP or HOST do not reach
 * the URLs already built. Most URLs are private and are read through the getters.
 */
package com.renritix.monster.data.loader;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.loopj.android.http.RequestParams;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.util.Util;

import java.util.Locale;

public class UKConstant {
	
	public static final String HOME_ACTION="com.renritix.homelist";
	
	public static boolean isShare=false;
	
	/**
	 * Read only once, during class initialization; when the property is absent the default host is
	 * used.
	 */
	public static String HOST_IP = System.getProperty("HOST_IP", "liveapp.example");
	
	/**
	 * The root address keeps its trailing slash, so paths append directly; withdraw and version
	 * hang off this root, not off api/.
	 */
	private static String HOST_A="http://"+HOST_IP+"/";
	
	/**
	 * Public and non-final, but every URL below is already concatenated, so reassigning HOST
	 * changes none of them.
	 */
	public static String HOST=HOST_A+"api/";
	
	
	
	//修改用户基本信息
	private static String UPDATE_USERINFO=HOST+"15?";
	
	//修改用户资料的图像
	private static String UPDATE_USERINFO_PHOTO=HOST+"2?";
	
	//获取用户基本信息
	public static String GETUSERINFO=HOST+"9?";
	
	//获取首页Banner列表
	private static String HOME_BANNER_LIST=HOST+"33?";
	
	//获取礼物列表
	public static String GIFT_LIST_URL=HOST+"36";
	
	//发送礼物
	public static String SEND_GIFT_URL=HOST+"35";
	
	//检查余额
	public static String SEND_BALANCE_URL=HOST+"42";
	
	
	//获取手机验证码
	public static String GET_CODE_URL=HOST+"18";
	
	//绑定手机号
	public static String BIND_MOBILE_URL=HOST+"46";
	
	//修改推送通知开关
	private static String UPDATE_NOTIFY=HOST+"23?";
	
	//获取推送通知开关状态
	private static String SELECT_NOTIFY=HOST+"24?";
	
	//获取用户金币
	private static String USER_COIN=HOST+"37?";
	
	//获取用户收益
	private static String USER_PROFIT=HOST+"43?";
	
	//充值
	private static String EAPY_URL=HOST+"38?";
	//支付
	private static String EAPY_ORDER=HOST+"39?";
	
	//取消关注
	private static String unFollow_URL=HOST+"11?";
	
	//关注
	private static String FOLLOW_URL=HOST+"10?";
	
	//房间直播列表
	private static String SELF_LIVE = HOST+"27?";

	//我的关注
	private static String follow_room_URL=HOST+"17";
	
	//获取推流凭证
	private static String UP_TOKEN= HOST+"47?";
	
	//提现
	private static String withdraw_COIN= HOST_A+"withdraw";
	
	//检查新版本
	public static String CHECK_VERSION_API= HOST_A+"version";
	
	public static String getWithdrawCoinUrl() {
		return withdraw_COIN;
	}
	
	
	public static String getUpTokenUrl() {
		return UP_TOKEN;
	}
	
	public static String getFollowRoomUrl() {
		return follow_room_URL;
	}
	
	public static String getSelfLiveUrl() {
		return SELF_LIVE;
	}
	
	public static String getFollowUrl() {
		return FOLLOW_URL;
	}

	public static String getUNFollowUrl() {
		return unFollow_URL;
	}
	
	public static String getEapyOrderUrl() {
		return EAPY_ORDER;
	}
	public static String getEpayUrl() {
		return EAPY_URL;
	}
	public static String getUserProfitUrl() {
		return USER_PROFIT;
	}
	public static String getUserCoinUrl() {
		return USER_COIN;
	}
	
	public static String getSelectNotifyUrl() {
		return SELECT_NOTIFY;
	}
	public static String getUpdateNotifyUrl() {
		return UPDATE_NOTIFY;
	}
	
	public static String getHomeBannerListUrl() {
		return HOME_BANNER_LIST;
	}
	
	public static String getUserInfoUrl() {
		return GETUSERINFO;
	}
	
	public static String getUpdateUserinfoPhotoUrl() {
		return UPDATE_USERINFO_PHOTO;
	}
	
	public static String getUpdateUserInfoUrl() {
		return UPDATE_USERINFO;
	}
	
	/**
	 * 获取检索参数
	 * @return urlParams 检索参数
	 */
	public static RequestParams geturlParamsList(Context context) {
		// getDeviceId requires the READ_PHONE_STATE permission; without it the platform throws
		// SecurityException before any parameter is added.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		RequestParams params = new RequestParams();
		String vc= Util.getAppVersionName(context);
		params.put("os", "android");
		params.put("_udid", tm.getDeviceId());
		params.put("_version_pro", vc);
		params.put("manufacturer", Build.MANUFACTURER);
		params.put("language", Locale.getDefault().toString());
		params.put("model", Build.MODEL);
		// A fixed protocol version sent with every request built here.
		params.put("apiVersion", "4");
		// The account ID and token are added only when a user is stored globally, so requests made
		// before login carry only device and app fields.
		UserInfo info =GlobalVariable.getInstance().getUserInfo();
		if(info != null) {
			// Concatenating with an empty string turns the account ID into text for the parameter
			// map.
			params.put("accountID", ""+info.getAccountID());
			params.put("token", info.getToken());
		}
		// A new parameter set is built on each call, so a caller can add its own keys without
		// affecting other requests.
		return params;
	}

}
