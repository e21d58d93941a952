/*
 * Holds the settlement after a live session ends: the user's coin balances and mili, and the
 * room's mili. These are parsed from the reply's "data" object together with its result code.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import org.json.JSONObject;

/**
 * 直播结束后的结算收益
 * 
 */
public class LiveBalance {
//	"user": {
//	"ios_coin": 2844,
//	"android_coin": 0,
//	"accountID": 401040,
//	"mili": 0
//},
//	"room": {
//	"roomID": 1161344,
//	"mili": 3600
//}
	public UserMili user;
	public RoomMili room;

	/**
	 * Declared static, so it can be instantiated without an enclosing LiveBalance.
	 */
	public static class UserMili {
		public int ios_coin;
		public int android_coin;
		public int accountID;
		public int mili;
	}

	public static class RoomMili {
		public int roomID;
		public int mili;
	}

	public ResultCodeMsg resultCodeMsg;

	public static LiveBalance parseToJson(Object data) {
		JSONObject jobj;

		LiveBalance info = null;
		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = DataLoaderHelper
					.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
			if (jdata != null) {
				info = DataLoaderHelper.getObject(jdata.toString(), new LiveBalance());
			}else{
				info = new LiveBalance();
			}
			info.resultCodeMsg = result;
		} catch (Exception e) {
			e.printStackTrace();
			// On any exception the caller gets null rather than a partial object, so it must
			// null-check before reading resultCodeMsg.
			return null;
		}
		return info;
	}
}
