/*
 * Reads rows of the local EnvData table through ZhuxinDB and turns each one into a DeviceInfo
 * appended to a list the caller supplies. Each call opens the database helper, reads with a
 * cursor, closes the cursor and then closes the helper.
 */
package com.renritix.monster.db;

import android.content.Context;
import android.database.Cursor;

import com.renritix.monster.bean.DeviceInfo;

import java.util.ArrayList;

public class DeviceDB {

	/**
	 * Each DeviceDB owns its own helper, which getDeviceByDeviceId closes after reading.
	 */
	private ZhuxinDB db;
	private Context context;
	
	public DeviceDB(Context context) {
		db = new ZhuxinDB(context);
		this.context = context;
	}
	
	/**
	 * accountId is passed on, but the query it reaches ignores it and returns every EnvData row
	 * ordered by id.
	 */
	public ArrayList<DeviceInfo> getDeviceByDeviceId(ArrayList<DeviceInfo> devices, String accountId) {
		/**
		 * 打开数据查询
		 */
		Cursor c1 = db.selectDevicesByDeviceId(accountId);
		devices = getDeviceById(c1,devices);
		db.close();
		return devices;
	}
	
	/**
	 * Appends to the given list, which must be non-null when the cursor has rows; a null cursor
	 * returns the list unchanged. Column indexes are looked up by name on each row, and the cursor
	 * is closed after the last row.
	 */
	public ArrayList<DeviceInfo> getDeviceById(Cursor c1,ArrayList<DeviceInfo> devices) {
		/**
		 * 读取device信息并加入列表
		 */
		if (c1 != null) {
			while (c1.moveToNext()) {
				DeviceInfo v = new DeviceInfo();
				v.setDeviceNickName(c1.getString(c1.getColumnIndex("userName")));
				v.setDeviceId(c1.getString(c1.getColumnIndex("deviceId")));
				v.setEnvType(c1.getInt(c1.getColumnIndex("envType")));
				v.setDataValue(c1.getLong(c1.getColumnIndex("dataValue")));
				v.setMeasureTime(c1.getString(c1.getColumnIndex("measureTime")));
				v.setStatus(c1.getInt(c1.getColumnIndex("status")));
				devices.add(v);
			}
			c1.close();
		}
		return devices;
	}
	
	
}
