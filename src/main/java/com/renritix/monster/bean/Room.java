/*
 * Carries a live room between screens as a Parcelable. writeToParcel writes the fields in a fixed
 * order and CREATOR reads them back in that same order, so a field added to one side must go to
 * the same position on the other. The rtmp address stands in for downStream, and rcm is not
 * parceled at all.
 */
package com.renritix.monster.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A live room as the server sends it (JSON keys = field names); account is the host. isDone "0" = live.
 * replayInfo is [{"url":[String…]}], downStream {"rtmp":String}. accountID/avatar/nickName/isFollow are the
 * host's fields when a screen fills the room itself.
 */
public class Room implements Parcelable {

	private int id;
	private String title;
	private UserInfo account;
	private String isDone;
	private int likeCount;
	private int viewCount;
	private int coverID;
	private String cover;
	private String streamID;
	private double lat;
	private double lng;
	private String address;
	/**
	 * The list is untyped, so its elements are whatever the JSON parser built; they travel through
	 * writeList and readArrayList as generic parcel values.
	 */
	private List replayInfo;
	private DownStream downStream;
	public String share_url;
	public long dt;
	private int accountID;
	private String avatar;
	private String nickName;
	private int isFollow;
	/**
	 * rcm is never parceled, so a Room rebuilt by CREATOR has a null rcm.
	 */
	private ResultCodeMsg rcm;

	/**
	 * Holds only the rtmp address, and it is parceled as that single string.
	 */
	public static class DownStream {
		private String rtmp;

		public String getRtmp() {
			return rtmp;
		}
	}

	/**
	 * CREATOR builds every instance through this constructor and then fills the fields directly.
	 */
	public Room() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public UserInfo getAccount() {
		return account;
	}

	public void setAccount(UserInfo account) {
		this.account = account;
	}

	public String getIsDone() {
		return isDone;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCoverID() {
		return coverID;
	}

	public void setCoverID(int coverID) {
		this.coverID = coverID;
	}

	public String getCover() {
		return cover;
	}

	public String getStreamID() {
		return streamID;
	}

	public void setStreamID(String streamID) {
		this.streamID = streamID;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAddress() {
		return address;
	}

	public List getReplayInfo() {
		return replayInfo;
	}

	public DownStream getDownStream() {
		return downStream;
	}

	public int getAccountID() {
		return accountID;
	}

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getIsFollow() {
		return isFollow;
	}

	public void setIsFollow(int isFollow) {
		this.isFollow = isFollow;
	}

	public ResultCodeMsg getRcm() {
		return rcm;
	}

	public void setRcm(ResultCodeMsg rcm) {
		this.rcm = rcm;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(title);
		// The host account is nested as its own Parcelable; a null account is written as null and
		// read back as null.
		dest.writeParcelable(account, flags);
		dest.writeString(isDone);
		dest.writeInt(likeCount);
		dest.writeInt(viewCount);
		dest.writeInt(coverID);
		dest.writeString(cover);
		dest.writeString(streamID);
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(address);
		dest.writeList(replayInfo);
		// Only the address is written. A missing downStream and a downStream whose rtmp is null
		// both come back as a null downStream.
		dest.writeString(downStream == null ? null : downStream.rtmp);
		dest.writeString(share_url);
		dest.writeLong(dt);
		dest.writeInt(accountID);
		dest.writeString(avatar);
		dest.writeString(nickName);
		dest.writeInt(isFollow);
	}

	public static final Creator<Room> CREATOR = new Creator<Room>() {
		@Override
		public Room createFromParcel(Parcel in) {
			Room r = new Room();
			r.id = in.readInt();
			r.title = in.readString();
			// UserInfo's class loader is passed so the nested parcelable's class can be found.
			r.account = in.readParcelable(UserInfo.class.getClassLoader());
			r.isDone = in.readString();
			r.likeCount = in.readInt();
			r.viewCount = in.readInt();
			r.coverID = in.readInt();
			r.cover = in.readString();
			r.streamID = in.readString();
			r.lat = in.readDouble();
			r.lng = in.readDouble();
			r.address = in.readString();
			// A list written as null comes back as null, not as an empty list.
			r.replayInfo = in.readArrayList(Room.class.getClassLoader());
			String rtmp = in.readString();
			// A DownStream is rebuilt only when an address was written, which mirrors the null
			// check in writeToParcel.
			if (rtmp != null) {
				r.downStream = new DownStream();
				r.downStream.rtmp = rtmp;
			}
			r.share_url = in.readString();
			r.dt = in.readLong();
			r.accountID = in.readInt();
			r.avatar = in.readString();
			r.nickName = in.readString();
			// This read must stay the last one, matching the final writeInt(isFollow).
			r.isFollow = in.readInt();
			return r;
		}

		@Override
		public Room[] newArray(int size) {
			return new Room[size];
		}
	};
}
