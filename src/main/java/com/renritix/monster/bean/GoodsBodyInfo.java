/*
 * Parses a goods reply. The result code comes from the top-level object, and a GoodsInfo is built
 * for each element of the "data" array.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsBodyInfo {
	public ResultCodeMsg resultMsg;
	public List<GoodsInfo> listGodds = new ArrayList<>();

	public static GoodsBodyInfo parseToJson(Object data) {
		GoodsBodyInfo info = new GoodsBodyInfo();
		JSONObject jobj;

		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg msg = DataLoaderHelper.getObject(jobj.toString(),
					new ResultCodeMsg());
			JSONArray jdata = jobj.optJSONArray("data");
			if (jdata != null) {
				for (int i = 0; i < jdata.length(); i++) {
					GoodsInfo goodsinfo = DataLoaderHelper.getObject(jdata
							.opt(i).toString(), new GoodsInfo());
					// Elements that map to null are dropped, so the list can be shorter than the
					// array.
					if (goodsinfo != null)
						info.listGodds.add(goodsinfo);
				}
			}
			// Assigned only after the loop, so a throw while mapping items leaves resultMsg null
			// alongside a partial list.
			info.resultMsg = msg;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
