/*
 * Talks to the live-room server, where each endpoint is HOST followed by a number. Request methods
 * start from getModelParams, add their own form fields, send them with getInputStream, read the
 * reply as text through ConvertStream2Json and pass it to a parse method. Parsers read the whole
 * reply into a ResultCodeMsg with Gson and attach that one object to every bean they build, so
 * each item carries the server's result. Failures are printed, not thrown, and come back as null
 * or as the caller's list unchanged. uploadImage sends a multipart file through UploadFile
 * instead.
 */
package com.renritix.monster.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.renritix.monster.bean.Cover;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.RtmpRoom;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.bean.UserMessage;
import com.renritix.monster.global.GlobalVariable;
import com.renritix.monster.service.UploadFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotRoomHttp extends SuperHttp {

	// 获取多个用户信息
	private static String getUserByIDs_URL = HOST + "21";
	// 关注
	private static String follow_URL = HOST + "10";
	// 取消关注
	private static String unFollow_URL = HOST + "11";
	//房间大厅--获取房间详细信息
	private static String room_detail_URL = HOST + "5";
	// 房间大厅--开始直播
	private static String create_room_URL = HOST + "3";
	//房间大厅--更新直播间数据
	private static String update_room_URL = HOST + "4";
	// 热门直播
	private static String hot_room_URL = HOST + "6";
	// 停止直播
	private static String stop_live_URL = HOST + "7";
	// 关注模块---关注的直播
	private static String follow_room_URL = HOST + "17";
	// 举报直播
	private String jubao_URL = HOST + "20";
	// 消息模块---点赞或关注消息
	private String GET_ATTMSG_URL = HOST + "29";
	// 直播消息
	private String GET_LIVEMSG_URL = HOST + "32";

	public HotRoomHttp(Context context) {
		super(context);
	}

	/**
	 * 获取多个用户信息
	 * 
	 * @param mList
	 * @param accountIds
	 */
	public ArrayList<UserInfo> getUserByIDs(ArrayList<UserInfo> mList, String accountIds) {

		// accountIds goes to the server as one string, unchanged. Parsed users are appended to the
		// caller's mList and that same list is returned. Null comes back if sending or parsing
		// fails or if the server's array is empty.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("accountIds", accountIds));

		InputStream inputStream;
		try {
			inputStream = getInputStream(getUserByIDs_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getUserByIDs------=", "" + jsonStr);
			return parseUserListFromJson(mList, jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Here "data" must be an array at the top level, whereas the room lists nest it under
	 * data.data. One ResultCodeMsg built from the whole reply is shared by every UserInfo.
	 * Example: {"data":[u1,u2]} with an empty mList returns it holding two users. If "data" is
	 * missing or is not an array, a JSONException is caught and null is returned.
	 */
	public ArrayList<UserInfo> parseUserListFromJson(ArrayList<UserInfo> mList, String jsonData) {
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONArray dataObj = dataJson.getJSONArray("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
			if (dataObj != null && dataObj.length() > 0) {
				for (int j = 0; j < dataObj.length(); j++) {
					UserInfo user = gson.fromJson(dataObj.get(j).toString(), UserInfo.class);
					user.setRcm(rcm);
					if (isDebug)
						Log.i("pareCasesFromJson--user=" + mList.size(), user.getAccountID() + "=" + user.getNickName());
					mList.add(user);
				}
				return mList;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 用户关注/取消关注
	 * 
	 * @param targetAccountID
	 * @param isFollow
	 *            为 1 时取消关注，否则关注
	 */
	public ResultCodeMsg doFollowUser(int targetAccountID, int isFollow) {
		// isFollow only picks the endpoint. A value of 1 goes to unFollow_URL, and any other value
		// (0, 2, -1) goes to follow_URL, both with the same targetAccountID field. Null is
		// returned when the request throws.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("targetAccountID", targetAccountID + ""));
		InputStream inputStream;
		try {
			if (isFollow == 1) {
				inputStream = getInputStream(unFollow_URL, params);
			} else {
				inputStream = getInputStream(follow_URL, params);
			}
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("followUser------=", "" + jsonStr);
			return parseCodeFromJson(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 举报主播
	 * 
	 * @param roomID
	 */
	public void reportRoom(int roomID) {
		// Only sends the report. The reply is never read and every exception is swallowed, so the
		// caller cannot tell whether it succeeded.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("roomID", roomID + ""));
		try {

			getInputStream(jubao_URL, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 消息模块---点赞或关注消息
	 * 
	 * @param mList
	 * @param count
	 * @return
	 */
	public ArrayList<UserMessage> getAttMsg(ArrayList<UserMessage> mList, int count) {
		// count is sent as the "count" field. The parsed UserMessage beans are appended to mList
		// and the same list is returned. Null means the request failed or no messages came back.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("count", count + ""));
		InputStream inputStream = null;
		try {
			inputStream = getInputStream(GET_ATTMSG_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getUserByIDs------=", "" + jsonStr);
			return parseAttmsgFromJson(mList, jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 消息模块--点赞或关注消息
	 * 
	 * @param mList
	 * @param jsonData
	 * @return
	 */
	public ArrayList<UserMessage> parseAttmsgFromJson(ArrayList<UserMessage> mList, String jsonData) {
		// Messages sit one level deeper than in parseUserListFromJson: "data" must be an object
		// whose own "data" is the array. Example: {"data":{"data":[m1,m2,m3]}} appends three
		// UserMessage beans, each given the same ResultCodeMsg. Any shape mismatch throws
		// JSONException, and null is returned.
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONObject dataobject = dataJson.getJSONObject("data");
			JSONArray dataArray = dataobject.getJSONArray("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
			if (dataArray != null && dataArray.length() > 0) {
				for (int j = 0; j < dataArray.length(); j++) {
					UserMessage msg = gson.fromJson(dataArray.get(j).toString(), UserMessage.class);
					msg.setRcm(rcm);
					mList.add(msg);
				}
				return mList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 直播消息
	 * 
	 * @param mList
	 * @param count
	 */
	public ArrayList<Room> getLiveMsg(ArrayList<Room> mList, int count) {
		// Follows the same flow as getAttMsg against GET_LIVEMSG_URL, but the reply becomes Room
		// beans through parseLivemsgFromJson. Null means failure or an empty result.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("count", count + ""));
		InputStream inputStream = null;
		try {
			inputStream = getInputStream(GET_LIVEMSG_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getUserByIDs------=", "" + jsonStr);
			return parseLivemsgFromJson(mList, jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 消息模块---直播信息
	 * 
	 * @param mList
	 * @param jsonData
	 * @return
	 */
	public ArrayList<Room> parseLivemsgFromJson(ArrayList<Room> mList, String jsonData) {
		// Reads the Room array straight from the top-level "data", unlike the list form of
		// parseRoomFromJson, which expects data.data plus "next". No "account" object is parsed
		// separately here, so each Room holds only what Gson maps from its element.
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONArray dataObj = dataJson.getJSONArray("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
			if (dataObj != null && dataObj.length() > 0) {
				for (int j = 0; j < dataObj.length(); j++) {
					Room msg = gson.fromJson(dataObj.get(j).toString(), Room.class);
					msg.setRcm(rcm);
					mList.add(msg);
				}
				return mList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 房间大厅--获取房间详细信息
	 * 
	 * @param roomID
	 *            房间ID
	 */
	public Room getRoomDetailByID(int roomID) {
		// Returns the single Room built from the reply's "data" object, or null if sending fails
		// or the reply lacks that shape.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("roomID", roomID + ""));
		InputStream inputStream;
		try {
			inputStream = getInputStream(room_detail_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getRoomDetailByID------=", "" + jsonStr);

			return parseRoomFromJson(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 开始直播
	 * 
	 */
	public RtmpRoom createRoom(Room room) {
		// title and streamID are sent as given, and lat and lng as their string form. The reply's
		// "data" object becomes the returned RtmpRoom. The raw reply is logged whether or not
		// isDebug is set.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("title", room.getTitle()));
		params.add(new BasicNameValuePair("lat", room.getLat() + ""));
		params.add(new BasicNameValuePair("lng", room.getLng() + ""));
		params.add(new BasicNameValuePair("streamID", room.getStreamID()));
		InputStream inputStream;
		try {
			inputStream = getInputStream(create_room_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			Log.i("createRoom------", "" + jsonStr);
			return parseCreateRtmpFromJson(jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 房间大厅--更新直播间数据
	 * 
	 * @param room
	 *            房间
	 */
	public void updateRoom(Room room) {
		// Always sends coverID together with the like and view counts. The reply is only logged,
		// at error level and regardless of isDebug, so the caller gets no result.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("roomID", room.getId() + ""));
		params.add(new BasicNameValuePair("likeCount", room.getLikeCount() + ""));
		params.add(new BasicNameValuePair("viewCount", room.getViewCount() + ""));
		params.add(new BasicNameValuePair("coverID", room.getCoverID() + ""));
		InputStream inputStream;
		try {
			inputStream = getInputStream(update_room_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			Log.e("updateRoom------=", room.getId() + "=" + jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 房间大厅--更新直播间数据
	 * 
	 * @param room
	 *            房间
	 * @param cover
	 *            房间封面
	 */
	public void updateRoomLikeViewCount(Room room, Cover cover) {
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("roomID", room.getId() + ""));
		params.add(new BasicNameValuePair("likeCount", room.getLikeCount() + ""));
		params.add(new BasicNameValuePair("viewCount", room.getViewCount() + ""));
		// The cover argument only decides whether coverID is sent; the value itself still comes
		// from room.getCoverID(). With a null cover, the server receives just roomID, likeCount
		// and viewCount. Unlike updateRoom, the reply is logged only when isDebug is set.
		if (cover != null)
			params.add(new BasicNameValuePair("coverID", room.getCoverID() + ""));
		InputStream inputStream;
		try {
			inputStream = getInputStream(update_room_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.e("updateRoomLikeViewCount------=", room.getId() + "=" + jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 热门直播
	 * 
	 * @param mList
	 *            list
	 * @param prevRoomID
	 *            上一个 Room 的 ID。默认为 0，表示获取第一页前面的推荐/热门房间。获取后面的推荐房间需要从前面得到数据中取
	 * @param cpPreferences
	 *            存缓存信息
	 * @return mList
	 */
	public ArrayList<Room> getHotRoom(ArrayList<Room> mList, String name, int prevRoomID, SharedPreferences cpPreferences) {
		// Asks for 20 rooms after prevRoomID, where 0 means the first page. mList is reassigned
		// only after parsing, so on any failure the caller's list comes back unchanged, never
		// null. Parsing appends to the given list, so reusing one list across calls accumulates
		// the pages.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("prevRoomID", prevRoomID + ""));
		params.add(new BasicNameValuePair("count", "20"));
		InputStream inputStream;
		try {
			inputStream = getInputStream(hot_room_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getHotRoom------=", "" + jsonStr);

			// Only the first page's raw reply is stored under "hotPageJson", so fetching later
			// pages leaves that copy as it was. cpPreferences must be non-null for page 0: a null
			// one throws inside the try, which skips parsing and returns mList unparsed. The
			// clear() after commit() affects only the editor and changes nothing stored.
			if (prevRoomID == 0) {
				SharedPreferences.Editor editor = cpPreferences.edit();
				editor.putString("hotPageJson", jsonStr);
				editor.commit();
				editor.clear();
			}

			mList = parseRoomFromJson(mList, jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 结束直播
	 * 
	 * @param roomID
	 */
	public void stopLiveByID(int roomID) {

		// Only sends the stop request. As in reportRoom, the reply is ignored and failures are
		// printed, so the caller cannot tell whether the room stopped.
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("roomID", roomID + ""));
		try {
			getInputStream(stop_live_URL, params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用户关注直播列表
	 * 
	 * @param prevRoomID
	 *            上一个 Room 的 ID。默认为 0，表示获取第一页前面的房间。获取后面的房间需要从前面得到数据中取
	 */
	public ArrayList<Room> getFollowRoom(int prevRoomID) {

		// Starts from a fresh list on each call. The list form of parseRoomFromJson always returns
		// the list it was given, so this method never returns null, and a failed request yields an
		// empty list.
		ArrayList<Room> listRoom = new ArrayList<Room>();
		List<NameValuePair> params = getModelParams();
		params.add(new BasicNameValuePair("prevRoomID", prevRoomID + ""));
		params.add(new BasicNameValuePair("count", "20"));
		InputStream inputStream;
		try {
			inputStream = getInputStream(follow_room_URL, params);
			String jsonStr = ConvertStream2Json(inputStream);
			if (isDebug)
				Log.i("getFollowRoom------=", "" + jsonStr);

			listRoom = parseRoomFromJson(listRoom, jsonStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

		} catch (ClientProtocolException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return listRoom;
	}

	/**
	 * Returns null when the text is not JSON or "data" is not an object. Otherwise it returns an
	 * RtmpRoom built from "data", with the whole reply's ResultCodeMsg attached.
	 */
	public RtmpRoom parseCreateRtmpFromJson(String jsonData) {
		RtmpRoom room = null;
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONObject dataObj = dataJson.getJSONObject("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
			room = gson.fromJson(dataObj.toString(), RtmpRoom.class);
			room.setRcm(rcm);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return room;
	}

	/**
	 * Handles replies whose "data" is a bare number; getInt also accepts a numeric string. Returns
	 * 0 when "data" is missing or not numeric, so 0 also signals failure.
	 */
	public int parseCreateRoomIdFromJson(String jsonData) {
		int roomID = 0;
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			roomID = dataJson.getInt("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return roomID;
	}

	/**
	 * In this single-room form, "data" is the room object itself. Null is returned when the reply
	 * is not JSON or "data" is not an object.
	 */
	public Room parseRoomFromJson(String jsonData) {

		Room room = null;
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONObject dataObj = dataJson.getJSONObject("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);

			room = gson.fromJson(dataObj.toString(), Room.class);
			room.setRcm(rcm);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return room;
	}

	/**
	 * list解析房间信息
	 * 
	 * @param mList
	 * @param jsonData
	 * @return
	 */
	public ArrayList<Room> parseRoomFromJson(ArrayList<Room> mList, String jsonData) {

		// The list form expects "data" to be an object with the room array under "data" and an int
		// under "next". That int goes into the ResultCodeMsg shared by every room. Example:
		// {"data":{"next":57,"data":[r1,r2]}} appends two rooms whose ResultCodeMsg has next 57. A
		// missing "next" throws before any room is added. JSONException is caught, and mList is
		// returned either way.
		try {
			JSONObject dataJson = new JSONObject(jsonData);
			JSONObject dataObj = dataJson.getJSONObject("data");
			JSONArray dataArray = dataObj.getJSONArray("data");
			Gson gson = new Gson();
			ResultCodeMsg rcm = gson.fromJson(dataJson.toString(), ResultCodeMsg.class);
			rcm.setNext(dataObj.getInt("next"));
			if (dataArray != null && dataArray.length() > 0) {
				for (int j = 0; j < dataArray.length(); j++) {
					Room rm = gson.fromJson(dataArray.get(j).toString(), Room.class);
					// Each element is read twice. Gson builds the Room, then the raw object's
					// "account" is parsed on its own into a UserInfo and set with setAccount. An
					// element without "account" throws and ends the loop, but rooms added before
					// it stay in mList.
					JSONObject roomObject = (JSONObject) dataArray.get(j);
					JSONObject accountObject = roomObject.getJSONObject("account");
					UserInfo user = gson.fromJson(accountObject.toString(), UserInfo.class);
					rm.setAccount(user);
					rm.setRcm(rcm);
					mList.add(rm);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 上传图片，返回封面信息
	 * 
	 * @param originalPath
	 * @return
	 */
	public Cover uploadImage(String originalPath) {
		// Returns null for a null or empty path, a malformed upload URL or a failed send.
		// Otherwise it returns the Cover produced by UploadFile.send. The file goes to HOST + "2"
		// as the "file" field, alongside the device text fields.
		Cover cover = null;
		if (originalPath != null && !"".equals(originalPath)) {
			UploadFile uploadFile;
			try {
				uploadFile = new UploadFile(HOST + "2");
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return cover;
			}
			uploadFile.addTextParameter("version_pro", VERSION_PRO);
			uploadFile.addTextParameter("manufacturer", MANUFACTURER);
			uploadFile.addTextParameter("model", MODEL);
			uploadFile.addTextParameter("os", OS);
			uploadFile.addTextParameter("version_os", VERSION_OS);
			uploadFile.addTextParameter("language", language);
			// accountID and token come from GlobalVariable's stored user. When getUserInfo returns
			// null, which happens only without an application context, the upload carries just the
			// device fields.
			UserInfo info = GlobalVariable.getInstance().getUserInfo();
			if (info != null) {
				uploadFile.addTextParameter("accountID", info.getAccountID() + "");
				uploadFile.addTextParameter("token", info.getToken());
			}
			uploadFile.addFileParameter("file", originalPath);
			try {
				cover = uploadFile.send();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cover;
	}

}
