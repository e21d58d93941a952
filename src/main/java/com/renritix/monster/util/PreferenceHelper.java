/*
 * Static helpers wrap Android SharedPreferences to read and write booleans, strings, ints, longs
 * and Java-serialized objects. Most methods use the private default file named by PREF_NAME, and
 * overloads with a preference name open that file instead. Every setter gets a fresh editor,
 * writes one key and calls commit, which writes synchronously. Getters return the caller's default
 * when the key is absent. Objects are stored as Base64 text made by writeObject and read back by
 * readObject.
 */
package com.renritix.monster.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PreferenceHelper {
	/**
	 * Log tag used for the serialization failures in setObject and getObject.
	 */
	public final static String TAG = PreferenceHelper.class.getName();
	private static final String PREF_NAME = "pref";

	public PreferenceHelper() {

	}

	public static void init(Context context) {

	}

	private static Editor getEditor(Context context) {
		SharedPreferences pre = getPref(context);
		return pre.edit();
	}

	private static Editor getEditor(Context context, String prename) {
		SharedPreferences pre = getPref(context, prename);
		return pre.edit();
	}

	private static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static SharedPreferences getPref(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * If serialization throws, the error is only logged and value stays null, so putString(null)
	 * removes the key, and a later getObject returns its default.
	 */
	public static void setObject(Context context, String id, Object o) {
		Editor editor = getEditor(context);
		String value = null;
		try {
			value = writeObject(o);
		} catch (Exception e) {
			LogUtil.e(TAG, "setObject fail:" + id, e);
		}
		editor.putString(id, value);
		editor.commit();
	}

	/**
	 * Returns def both when the key is missing and when decoding or deserialization fails; such
	 * failures are logged, not thrown.
	 */
	public static Object getObject(Context context, String id, Object def) {
		SharedPreferences pref = getPref(context);
		Object obj = def;
		String objStr = pref.getString(id, null);
		if (objStr != null) {
			try {
				obj = readObject(objStr);
			} catch (Exception e) {
				LogUtil.e(TAG, "getObject error :" + id, e);
			}
		}
		return obj;
	}

	public static void delete(Context context, String id) {
		Editor editor = getEditor(context);
		editor.remove(id);
		editor.commit();
	}

	public static void setBoolean(Context context, String id, boolean value) {
		Editor editor = getEditor(context);
		editor.putBoolean(id, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String id, boolean def) {
		SharedPreferences pref = getPref(context);
		return pref.getBoolean(id, def);
	}

	public static void setBoolean(Context context, String preName, String id,
			boolean value) {
		Editor editor = getEditor(context, preName);
		editor.putBoolean(id, value);
		editor.commit();
	}

	public static boolean getBoolean(Context context, String preName,
			String id, boolean def) {
		SharedPreferences pref = getPref(context, preName);
		return pref.getBoolean(id, def);
	}

	public static void setString(Context context, String id, String value) {
		Editor editor = getEditor(context);
		editor.putString(id, value);
		editor.commit();
	}

	public static String getString(Context context, String id, String def) {
		SharedPreferences pref = getPref(context);
		return pref.getString(id, def);
	}

	public static void setInt(Context context, String id, int value) {
		Editor editor = getEditor(context);
		editor.putInt(id, value);
		editor.commit();
	}

	/**
	 * The overloads that take preName work on a separate file, so an int set through the
	 * two-argument setInt is not visible here.
	 */
	public static int getInt(Context context, String preName, String id, int def) {
		SharedPreferences pref = getPref(context, preName);
		return pref.getInt(id, def);
	}

	public static void setInt(Context context, String preName, String id,
			int value) {
		Editor editor = getEditor(context, preName);
		editor.putInt(id, value);
		editor.commit();
	}

	public static int getInt(Context context, String id, int def) {
		SharedPreferences pref = getPref(context);
		return pref.getInt(id, def);
	}

	public static long getLong(Context context, String id, long def) {
		SharedPreferences pref = getPref(context);
		return pref.getLong(id, def);
	}

	public static void setLong(Context context, String id, long value) {
		Editor editor = getEditor(context);
		editor.putLong(id, value);
		editor.commit();
	}

	/**
	 * The object and everything it references must be Serializable, or writeObject throws.
	 * Flushing and closing before toByteArray ensures all buffered bytes are in the array.
	 */
	public static String writeObject(Object object) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.flush();
		oos.close();
		bos.close();
		byte[] b = bos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Must get text from writeObject, since the same Base64.DEFAULT flag is used to decode. The
	 * caller must cast the result, and deserialization fails if the stored class is no longer
	 * compatible.
	 */
	public static Object readObject(String content) throws Exception {
		byte[] b = Base64.decode(content, Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(b);
		ObjectInputStream ois = new ObjectInputStream(bis);
		Object object = ois.readObject();
		bis.close();
		ois.close();
		return object;
	}

}
