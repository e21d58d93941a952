/*
 * Process-wide static state holds the login fields, location strings, local media directories
 * under external storage and avatar size in pixels.
 */
package com.renritix.monster.bean;

import android.os.Environment;

public class Customer {
	public static String phone;
	public static String yanzhengkey;
	public static String pwd;
	public static String mLongtitude;
	public static String mLatitude;

	/**
	 * Resolved once when the class loads, so a later change of storage path is not picked up. Each
	 * path ends with a slash so file names can be appended directly.
	 */
	public static String LOCAL_pic_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/beast/.pic/";

	public static String LOCAL_voice_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/beast/.voice/";

	public static String LOCAL_vedio_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/beast/.vedio/";

	public static String LOCAL_APK_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/beast/";

	public static int avatarWidth = 180;
	public static int avatarHeight = 180;

	public static String finishLanding = "Action_chaopai_finishLanding";

	    //首次登录
	    public static boolean firstLogin = false;

	    public static int fristLogin = 0;
}
