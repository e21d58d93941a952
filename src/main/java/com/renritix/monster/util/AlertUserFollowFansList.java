/*
 * Shows a dialog that lists the accounts a user follows or is followed by, and lets the viewer
 * follow or unfollow entries. showCustomDialog records the clicked user and the list type and
 * binds a UserFollowFansListAdapter to a list. It then starts GetUserTask, which passes a fresh
 * uList to getUserFollowsOrFans and posts notifyUserInfo, so MyHandler can hand that list to the
 * adapter. A followUserInfo message carrying a UserInfo in obj starts FollowTask. When FollowTask
 * finishes, it posts notifyFollowUserInfo, which shows a toast and reloads the list for userClick.
 */
package com.renritix.monster.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.adapter.UserFollowFansListAdapter;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.UserHttp;

import java.util.ArrayList;

public class AlertUserFollowFansList {
	public final int notifyUserInfo = 22;
	public final int notifyFollowUserInfo = 23;
	/**
	 * The message code that starts a follow request; getFollowUserInfo exposes it so other code
	 * can build such messages for mHandler.
	 */
	public final int followUserInfo = 32;
	public MyHandler mHandler;
	private GetUserTask mTask;
	private Context context;
	FollowTask fTask;
	ListView alertUserListView;
	ArrayList<UserInfo> uList;
	UserFollowFansListAdapter uAdapter;
	/**
	 * Passed unchanged to getUserFollowsOrFans on every load, including the reload after a follow
	 * request.
	 */
	int followOrFans;
	/**
	 * Kept so the reload after a follow request can query the same account again.
	 */
	UserInfo userClick;

	private UserHttp userHttp;

	public AlertUserFollowFansList(Context context) {
		this.context = context;
		mHandler = new MyHandler();
	}

	public int getFollowUserInfo() {
		return followUserInfo;
	}

	public void showCustomDialog(final UserInfo user, int followOrFans) {
		this.followOrFans = followOrFans;
		userClick = user;
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater lif = LayoutInflater.from(context);
		View viewDia = lif.inflate(R.layout.user_followfans_list, null);
		dialog.setContentView(viewDia);
		dialog.show();
		
		TextView userDialogNameTxt = (TextView) viewDia.findViewById(R.id.userDialogNameTxt);
		userDialogNameTxt.setText(user.getNickName());
		TextView userDialog_liveCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_liveCountTxt);
		userDialog_liveCountTxt.setText(user.getLiveCount() + "");// 直播
		TextView userDialog_FollowCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_FollowCountTxt);
		userDialog_FollowCountTxt.setText(user.getFollowCount() + "");// 关注数
		TextView userDialog_FansCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_FansCountTxt);
		userDialog_FansCountTxt.setText(user.getFansCount() + "");// 粉丝

		ImageView userDialog_closeCameraimg = (ImageView) viewDia
				.findViewById(R.id.userDialog_closeCameraimg);
		userDialog_closeCameraimg.setOnClickListener((new OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}

		}));
		alertUserListView = (ListView) viewDia
				.findViewById(R.id.alertUserListView);
		// GetUserTask.onPreExecute replaces uList with a new list, so the adapter sees loaded rows
		// only through notifyDataChanged in MyHandler.
		uList = new ArrayList<UserInfo>();
		uAdapter = new UserFollowFansListAdapter(context, uList, this);
		alertUserListView.setAdapter(uAdapter);
		// A cancelled task skips onPostExecute, so only the newest load notifies the adapter.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new GetUserTask();
		mTask.execute(new Integer[] { user.getAccountID() });

	}

	protected class FollowTask extends AsyncTask<Object, Void, String> {

		private HotRoomHttp mHttp;
		ResultCodeMsg rcm;

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Object... params) {

			if (mHttp == null)
				mHttp = new HotRoomHttp(context);
			UserInfo user = (UserInfo) params[0];
			Log.e("alertUserFollowFansList-----------", user.getNickName() + "="
					+ user.getAccountID() + "=" + user.getIsFollow());
			rcm = mHttp.doFollowUser(user.getAccountID(), user.getIsFollow());
			// Only a non-null reply with code 200 flips the flag, for example from 0 to 1; any
			// other outcome leaves it unchanged.
			if (rcm != null && rcm.getCode() == 200) {
				if (user.getIsFollow() == 1)
					user.setIsFollow(0);
				else
					user.setIsFollow(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Posted whatever the reply was, so the toast and reload below also follow a failed
			// request.
			mHandler.sendEmptyMessage(notifyFollowUserInfo);
		}

	}

	protected class GetUserTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each load starts from a new empty list, so rows from an earlier load are not in the
			// list that gets handed over.
			uList = new ArrayList<UserInfo>();
		}

		@Override
		protected String doInBackground(Integer... params) {
			if (userHttp == null)
				userHttp = new UserHttp(context);
			Integer accountID = params[0];

			// uList is filled on the worker thread and read in MyHandler only after onPostExecute
			// posts notifyUserInfo.
			userHttp.getUserFollowsOrFans(uList, accountID, 20, 0, followOrFans);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mHandler.sendEmptyMessage(notifyUserInfo);
		}

	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == notifyUserInfo) {
				if (uAdapter != null && uList != null) {
					uAdapter.notifyDataChanged(uList);

				}
			}
			if (msg.what == followUserInfo) {
				// obj must be a UserInfo; any other type throws ClassCastException here on the
				// handler thread.
				UserInfo userFollow = (UserInfo) msg.obj;
				if (fTask != null) {
					fTask.cancel(true);
					fTask = null;
				}
				fTask = new FollowTask();
				fTask.execute(userFollow);

			}
			// The list is reloaded for userClick, which is set only in showCustomDialog, so that
			// method must have run before any follow completes.
			if (msg.what == notifyFollowUserInfo) {
				Toast.makeText(context, "成功了~", Toast.LENGTH_SHORT).show();
				if (mTask != null) {
					mTask.cancel(true);
					mTask = null;
				}
				mTask = new GetUserTask();
				mTask.execute(new Integer[] { userClick.getAccountID() });
			}
		}

	}

}
