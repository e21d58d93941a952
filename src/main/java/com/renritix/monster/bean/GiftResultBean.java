/*
 * Holds the per-platform coin balances in a reply's "data" object, plus the reply's result code.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import org.json.JSONObject;

public class GiftResultBean {
	
//	"ios_coin": 2880,
//	"android_coin": 200
	public int ios_coin;
	public int android_coin;
	
	public ResultCodeMsg resultCodeMsg;
	/**
	 * Returns null only if something in the try block throws. Otherwise the result carries
	 * resultCodeMsg, and its coin fields are zero when "data" is not an object.
	 */
	public static GiftResultBean parseToJson(Object data){
		JSONObject jobj;
		GiftResultBean info = null;
		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
			if (jdata != null) {
				info = DataLoaderHelper.getObject(jdata.toString(), new GiftResultBean());
				info.resultCodeMsg = result;
			}else{
				info = new GiftResultBean();
				info.resultCodeMsg = result;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
