/*
 * Models a user in three forms. parseToJson builds it from a server reply's data object, toMap and
 * setMap flatten it to a String map for storage, and the Parcelable methods pass it between
 * screens. The map keeps only the profile and session fields, and leaves out code, pwd, loginTyp,
 * openID and accessToken. The parcel carries every field except rcm and isLoad; both are
 * transient, so Gson skips them as well.
 */
package com.renritix.monster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.renritix.monster.data.loader.DataLoaderHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A user as the server sends it (JSON keys = field names). Also the login form (mobile, pwd, code, loginTyp)
 * and the stored current user (toMap/setMap).
 */
public class UserInfo implements Parcelable {

	private int accountID;
	private String token;
	private String sig;
	private String code;
	private String mobile;
	private String pwd;
	private int loginTyp;
	private String openID;
	private String accessToken;
	private String nickName;
	private String avatar;
	private int avatarID;
	private int gender;
	private String description;
	private String birthday;
	private int followCount;
	private int fansCount;
	private int liveCount;
	private int likeCount;
	private int isFollow;
	private transient ResultCodeMsg rcm;
	/**
	 * isLoad is kept neither in the parcel nor in the map, so a copy rebuilt from either starts
	 * out false.
	 */
	public transient boolean isLoad;

	public UserInfo() {
	}

	/** The "data" object of a reply, with the reply's code and msg as rcm; null when the reply can't be read. */
	public static UserInfo parseToJson(Object data) {
		try {
			// Calling toString accepts the reply as a String or as a JSON object; a null data
			// value throws here, and the method then returns null.
			JSONObject jobj = new JSONObject(data.toString());
			// code and msg are read from the top level of the reply, not from its data object.
			ResultCodeMsg rcm = DataLoaderHelper.getObject(jobj.toString(), new ResultCodeMsg());
			JSONObject jdata = jobj.optJSONObject("data");
			// When "data" is missing or is not an object, an empty UserInfo is returned that still
			// carries rcm, so callers can read the error code.
			UserInfo info = jdata == null ? new UserInfo() : new Gson().fromJson(jdata.toString(), UserInfo.class);
			info.setRcm(rcm);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String str(int v) {
		// An unset number is stored as "" rather than "0". Example: followCount 0 becomes "" and
		// num reads "" back as 0, while 25 becomes "25" and round-trips as 25.
		return v == 0 ? "" : String.valueOf(v);
	}

	private static int num(Map<String, String> m, String key) {
		String v = m.get(key);
		try {
			// A missing, empty or non-numeric value gives 0: "abc" gives 0, "" gives 0, "12" gives
			// 12. A number outside the int range also fails to parse and gives 0.
			return v == null || v.length() == 0 ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Every stored field as a String; an unset value is "" (0 for numbers). */
	public Map<String, String> toMap() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("accountID", str(accountID));
		// String fields go in as they are, so a null token is stored as a null value, which
		// HashMap allows.
		m.put("token", token);
		m.put("sig", sig);
		m.put("mobile", mobile);
		m.put("nickName", nickName);
		m.put("avatar", avatar);
		m.put("avatarID", str(avatarID));
		m.put("gender", str(gender));
		m.put("description", description);
		m.put("birthday", birthday);
		m.put("followCount", str(followCount));
		m.put("fansCount", str(fansCount));
		m.put("liveCount", str(liveCount));
		m.put("likeCount", str(likeCount));
		m.put("isFollow", str(isFollow));
		return m;
	}

	public void setMap(Map<String, String> m) {
		// Every stored field is overwritten, so a key missing from the map clears its field to
		// null or 0. The login-form fields keep whatever they held before.
		accountID = num(m, "accountID");
		token = m.get("token");
		sig = m.get("sig");
		mobile = m.get("mobile");
		nickName = m.get("nickName");
		avatar = m.get("avatar");
		avatarID = num(m, "avatarID");
		gender = num(m, "gender");
		description = m.get("description");
		birthday = m.get("birthday");
		followCount = num(m, "followCount");
		fansCount = num(m, "fansCount");
		liveCount = num(m, "liveCount");
		likeCount = num(m, "likeCount");
		isFollow = num(m, "isFollow");
	}

	public int getAccountID() { return accountID; }
	public void setAccountID(int accountID) { this.accountID = accountID; }
	public String getToken() { return token; }
	public String getSig() { return sig; }
	public String getCode() { return code; }
	public void setCode(String code) { this.code = code; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getPwd() { return pwd; }
	public void setPwd(String pwd) { this.pwd = pwd; }
	public int getLoginTyp() { return loginTyp; }
	public void setLoginTyp(int loginTyp) { this.loginTyp = loginTyp; }
	public String getOpenID() { return openID; }
	public void setOpenID(String openID) { this.openID = openID; }
	public String getAccessToken() { return accessToken; }
	public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getAvatarID() { return avatarID; }
	public void setAvatarID(int avatarID) { this.avatarID = avatarID; }
	public int getGender() { return gender; }
	public void setGender(int gender) { this.gender = gender; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String birthday) { this.birthday = birthday; }
	public int getFollowCount() { return followCount; }
	public int getFansCount() { return fansCount; }
	public int getLiveCount() { return liveCount; }
	public int getLikeCount() { return likeCount; }
	public int getIsFollow() { return isFollow; }
	public void setIsFollow(int isFollow) { this.isFollow = isFollow; }
	public ResultCodeMsg getRcm() { return rcm; }
	public void setRcm(ResultCodeMsg rcm) { this.rcm = rcm; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match createFromParcel exactly; unlike the map, the parcel also
		// carries the login-form fields, including pwd and accessToken.
		dest.writeInt(accountID);
		dest.writeString(token);
		dest.writeString(sig);
		dest.writeString(code);
		dest.writeString(mobile);
		dest.writeString(pwd);
		dest.writeInt(loginTyp);
		dest.writeString(openID);
		dest.writeString(accessToken);
		dest.writeString(nickName);
		dest.writeString(avatar);
		dest.writeInt(avatarID);
		dest.writeInt(gender);
		dest.writeString(description);
		dest.writeString(birthday);
		dest.writeInt(followCount);
		dest.writeInt(fansCount);
		dest.writeInt(liveCount);
		dest.writeInt(likeCount);
		dest.writeInt(isFollow);
	}

	public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
		@Override
		public UserInfo createFromParcel(Parcel in) {
			// Reads in the same order as writeToParcel; rcm stays null and isLoad stays false.
			UserInfo u = new UserInfo();
			u.accountID = in.readInt();
			u.token = in.readString();
			u.sig = in.readString();
			u.code = in.readString();
			u.mobile = in.readString();
			u.pwd = in.readString();
			u.loginTyp = in.readInt();
			u.openID = in.readString();
			u.accessToken = in.readString();
			u.nickName = in.readString();
			u.avatar = in.readString();
			u.avatarID = in.readInt();
			u.gender = in.readInt();
			u.description = in.readString();
			u.birthday = in.readString();
			u.followCount = in.readInt();
			u.fansCount = in.readInt();
			u.liveCount = in.readInt();
			u.likeCount = in.readInt();
			u.isFollow = in.readInt();
			return u;
		}

		@Override
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
