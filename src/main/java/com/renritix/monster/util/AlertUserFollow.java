/*
 * Shows a profile dialog for a user and lets the viewer follow or unfollow that user.
 * showCustomDialog(Room) starts GetUserTask, which fetches the user by account ID in the
 * background. Its onPostExecute posts notifyUserInfo to MyHandler, which opens the dialog with the
 * fetched userinfo. The dialog's follow button runs FollowTask, which calls doFollowUser with the
 * current isFollow flag. On a code 200 reply it flips that flag on the same UserInfo object, then
 * posts notifyFollowUserInfo to show a toast. At most one task of each kind is kept, because
 * starting a new one cancels the previous one.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renritix.monster.R;
import com.renritix.monster.bean.ResultCodeMsg;
import com.renritix.monster.bean.Room;
import com.renritix.monster.bean.UserInfo;
import com.renritix.monster.http.HotRoomHttp;
import com.renritix.monster.http.UserHttp;

public class AlertUserFollow {
	/**
	 * Message codes that MyHandler compares against msg.what; tasks post them from onPostExecute.
	 */
	public  final int notifyUserInfo=22;
	public  final int notifyFollowUserInfo=23;
	public MyHandler mHandler;
	private GetUserTask mTask;
	private Context context;
	/**
	 * Written by GetUserTask on its worker thread and read by MyHandler only after onPostExecute
	 * has posted notifyUserInfo.
	 */
	private UserInfo userinfo;
	private UserHttp userHttp;
	FollowTask fTask;
	public AlertUserFollow(Context context) {
		this.context = context;
		mHandler = new MyHandler();
	}
	public void showCustomDialog(Room room) {
		// A cancelled AsyncTask skips onPostExecute, so a fetch that is replaced this way never
		// posts notifyUserInfo or opens a dialog.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mTask = new GetUserTask();
		mTask.execute(new String[] { room.getAccountID()+"" });

	}
	/**
	 * The dialog is shown before its views are filled; user must be non-null because every field
	 * is read without a check.
	 */
	public void showCustomDialog(final UserInfo user) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater lif = LayoutInflater.from(context);
		View viewDia = lif.inflate(R.layout.user_click, null);
		dialog.setContentView(viewDia);
		dialog.show();

		ImageView userDialog_avatarimg = (ImageView) viewDia
				.findViewById(R.id.userDialog_avatarimg);
		// A null or empty avatar falls back to the bundled default icon instead of starting a
		// download.
		if (user.getAvatar() != null && !"".equals(user.getAvatar())) {
			ImageLoadUtils.downImage(user.getAvatar(), userDialog_avatarimg);
		} else {
			userDialog_avatarimg.setImageResource(R.drawable.home_avatar_icon);
		}
		TextView userDialogNameTxt = (TextView) viewDia
				.findViewById(R.id.userDialogNameTxt);
		userDialogNameTxt.setText(user.getNickName());
		TextView likeUserDialog_CountTxt = (TextView) viewDia
				.findViewById(R.id.likeUserDialog_CountTxt);
		likeUserDialog_CountTxt.setText(user.getLikeCount() + "");
		TextView userDialog_liveCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_liveCountTxt);
		userDialog_liveCountTxt.setText(user.getLiveCount() + "");// 直播
		TextView userDialog_FollowCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_FollowCountTxt);
		userDialog_FollowCountTxt.setText(user.getFollowCount() + "");// 关注数
		TextView userDialog_FansCountTxt = (TextView) viewDia
				.findViewById(R.id.userDialog_FansCountTxt);
		userDialog_FansCountTxt.setText(user.getFansCount() + "");// 粉丝

		Button userDialog_followBtn = (Button)viewDia.findViewById(R.id.userDialog_followBtn);

		// isFollow 1 shows the unfollow label; any other value shows the follow label.
		if(user.getIsFollow()==1)
			userDialog_followBtn.setText("取消关注");
		else
			userDialog_followBtn.setText("关注");
		userDialog_followBtn.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				if (fTask != null) {
					fTask.cancel(true);
					fTask = null;
				}
				fTask = new FollowTask();
				fTask.execute(user);
				// The label is switched at once using the flag as it was before the request:
				// isFollow 0 shows the unfollow label. The flag itself changes only later in
				// FollowTask, and only on a 200 reply.
				if(user.getIsFollow()==0)
					((Button)v).setText("取消关注");
				else
					((Button)v).setText("关注");
				
			}
			
		});

		ImageView userDialog_closeCameraimg = (ImageView) viewDia
				.findViewById(R.id.userDialog_closeCameraimg);
		userDialog_closeCameraimg.setOnClickListener((new OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}

		}));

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
			Log.e("alertUserFollow-----------", user.getNickName() + "="
					+ user.getAccountID() + "=" + user.getIsFollow());
			rcm = mHttp.doFollowUser(user.getAccountID(), user.getIsFollow());
			// Only a non-null reply with code 200 flips the flag, for example from 1 to 0, so the
			// next tap sends the new state.
			if(rcm!=null&&rcm.getCode()==200)
			{
				if(user.getIsFollow()==1)
					user.setIsFollow(0);
				else
					user.setIsFollow(1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The toast message is posted whatever the reply was, including a null result or a
			// non-200 code.
			mHandler.sendEmptyMessage(notifyFollowUserInfo);
		}

	}

	protected class GetUserTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			if (userHttp == null)
				userHttp = new UserHttp(context);
			String accountID = params[0];
			// This can leave userinfo null, and MyHandler then opens no dialog.
			userinfo = userHttp.getUserById(accountID);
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
				// A failed fetch leaves userinfo null, so no dialog appears and nothing is shown
				// to the user.
				if(userinfo!=null)
				showCustomDialog(userinfo);
			}
			if (msg.what == notifyFollowUserInfo) {
				Toast.makeText(context, "成功了~", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
