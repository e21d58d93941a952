/*
 * Holds a user's per-platform coin balances, mili and account id, parsed from a reply's "data"
 * object along with its result code.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class UserCoinInfo implements Serializable {
	// "ios_coin": 2000,
	// "android_coin": 0,
	// "accountID": 1,
	// "mili": 0
	public int ios_coin;
	public int android_coin;
	public int mili;
	public int accountID;
	public ResultCodeMsg msgResult;

	public static UserCoinInfo parseToJson(Object data) {
		UserCoinInfo info = new UserCoinInfo();
		JSONObject jdata;
		try {
			jdata = new JSONObject(data.toString());
			ResultCodeMsg result = (ResultCodeMsg) DataLoaderHelper.getObject(
					jdata.toString(), new ResultCodeMsg());
			JSONObject jobj = jdata.optJSONObject("data");
			// With no "data" object, or a mapping that yields null, the zeroed default instance is
			// kept and still receives msgResult.
			if (jobj != null) {
				UserCoinInfo coinInfo = (UserCoinInfo) DataLoaderHelper
						.getObject(jobj.toString(), new UserCoinInfo());
				if (coinInfo != null) {
					info = coinInfo;
				}
			}
			info.msgResult = result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
