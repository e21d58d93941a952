/*
 * Keeps one lazily created holder for the signed-in user's UserInfo, cached in memory and stored
 * as string pairs in the "GlobalVariable_userinfo" preferences. getUserInfo rebuilds the cache
 * from those preferences, setUserInfo merges changed fields before saving, and clearUserinfo
 * empties both. Saving also copies a few login fields into a second preferences file.
 */
package com.renritix.monster.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renritix.monster.R;
import com.renritix.monster.avsdk.MyApplication;
import com.renritix.monster.bean.LiveBalance;
import com.renritix.monster.bean.UserInfo;

import java.util.Map;

public class GlobalVariable {

	static GlobalVariable instance;
	private UserInfo userInfo;
	public LiveBalance liveBalance;

	private GlobalVariable() {
	}

	/**
	 * Builds the UserInfo from every stored entry via setMap. An empty store still yields a
	 * cached, empty UserInfo, so null comes back only when no application context exists.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			SharedPreferences cpPreferences = getSharePreferences();
			if (cpPreferences == null)
				return null;
			@SuppressWarnings("unchecked")
			Map<String, String> m = (Map<String, String>) cpPreferences.getAll();
			UserInfo us = new UserInfo();
			us.setMap(m);
			userInfo = us;
		}
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		if (userInfo != null) {
			// Without a cached info, getUserInfo first reads the stored one back from preferences.
			if (getUserInfo() != null) {
				Map<String, String> srcmap = this.userInfo.toMap();
				Map<String, String> dstmap = userInfo.toMap();
				// Only non-empty values that differ overwrite the stored ones, so blank incoming
				// fields never erase known data: a new nickname with an empty token keeps the old
				// token.
				for (String key : dstmap.keySet()) {
					String newValue = dstmap.get(key);
					String srcValue = srcmap.get(key);
					if (!TextUtils.isEmpty(newValue) && !newValue.equals(srcValue)) {
						srcmap.put(key, newValue);
					}
				}
				this.userInfo.setMap(srcmap);
				saveUserinfo(this.userInfo);
			} else
				saveUserinfo(userInfo);
		}
	}

	public static GlobalVariable getInstance() {
		if (instance == null) {
			instance = new GlobalVariable();
		}
		return instance;
	}

	private SharedPreferences getSharePreferences() {
		Context context = MyApplication.getInstance();
		return context == null ? null : context.getSharedPreferences("GlobalVariable_userinfo", Activity.MODE_PRIVATE);
	}

	/**
	 * Entries are put over the existing ones without clearing first, so keys absent from the map
	 * keep their stored values.
	 */
	private void saveUserinfo(UserInfo info) {
		SharedPreferences cpPreferences = getSharePreferences();
		if (cpPreferences != null) {
			SharedPreferences.Editor editor = cpPreferences.edit();
			Map<String, String> map = info.toMap();
			for (String k : map.keySet()) {
				editor.putString(k, map.get(k));
			}

			editor.commit();
			// the screens read the logged-in user from "BeastCam" landed_*
			MyApplication.getInstance().getSharedPreferences("BeastCam", Activity.MODE_PRIVATE).edit()
					.putString("landed_AccountID", info.getAccountID() + "").putString("landed_token", info.getToken())
					.putString("landed_sig", info.getSig()).putString("landed_Nickname", info.getNickName())
					.putString("landed_Avatar", info.getAvatar()).commit();
		}
	}

	/**
	 * The "BeastCam" landed_* entries are left untouched. The next getUserInfo call rebuilds an
	 * empty UserInfo.
	 */
	public void clearUserinfo() {
		SharedPreferences sp = getSharePreferences();
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.clear();
			editor.commit();
		}
		userInfo = null;
	}

	/**
	 * overridePendingTransition applies to the activity change just started or finished, so it
	 * must be called right after startActivity or finish.
	 */
	public void pop(Activity activity) {
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void push(Activity activity, Intent intent) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
}
