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
	 * A missing "data" throws at toString and is caught, so result stays unset. A payload that
	 * maps to null keeps the default instance.
	 */
	public static NotifyInfo parseToJson(Object data) {
		NotifyInfo info = new NotifyInfo ();
		JSONObject jobj;
		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = (ResultCodeMsg) DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
				NotifyInfo notifyInfo = (NotifyInfo) DataLoaderHelper.getObject(jdata.toString(), new NotifyInfo ());
				if (notifyInfo != null ) {
					info = notifyInfo;
				}
			info.result = result;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return info;
	}
}
//{"result":"success","code":200,"data":{"enableDt":1,"openLive":1,"openFollow":1}}
