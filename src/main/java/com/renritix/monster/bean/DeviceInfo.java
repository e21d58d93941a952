/*
 * Mutable record for one device: its identity, ownership, online state, latest measurement and a
 * private copy of its picture. The temperature, humidity and air readings start at
 * Integer.MAX_VALUE. CopyDeviceInfo takes only the picture and these three readings from another
 * instance and leaves id, name and status untouched.
 */
package com.renritix.monster.bean;

import android.graphics.Bitmap;

public class DeviceInfo {

	/**
	 * Stored inverted: IsSharedDevice returns its negation, and SetDeviceShardFlag(true) sets it
	 * to false.
	 */
	private boolean m_deviceBelongOwner = true; // 设备的所属权,默认属于个人

	private String m_deviceNickName;
	private String m_deviceId;
	private int m_envType;
	private long m_dataValue;
	private String m_measureTime;
	private int m_status;
	
	// 记录设备图片
	private Bitmap m_bmBitmap;

	private boolean isOnline = false;
	
	/**
	 * Integer.MAX_VALUE marks a reading that has not been set; humidity and air use the same
	 * default.
	 */
	private int m_temperature = Integer.MAX_VALUE;	// 温度
	private int m_humidity = Integer.MAX_VALUE;	// 湿度

	private int m_air = Integer.MAX_VALUE;	// 空气指数

	/**
	 * Each value goes through its setter, so the bitmap is deep-copied rather than shared with the
	 * source device.
	 */
	public void CopyDeviceInfo(DeviceInfo scrDeviceInfo) {
		setBmBitmap(scrDeviceInfo.getBmBitmap());

		set_temperature(scrDeviceInfo.get_temperature());
		set_humidity(scrDeviceInfo.get_humidity());
		set_air(scrDeviceInfo.get_air());
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public Bitmap getBmBitmap() {
		return m_bmBitmap;
	}

	public void setBmBitmap(Bitmap bmBitmap) {
		// Stores a mutable copy in the source's pixel config, so later edits to the caller's
		// bitmap do not reach this device.
		m_bmBitmap = bmBitmap.copy(bmBitmap.getConfig(), true);
	}

	public void setBmBitmapNull() {
		m_bmBitmap = null;
	}

	public String getDeviceNickName() {
		return m_deviceNickName;
	}

	public void setDeviceNickName(String userName) {
		m_deviceNickName = userName;
	}

	public String getDeviceId() {
		return m_deviceId;
	}

	public void setDeviceId(String deviceId) {
		m_deviceId = deviceId;
	}

	public boolean IsSharedDevice() {
		return !m_deviceBelongOwner;
	}

	public void SetDeviceShardFlag(boolean bShared) {
		m_deviceBelongOwner = !bShared;
	}

	public int getEnvType() {
		return m_envType;
	}

	public void setEnvType(int envType) {
		m_envType = envType;
	}

	public long getDataValue() {
		return m_dataValue;
	}

	public void setDataValue(long dataValue) {
		m_dataValue = dataValue;
	}

	public String getMeasureTime() {
		return m_measureTime;
	}

	public void setMeasureTime(String measureTime) {
		m_measureTime = measureTime;
	}

	public int getStatus() {
		return m_status;
	}

	public void setStatus(int status) {
		m_status = status;
	}
	
	public int get_temperature() {
		return m_temperature;
	}

	public void set_temperature(int m_temperature) {
		this.m_temperature = m_temperature;
	}

	public int get_humidity() {
		return m_humidity;
	}

	public void set_humidity(int m_humidity) {
		this.m_humidity = m_humidity;
	}

	public int get_air() {
		return m_air;
	}

	public void set_air(int m_air) {
		this.m_air = m_air;
	}
}
