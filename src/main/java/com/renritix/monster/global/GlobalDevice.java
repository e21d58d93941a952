/*
 * Lazily creates one shared holder for a DisplayMetrics that callers set. Width, height and
 * density are read from it, falling back to 800, 0 and 0 while it is unset.
 */
package com.renritix.monster.global;

import android.util.DisplayMetrics;

/**
 * 设备管理类，获取设备相关的全局变量
 * 
 */
public class GlobalDevice {

	private DisplayMetrics metric;
	static GlobalDevice instance;

	private GlobalDevice() {
	}

	public DisplayMetrics getMetric() {
		return metric;
	}

	public void setMetric(DisplayMetrics metric) {
		this.metric = metric;
	}

	public static GlobalDevice getInstance() {
		if (instance == null) {
			instance = new GlobalDevice();
		}
		return instance;
	}
	
	public int getScreenWidth(){
		return metric != null ? metric.widthPixels : 800;
	}

	public int getScreenHeight() {
		return metric != null ? metric.heightPixels : 0;
	}

	public float getDp() {
		return metric != null ? metric.density : 0;
	}

	/**
	 * Truncates density times dp, so density 1.5 and 7 dp give 10; returns 0 before setMetric is
	 * called.
	 */
	public int getDp(int dp) {
		return (int) (getDp() * dp);
	}
}
