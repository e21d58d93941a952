/*
 * Parses a paged room listing. Its "data" object holds a "next" value and a nested "data" array of
 * Room entries.
 */
package com.renritix.monster.bean;

import com.renritix.monster.data.loader.DataLoaderHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomBodyInfo implements Serializable {
	public ResultCodeMsg resultMsg;
	public int next;
	public List<Room> listRoom = new ArrayList<>();

	/**
	 * The result code is set before the page is read, so a failure inside the page keeps the code
	 * along with whatever rooms were already added.
	 */
	public static RoomBodyInfo parseToJSON(Object d) {
		RoomBodyInfo info = new RoomBodyInfo();
		JSONObject jdata;
		try {
			jdata = new JSONObject(d.toString());
			ResultCodeMsg result = DataLoaderHelper.getObject(
					jdata.toString(), new ResultCodeMsg());
			JSONObject jobj = jdata.optJSONObject("data");
			info.resultMsg = result;
			if (jobj != null) {
				// optInt yields 0 when "next" is absent or not numeric.
				int next = jobj.optInt("next");
				info.next = next;
				JSONArray jarray = jobj.optJSONArray("data");
				if (jarray != null) {
					for (int i = 0; i < jarray.length(); i++) {
						Room roomInfo = DataLoaderHelper.getObject(jarray.opt(
								i).toString(), new Room());
						if (roomInfo != null) {
							info.listRoom.add(roomInfo);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}
}
