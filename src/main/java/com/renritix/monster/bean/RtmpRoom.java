/*
 * Holds room stream info with its id and result code. The stream is kept either as a typed
 * StreamList or as generic maps in upSteramList, and getSteramList converts the first map on
 * demand and caches it.
 */
package com.renritix.monster.bean;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

public class RtmpRoom{

	/**
	 * An inner, non-static class, so creating one directly needs an enclosing RtmpRoom instance.
	 */
	public class StreamList extends BaseBean{
		private String  sourceAddress;
		private String  sourceID;
		private String  sourceName;
		private String  sourceType;
		
		
		public String getSourceAddress() {
			return sourceAddress;
		}
		public void setSourceAddress(String sourceAddress) {
			this.sourceAddress = sourceAddress;
		}
		public String getSourceID() {
			return sourceID;
		}
		public void setSourceID(String sourceID) {
			this.sourceID = sourceID;
		}
		public String getSourceName() {
			return sourceName;
		}
		public void setSourceName(String sourceName) {
			this.sourceName = sourceName;
		}
		public String getSourceType() {
			return sourceType;
		}
		public void setSourceType(String sourceType) {
			this.sourceType = sourceType;
		}
	}
	private StreamList steramList;
	private int id;
	private ResultCodeMsg rcm;
	private List<Map<String, Object>> upSteramList;
	
	public StreamList getSteramList() {
		// Converts only while no StreamList is cached and the list is non-empty, so a StreamList
		// set through the setter takes precedence.
		if (steramList == null && upSteramList.size() > 0) {
			
			// Round-trips the first map through Gson JSON so its keys land on the matching
			// StreamList fields; later entries are ignored.
			String s = new Gson().toJson(upSteramList.get(0));
			steramList = new Gson().fromJson(s, StreamList.class);
			
		}
		return steramList;
	}
	public void setSteramList(StreamList steramList) {
		this.steramList = steramList;
	}
	public ResultCodeMsg getRcm() {
		return rcm;
	}
	public void setRcm(ResultCodeMsg rcm) {
		this.rcm = rcm;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	

}
