/*
 * Turns a JSON reply into a result code plus a list of banners. The whole reply is mapped to
 * ResultCodeMsg, and each element of its "data" array is mapped to a BannerInfo and appended in
 * order.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerBodyInfo {
	public ResultCodeMsg msgResult;
	public List<BannerInfo> listBanner = new ArrayList<>();

	public static BannerBodyInfo parseToJson(Object data) {
		BannerBodyInfo info = new BannerBodyInfo();
		JSONObject jobj;
		try {
			// data.toString() must be JSON object text. If parsing fails, the catch leaves
			// msgResult null and listBanner empty.
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			info.msgResult = result;
			JSONArray jdata = jobj.optJSONArray("data");
			if (jdata != null) {
				for (int i = 0; i < jdata.length(); i++) {
					BannerInfo bannerInfo = DataLoaderHelper.getObject(jdata.opt(i).toString(),
							new BannerInfo());
					info.listBanner.add(bannerInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
