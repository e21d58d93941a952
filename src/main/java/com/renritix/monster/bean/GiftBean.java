/*
 * Describes one gift (icon, price, name, id, sort order, path) and parses a reply whose "data"
 * array lists the gifts.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftBean {
//	"icon": 1,
//	"price": 10,
//	"name": "红包1",
//	"id": 1
	public int icon;
	public int price;
	public String name;
	public int id;
	
	public int sort;
	public String path;
	
	public ResultCodeMsg msgResult;


	public GiftBean() {
	}

	public GiftBean(int icon, int price, String name, int id, int sort) {
		this.icon = icon;
		this.price = price;
		this.name = name;
		this.id = id;
		this.sort = sort;
	}

	/**
	 * Returns an empty list when the reply has no "data" array or parsing throws. Every gift gets
	 * the same ResultCodeMsg instance parsed from the whole reply.
	 */
	public static ArrayList<GiftBean> parseToJson(Object data) {
		ArrayList<GiftBean> info = new ArrayList<>();
		JSONObject jobj;

		try {
			jobj = new JSONObject(data.toString());
			ResultCodeMsg result = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());

			JSONArray jdata = jobj.optJSONArray("data");
			if (jdata != null) {
				for (int i = 0; i < jdata.length(); i++) {
					GiftBean giftInfo = DataLoaderHelper.getObject(jdata.opt(i)
							.toString(), new GiftBean());
					info.add(giftInfo);
					// Setting this after the add is fine, because the list holds the same object
					// reference.
					giftInfo.msgResult = result;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

}
