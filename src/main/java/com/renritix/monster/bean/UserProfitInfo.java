/*
 * Holds a user's current, today's and total profit plus a daily limit, parsed from the reply's
 * "data" object together with its result code.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class UserProfitInfo implements Serializable{
//	"current":0,
//	"today":0,
//	"total":0,
//	"todayLimit":4320000

	public int current;
	public int today;
	public int total;
	public int todayLimit;
	public ResultCodeMsg resultCodeMsg;
	
	public static UserProfitInfo parseToJson(Object data){
		UserProfitInfo info = new UserProfitInfo();
		JSONObject jobj;
		
		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg msg = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
			// If the mapping yields null, the default is kept. An exception here or earlier
			// returns the zeroed default with resultCodeMsg unset.
			UserProfitInfo profitInfo = DataLoaderHelper.getObject(jdata.toString(), new UserProfitInfo());
			if (profitInfo != null) {
				info = profitInfo;
			}
			info.resultCodeMsg = msg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
