package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.io.Serializable;

import org.json.JSONObject;

public class NotifyInfo implements Serializable{
	public int enableDt;
	public int openLive;
	public int openFollow;
	public ResultCodeMsg result;
	/**
	 * A missing "data", as in an error reply, keeps the default instance, as does a payload that
	 * maps to null; either way result holds the reply's code.
	 */
	public static NotifyInfo parseToJson(Object data) {
		NotifyInfo info = new NotifyInfo ();
		JSONObject jobj;
		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
			if (jdata != null) {
				NotifyInfo notifyInfo = DataLoaderHelper.getObject(jdata.toString(), new NotifyInfo ());
				if (notifyInfo != null ) {
					info = notifyInfo;
				}
			}
			info.result = result;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return info;
	}
}
//{"result":"success","code":200,"data":{"enableDt":1,"openLive":1,"openFollow":1}}
